/*
 * Answers metadata from two sources. Fixed driver and product strings, plus the URL, user,
 * connection and server version, come from SqlbaseConnection. getTables and getColumns instead run
 * LIKE queries against the catalog views through the connection's own prepared statements. query
 * reads every selected row into lists of strings and closes its statement; the caller then wraps
 * the rows, with a fixed list of column names and JDBC types, in a SqlbaseDummyResultSet. Null
 * name patterns become "%", and getTables applies its type filter on the client after the query.
 * All other methods throw SQLException("Unsupported method").
 */
package jdbc.gupta.sqlbase;

import java.sql.*;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The connection's metadata. Tables and columns come from the server's catalog views
 * SYSADM.SYSTABLES and SYSADM.SYSCOLUMNS, whose columns are the JDBC ones, as
 * SqlbaseDummyResultSets; names and versions answer from the connection.
 */
public class SqlbaseDatabaseMetaData implements DatabaseMetaData {

    /**
     * getDriverVersion joins these two into "1.0".
     */
    public static final int driverMajorVersion = 1;
    public static final int driverMinorVersion = 0;

    /**
     * Column names of the getTables result. TABLE_TYPES gives the JDBC type of each one by
     * position, so both arrays must keep the same length and order. The fourth entry, TABLE_TYPE,
     * is the one getTables filters on as index 3.
     */
    private static final String[] TABLE_FIELDS = {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS"};
    private static final int[] TABLE_TYPES = {Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR};
    /**
     * The 18 column names of getColumns; COLUMN_TYPES pairs each with a type by position. query
     * reads exactly this many leading columns of SYSADM.SYSCOLUMNS, so the view's column order
     * must match this list.
     */
    private static final String[] COLUMN_FIELDS = {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME",
            "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH", "DECIMAL_DIGITS", "NUM_PREC_RADIX",
            "NULLABLE", "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH",
            "ORDINAL_POSITION", "IS_NULLABLE"};
    /**
     * INTEGER marks numeric columns such as DATA_TYPE and ORDINAL_POSITION, though query reads
     * every value with getString. A field added to COLUMN_FIELDS needs its type at the same
     * position here.
     */
    private static final int[] COLUMN_TYPES = {Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
            Types.INTEGER, Types.VARCHAR, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER,
            Types.INTEGER, Types.VARCHAR, Types.VARCHAR, Types.INTEGER, Types.INTEGER, Types.INTEGER,
            Types.INTEGER, Types.VARCHAR};

    private SqlbaseConnection conn;

    public SqlbaseDatabaseMetaData(SqlbaseConnection conn) {
        this.conn = conn;
    }

    /**
     * The first columns of the rows that the SQL selects, its markers bound to the patterns, a
     * null pattern matching all.
     */
    private ArrayList<ArrayList<String>> query(String sql, int columns, String... patterns) throws SQLException {
        // All rows are read into these lists before try-with-resources closes the statement, so
        // the lists stay usable after it is closed.
        ArrayList<ArrayList<String>> rows = new ArrayList<>();
        // The statement comes from the same connection, so the catalog query runs in that
        // connection's shared session.
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < patterns.length; i++) {
                // Markers are numbered from 1 in the order the patterns are passed. A null pattern
                // becomes "%", which LIKE matches against any non-null value.
                ps.setString(i + 1, patterns[i] == null ? "%" : patterns[i]);
            }
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                ArrayList<String> row = new ArrayList<>();
                // Only the first `columns` values are read, by position, and any later columns of
                // the view are dropped. Each value, numeric or not, is taken with getString and
                // may be null.
                for (int c = 1; c <= columns; c++) {
                    row.add(rs.getString(c));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
            throws SQLException {
        // The server returns rows ordered by TABLE_TYPE, then schema, then table name, and the
        // client-side filter below keeps that order.
        ArrayList<ArrayList<String>> rows = query("SELECT * FROM SYSADM.SYSTABLES WHERE TABLE_SCHEM LIKE ?"
                + " AND TABLE_NAME LIKE ? ORDER BY TABLE_TYPE, TABLE_SCHEM, TABLE_NAME",
                TABLE_FIELDS.length, schemaPattern, tableNamePattern);
        // The type filter is exact and case-sensitive and runs after the query. With types
        // {"TABLE"}, a row whose TABLE_TYPE is "VIEW" is removed; null keeps every row, and an
        // empty array removes them all.
        if (types != null) {
            rows.removeIf(row -> !Arrays.asList(types).contains(row.get(3)));
        }
        // The rows are wrapped with TABLE_FIELDS as column names and TABLE_TYPES as their JDBC
        // types.
        return new SqlbaseDummyResultSet(null, conn, null, rows, TABLE_FIELDS, TABLE_TYPES);
    }

    /**
     * The three patterns bind in order to schema, table and column name, and rows come back sorted
     * by schema, table and ordinal position. There is no client-side filtering here.
     */
    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern,
                                String columnNamePattern) throws SQLException {
        return new SqlbaseDummyResultSet(null, conn, null, query("SELECT * FROM SYSADM.SYSCOLUMNS"
                + " WHERE TABLE_SCHEM LIKE ? AND TABLE_NAME LIKE ? AND COLUMN_NAME LIKE ?"
                + " ORDER BY TABLE_SCHEM, TABLE_NAME, ORDINAL_POSITION", COLUMN_FIELDS.length,
                schemaPattern, tableNamePattern, columnNamePattern), COLUMN_FIELDS, COLUMN_TYPES);
    }

    /**
     * Splits the server's version string on dots and parses the requested part. "11.7.2" gives 11
     * for part 0 and 7 for part 1, while "11" gives 0 for part 1. A non-numeric part makes
     * Integer.parseInt throw NumberFormatException. The version string is fetched from the
     * connection on every call.
     */
    private int versionPart(int part) {
        String[] parts = conn.getServerVersion().split("\\.");
        return part < parts.length ? Integer.parseInt(parts[part]) : 0;
    }

    /**
     * Fixed strings; only the product version, URL and user name come from the connection.
     */
    public String getDriverName() throws SQLException { return "SQLBase JDBC Driver"; }
    public String getDriverVersion() throws SQLException { return driverMajorVersion + "." + driverMinorVersion; }
    /**
     * These two getters declare no SQLException, matching their DatabaseMetaData signatures.
     */
    public int getDriverMajorVersion() { return driverMajorVersion; }
    public int getDriverMinorVersion() { return driverMinorVersion; }
    public String getDatabaseProductName() throws SQLException { return "SQLBase"; }
    public String getDatabaseProductVersion() throws SQLException { return conn.getServerVersion(); }
    /**
     * The major and minor versions are parts 0 and 1 of the server's version string, taken through
     * versionPart.
     */
    public int getDatabaseMajorVersion() throws SQLException { return versionPart(0); }
    public int getDatabaseMinorVersion() throws SQLException { return versionPart(1); }
    public String getURL() throws SQLException { return conn.getURL(); }
    public String getUserName() throws SQLException { return conn.getUser(); }
    /**
     * Returns the connection this object was created with, not a new one.
     */
    public Connection getConnection() throws SQLException { return conn; }
    /**
     * Every method from here on throws SQLException("Unsupported method"), including unwrap and
     * isWrapperFor, so probing for a wrapped type fails as well.
     */
    public <T> T unwrap(Class<T> x) throws SQLException { throw new SQLException("Unsupported method"); }
    public ResultSet getAttributes(String s, String s2, String s3, String s4) throws SQLException { throw new SQLException("Unsupported method"); }
    public ResultSet getBestRowIdentifier(String s, String s2, String s3, int i, boolean x) throws SQLException { throw new SQLException("Unsupported method"); }
    /**
     * getCatalogs and both getSchemas forms throw. Schema names can still be read from the
     * TABLE_SCHEM column of getTables called with null patterns.
     */
    public ResultSet getCatalogs() throws SQLException { throw new SQLException("Unsupported method"); }
    public ResultSet getClientInfoProperties() throws SQLException { throw new SQLException("Unsupported method"); }
    public ResultSet getColumnPrivileges(String s, String s2, String s3, String s4) throws SQLException { throw new SQLException("Unsupported method"); }
    public ResultSet getCrossReference(String s, String s2, String s3, String s4, String s5, String s6) throws SQLException { throw new SQLException("Unsupported method"); }
    public ResultSet getExportedKeys(String s, String s2, String s3) throws SQLException { throw new SQLException("Unsupported method"); }
    public ResultSet getFunctionColumns(String s, String s2, String s3, String s4) throws SQLException { throw new SQLException("Unsupported method"); }
    public ResultSet getFunctions(String s, String s2, String s3) throws SQLException { throw new SQLException("Unsupported method"); }
    public ResultSet getImportedKeys(String s, String s2, String s3) throws SQLException { throw new SQLException("Unsupported method"); }
    public ResultSet getIndexInfo(String s, String s2, String s3, boolean x, boolean x2) throws SQLException { throw new SQLException("Unsupported method"); }
    public ResultSet getPrimaryKeys(String s, String s2, String s3) throws SQLException { throw new SQLException("Unsupported method"); }
    public ResultSet getProcedureColumns(String s, String s2, String s3, String s4) throws SQLException { throw new SQLException("Unsupported method"); }
    public ResultSet getProcedures(String s, String s2, String s3) throws SQLException { throw new SQLException("Unsupported method"); }
    public ResultSet getPseudoColumns(String s, String s2, String s3, String s4) throws SQLException { throw new SQLException("Unsupported method"); }
    public ResultSet getSchemas() throws SQLException { throw new SQLException("Unsupported method"); }
    public ResultSet getSchemas(String s, String s2) throws SQLException { throw new SQLException("Unsupported method"); }
    public ResultSet getSuperTables(String s, String s2, String s3) throws SQLException { throw new SQLException("Unsupported method"); }
    public ResultSet getSuperTypes(String s, String s2, String s3) throws SQLException { throw new SQLException("Unsupported method"); }
    public ResultSet getTablePrivileges(String s, String s2, String s3) throws SQLException { throw new SQLException("Unsupported method"); }
    /**
     * getTableTypes throws; the values usable in getTables' types filter are those that appear in
     * TABLE_TYPE of its own rows.
     */
    public ResultSet getTableTypes() throws SQLException { throw new SQLException("Unsupported method"); }
    public ResultSet getTypeInfo() throws SQLException { throw new SQLException("Unsupported method"); }
    public ResultSet getUDTs(String s, String s2, String s3, int[] x) throws SQLException { throw new SQLException("Unsupported method"); }
    public ResultSet getVersionColumns(String s, String s2, String s3) throws SQLException { throw new SQLException("Unsupported method"); }
    public RowIdLifetime getRowIdLifetime() throws SQLException { throw new SQLException("Unsupported method"); }
    public String getCatalogSeparator() throws SQLException { throw new SQLException("Unsupported method"); }
    public String getCatalogTerm() throws SQLException { throw new SQLException("Unsupported method"); }
    public String getExtraNameCharacters() throws SQLException { throw new SQLException("Unsupported method"); }
    public String getIdentifierQuoteString() throws SQLException { throw new SQLException("Unsupported method"); }
    public String getNumericFunctions() throws SQLException { throw new SQLException("Unsupported method"); }
    public String getProcedureTerm() throws SQLException { throw new SQLException("Unsupported method"); }
    public String getSQLKeywords() throws SQLException { throw new SQLException("Unsupported method"); }
    public String getSchemaTerm() throws SQLException { throw new SQLException("Unsupported method"); }
    /**
     * getSearchStringEscape and supportsLikeEscapeClause throw, and query binds patterns to LIKE
     * as given. So an underscore in a name pattern matches any single character at that spot, e.g.
     * "A_B" also matches "AXB".
     */
    public String getSearchStringEscape() throws SQLException { throw new SQLException("Unsupported method"); }
    public String getStringFunctions() throws SQLException { throw new SQLException("Unsupported method"); }
    public String getSystemFunctions() throws SQLException { throw new SQLException("Unsupported method"); }
    public String getTimeDateFunctions() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean allProceduresAreCallable() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean allTablesAreSelectable() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean deletesAreDetected(int i) throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean generatedKeyAlwaysReturned() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean insertsAreDetected(int i) throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean isCatalogAtStart() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean isReadOnly() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean isWrapperFor(Class<?> x) throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean locatorsUpdateCopy() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean nullPlusNonNullIsNull() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean nullsAreSortedAtEnd() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean nullsAreSortedAtStart() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean nullsAreSortedHigh() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean nullsAreSortedLow() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean othersDeletesAreVisible(int i) throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean othersInsertsAreVisible(int i) throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean othersUpdatesAreVisible(int i) throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean ownDeletesAreVisible(int i) throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean ownInsertsAreVisible(int i) throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean ownUpdatesAreVisible(int i) throws SQLException { throw new SQLException("Unsupported method"); }
    /**
     * None of the stores*Identifiers methods answer. query passes patterns to LIKE without any
     * case change.
     */
    public boolean storesLowerCaseIdentifiers() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean storesMixedCaseIdentifiers() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean storesUpperCaseIdentifiers() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsANSI92EntryLevelSQL() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsANSI92FullSQL() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsANSI92IntermediateSQL() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsAlterTableWithAddColumn() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsAlterTableWithDropColumn() throws SQLException { throw new SQLException("Unsupported method"); }
    /**
     * Capability questions such as batch updates, savepoints and outer joins throw rather than
     * return false, so callers must catch the exception to learn that a feature is unavailable.
     */
    public boolean supportsBatchUpdates() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsCatalogsInDataManipulation() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsCatalogsInProcedureCalls() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsCatalogsInTableDefinitions() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsColumnAliasing() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsConvert() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsConvert(int i, int i2) throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsCoreSQLGrammar() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsCorrelatedSubqueries() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsDifferentTableCorrelationNames() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsExpressionsInOrderBy() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsExtendedSQLGrammar() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsFullOuterJoins() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsGetGeneratedKeys() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsGroupBy() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsGroupByBeyondSelect() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsGroupByUnrelated() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsIntegrityEnhancementFacility() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsLikeEscapeClause() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsLimitedOuterJoins() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsMinimumSQLGrammar() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsMixedCaseIdentifiers() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsMultipleOpenResults() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsMultipleResultSets() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsMultipleTransactions() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsNamedParameters() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsNonNullableColumns() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsOpenCursorsAcrossRollback() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsOpenStatementsAcrossCommit() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsOpenStatementsAcrossRollback() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsOrderByUnrelated() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsOuterJoins() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsPositionedDelete() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsPositionedUpdate() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsResultSetConcurrency(int i, int i2) throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsResultSetHoldability(int i) throws SQLException { throw new SQLException("Unsupported method"); }
    /**
     * supportsResultSetType throws; the result set type is reported only by
     * SqlbaseConnection.getResultSetType, as TYPE_FORWARD_ONLY.
     */
    public boolean supportsResultSetType(int i) throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsSavepoints() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsSchemasInDataManipulation() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsSchemasInIndexDefinitions() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsSchemasInProcedureCalls() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsSchemasInTableDefinitions() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsSelectForUpdate() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsStatementPooling() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsStoredProcedures() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsSubqueriesInComparisons() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsSubqueriesInExists() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsSubqueriesInIns() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsSubqueriesInQuantifieds() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsTableCorrelationNames() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsTransactionIsolationLevel(int i) throws SQLException { throw new SQLException("Unsupported method"); }
    /**
     * supportsTransactions throws; transactions themselves are run through SqlbaseConnection's
     * commit, rollback and setAutoCommit.
     */
    public boolean supportsTransactions() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsUnion() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean supportsUnionAll() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean updatesAreDetected(int i) throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean usesLocalFilePerTable() throws SQLException { throw new SQLException("Unsupported method"); }
    public boolean usesLocalFiles() throws SQLException { throw new SQLException("Unsupported method"); }
    public int getDefaultTransactionIsolation() throws SQLException { throw new SQLException("Unsupported method"); }
    /**
     * The JDBC version pair throws; only the driver and database versions above are answered.
     */
    public int getJDBCMajorVersion() throws SQLException { throw new SQLException("Unsupported method"); }
    public int getJDBCMinorVersion() throws SQLException { throw new SQLException("Unsupported method"); }
    public int getMaxBinaryLiteralLength() throws SQLException { throw new SQLException("Unsupported method"); }
    public int getMaxCatalogNameLength() throws SQLException { throw new SQLException("Unsupported method"); }
    public int getMaxCharLiteralLength() throws SQLException { throw new SQLException("Unsupported method"); }
    public int getMaxColumnNameLength() throws SQLException { throw new SQLException("Unsupported method"); }
    public int getMaxColumnsInGroupBy() throws SQLException { throw new SQLException("Unsupported method"); }
    public int getMaxColumnsInIndex() throws SQLException { throw new SQLException("Unsupported method"); }
    public int getMaxColumnsInOrderBy() throws SQLException { throw new SQLException("Unsupported method"); }
    public int getMaxColumnsInSelect() throws SQLException { throw new SQLException("Unsupported method"); }
    public int getMaxColumnsInTable() throws SQLException { throw new SQLException("Unsupported method"); }
    /**
     * Every getMax* limit throws rather than reporting 0 for "no limit".
     */
    public int getMaxConnections() throws SQLException { throw new SQLException("Unsupported method"); }
    public int getMaxCursorNameLength() throws SQLException { throw new SQLException("Unsupported method"); }
    public int getMaxIndexLength() throws SQLException { throw new SQLException("Unsupported method"); }
    public int getMaxProcedureNameLength() throws SQLException { throw new SQLException("Unsupported method"); }
    public int getMaxRowSize() throws SQLException { throw new SQLException("Unsupported method"); }
    public int getMaxSchemaNameLength() throws SQLException { throw new SQLException("Unsupported method"); }
    public int getMaxStatementLength() throws SQLException { throw new SQLException("Unsupported method"); }
    public int getMaxStatements() throws SQLException { throw new SQLException("Unsupported method"); }
    public int getMaxTableNameLength() throws SQLException { throw new SQLException("Unsupported method"); }
    public int getMaxTablesInSelect() throws SQLException { throw new SQLException("Unsupported method"); }
    public int getMaxUserNameLength() throws SQLException { throw new SQLException("Unsupported method"); }
    public int getResultSetHoldability() throws SQLException { throw new SQLException("Unsupported method"); }
    /**
     * getSQLStateType throws, so the SQLState convention of this driver's exceptions is not
     * reported here.
     */
    public int getSQLStateType() throws SQLException { throw new SQLException("Unsupported method"); }
}
