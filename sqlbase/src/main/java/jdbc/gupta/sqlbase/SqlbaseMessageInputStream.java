package jdbc.gupta.sqlbase;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads one message as SqlbaseMessageOutputStream sends it: a two-byte little-endian length, then
 * the body, whose shorts and ints are read in the given byte order.
 */
public class SqlbaseMessageInputStream {
    private DataInputStream is = null;
    private int endian;

    /**
     * @param RECEIVE_BYTE_ORDER 0 for little endian, otherwise big endian
     */
    public SqlbaseMessageInputStream(int RECEIVE_BYTE_ORDER) {
        this.endian = RECEIVE_BYTE_ORDER;
    }

    public SqlbaseMessageInputStream() {
    }

    /**
     * Reads the next whole message from dataInput; the read* methods then read its body.
     */
    public void receive(DataInputStream dataInput) throws SqlbaseException {
        try {
            int size = dataInput.readUnsignedByte() | (dataInput.readUnsignedByte() << 8);
            byte[] body = new byte[size];
            dataInput.readFully(body);
            SqlbaseDebug.dumpToLog("MLI input message", body);
            is = new DataInputStream(new ByteArrayInputStream(body));
        } catch (IOException ioe) {
            throw new SqlbaseException("receive(): " + ioe.toString());
        }
    }

    public byte readByte() throws SqlbaseException {
        try {
            return is.readByte();
        } catch (IOException ioe) {
            throw new SqlbaseException("readByte(): " + ioe.toString());
        }
    }

    public short readShort() throws SqlbaseException {
        int b0 = readByte() & 0xff, b1 = readByte() & 0xff;
        return (short) (endian == 0 ? b0 | (b1 << 8) : (b0 << 8) | b1);
    }

    public int readInt() throws SqlbaseException {
        int s0 = readShort() & 0xffff, s1 = readShort() & 0xffff;
        return endian == 0 ? s0 | (s1 << 16) : (s0 << 16) | s1;
    }

    public byte[] readBytes(int len) throws SqlbaseException {
        byte[] bytes = new byte[len];
        try {
            is.readFully(bytes);
        } catch (IOException ioe) {
            throw new SqlbaseException("readBytes(): " + ioe.toString());
        }
        return bytes;
    }

    public void readObject(SqlbaseMessageReadable obj) throws SqlbaseException {
        obj.readThis(this);
    }
}
