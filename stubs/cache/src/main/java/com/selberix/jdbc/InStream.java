package com.selberix.jdbc;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the Cache client library's reading side of a connection: reads one message at a
 * time into the same wire object, the one the gateway hands to its proxies, logging it when a log
 * file is given. A metadata answer (Y7), which the gateway keeps while the message it serves still
 * holds unread arguments, is read into a wire of its own.
 */
public class InStream {

    private final SysListProxy main = new SysListProxy();
    public SysListProxy wire = main;
    private final DataInputStream in;
    private final LogFileStream logFile;
    private CacheConnection connection;

    public InStream(InputStream in, LogFileStream logFile) {
        this.in = new DataInputStream(new BufferedInputStream(in));
        this.logFile = logFile;
    }

    /** Reads the next message; returns its function code's second character less '0' ("Y1" gives 1, "YA" 17). */
    public int readHeader() throws IOException {
        wire = main.receive(in);
        if (logFile != null)
            logFile.log("<-", wire);
        return wire.code.charAt(1) - '0';
    }

    public void setConnection(CacheConnection connection) {
        this.connection = connection;
    }
}
