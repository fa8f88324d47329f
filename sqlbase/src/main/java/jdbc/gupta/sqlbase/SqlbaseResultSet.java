/*
 * Gives read-only, forward-only access to a query's rows, taken one at a time from the statement's
 * cursor. next() puts the fetched row array into the field row, and every index getter reaches a
 * value through field(), which checks that a row is present and the index is in range, and records
 * the null flag that wasNull() reports. Numeric getters parse the column's text, and the
 * name-based getters map a name to a position with findColumn and then call the index getter.
 * next() must succeed before any getter will work. Scrolling, updating, metadata and typed or
 * calendar getters all throw.
 */
package jdbc.gupta.sqlbase;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;
import java.util.Map;

/**
 * The rows of a query, fetched from the statement's cursor one at a time. All getters but
 * getBytes and the streams read the value through getString(int), which subclasses may override.
 */
public class SqlbaseResultSet implements ResultSet {
    /**
     * Supplies both the rows, through fetch(), and the column names that findColumn searches.
     */
    private SqlbaseCursor cursor;
    private SqlbaseConnection conn;
    /**
     * Kept only so that getStatement can return it.
     */
    private SqlbaseStatement statement;
    /**
     * The current row's fields, indexed from zero. It is null before the first next(), after
     * fetch() has returned null, and after close(), and in each of these cases every getter that
     * goes through field() throws "row unfetched".
     */
    private SqlbaseColumnField[] row = null;
    /**
     * Records the null flag of the last field read through field(). It starts false and is updated
     * by every getter, including getBytes and getObject.
     */
    private boolean wasNull = false;
    /**
     * Set by close(). Only next() tests it, but because close() also clears row, getters on a
     * closed set fail through field() as well.
     */
    private boolean closed = false;

    /**
     * Only stores its arguments and fetches nothing, so the caller must call next() before reading
     * any column.
     */
    SqlbaseResultSet(SqlbaseCursor cursor, SqlbaseConnection conn, SqlbaseStatement statement)
            throws SQLException {
        this.cursor = cursor;
        this.conn = conn;
        this.statement = statement;
    }

    /**
     * A closed set throws before fetch() is called, so no further row is pulled from the cursor.
     * The return value comes from the fetch result alone: a row array means true and null means
     * false. A false result also leaves row null, so later getters fail until a row arrives.
     */
    public boolean next() throws SQLException {
        if (closed)
            throw new SqlbaseException("result set closed");
        row = cursor.fetch();
        return row != null;
    }

    /**
     * Changes only this object's state and does not touch the cursor or the statement. Clearing
     * row is what makes getters fail after close, because field() checks row and not closed.
     */
    public void close() throws SQLException {
        closed = true;
        row = null;
    }

    public boolean isClosed() throws SQLException {
        return closed;
    }

    /**
     * Sits under every index getter, so the same rules apply everywhere: a fetched row must be
     * present, and the index is 1-based. With a 3-column row, index 3 reads row[2], while 0 or 4
     * throws. It sets wasNull as a side effect before it returns, so wasNull() reflects the getter
     * called most recently.
     */
    private SqlbaseColumnField field(int columnIndex) throws SQLException {
        if (row == null)
            throw new SqlbaseException("row unfetched");
        if (columnIndex < 1 || columnIndex > row.length)
            throw new SqlbaseException("column index " + columnIndex + " out of range");
        SqlbaseColumnField f = row[columnIndex - 1];
        wasNull = f.isNull();
        return f;
    }

    /**
     * This is the hook that the other getters go through. Overriding it changes what getInt,
     * getDate, getBoolean and the rest see, but not getBytes or the streams, which read the field
     * directly.
     */
    public String getString(int columnIndex) throws SQLException {
        return field(columnIndex).getString();
    }

    public boolean wasNull() throws SQLException {
        return wasNull;
    }

    /**
     * Case-insensitive; the first match's 1-based position.
     */
    public int findColumn(String columnName) throws SQLException {
        // Fetches the names again on every call, so no fetched row is needed and the lookup is not
        // cached.
        String[] names = cursor.getColumnNames();
        // Runs a linear search that returns on the first match. With names ID, Name, name, a
        // lookup of "NAME" returns 2. A name that matches nothing gives a plain SQLException, not
        // a SqlbaseException.
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(columnName))
                return i + 1;
        }
        throw new SQLException("No such column: " + columnName);
    }

    /**
     * Shared by getBigDecimal, getInt and getLong. It trims the text before parsing, so " 42.50 "
     * becomes 42.50, and a null column gives null, which the callers turn into 0.
     */
    private BigDecimal number(int columnIndex) throws SQLException {
        String s = getString(columnIndex);
        try {
            return s == null ? null : new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            throw new SqlbaseException("Not a number: " + s);
        }
    }

    /**
     * The Java object of the value's type; a result set without fetched values of its own gives
     * the text.
     */
    public Object getObject(int columnIndex) throws SQLException {
        // With no row fetched, this falls back to getString, which works only where a subclass
        // supplies values of its own. In this class getString reaches field() and throws "row
        // unfetched".
        if (row == null)
            return getString(columnIndex);
        SqlbaseColumnField f = field(columnIndex);
        // Checks for null before dispatching on the type, so a null column gives null instead of
        // the 0, false or empty value that the primitive getters would return.
        if (f.isNull())
            return null;
        // The type code picks the getter, and the primitive results are boxed. SMALLINT and
        // INTEGER both produce an Integer, and REAL produces a Float that has passed through a
        // double. Any code not listed falls to the default branch, which returns the text.
        switch (f.getFCD().getUnsignedDataType()) {
            case SqlbaseConstant.SMALLINT:
            case SqlbaseConstant.INTEGER: return getInt(columnIndex);
            case SqlbaseConstant.BIGINT: return getLong(columnIndex);
            case SqlbaseConstant.REAL: return getFloat(columnIndex);
            case SqlbaseConstant.DOUBLE: return getDouble(columnIndex);
            case SqlbaseConstant.DECIMAL: return getBigDecimal(columnIndex);
            case SqlbaseConstant.DATE: return getDate(columnIndex);
            case SqlbaseConstant.TIME: return getTime(columnIndex);
            case SqlbaseConstant.TIMESTAMP: return getTimestamp(columnIndex);
            // BINARY values come as raw bytes from the field, not through getString.
            case SqlbaseConstant.BINARY: return getBytes(columnIndex);
            case SqlbaseConstant.BOOLEAN: return getBoolean(columnIndex);
            default: return getString(columnIndex);
        }
    }

    public BigDecimal getBigDecimal(int columnIndex) throws SQLException { return number(columnIndex); }
    /**
     * BigDecimal.intValue drops the fraction and keeps only the low 32 bits on overflow. So "12.9"
     * gives 12 and "-3.7" gives -3, and a null column gives 0 with wasNull true. getLong does the
     * same with 64 bits.
     */
    public int getInt(int columnIndex) throws SQLException { BigDecimal n = number(columnIndex); return n == null ? 0 : n.intValue(); }
    public long getLong(int columnIndex) throws SQLException { BigDecimal n = number(columnIndex); return n == null ? 0 : n.longValue(); }
    /**
     * The narrowing cast keeps the low 16 bits of the int: 70000 gives 4464. getByte keeps the low
     * 8 bits, so 300 gives 44.
     */
    public short getShort(int columnIndex) throws SQLException { return (short) getInt(columnIndex); }
    public byte getByte(int columnIndex) throws SQLException { return (byte) getInt(columnIndex); }
    /**
     * Parses with Double.parseDouble, not through number(), so text that does not parse raises
     * NumberFormatException as it is. A null column gives 0.0. getFloat narrows this double to
     * float.
     */
    public double getDouble(int columnIndex) throws SQLException { String s = getString(columnIndex); return s == null ? 0 : Double.parseDouble(s); }
    public float getFloat(int columnIndex) throws SQLException { return (float) getDouble(columnIndex); }
    /**
     * Only "1" or "true", in any case, count as true. Null, "0", "yes" and every other text give
     * false.
     */
    public boolean getBoolean(int columnIndex) throws SQLException { String s = getString(columnIndex); return "1".equals(s) || "true".equalsIgnoreCase(s); }
    /**
     * Each of these three parses the JDBC escape formats: yyyy-[m]m-[d]d for Date, hh:mm:ss for
     * Time, and yyyy-[m]m-[d]d hh:mm:ss[.f...] for Timestamp. Text in any other form makes valueOf
     * throw IllegalArgumentException, and null gives null.
     */
    public Date getDate(int columnIndex) throws SQLException { String s = getString(columnIndex); return s == null ? null : Date.valueOf(s); }
    public Time getTime(int columnIndex) throws SQLException { String s = getString(columnIndex); return s == null ? null : Time.valueOf(s); }
    public Timestamp getTimestamp(int columnIndex) throws SQLException { String s = getString(columnIndex); return s == null ? null : Timestamp.valueOf(s); }
    /**
     * Reads the field directly, so a getString override does not affect it, while wasNull is still
     * set by field().
     */
    public byte[] getBytes(int columnIndex) throws SQLException { SqlbaseColumnField f = field(columnIndex); return f.isNull() ? null : f.getBytes(); }
    /**
     * Wraps the same bytes that getBytes returns in a stream, and a null column gives null.
     */
    public InputStream getBinaryStream(int columnIndex) throws SQLException { byte[] b = getBytes(columnIndex); return b == null ? null : new ByteArrayInputStream(b); }
    /**
     * Returns the raw bytes as they are, with no character conversion.
     */
    public InputStream getAsciiStream(int columnIndex) throws SQLException { return getBinaryStream(columnIndex); }

    /**
     * Each name-based getter calls findColumn on every use, which reads the cursor's names again,
     * and then hands the position to the index getter. Overrides of the index getters therefore
     * apply to the name forms too.
     */
    public String getString(String columnName) throws SQLException { return getString(findColumn(columnName)); }
    public Object getObject(String columnName) throws SQLException { return getObject(findColumn(columnName)); }
    public BigDecimal getBigDecimal(String columnName) throws SQLException { return getBigDecimal(findColumn(columnName)); }
    public int getInt(String columnName) throws SQLException { return getInt(findColumn(columnName)); }
    public long getLong(String columnName) throws SQLException { return getLong(findColumn(columnName)); }
    public short getShort(String columnName) throws SQLException { return getShort(findColumn(columnName)); }
    public byte getByte(String columnName) throws SQLException { return getByte(findColumn(columnName)); }
    public double getDouble(String columnName) throws SQLException { return getDouble(findColumn(columnName)); }
    public float getFloat(String columnName) throws SQLException { return getFloat(findColumn(columnName)); }
    public boolean getBoolean(String columnName) throws SQLException { return getBoolean(findColumn(columnName)); }
    public Date getDate(String columnName) throws SQLException { return getDate(findColumn(columnName)); }
    public Time getTime(String columnName) throws SQLException { return getTime(findColumn(columnName)); }
    public Timestamp getTimestamp(String columnName) throws SQLException { return getTimestamp(findColumn(columnName)); }
    public byte[] getBytes(String columnName) throws SQLException { return getBytes(findColumn(columnName)); }
    public InputStream getBinaryStream(String columnName) throws SQLException { return getBinaryStream(findColumn(columnName)); }
    public InputStream getAsciiStream(String columnName) throws SQLException { return getAsciiStream(findColumn(columnName)); }

    /**
     * Returns the statement given to the constructor.
     */
    public Statement getStatement() throws SQLException { return statement; }
    /**
     * These fixed answers match what the class supports: next() is the only movement and there are
     * no update methods.
     */
    public int getType() throws SQLException { return TYPE_FORWARD_ONLY; }
    public int getConcurrency() throws SQLException { return CONCUR_READ_ONLY; }
    public int getFetchDirection() throws SQLException { return FETCH_FORWARD; }
    /**
     * No warnings are kept. getWarnings always returns null and clearWarnings does nothing.
     */
    public SQLWarning getWarnings() throws SQLException { return null; }
    public void clearWarnings() throws SQLException { }
    /**
     * Every method from here on throws a plain SQLException with the message "Unsupported method",
     * not a SqlbaseException and not SQLFeatureNotSupportedException.
     */
    public <T> T getObject(String s, Class<T> x) throws SQLException { throw new SQLException("Unsupported method"); }
    public <T> T getObject(int i, Class<T> x) throws SQLException { throw new SQLException("Unsupported method"); }
    public <T> T unwrap(Class<T> x) throws SQLException { throw new SQLException("Unsupported method"); }
    public Array getArray(String s) throws SQLException { throw new SQLException("Unsupported method"); }
    public Array getArray(int i) throws SQLException { throw new SQLException("Unsupported method"); }
    /**
     * The scale-taking BigDecimal getters throw, while the one-argument forms above parse the
     * text.
     */
    public BigDecimal getBigDecimal(String s, int i) throws SQLException { throw new SQLException("Unsupported method"); }
    public BigDecimal getBigDecimal(int i, int i2) throws SQLException { throw new SQLException("Unsupported method"); }
    public Blob getBlob(String s) throws SQLException { throw new SQLException("Unsupported method"); }
    public Blob getBlob(int i) throws SQLException { throw new SQLException("Unsupported method"); }
    public Clob getClob(String s) throws SQLException { throw new SQLException("Unsupported method"); }
    public Clob getClob(int i) throws SQLException { throw new SQLException("Unsupported method"); }
    /**
     * The Calendar forms of getDate, getTime and getTimestamp throw, while the forms without a
     * Calendar parse the text.
     */
    public Date getDate(String s, Calendar x) throws SQLException { throw new SQLException("Unsupported method"); }
    public Date getDate(int i, Calendar x) throws SQLException { throw new SQLException("Unsupported method"); }
    public InputStream getUnicodeStream(String s) throws SQLException { throw new SQLException("Unsupported method"); }
    public InputStream getUnicodeStream(int i) throws SQLException { throw new SQLException("Unsupported method"); }
    public NClob getNClob(String s) throws SQLException { throw new SQLException("Unsupported method"); }
    public NClob getNClob(int i) throws SQLException { throw new SQLException("Unsupported method"); }
    /**
     * getObject with a type map throws, while plain getObject maps by column type.
     */
    public Object getObject(String s, Map<String, Class<?>> x) throws SQLException { throw new SQLException("Unsupported method"); }
    public Object getObject(int i, Map<String, Class<?>> x) throws SQLException { throw new SQLException("Unsupported method"); }
    public Reader getCharacterStream(String s) throws SQLException { throw new SQLException("Unsupported method"); }
    public Reader getCharacterStream(int i) throws SQLException { throw new SQLException("Unsupported method"); }
    public Reader getNCharacterStream(String s) throws SQLException { throw new SQLException("Unsupported method"); }
    public Reader getNCharacterStream(int i) throws SQLException { throw new SQLException("Unsupported method"); }
    public Ref getRef(String s) throws SQLException { throw new SQLException("Unsupported method"); }
    public Ref getRef(int i) throws SQLException { throw new SQLException("Unsupported method"); }
    /**
     * No metadata object is given. Column positions are reachable only through findColumn.
     */
    public ResultSetMetaData getMetaData() throws SQLException { throw new SQLException("Unsupported method"); }
    public RowId getRowId(String s) throws SQLException { throw new SQLException("Unsupported method"); }
    public RowId getRowId(int i) throws SQLException { throw new SQLException("Unsupported method"); }
    public SQLXML getSQLXML(String s) throws SQLException { throw new SQLException("Unsupported method"); }
    public SQLXML getSQLXML(int i) throws SQLException { throw new SQLException("Unsupported method"); }
    public String getCursorName() throws SQLException { throw new SQLException("Unsupported method"); }
    public String getNString(String s) throws SQLException { throw new SQLException("Unsupported method"); }
    public String getNString(int i) throws SQLException { throw new SQLException("Unsupported method"); }
    public Time getTime(String s, Calendar x) throws SQLException { throw new SQLException("Unsupported method"); }
    public Time getTime(int i, Calendar x) throws SQLException { throw new SQLException("Unsupported method"); }
    public Timestamp getTimestamp(String s, Calendar x) throws SQLException { throw new SQLException("Unsupported method"); }
    public Timestamp getTimestamp(int i, Calendar x) throws SQLException { throw new SQLException("Unsupported method"); }
    public URL getURL(String s) throws SQLException { throw new SQLException("Unsupported method"); }
    public URL getURL(int i) throws SQLException { throw new SQLException("Unsupported method"); }
    /**
     * Every positional move throws, so rows can be read only in order through next().
     */
    public boolean absolute(int i) throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean first() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean isAfterLast() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean isBeforeFirst() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean isFirst() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean isLast() throws SQLException { throw new SQLException("Unsupported method"); }
    /**
     * isWrapperFor throws instead of returning false, so code that probes for wrapping must catch
     * the SQLException.
     */
    public boolean isWrapperFor(Class<?> x) throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean last() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean previous() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean relative(int i) throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean rowDeleted() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean rowInserted() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean rowUpdated() throws SQLException { throw new SQLException("Unsupported method"); }
    /**
     * getFetchSize, getHoldability and getRow throw even though getType, getConcurrency and
     * getFetchDirection return constants.
     */
    public int getFetchSize() throws SQLException { throw new SQLException("Unsupported method"); }
    public int getHoldability() throws SQLException { throw new SQLException("Unsupported method"); }
    public int getRow() throws SQLException { throw new SQLException("Unsupported method"); }
    public void afterLast() throws SQLException { throw new SQLException("Unsupported method"); }
    public void beforeFirst() throws SQLException { throw new SQLException("Unsupported method"); }
    public void cancelRowUpdates() throws SQLException { throw new SQLException("Unsupported method"); }
    public void deleteRow() throws SQLException { throw new SQLException("Unsupported method"); }
    public void insertRow() throws SQLException { throw new SQLException("Unsupported method"); }
    public void moveToCurrentRow() throws SQLException { throw new SQLException("Unsupported method"); }
    public void moveToInsertRow() throws SQLException { throw new SQLException("Unsupported method"); }
    public void refreshRow() throws SQLException { throw new SQLException("Unsupported method"); }
    /**
     * setFetchDirection throws even for FETCH_FORWARD, the direction that getFetchDirection
     * reports.
     */
    public void setFetchDirection(int i) throws SQLException { throw new SQLException("Unsupported method"); }
    public void setFetchSize(int i) throws SQLException { throw new SQLException("Unsupported method"); }
    /**
     * All update methods throw for both index and name forms, which matches the CONCUR_READ_ONLY
     * that getConcurrency reports.
     */
    public void updateArray(String s, Array x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateArray(int i, Array x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateAsciiStream(String s, InputStream x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateAsciiStream(String s, InputStream x, int i) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateAsciiStream(String s, InputStream x, long x2) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateAsciiStream(int i, InputStream x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateAsciiStream(int i, InputStream x, int i2) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateAsciiStream(int i, InputStream x, long x2) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateBigDecimal(String s, BigDecimal x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateBigDecimal(int i, BigDecimal x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateBinaryStream(String s, InputStream x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateBinaryStream(String s, InputStream x, int i) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateBinaryStream(String s, InputStream x, long x2) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateBinaryStream(int i, InputStream x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateBinaryStream(int i, InputStream x, int i2) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateBinaryStream(int i, InputStream x, long x2) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateBlob(String s, Blob x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateBlob(String s, InputStream x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateBlob(String s, InputStream x, long x2) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateBlob(int i, Blob x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateBlob(int i, InputStream x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateBlob(int i, InputStream x, long x2) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateBoolean(String s, boolean x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateBoolean(int i, boolean x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateByte(String s, byte x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateByte(int i, byte x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateBytes(String s, byte[] x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateBytes(int i, byte[] x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateCharacterStream(String s, Reader x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateCharacterStream(String s, Reader x, int i) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateCharacterStream(String s, Reader x, long x2) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateCharacterStream(int i, Reader x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateCharacterStream(int i, Reader x, int i2) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateCharacterStream(int i, Reader x, long x2) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateClob(String s, Clob x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateClob(String s, Reader x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateClob(String s, Reader x, long x2) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateClob(int i, Clob x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateClob(int i, Reader x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateClob(int i, Reader x, long x2) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateDate(String s, Date x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateDate(int i, Date x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateDouble(String s, double x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateDouble(int i, double x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateFloat(String s, float x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateFloat(int i, float x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateInt(String s, int i) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateInt(int i, int i2) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateLong(String s, long x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateLong(int i, long x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateNCharacterStream(String s, Reader x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateNCharacterStream(String s, Reader x, long x2) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateNCharacterStream(int i, Reader x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateNCharacterStream(int i, Reader x, long x2) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateNClob(String s, NClob x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateNClob(String s, Reader x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateNClob(String s, Reader x, long x2) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateNClob(int i, NClob x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateNClob(int i, Reader x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateNClob(int i, Reader x, long x2) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateNString(String s, String s2) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateNString(int i, String s) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateNull(String s) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateNull(int i) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateObject(String s, Object x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateObject(String s, Object x, int i) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateObject(int i, Object x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateObject(int i, Object x, int i2) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateRef(String s, Ref x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateRef(int i, Ref x) throws SQLException { throw new SQLException("Unsupported method"); }
    /**
     * updateRow, insertRow and the other row-change methods throw too, so the set never writes
     * anything back through the cursor.
     */
    public void updateRow() throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateRowId(String s, RowId x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateRowId(int i, RowId x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateSQLXML(String s, SQLXML x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateSQLXML(int i, SQLXML x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateShort(String s, short x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateShort(int i, short x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateString(String s, String s2) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateString(int i, String s) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateTime(String s, Time x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateTime(int i, Time x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void updateTimestamp(String s, Timestamp x) throws SQLException { throw new SQLException("Unsupported method"); }
    /**
     * The last update method here also throws "Unsupported method".
     */
    public void updateTimestamp(int i, Timestamp x) throws SQLException { throw new SQLException("Unsupported method"); }
}
