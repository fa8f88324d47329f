package com.selberix.jdbc;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the Cache client library's writing side of a connection: the wire is filled with
 * SysListProxy.writeHeader and its setters, then sent as one message.
 */
public class OutStream {

    public final SysListProxy wire = new SysListProxy();
    private final DataOutputStream out;
    private final LogFileStream logFile;

    public OutStream(OutputStream out, LogFileStream logFile) {
        this.out = new DataOutputStream(new BufferedOutputStream(out));
        this.logFile = logFile;
    }

    public void send(int id, int number) throws IOException {
        wire.send(out, id, number);
        if (logFile != null)
            logFile.log("->", wire);
    }
}
