package jdbc.gupta.sqlbase;

/**
 * The driver's versions.
 */
public class SqlbaseDatabaseMetaData {

    public static final int driverMajorVersion = 1;
    public static final int driverMinorVersion = 0;
}
