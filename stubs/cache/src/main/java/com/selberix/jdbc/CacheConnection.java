package com.selberix.jdbc;

import java.net.Socket;
import java.sql.SQLException;

/**
 * Stand-in for the Cache client library's connection: requests to the Cache side (saving and
 * compiling class definitions) go over the gateway's own socket, and an answer "Y8" is an error.
 */
public class CacheConnection {

    public static final String SAVE_CLASS = "CS", COMPILE_CLASS = "CC";

    private final InStream in;
    private final OutStream out;
    private final LogFileStream logFile;
    private boolean closed;

    public CacheConnection(InStream in, OutStream out, Socket socket, String namespace, LogFileStream logFile) {
        this.in = in;
        this.out = out;
        this.logFile = logFile;
    }

    /** Sends the values under the given function code and returns the answer. */
    public Object request(String code, Object... values) throws Exception {
        if (closed)
            throw new SQLException("Connection closed");
        SysListProxy.writeHeader(out.wire, code.getBytes());
        for (Object v : values)
            SysListProxy.setObject(out.wire, v);
        out.send(0, 0);
        in.readHeader();
        if (in.wire.code.equals("Y8"))
            throw new SQLException(SysListProxy.getString(in.wire));
        return in.wire;
    }

    public void close() {
        closed = true;
        if (logFile != null)
            logFile.flush();
    }
}
