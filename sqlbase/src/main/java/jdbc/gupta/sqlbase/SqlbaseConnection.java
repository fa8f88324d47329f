/*
 * Opens one SqlbaseSession in the constructor and hands that same session to every statement and
 * prepared statement it creates, so they all share one server connection. Commit, rollback and the
 * auto-commit switch each go to the server as a single session.simpleRequest. The auto-commit mode
 * and the closed state are cached in fields and read back without a round trip.
 * SqlbaseDatabaseMetaData calls back through the package-private getters for user, URL and server
 * version. Each Connection method not implemented here throws SQLException("Unsupported method"),
 * or SQLClientInfoException for the setClientInfo pair.
 */
package jdbc.gupta.sqlbase;

import java.sql.*;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A connection to one database of the server, opened by SqlbaseDriver.connect. Transactions are
 * the server's; auto-commit is on until switched off.
 */
public class SqlbaseConnection implements Connection {
    /**
     * The one session shared by every statement of this connection; close() closes it.
     */
    private SqlbaseSession session;
    private String user;
    private String url;
    private SqlbaseDriver driver;
    /**
     * Cached mode; starts true and changes only after the AUTOCOMMIT request in setAutoCommit has
     * returned.
     */
    private boolean autoCommit = true;
    /**
     * Set by the first close(), which keeps a later close() from calling session.close a second
     * time.
     */
    private boolean closed = false;

    /**
     * The fields are set first and the session is built last, so if SqlbaseSession's constructor
     * throws, the connection is never created. The password goes to the session and is not kept in
     * a field.
     */
    public SqlbaseConnection(String user, String password, String host, String database, int port,
                             String url, SqlbaseDriver driver) throws SQLException {
        this.user = user;
        this.url = url;
        this.driver = driver;
        session = new SqlbaseSession(host, port, database, user, password);
    }

    /**
     * Package-private; SqlbaseDatabaseMetaData.getUserName and getURL read these two.
     */
    String getUser() {
        return user;
    }

    String getURL() {
        return url;
    }

    /**
     * Asked of the session on every call; SqlbaseDatabaseMetaData splits the result on dots to get
     * its major and minor versions.
     */
    String getServerVersion() {
        return session.getServerVersion();
    }

    /**
     * Each call builds a new metadata object that holds only this connection and runs its catalog
     * queries through it.
     */
    public DatabaseMetaData getMetaData() throws SQLException {
        return new SqlbaseDatabaseMetaData(this);
    }

    /**
     * Not a Connection method. It always reports forward-only, which matches SqlbaseCursor.fetch,
     * since that method can only read the next row.
     */
    public int getResultSetType() {
        return ResultSet.TYPE_FORWARD_ONLY;
    }

    /**
     * The statement gets this connection and the shared session; the two-argument form passes the
     * requested type and concurrency on unchanged.
     */
    public Statement createStatement() throws SQLException {
        return new SqlbaseStatement(this, session);
    }

    public Statement createStatement(int type, int concurrency) throws SQLException {
        return new SqlbaseStatement(this, session, type, concurrency);
    }

    /**
     * Each prepared statement gets its own SqlbaseBindVarParser, built from the same SQL text it
     * receives.
     */
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return new SqlbasePreparedStatement(this, session, sql, new SqlbaseBindVarParser(sql));
    }

    public PreparedStatement prepareStatement(String sql, int type, int concurrency) throws SQLException {
        return new SqlbasePreparedStatement(this, session, sql, type, concurrency, new SqlbaseBindVarParser(sql));
    }

    /**
     * Sends 1 or 0 as the AUTOCOMMIT argument first and updates the cached flag only afterwards,
     * so a request that throws leaves getAutoCommit reporting the old mode.
     */
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        session.simpleRequest(SqlbaseConstant.AUTOCOMMIT, autoCommit ? 1 : 0);
        this.autoCommit = autoCommit;
    }

    /**
     * Answers from the cached field with no server request.
     */
    public boolean getAutoCommit() throws SQLException {
        return autoCommit;
    }

    /**
     * Commit and rollback each send one request with -1 as simpleRequest's second argument, where
     * AUTOCOMMIT sends 1 or 0.
     */
    public void commit() throws SQLException {
        session.simpleRequest(SqlbaseConstant.COMMIT, -1);
    }

    public void rollback() throws SQLException {
        session.simpleRequest(SqlbaseConstant.ROLLBACK, -1);
    }

    /**
     * closed is set before session.close runs. So even if that call throws, isClosed reports true,
     * and later calls return at once without touching the session.
     */
    public void close() throws SQLException {
        if (!closed) {
            closed = true;
            session.close();
        }
    }

    /**
     * Reports only this object's flag; it does not ask the server whether the session is still
     * alive.
     */
    public boolean isClosed() throws SQLException { return closed; }
    /**
     * No warnings are ever collected: getWarnings returns null and clearWarnings does nothing.
     */
    public SQLWarning getWarnings() throws SQLException { return null; }
    public void clearWarnings() throws SQLException { }
    /**
     * From here on each method throws SQLException("Unsupported method") at once, without touching
     * the session.
     */
    public <T> T unwrap(Class<T> x) throws SQLException { throw new SQLException("Unsupported method"); }
    public Array createArrayOf(String s, Object[] x) throws SQLException { throw new SQLException("Unsupported method"); }
    public Blob createBlob() throws SQLException { throw new SQLException("Unsupported method"); }
    public CallableStatement prepareCall(String s) throws SQLException { throw new SQLException("Unsupported method"); }
    public CallableStatement prepareCall(String s, int i, int i2) throws SQLException { throw new SQLException("Unsupported method"); }
    public CallableStatement prepareCall(String s, int i, int i2, int i3) throws SQLException { throw new SQLException("Unsupported method"); }
    public Clob createClob() throws SQLException { throw new SQLException("Unsupported method"); }
    public Map<String, Class<?>> getTypeMap() throws SQLException { throw new SQLException("Unsupported method"); }
    public NClob createNClob() throws SQLException { throw new SQLException("Unsupported method"); }
    public PreparedStatement prepareStatement(String s, String[] x) throws SQLException { throw new SQLException("Unsupported method"); }
    public PreparedStatement prepareStatement(String s, int i) throws SQLException { throw new SQLException("Unsupported method"); }
    public PreparedStatement prepareStatement(String s, int i, int i2, int i3) throws SQLException { throw new SQLException("Unsupported method"); }
    public PreparedStatement prepareStatement(String s, int[] x) throws SQLException { throw new SQLException("Unsupported method"); }
    public Properties getClientInfo() throws SQLException { throw new SQLException("Unsupported method"); }
    public SQLXML createSQLXML() throws SQLException { throw new SQLException("Unsupported method"); }
    public Savepoint setSavepoint() throws SQLException { throw new SQLException("Unsupported method"); }
    public Savepoint setSavepoint(String s) throws SQLException { throw new SQLException("Unsupported method"); }
    public Statement createStatement(int i, int i2, int i3) throws SQLException { throw new SQLException("Unsupported method"); }
    public String getCatalog() throws SQLException { throw new SQLException("Unsupported method"); }
    public String getClientInfo(String s) throws SQLException { throw new SQLException("Unsupported method"); }
    public String getSchema() throws SQLException { throw new SQLException("Unsupported method"); }
    public String nativeSQL(String s) throws SQLException { throw new SQLException("Unsupported method"); }
    public Struct createStruct(String s, Object[] x) throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean isReadOnly() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean isValid(int i) throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean isWrapperFor(Class<?> x) throws SQLException { throw new SQLException("Unsupported method"); }
    public int getHoldability() throws SQLException { throw new SQLException("Unsupported method"); }
    public int getNetworkTimeout() throws SQLException { throw new SQLException("Unsupported method"); }
    public int getTransactionIsolation() throws SQLException { throw new SQLException("Unsupported method"); }
    public void abort(Executor x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void releaseSavepoint(Savepoint x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void rollback(Savepoint x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void setCatalog(String s) throws SQLException { throw new SQLException("Unsupported method"); }
    /**
     * These two throw SQLClientInfoException because the Connection interface declares that type
     * for them; the null is its map of failed properties.
     */
    public void setClientInfo(Properties x) throws SQLClientInfoException { throw new SQLClientInfoException("Unsupported method", null); }
    public void setClientInfo(String s, String s2) throws SQLClientInfoException { throw new SQLClientInfoException("Unsupported method", null); }
    public void setHoldability(int i) throws SQLException { throw new SQLException("Unsupported method"); }
    public void setNetworkTimeout(Executor x, int i) throws SQLException { throw new SQLException("Unsupported method"); }
    public void setReadOnly(boolean x) throws SQLException { throw new SQLException("Unsupported method"); }
    public void setSchema(String s) throws SQLException { throw new SQLException("Unsupported method"); }
    public void setTransactionIsolation(int i) throws SQLException { throw new SQLException("Unsupported method"); }
    public void setTypeMap(Map<String, Class<?>> x) throws SQLException { throw new SQLException("Unsupported method"); }
}
