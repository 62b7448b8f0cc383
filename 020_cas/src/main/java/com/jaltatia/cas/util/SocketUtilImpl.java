package com.jaltatia.cas.util;

import com.etsy.net.UnixDomainSocketClient;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p>
 * Description: Provides the implementation for connecting to the socket.
 */

public class SocketUtilImpl implements SocketUtil {

    private UnixDomainSocketClient socket = null;

    /*
     * (non-Javadoc)
     * 
     * @see com.jaltatia.cas.util.SocketUtil#connect(java.lang.String)
     */
    @Override
    public void connect(String socketName) throws IOException {
        socket = new UnixDomainSocketClient(socketName, 1);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jaltatia.cas.util.SocketUtil#read()
     */
    @Override
    public String read() throws java.io.IOException {
        String line = "";
        byte[] b = new byte[128];
        InputStream in = socket.getInputStream();
        int count = in.read(b);
        if (count < 0) {
            throw new IOException("End of stream reached");
        }
        line = new String(b, 0, count);

        // The reply has no length or terminator: a full buffer means more of it is still coming.
        while (count == b.length) {
            count = in.read(b);
            if (count > 0) {
                line += new String(b, 0, count);
            }
        }

        return line.trim();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jaltatia.cas.util.SocketUtil#write(java.lang.String)
     */
    @Override
    public void write(String line) throws java.io.IOException {
        socket.getOutputStream().write(line.getBytes());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jaltatia.cas.util.SocketUtil#close()
     */
    @Override
    public void close() {
        if (socket != null) {
            socket.close();
        }
    }
}
