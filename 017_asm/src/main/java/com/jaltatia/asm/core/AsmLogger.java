/*
 * Adapts the CAS logger to the common logging client interface. Each call to getLogger looks up a
 * CAS logger by the class's full name and returns a wrapper that forwards every level check and
 * message to it unchanged.
 */
package com.jaltatia.asm.core;

import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.common.logging.client.Logger;

/**
 * Hands out the loggers of the ASM classes; they write to the CAS log under the class name.
 */
public final class AsmLogger
{
    private AsmLogger()
    {
    }

    public static Logger getLogger(Class<?> type)
    {
        final com.jaltatia.cas.logger.Logger log = LoggerManager.getLogger(type.getName());
        // A fresh wrapper is made on every call; it holds no state beyond the captured CAS logger.
        return new Logger()
        {
            public boolean isFinerEnabled()
            {
                return log.isFinerEnabled();
            }

            public boolean isFinestEnabled()
            {
                return log.isFinestEnabled();
            }

            public void finer(Object message)
            {
                log.finer(message);
            }

            public void finest(Object message)
            {
                log.finest(message);
            }

            public void error(Object message)
            {
                log.error(message);
            }

            public void error(Object message, Throwable throwable)
            {
                log.error(message, throwable);
            }
        };
    }
}
