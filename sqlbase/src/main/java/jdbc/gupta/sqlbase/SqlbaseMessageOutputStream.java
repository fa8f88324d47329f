/*
 * Assembles one outgoing message in an in-memory buffer, writing shorts and ints low byte first
 * when the endian setting is 0 and high byte first otherwise; sendToServer then stamps the body
 * length into the first two bytes and copies the whole buffer to the given stream. Because those
 * two bytes are overwritten, every message must begin with a two-byte placeholder, and reset()
 * must be called between messages since sending does not clear the buffer.
 */
package jdbc.gupta.sqlbase;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SqlbaseMessageOutputStream {
    private DataOutputStream os = null;
    private SqlbaseByteArrayOutputStream bos = null;
    private int endian;

    /**
     * Object to handle Big_endian and little_endian parameters as integer or short
     *
     * @param SEND_BYTE_ORDER 0 for little endian, otherwise big endian
     */

    public SqlbaseMessageOutputStream(int SEND_BYTE_ORDER) {
        this.endian = SEND_BYTE_ORDER;
        bos = new SqlbaseByteArrayOutputStream(1024);
        os = new DataOutputStream(bos);
    }

    /**
     * The endian field keeps its default of 0 here, so this stream writes little endian until
     * setEndianness changes it.
     */
    public SqlbaseMessageOutputStream() {
        bos = new SqlbaseByteArrayOutputStream(1024);
        os = new DataOutputStream(bos);
    }

    public void setEndianness(int SEND_BYTE_ORDER) {
        this.endian = SEND_BYTE_ORDER;
    }

    public void reset() {
        bos.reset();
    }

    /**
     * With endian 0, 0x9812 goes out as 0x12 then 0x98; otherwise DataOutputStream writes 0x98
     * then 0x12.
     */
    public void writeShort(short s) throws IOException {
        if (endian == 0) {
            os.writeByte((s >>> 0) & 0xff);
            os.writeByte((s >>> 8) & 0xff);
        } else
            os.writeShort(s);
    }

    /**
     * With endian 0, 0xf2307894 goes out as 94 78 30 f2; otherwise as f2 30 78 94.
     */
    public void writeInt(int l) throws IOException {
        if (endian == 0) {
            os.writeByte((l >>> 0) & 0xff);
            os.writeByte((l >>> 8) & 0xff);
            os.writeByte((l >>> 16) & 0xff);
            os.writeByte((l >>> 24) & 0xff);
        } else
            os.writeInt(l);
    }

    public void writeByte(int b) throws IOException {
        os.writeByte((b >>> 0) & 0xff);
    }

    /**
     * len must not exceed bytes.length; each element goes through writeByte, which keeps its low
     * eight bits.
     */
    private void writeByte(byte[] bytes, int len) throws IOException {
        for (int i = 0; i < len; i++) {
            this.writeByte(bytes[i]);
        }
    }

    public void writeBytes(byte[] bytes) throws IOException {
        this.writeByte(bytes, bytes.length);
    }

    public void writeBytes(byte[] bytes, int len) throws IOException {
        this.writeByte(bytes, len);
    }

    public void writeBytes(InputStream inputStream, int len)
        throws IOException {
        byte[] bytes = new byte[len];
        // readNBytes reads until len bytes or the end of the stream. A shorter stream leaves the
        // tail zero, and it is still written, so exactly len bytes go out.
        inputStream.readNBytes(bytes, 0, len);
        os.write(bytes, 0, len);
        bytes = null;

    }

    /**
     * DataOutputStream.writeBytes writes only the low byte of each char, so characters above 0xFF
     * lose their high byte; a null or empty string writes nothing.
     */
    public void writeString(String s) throws SqlbaseException {
        try {
            if (s != null) {
                if (s.length() > 0)
                    os.writeBytes(s);
            }
        } catch (IOException ioe) {
            throw new SqlbaseException("writeString(): " + ioe.toString());
        }
    }

    public void writeObject(SqlbaseMessageWritable obj) throws
        SqlbaseException {
        if (obj != null) {
            obj.writeThis(this);
        }
    }

    public void sendToServer(DataOutputStream dataOutput) throws
        SqlbaseException {
        try {
            os.flush();
            // The first two bytes carry the message length, little endian
            int size = bos.size() - 2;
            bos.SetAt(0, (byte) ((size >>> 0) & 0xff));
            bos.SetAt(1, (byte) ((size >>> 8) & 0xff));
            bos.writeTo(dataOutput);
            dataOutput.flush();

       } catch (IOException ioe) {
            throw new SqlbaseException("sendToServer(): " + ioe.toString());
        }
    }

    public int size() {
        return bos.size();
    }

    /**
     * Returns a copy of the buffer after logging it through SqlbaseDebug; in this file only main
     * calls it.
     */
    private byte[] getBytes() throws IOException {
        os.flush();
        byte[] bytes = bos.toByteArray();
        SqlbaseDebug.dumpToLog("MLI output message", bytes);
        return bytes;
    }

    public static void main(String args[]) {
        int ival = 0xf2307894;
        short shval = (short) 0x9812;
        int bval = 0xff;
        SqlbaseDebug.setTraceLevel(2);
        try {
            SqlbaseMessageOutputStream wr = new SqlbaseMessageOutputStream(0);
            wr.writeShort(shval);
            wr.writeInt(ival);
            wr.writeInt(ival);
            wr.writeShort(shval);
            wr.writeInt(ival);
            wr.writeShort(shval);
            wr.writeByte(bval);
            wr.getBytes();
            SqlbaseMessageOutputStream wr1 = new SqlbaseMessageOutputStream(
                1);
            wr1.writeShort(shval);
            wr1.writeInt(ival);
            wr1.writeByte(bval);
            wr1.getBytes();
        } catch (Exception e) {
            System.out.println("SqlbaseMessageWriter: " + e);
        }
    }
}
