/*
 * Carries an initialization failure message together with its causing exception, passing both to
 * the CASRuntimeException constructor.
 */
package com.jaltatia.cas.common;

public class InitializationException extends CASRuntimeException
{

    private static final long serialVersionUID = 1L;

    public InitializationException(String msg, Exception e)
    {
        super(msg, e);
    }
}
