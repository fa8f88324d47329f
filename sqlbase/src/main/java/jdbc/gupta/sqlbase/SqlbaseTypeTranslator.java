/*
 * Chooses the java.sql.Types code that setObject binds a Java value as, based on the value's
 * runtime class.
 */
package jdbc.gupta.sqlbase;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * The SQL type that setObject binds a Java object as.
 */
public class SqlbaseTypeTranslator {

    /**
     * Types.NULL for null and Types.OTHER (bound serialized) for classes not listed.
     */
    public static int getJDBCObjectType(Object x) {
        // Null has no class to test, so it is checked first.
        if (x == null) return Types.NULL;
        // A single Character is bound as a VARCHAR, the same as a String.
        if (x instanceof String || x instanceof Character) return Types.VARCHAR;
        if (x instanceof Boolean) return Types.BIT;
        if (x instanceof Short) return Types.SMALLINT;
        if (x instanceof Integer) return Types.INTEGER;
        if (x instanceof Long) return Types.BIGINT;
        if (x instanceof Float) return Types.REAL;
        if (x instanceof Double) return Types.DOUBLE;
        if (x instanceof BigDecimal) return Types.NUMERIC;
        // java.sql.Date, Time and Timestamp are sibling subclasses of java.util.Date, so each test
        // matches only its own class.
        if (x instanceof Date) return Types.DATE;
        if (x instanceof Time) return Types.TIME;
        if (x instanceof Timestamp) return Types.TIMESTAMP;
        if (x instanceof byte[]) return Types.VARBINARY;
        // Any InputStream subclass is bound as LONGVARBINARY and read as a stream.
        if (x instanceof InputStream) return Types.LONGVARBINARY;
        // Any other class, such as a plain java.util.Date, falls through to OTHER.
        return Types.OTHER;
    }
}
