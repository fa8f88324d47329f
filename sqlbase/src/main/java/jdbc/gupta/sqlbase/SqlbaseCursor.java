/*
 * Drives one server-side statement through the COMPILE, EXECUTE, FETCH and CLOSE requests, each
 * tagged with the cursor number taken from the session at construction. compile must come first,
 * because its reply sets bindCount, which bounds every bind index. Binds collect in a sorted map
 * until execute sends them. execute's reply either fills columnNames, which fetch needs to size
 * each row, or records the rows affected. compile and execute return the server's code, while
 * fetch throws a SQLException built from it.
 */
package jdbc.gupta.sqlbase;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Map;
import java.util.TreeMap;

/**
 * One SQL statement on the server, known there by its cursor number: compiled, bound, executed
 * and fetched. The bind methods return 0, or an error code for an index the SQL has no marker
 * for.
 */
public class SqlbaseCursor {
    private SqlbaseSession session;
    private short number;
    /**
     * Markers in the last successfully compiled SQL. It is 0 before any compile, so every bind
     * returns 19 until compile succeeds.
     */
    private int bindCount = 0;
    /**
     * Keyed by 1-based marker index. The TreeMap sends binds in ascending index order, and binding
     * an index again replaces the earlier value.
     */
    private Map<Integer, SqlbaseColumnField> binds = new TreeMap<>();
    private String[] columnNames = null;
    /**
     * Not reset when an execute fails or returns a result set, so it keeps the previous count in
     * those cases.
     */
    private int rowsAffected = 0;

    public SqlbaseCursor(SqlbaseSession session) {
        this.session = session;
        this.number = session.nextCursorNumber();
    }

    /**
     * Returns 0, or the server's error code.
     */
    public int compile(String sql) throws SqlbaseException {
        writeNumber(session.request(SqlbaseConstant.COMPILE));
        session.writeString(sql);
        int rc = session.send();
        // Binds and column names are dropped whether or not the compile succeeds, while bindCount
        // changes only on success. For example, SQL with two markers replies 2, after which
        // bind(3, ...) returns 19.
        binds.clear();
        columnNames = null;
        if (rc == 0) {
            bindCount = session.reply().readShort();
        }
        return rc;
    }

    private void writeNumber(SqlbaseMessageOutputStream m) throws SqlbaseException {
        try {
            m.writeShort(number);
        } catch (IOException ioe) {
            throw new SqlbaseException(ioe.toString());
        }
    }

    /**
     * Non-binary values go as their toString text, which SqlbaseColumnField encodes as UTF-8; a
     * null value becomes a null field. For example, bindInt(1, 42) binds INTEGER with the two
     * bytes of "42".
     */
    private int bind(int i, byte type, Object value) {
        return bind(i, new SqlbaseColumnField(type, value == null ? null : value.toString()));
    }

    private int bind(int i, SqlbaseColumnField value) {
        if (i < 1 || i > bindCount) {
            return 19;
        }
        binds.put(i, value);
        return 0;
    }

    /**
     * The protocol has no byte type, so a byte goes as SMALLINT text, e.g. -5 as "-5".
     */
    public int bindByte(int i, byte value) throws SqlbaseException {
        return bind(i, SqlbaseConstant.SMALLINT, value);
    }

    public int bindShort(int i, short value) throws SqlbaseException {
        return bind(i, SqlbaseConstant.SMALLINT, value);
    }

    public int bindInt(int i, int value) throws SqlbaseException {
        return bind(i, SqlbaseConstant.INTEGER, value);
    }

    public int bindLong(int i, long value) throws SqlbaseException {
        return bind(i, SqlbaseConstant.BIGINT, value);
    }

    public int bindFloat(int i, float value) throws SqlbaseException {
        return bind(i, SqlbaseConstant.REAL, value);
    }

    public int bindDouble(int i, double value) throws SqlbaseException {
        return bind(i, SqlbaseConstant.DOUBLE, value);
    }

    /**
     * BigDecimal.toString can use exponent notation, so new BigDecimal("1E+3") binds as the text
     * "1E+3".
     */
    public int bindBigDecimal(int i, BigDecimal value) throws SqlbaseException {
        return bind(i, SqlbaseConstant.DECIMAL, value);
    }

    public int bindString(int i, String value) throws SqlbaseException {
        return bind(i, SqlbaseConstant.CHAR, value);
    }

    public int bindDate(int i, Date value) throws SqlbaseException {
        return bind(i, SqlbaseConstant.DATE, value);
    }

    public int bindTime(int i, Time value) throws SqlbaseException {
        return bind(i, SqlbaseConstant.TIME, value);
    }

    public int bindTimestamp(int i, Timestamp value) throws SqlbaseException {
        return bind(i, SqlbaseConstant.TIMESTAMP, value);
    }

    public int bindBytes(int i, byte[] value) throws SqlbaseException {
        return bind(i, new SqlbaseColumnField(SqlbaseConstant.BINARY, value));
    }

    /**
     * Reads len bytes of the stream now and binds them as one binary value.
     */
    public int bindLongVarChar(int i, InputStream stream, int len) throws SqlbaseException {
        // readNBytes returns fewer than len bytes if the stream ends first, and the shorter array
        // is bound; a negative len makes it throw IllegalArgumentException.
        try {
            return bindBytes(i, stream.readNBytes(len));
        } catch (IOException ioe) {
            throw new SqlbaseException("bindLongVarChar(): " + ioe.toString());
        }
    }

    /**
     * Makes the value bound at i a null.
     */
    public void bindWithNull(int i) {
        // Binds a null of type CHAR whatever the marker's type. The bind result is dropped, so an
        // out-of-range index has no effect and raises no error.
        bind(i, SqlbaseConstant.CHAR, null);
    }

    /**
     * Only the values go; bindCount stays, so new binds need no new compile.
     */
    public void removeAllBinds() {
        binds.clear();
    }

    /**
     * Sends the binds, each with its index, and runs the compiled SQL. Returns 0, or the server's
     * error code.
     */
    public int execute() throws SqlbaseException {
        // The message holds the cursor number, the count of binds, then each bind's short index
        // followed by its value. Only bound indexes are sent: binds at 1 and 3 give a count of 2,
        // then 1, value, 3, value.
        SqlbaseMessageOutputStream m = session.request(SqlbaseConstant.EXECUTE);
        writeNumber(m);
        try {
            m.writeShort((short) binds.size());
            for (Map.Entry<Integer, SqlbaseColumnField> e : binds.entrySet()) {
                m.writeShort(e.getKey().shortValue());
                m.writeObject(e.getValue());
            }
        } catch (IOException ioe) {
            throw new SqlbaseException("execute(): " + ioe.toString());
        }
        int rc = session.send();
        // Cleared before the return code is checked, so a failed execute leaves hasResultSet
        // false.
        columnNames = null;
        if (rc == 0) {
            SqlbaseMessageInputStream r = session.reply();
            if (r.readByte() == 1) {
                columnNames = new String[r.readShort()];
                for (int c = 0; c < columnNames.length; c++) {
                    columnNames[c] = session.readString();
                }
            } else {
                rowsAffected = r.readInt();
            }
        }
        return rc;
    }

    public boolean hasResultSet() {
        return columnNames != null;
    }

    public String[] getColumnNames() {
        return columnNames;
    }

    /**
     * The next row's columns, or null after the last row.
     */
    public SqlbaseColumnField[] fetch() throws SQLException {
        writeNumber(session.request(SqlbaseConstant.FETCH));
        int rc = session.send();
        if (rc != 0) {
            throw SqlbaseErrorMessages.getSQLException(rc);
        }
        SqlbaseMessageInputStream r = session.reply();
        if (r.readByte() == 0) {
            return null;
        }
        // The row is sized from columnNames, so fetch works only after an execute that returned a
        // result set.
        SqlbaseColumnField[] row = new SqlbaseColumnField[columnNames.length];
        for (int c = 0; c < row.length; c++) {
            row[c] = new SqlbaseColumnField();
            r.readObject(row[c]);
        }
        return row;
    }

    public int getNumberOfRowAffectedByLastExecute() {
        return rowsAffected;
    }

    /**
     * The return code of CLOSE is not checked, and the binds and column names held here stay as
     * they were.
     */
    public void close() throws SQLException {
        writeNumber(session.request(SqlbaseConstant.CLOSE));
        session.send();
    }
}
