/*
 * Defines the contract for a client on a Unix domain socket: connect by socket name first, then
 * read, write and close.
 */
package com.jaltatia.cas.util;

/**
 * <p>
 * Description: This class provides basic Unix domain socket mechanism.
 */

public interface SocketUtil {

    String read() throws java.io.IOException;

    void write(String line) throws java.io.IOException;

    void close();

    void connect(String socketName) throws java.io.IOException;
}
