package jdbc.gupta.sqlbase;

import java.io.IOException;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Logger;

/**
 * JDBC driver for "sqlbase" URLs. Loading the class registers one instance with DriverManager. The
 * static SetCountry* methods fill one code page that all connections share.
 */
public class SqlbaseDriver implements Driver {
    private String errorHtmlURL = null;
    // Country directive character class flags
    public static byte CDCAPUN = 1 ;
    /**
     * The flags are distinct bits, 1 through 64, and each SetCountry* method passes one of them to
     * setupCodePage.
     */
    public static byte CDCAIDE = 2 ;
    public static byte CDCA1DB = 4 ;
    public static byte CDCA2DB = 8 ;
    public static byte CDCAALP = 16;
    public static byte CDCANUM = 32;
    public static byte CDCAWHI = 64;
    /**
     * Created by the first SetCountry* call and null until then.
     */
    private static SqlbaseClientCodePage Cltcpg;

    static {

        // The constructor does the registration. A failure here is only printed, so the class
        // still loads without a registered driver.
        try {
            new SqlbaseDriver();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each instance registers itself, so every extra instance adds another DriverManager entry.
     */
    public SqlbaseDriver() throws SQLException {
        DriverManager.registerDriver(this);
    }

    public static void setTraceLevel(int level) {
        SqlbaseDebug.setTraceLevel(level);
    }

    public static int getTraceLevel() {
        return SqlbaseDebug.getTraceLevel();
    }

    /**
     * Tries to make a database connection to the given URL. The driver should
     * return "null" if it realizes it is the wrong kind of driver to
     * connect to the given URL. This will be common, as when the JDBC
     * driver manager is asked to connect to a given URL it passes the
     * URL to each loaded driver in turn.
     * The driver should raise a SQLException if it is the right
     * driver to connect to the given URL, but has trouble connecting to
     * the database.
     * The java.util.Properties argument can be used to passed arbitrary
     * string tag/value pairs as connection arguments. Normally at least
     * "user" and "password" properties should be included in the
     * Properties.
     *
     * @param url   The URL of the database to connect to
     * @param props A list of tag/value pairs as arbitrary
     *              input arguments
     * @return a Connection to the URL
     * @throws java.sql.SQLException If a database access error occurs
     */
    public Connection connect(String url, Properties props) throws SQLException {

        // Returning null instead of throwing lets DriverManager offer the URL to the next driver.
        int len = url.length();
        if (len < 12) {
            return null;
        }

        // The subprotocol is the text from index 5 up to the next colon, e.g. "jdbc:sqlbase:..."
        // gives "sqlbase".
        String gptPrefixString = url.substring(5);
        int gptIndex = gptPrefixString.indexOf(':');
        if (gptIndex != -1) {
            gptPrefixString = gptPrefixString.substring(0, gptIndex);
        } else {
            return null;
        }

        if (!gptPrefixString.equals("sqlbase")) {
            return null;
        }

        String host = null;
        String port = null;
        String database = null;

        // Index 12 is the length of "jdbc:sqlbase", so this finds the colon after the subprotocol.
        // Everything after it is the database part.
        int fS = url.indexOf(':', 12);
        String dbName = url.substring(fS + 1);
        // A leading "//" selects the network form "//host[:port]/database[;params]". Otherwise the
        // form is "database@host[:port]".
        boolean ntwkDb = dbName.startsWith("//");

        /** Get the Name of the Database,Server and Port parameters from URL */
        if (ntwkDb) {
            int colIdx,slashIdx;
            int first = 0, second = 1;

            // With no colon after "//", the port defaults to 2155 and the host ends at the first
            // slash, e.g. "//srv/db" gives host "srv" and database "db".
            if ((colIdx = dbName.indexOf(':', 2)) == -1) {
                if ((slashIdx = dbName.indexOf('/', 2)) != -1) {
                    colIdx = slashIdx;
                    port = "2155";
                    first = 2;
                    second = slashIdx + 1;
                } else {
                    // With neither a colon nor a slash, no database can be named, so the URL is
                    // declined.
                    return null;
                }
            } else {
                // The port is the text between the colon and the first slash, e.g. "//srv:2156/db"
                // gives host "srv", port "2156" and database "db".
                first = 2;
                second = colIdx + 1;
                String serverName =
                        dbName.substring(first, colIdx);
                if ((slashIdx = dbName.indexOf('/', 2)) == -1) {
                    return null;
                }
                port = dbName.substring(colIdx + 1, slashIdx);
                second = slashIdx + 1;
            }

            host = dbName.substring(2, colIdx);
            // The database name stops at the first ';'. connect reads no ";key=value" parameters,
            // only user and password from props.
            int firstSemiColon = dbName.indexOf(';');
            database = dbName.substring(second,
                    (firstSemiColon == -1) ? dbName.length() :
                            firstSemiColon);
        } else {
            // The database name precedes '@' and the host follows it, e.g. "db@srv:2156". A URL
            // without '@' is declined.
            int acctBgn = dbName.indexOf('@');
            if (acctBgn == -1) {
                return null;
            }
            database = dbName.substring(0, acctBgn);
            int colonIndex = dbName.indexOf(':');
            // The host or port ends at the first ';', where the parameters begin.
            int semiColonIndex = dbName.indexOf(';');
            if (semiColonIndex == -1) {
                semiColonIndex = dbName.length();
            }
            if (colonIndex == -1) { // Default port
                port = "2155";
                host = dbName.substring(acctBgn + 1, semiColonIndex);
            } else {
                port = dbName.substring(colonIndex + 1, semiColonIndex);
                host = dbName.substring(acctBgn + 1, colonIndex);
            }
        }
        // The port must be decimal digits, or BigInteger throws NumberFormatException. intValue
        // keeps only the low 32 bits of a larger number.
        BigInteger iPort = new BigInteger(port, 10);
        SqlbaseErrorMessages sqlbaseErrorMessages =
                new SqlbaseErrorMessages();
        sqlbaseErrorMessages.start();
        // props must not be null here. A missing user or password is passed on as null.
        return new SqlbaseConnection(props.getProperty("user"),
                props.getProperty("password"), host, database, iPort.intValue(),
                url, this);
    }
    /**
     * Returns true if the driver thinks it can open a connection to the
     * given URL.  Typically drivers will return true if they understand
     * the subprotocol specified in the URL and false if they don't.
     *
     * @param url The URL of the database.
     * @return True if this driver can connect to the
     *         given URL.
     * @throws java.sql.SQLException if a database access error occurs
     */
    public boolean acceptsURL(String url) throws SQLException {

        StringTokenizer st = new StringTokenizer(url, ":");
        if (st.countTokens() < 2) {
            return false;
        }
        String protocol = st.nextToken().trim(); // Get the jdbc : component
        if (!protocol.equals("jdbc")) {
            return false;
        }
        protocol = st.nextToken().trim(); // Get the sqlbase component
        if (protocol.equals("sqlbase")) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * The getPropertyInfo method is intended to allow a generic GUI tool to
     * discover what properties it should prompt a human for in order to get
     * enough information to connect to a database.  Note that depending on
     * the values the human has supplied so far, additional values may become
     * necessary, so it may be necessary to iterate though several calls
     * to getPropertyInfo.
     *
     * @param url   The URL of the database to connect to.
     * @param props A proposed list of tag/value pairs that will be sent on
     *              connect open.
     * @return An array of DriverPropertyInfo objects describing possible
     *         properties. This array may be an empty array if no properties
     *         are required.
     * @exception SQLException if a database access error occurs.
     */
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties props)
            throws SQLException {
        // parseURL fills props in place, so a caller's own Properties object comes back modified.
        if (props == null) {
            props = new Properties();
        }
        // parseURL lowercases parameter keys, so they match the lowercase names below. A URL it
        // declines leaves the given props.
        Properties parsed = parseURL(url, props);
        if (parsed != null) {
            props = parsed;
        }
        // There are ten fixed entries, and only the first five are required. Each value is what
        // props already holds, or null.
        DriverPropertyInfo[] dpi = new DriverPropertyInfo[10];
        String s;
        boolean b;

        s = "host";
        b = true;
        dpi[0] = new DriverPropertyInfo(s, props.containsKey(s) ?
                props.getProperty(s) : null);
        dpi[0].description = "The database server hostname.";
        dpi[0].required = b;

        s = "port";
        b = true;
        dpi[1] = new DriverPropertyInfo(s, props.containsKey(s) ?
                props.getProperty(s) : null);
        dpi[1].description = "The database server port number.";
        dpi[1].required = b;

        s = "database";
        b = true;
        dpi[2] = new DriverPropertyInfo(s, props.containsKey(s) ?
                props.getProperty(s) : null);
        dpi[2].description = "The database name.";
        dpi[2].required = b;

        s = "user";
        b = true;
        dpi[3] = new DriverPropertyInfo(s, props.containsKey(s) ?
                props.getProperty(s) : null);
        dpi[3].description = "The database user.";
        dpi[3].required = b;

        s = "password";
        b = true;
        dpi[4] = new DriverPropertyInfo(s, props.containsKey(s) ?
                props.getProperty(s) : null);
        dpi[4].description = "The database password.";
        dpi[4].required = b;

        s = "servername";
        b = false;
        dpi[5] = new DriverPropertyInfo(s, props.containsKey(s) ?
                props.getProperty(s) : null);
        dpi[5].description = "The database server instance.";
        dpi[5].required = b;

        s = "characterset";
        b = false;
        dpi[6] = new DriverPropertyInfo(s, props.containsKey(s) ?
                props.getProperty(s) : null);
        dpi[6].description = "The connection character set.";
        dpi[6].required = b;

        s = "collation";
        b = false;
        dpi[7] = new DriverPropertyInfo(s, props.containsKey(s) ?
                props.getProperty(s) : null);
        dpi[7].description = "The connection collation.";
        dpi[7].required = b;

        s = "ims";
        b = false;
        dpi[8] = new DriverPropertyInfo(s, props.containsKey(s) ?
                props.getProperty(s) : null);
        dpi[8].description = "The maximum inupt message size.(Default:2000 and Maximum:32000)";
        dpi[8].required = b;

        s = "oms";
        b = false;
        dpi[9] = new DriverPropertyInfo(s, props.containsKey(s) ?
                props.getProperty(s) : null);
        dpi[9].description = "The maximum output message size.(Default:1000 and Maximum:32000)";
        dpi[9].required = b;

        return dpi;
    }

    /**
     * Parses the connect URL into the given properties: the host, port and
     * database parts plus any ";key=value" parameters.
     *
     * @param url   The URL of the database to connect to.
     * @param props The properties to fill in.
     * @return the filled properties, or null if the URL is not a sqlbase URL.
     * @exception SQLException if the URL lacks the server or database name.
     */
    private static Properties parseURL(String url, Properties props)
            throws SQLException {

        int len = url.length();
        if (len < 12) {
            return null;
        }
        String gptPrefixString = url.substring(5);

        int gptIndex = gptPrefixString.indexOf(':');

        if (gptIndex != -1) {
            gptPrefixString = gptPrefixString.substring(0, gptIndex);
        } else {
            return null;
        }


        if (!gptPrefixString.equals("sqlbase")) {
            return null;
        }

        String host = null;
        String port = null;
        String database = null;
        // This is the same parsing as connect. The difference is that a network URL missing its
        // slash throws here, while connect returns null.
        int fS = url.indexOf(':', 12);
        String dbName = url.substring(fS + 1);
        boolean ntwkDb = dbName.startsWith("//");
        /** Get the Name of the Database,Server and Port parameters from URL */

        if (ntwkDb) {
            int colIdx,slashIdx;
            int first = 0, second = 1;

            if ((colIdx = dbName.indexOf(':', 2)) == -1) {
                if ((slashIdx = dbName.indexOf('/', 2)) != -1) {
                    colIdx = slashIdx;
                    port = "2155";
                    first = 2;
                    second = slashIdx + 1;
                } else {
                    throw new SQLException("Invalid connect url. Either server or database name is missing.");
                }

            } else {
                first = 2;
                second = colIdx + 1;
                String serverName = dbName.substring(first, colIdx);
                if ((slashIdx = dbName.indexOf('/', 2)) == -1) {
                    throw new SQLException("Invalid connect url. Database name required.");
                }
                port = dbName.substring(colIdx + 1, slashIdx);
                second = slashIdx + 1;
            }

            host = dbName.substring(2, colIdx);
            int firstSemiColon = dbName.indexOf(';');
            database = dbName.substring(second,
                    (firstSemiColon == -1) ? dbName.length() :
                            firstSemiColon);
        } else {
            int acctBgn = dbName.indexOf('@');
            if (acctBgn == -1) {
                return null;
            }
            database = dbName.substring(0, acctBgn);
            int colonIndex = dbName.indexOf(':');
            // In this form the host or port ends at the first ';', or at the end without one.
            int semiColonIndex = dbName.indexOf(';');
            if (semiColonIndex == -1) {
                semiColonIndex = dbName.length();
            }
            if (colonIndex == -1) { // Default port
                port = "2155";
                host = dbName.substring(acctBgn + 1, semiColonIndex);
            } else {
                port = dbName.substring(colonIndex + 1, semiColonIndex);
                host = dbName.substring(acctBgn + 1, colonIndex);
            }
        }

        // Parameters follow the first ';' of the whole URL. Without one, params holds the whole
        // URL but the loop is skipped.
        int semiColonIndex = url.indexOf(';');
        String params;

        params = url.substring(semiColonIndex + 1);

        // parse the ";key=value" parameters
        if (semiColonIndex != -1) {
            // Each pass takes the text up to the next ';' and drops it from params. The last piece
            // ends the loop. E.g. ";ims=4000;oms=2000" sets ims to "4000" and oms to "2000". A
            // piece without '=' is stored with an empty value.
            while (semiColonIndex != -1) {
                semiColonIndex = params.indexOf(';');
                String s;
                if (semiColonIndex != -1) {
                    s = params.substring(0, semiColonIndex);
                    params = params.substring(semiColonIndex + 1,
                            params.length());
                } else {
                    s = params.substring(0, params.length());
                }
                int eqIdx = s.indexOf('=');
                if (eqIdx != -1) {
                    props.setProperty(s.substring(0, eqIdx).
                            toLowerCase(),
                            s.substring(eqIdx + 1, s.length()));
                } else {
                    props.setProperty(s.substring(0, s.length()).
                            toLowerCase(), "");
                }
            }
        }

        // These are set last, so URL parameters named host, port or database are replaced by the
        // parsed parts.
        props.setProperty("host", host);
        props.setProperty("port", port);
        props.setProperty("database", database);
        return props;
    }

    /**
     * Get the driver's major version number.
     *
     * @return this driver's major version number
     */
    public int getMajorVersion() {
        return SqlbaseDatabaseMetaData.driverMajorVersion;
    }

    /**
     * Get the driver's minor version number.
     *
     * @return this driver's minor version number
     */
    public int getMinorVersion() {
        return SqlbaseDatabaseMetaData.driverMinorVersion;
    }

    /**
     * Report whether the Driver is a genuine JDBC TM compliant driver.
     * A driver may only report "true" here if it passes the JDBC TM
     * compliance tests, otherwise it is required to return false.
     * JDBC compliance requires full support for the JDBC API and full support
     * for SQL 92 Entry Level.  It is expected that JDBC compliant drivers
     * will be available for all the major commercial databases.
     * This method is not intended to encourage the development of
     * non-JDBC compliant drivers, but is a recognition of the fact
     * that some vendors are interested in using the JDBC API and framework
     * for lightweight databases that do not support full database
     * functionality, or for special databases such as document
     * information retrieval where a SQL implementation may not be
     * feasible.
     *
     * @return true if this driver is JDBC compliant; false otherwise
     */
    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("Unsupported method");
    }

    /**
     * Adds the characters in cpg to the shared code page under the alpha flag, creating the page
     * on first use. It always returns 0. A parse failure becomes a SQLException naming the
     * directive.
     */
    public static int SetCountryAlpha(String cpg) throws SQLException {

        byte CDDefineCPG = CDCAALP;
        if (Cltcpg == null) {
            Cltcpg = new SqlbaseClientCodePage();
        }
        try {
            Cltcpg.setupCodePage(cpg, CDDefineCPG);
        } catch (IOException ioe) {
            throw new SQLException("Unable to Parse Country Directives: " +
                    "#alpha");
        }
        return 0;
    }

    /**
     * Same as SetCountryAlpha with the numeric flag.
     */
    public static void SetCountryNumeric(String cpg) throws SQLException {

        byte CDDefineCPG = CDCANUM;
        if (Cltcpg == null) {
            Cltcpg = new SqlbaseClientCodePage();
        }

        try {
            Cltcpg.setupCodePage(cpg, CDDefineCPG);
        } catch (IOException ioe) {
            throw new SQLException("Unable to Parse Country Directives:  " +
                    "#numeric");
        }
    }

    /**
     * Same as SetCountryAlpha with the whitespace flag.
     */
    public static void SetCountryWhiteSpace(String cpg) throws SQLException {

        byte CDDefineCPG = CDCAWHI;
        if (Cltcpg == null) {
            Cltcpg = new SqlbaseClientCodePage();
        }
        try {
            Cltcpg.setupCodePage(cpg, CDDefineCPG);
        } catch (IOException ioe) {
            throw new SQLException("Unable to Parse Country Directives: " +
                    "#whitespace ");
        }
    }

    /**
     * Same as SetCountryAlpha with the first-byte flag, and it also returns 0.
     */
    public static int SetCountryFirstByte(String cpg) throws SQLException {

        byte CDDefineCPG = CDCA1DB;
        if (Cltcpg == null) {
            Cltcpg = new SqlbaseClientCodePage();
        }
        try {
            Cltcpg.setupCodePage(cpg, CDDefineCPG);
        } catch (IOException ioe) {
            throw new SQLException("Unable to Parse Country Directives: " +
                    "#firstbyte");
        }
        return 0;
    }

    /**
     * Same as SetCountryAlpha with the second-byte flag.
     */
    public static void SetCountrySecondByte(String cpg) throws SQLException {

        byte CDDefineCPG = CDCA2DB;
        if (Cltcpg == null) {
            Cltcpg = new SqlbaseClientCodePage();
        }
        try {
            Cltcpg.setupCodePage(cpg, CDDefineCPG);

        } catch (IOException ioe) {
            throw new SQLException("Unable to Parse Country Directives: " +
                    "#secondbyte");
        }
    }

    /**
     * Same as SetCountryAlpha with the punctuation flag.
     */
    public static void SetCountryPunctuation(String cpg) throws SQLException {

        byte CDDefineCPG = CDCAPUN;
        if (Cltcpg == null) {
            Cltcpg = new SqlbaseClientCodePage();
        }
        try {
            Cltcpg.setupCodePage(cpg, CDDefineCPG);
        } catch (IOException ioe) {
            throw new SQLException("Unable to Parse Country Directives: " +
                    "#punctuation");
        }
    }

    /**
     * Same as SetCountryAlpha with the identifier flag.
     */
    public static void SetCountryIdentifier(String cpg) throws SQLException {

        byte CDDefineCPG = CDCAIDE;
        if (Cltcpg == null) {
            Cltcpg = new SqlbaseClientCodePage();
        }
        try {
            Cltcpg.setupCodePage(cpg, CDDefineCPG);
        } catch (IOException ioe) {
            throw new SQLException("Unable to Parse Country Directives: " +
                    "#identifier");
        }
    }

    /**
     * Returns null until a SetCountry* method has run.
     */
    public static SqlbaseClientCodePage getCodePage() {
        if (Cltcpg != null) {
            return Cltcpg;
        }
        return null;
    }

}
