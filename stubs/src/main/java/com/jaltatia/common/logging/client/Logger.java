package com.jaltatia.common.logging.client;

/**
 * Stand-in for the logging client of the maker's common libraries (not in this repository):
 * the calls the vendored 017_asm classes make. com.jaltatia.asm.core.AsmLogger hands out
 * implementations that write to the CAS log.
 */
public interface Logger
{
    boolean isFinerEnabled();

    boolean isFinestEnabled();

    void finer(Object message);

    void finest(Object message);

    void error(Object message);

    void error(Object message, Throwable throwable);
}
