package com.selberix.jdbc;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * Stand-in for the Cache client library's traffic log: one line per message in either direction,
 * with the Cache job number.
 */
public class LogFileStream extends PrintStream {

    private long jobID = -1;

    public LogFileStream(String fileName) throws FileNotFoundException {
        super(new FileOutputStream(fileName), true);
    }

    public void setJobID(long jobID) {
        this.jobID = jobID;
    }

    synchronized void log(String direction, SysListProxy wire) {
        println("job " + jobID + " " + direction + " " + wire.code.replace('\0', '0') + " id=" + wire.id
                + " n=" + wire.number + " " + wire);
    }
}
