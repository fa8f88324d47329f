package jdbc.gupta.sqlbase;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * One value on the wire, a fetched column or a bind: its SqlbaseFetchColumnDatabaseMessage
 * (type, length, null flag), then an int length and the bytes, so values longer than the
 * descriptor's one-byte length arrive whole.
 */
public class SqlbaseColumnField implements SqlbaseMessageReadable, SqlbaseMessageWritable {

    private SqlbaseFetchColumnDatabaseMessage fcd = new SqlbaseFetchColumnDatabaseMessage();
    private byte[] bytes = new byte[0];

    public SqlbaseColumnField() {
    }

    /**
     * A value of the given type; null bytes make a null value.
     */
    public SqlbaseColumnField(byte type, byte[] bytes) {
        fcd.fcddty = type;
        if (bytes == null) {
            fcd.fcdflg = SqlbaseConstant.NULL_FLAG;
        } else {
            setBytes(bytes);
        }
    }

    /**
     * A value given as text, sent as UTF-8; null makes a null value.
     */
    public SqlbaseColumnField(byte type, String text) {
        this(type, text == null ? null : text.getBytes(StandardCharsets.UTF_8));
    }

    public SqlbaseFetchColumnDatabaseMessage getFCD() {
        return fcd;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
        fcd.setUnsignedDataLength(Math.min(bytes.length, 255));
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getDataLength() {
        return bytes.length;
    }

    public boolean isNull() {
        return fcd.getUnsignedFlag() == SqlbaseConstant.NULL_FLAG;
    }

    /**
     * The value as text, or null for a null value.
     */
    public String getString() {
        return isNull() ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    public void readThis(SqlbaseMessageInputStream sis) throws SqlbaseException {
        sis.readObject(fcd);
        bytes = sis.readBytes(sis.readInt());
    }

    public void writeThis(SqlbaseMessageOutputStream sos) throws SqlbaseException {
        try {
            sos.writeByte(fcd.fcddty);
            sos.writeByte(fcd.fcdlen);
            sos.writeByte(fcd.fcdflg);
            sos.writeByte(fcd.fcdfil);
            sos.writeInt(bytes.length);
            sos.writeBytes(bytes);
        } catch (IOException ioe) {
            throw new SqlbaseException("writeThis(): " + ioe.toString());
        }
    }
}
