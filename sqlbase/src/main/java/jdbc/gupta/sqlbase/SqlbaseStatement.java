/*
 * Runs SQL through one server cursor that the statement opens when it is built. execute compiles
 * the text on that cursor, then executeCompiled runs it and leaves either a result set in result
 * or a row count in updateCnt, which getResultSet and getUpdateCount then return. executeQuery and
 * executeUpdate call execute and check which of the two it gave. close releases the cursor once,
 * and most other Statement methods throw an "Unsupported method" SQLException.
 */
package jdbc.gupta.sqlbase;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * A statement on its own server cursor. Plain SQL is compiled and run at once; a result set reads
 * its rows from the cursor.
 */
public class SqlbaseStatement implements Statement {
    /**
     * The connection that created the statement; getConnection returns it and each result set
     * built here keeps it.
     */
    protected SqlbaseConnection connection;
    protected SqlbaseSession session;
    protected SqlbaseCursor cursor;
    /**
     * Return code of the last compile or execute on the cursor; a positive value is a server error
     * code, and zero or less counts as success.
     */
    protected int funcret = 0;
    /**
     * The result set of the last execute, or null when it gave none or getMoreResults cleared it.
     */
    protected SqlbaseResultSet result = null;
    /**
     * Rows affected by the last execute; -1 when it gave a result set, or before anything has run.
     */
    protected int updateCnt = -1;
    private int resultSetType;
    private int resultSetConcurrency;
    /**
     * Set by the first close, so later calls do not close the cursor again.
     */
    private boolean closed = false;

    public SqlbaseStatement(SqlbaseConnection connection, SqlbaseSession session) throws SQLException {
        // Takes the result set type from the connection; concurrency is always read-only on this
        // path.
        this(connection, session, connection.getResultSetType(), ResultSet.CONCUR_READ_ONLY);
    }

    public SqlbaseStatement(SqlbaseConnection connection, SqlbaseSession session, int type, int concurrency)
            throws SQLException {
        this.connection = connection;
        this.session = session;
        this.resultSetType = type;
        this.resultSetConcurrency = concurrency;
        // Each statement has its own cursor, and every execute compiles onto this same cursor, so
        // a new statement replaces the one run before. Type and concurrency are only stored here
        // for their getters.
        cursor = new SqlbaseCursor(session);
    }

    /**
     * The text of a server error code, with the code as vendor code.
     */
    protected SQLException SQLException(int code) {
        // Turns a server return code into an SQLException that carries the code as its vendor
        // code.
        return SqlbaseErrorMessages.getSQLException(code);
    }

    protected SQLException SQLException(String message) {
        return new SQLException(message);
    }

    /**
     * Runs the compiled SQL. True when it gave a result set, which is then in result; else the
     * rows affected are in updateCnt.
     */
    protected boolean executeCompiled() throws SQLException {
        // The SQL must already be compiled on the cursor, as execute does. A positive return
        // aborts before result or updateCnt change, so they still hold the previous statement's
        // outcome.
        funcret = cursor.execute();
        if (funcret > 0)
            throw SQLException(funcret);
        if (cursor.hasResultSet()) {
            // The result set reads its rows from this statement's cursor, so it is only valid
            // until the next execute recompiles that cursor.
            result = new SqlbaseResultSet(cursor, connection, this);
            updateCnt = -1;
            return true;
        }
        result = null;
        // An update with no result set: for example, an UPDATE touching 3 rows leaves updateCnt at
        // 3 and result at null.
        updateCnt = cursor.getNumberOfRowAffectedByLastExecute();
        return false;
    }

    public boolean execute(String sql) throws SQLException {
        // A compile error is thrown before anything runs, leaving the cursor's previous state
        // unexecuted.
        funcret = cursor.compile(sql);
        if (funcret > 0)
            throw SQLException(funcret);
        return executeCompiled();
    }

    public ResultSet executeQuery(String sql) throws SQLException {
        if (execute(sql))
            return result;
        // By the time this throws, the SQL has already run on the server, so an UPDATE passed here
        // has still changed rows.
        throw new SQLException("executeQuery(): No result set!");
    }

    public int executeUpdate(String sql) throws SQLException {
        // The SQL has already run when this throws, and its result set is kept in result.
        if (execute(sql))
            throw new SQLException("Unexpected result set!");
        return updateCnt;
    }

    public void close() throws SQLException {
        if (!closed) {
            // Marked closed before the cursor is closed, so a cursor close that throws is not
            // tried again.
            closed = true;
            cursor.close();
        }
    }

    public boolean isClosed() throws SQLException { return closed; }
    public ResultSet getResultSet() throws SQLException { return result; }
    public int getUpdateCount() throws SQLException { return updateCnt; }
    /**
     * Clears both results and reports no more, which leaves getUpdateCount at -1 as JDBC expects
     * at the end of results.
     */
    public boolean getMoreResults() throws SQLException { result = null; updateCnt = -1; return false; }
    public Connection getConnection() throws SQLException { return connection; }
    public int getResultSetType() throws SQLException { return resultSetType; }
    public int getResultSetConcurrency() throws SQLException { return resultSetConcurrency; }
    /**
     * No warnings are ever collected, so this is always null and clearWarnings has nothing to
     * clear.
     */
    public SQLWarning getWarnings() throws SQLException { return null; }
    public void clearWarnings() throws SQLException { }
    /**
     * From here on every method throws a plain SQLException with the message "Unsupported method".
     */
    public <T> T unwrap(Class<T> x) throws SQLException { throw new SQLException("Unsupported method"); }
    public ResultSet getGeneratedKeys() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean execute(String s, String[] x) throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean execute(String s, int i) throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean execute(String s, int[] x) throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean getMoreResults(int i) throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean isCloseOnCompletion() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean isPoolable() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean isWrapperFor(Class<?> x) throws SQLException { throw new SQLException("Unsupported method"); }
    public int executeUpdate(String s, String[] x) throws SQLException { throw new SQLException("Unsupported method"); }
    public int executeUpdate(String s, int i) throws SQLException { throw new SQLException("Unsupported method"); }
    public int executeUpdate(String s, int[] x) throws SQLException { throw new SQLException("Unsupported method"); }
    public int getFetchDirection() throws SQLException { throw new SQLException("Unsupported method"); }
    public int getFetchSize() throws SQLException { throw new SQLException("Unsupported method"); }
    public int getMaxFieldSize() throws SQLException { throw new SQLException("Unsupported method"); }
    public int getMaxRows() throws SQLException { throw new SQLException("Unsupported method"); }
    public int getQueryTimeout() throws SQLException { throw new SQLException("Unsupported method"); }
    public int getResultSetHoldability() throws SQLException { throw new SQLException("Unsupported method"); }
    public int[] executeBatch() throws SQLException { throw new SQLException("Unsupported method"); }
    public void addBatch(String s) throws SQLException { throw new SQLException("Unsupported method"); }
    public void cancel() throws SQLException { throw new SQLException("Unsupported method"); }
    public void clearBatch() throws SQLException { throw new SQLException("Unsupported method"); }
    public void closeOnCompletion() throws SQLException { throw new SQLException("Unsupported method"); }
    public void setCursorName(String s) throws SQLException { throw new SQLException("Unsupported method"); }
    public void setEscapeProcessing(boolean x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void setFetchDirection(int i) throws SQLException { throw new SQLException("Unsupported method"); }
    public void setFetchSize(int i) throws SQLException { throw new SQLException("Unsupported method"); }
    public void setMaxFieldSize(int i) throws SQLException { throw new SQLException("Unsupported method"); }
    public void setMaxRows(int i) throws SQLException { throw new SQLException("Unsupported method"); }
    public void setPoolable(boolean x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void setQueryTimeout(int i) throws SQLException { throw new SQLException("Unsupported method"); }
}
