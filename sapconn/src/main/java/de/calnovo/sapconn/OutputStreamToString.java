/*
 * Collects written bytes into a String, each byte becoming the char with the same 0-255 value;
 * close and flush do nothing.
 */
package de.calnovo.sapconn;

import java.io.OutputStream;

public class OutputStreamToString extends OutputStream {
    String streamData = "";

    public void close(){

    }

    public void flush(){

    }

    public void write(int b){
        streamData = streamData + (char) (b & 0xFF);
    }

    public String getStreamData(){
        return this.streamData;
    }

}
