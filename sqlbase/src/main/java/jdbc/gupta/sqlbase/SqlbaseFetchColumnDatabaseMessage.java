/*
 * Reads a four-byte column descriptor from the message stream, one byte each for type, length,
 * flags and a fill byte in that order; the getters mask each to 0..255, so a stored -1 reads back
 * as 255.
 */
package jdbc.gupta.sqlbase;

public class SqlbaseFetchColumnDatabaseMessage implements SqlbaseMessageReadable {

    SqlbaseConstant DF;
    byte  fcddty;
    byte  fcdlen;
    byte  fcdflg;
    byte  fcdfil;

    public void readThis(SqlbaseMessageInputStream sis) throws SqlbaseException {
        fcddty = sis.readByte();
        fcdlen = sis.readByte();
        fcdflg = sis.readByte();
        fcdfil = sis.readByte();
    }

    public int getUnsignedFlag() {
        return (fcdflg & 0xff);
    }

    public int getUnsignedDataType() {
        return (fcddty & 0xff);
    }

    public int getUnsignedDataLength() {
        return  (fcdlen & 0xff);
    }
    public void setUnsignedDataLength(int value) {
        fcdlen=(byte)value;
    }

}
