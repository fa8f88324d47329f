package com.selberix.jdbc;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.StringJoiner;

/**
 * Stand-in for the Cache client library's list codec (not served here). An instance is one message
 * on the wire: a header (two-character function code, message id, the number given to send) and a
 * list of values in an encoding of this stand-in's own: each item is a tag byte, a 4-byte length and
 * its bytes - 's' text in the server encoding, 'i' long, 'd' double, 'b' bytes, 'l' a sub-list,
 * 'n' null. Values are read leniently, as the typeless Cache side writes them: "12" reads as 12.
 */
public class SysListProxy {

    public String code = "\0\0";
    public int id, number;
    private Charset charset = StandardCharsets.UTF_8;
    private byte[] buf = new byte[256];
    private int length, pos;
    private boolean subList;

    void send(DataOutputStream out, int id, int number) throws IOException {
        this.id = id;
        this.number = number;
        out.write(code.getBytes(StandardCharsets.ISO_8859_1), 0, 2);
        out.writeInt(id);
        out.writeInt(number);
        out.writeInt(length);
        out.write(buf, 0, length);
        out.flush();
    }

    /** Reads a message into this wire, or a Y7 answer into a new one in its encoding; returns the wire read. */
    SysListProxy receive(DataInputStream in) throws IOException {
        byte[] c = new byte[2];
        in.readFully(c);
        SysListProxy w = this;
        if (c[1] == '7') {
            w = new SysListProxy();
            w.charset = charset;
        }
        w.code = new String(c, StandardCharsets.ISO_8859_1);
        w.id = in.readInt();
        w.number = in.readInt();
        w.length = in.readInt();
        w.buf = new byte[Math.max(w.length, 256)];
        in.readFully(w.buf, 0, w.length);
        w.pos = 0;
        return w;
    }

    private void put(char tag, byte[] b) {
        if (length + b.length + 5 > buf.length)
            buf = Arrays.copyOf(buf, 2 * (length + b.length + 5));
        buf[length] = (byte) tag;
        ByteBuffer.wrap(buf, length + 1, 4).putInt(b.length);
        System.arraycopy(b, 0, buf, length + 5, b.length);
        length += b.length + 5;
    }

    private Object next() {
        if (pos >= length)
            throw new IllegalStateException("Read past the end of the list");
        char tag = (char) buf[pos];
        int n = ByteBuffer.wrap(buf, pos + 1, 4).getInt();
        ByteBuffer b = ByteBuffer.wrap(buf, pos + 5, n);
        pos += n + 5;
        switch (tag) {
            case 's': return new String(buf, pos - n, n, charset);
            case 'i': return b.getLong();
            case 'd': return b.getDouble();
            case 'b': return Arrays.copyOfRange(buf, pos - n, pos);
            case 'l':
                SysListProxy sub = (SysListProxy) createSubList(this);
                sub.buf = Arrays.copyOfRange(buf, pos - n, pos);
                sub.length = n;
                return sub;
            default: return null;
        }
    }

    private Object as(Object v, Class t) {
        if (v == null)
            return null;
        switch (t.getName()) {
            case "int": case "java.lang.Integer": return (int) num(v);
            case "long": case "java.lang.Long": return num(v);
            case "short": case "java.lang.Short": return (short) num(v);
            case "byte": case "java.lang.Byte": return (byte) num(v);
            case "double": case "java.lang.Double": return dbl(v);
            case "float": case "java.lang.Float": return (float) dbl(v);
            case "boolean": case "java.lang.Boolean":
                return v instanceof Number ? num(v) != 0 : v.equals("1") || v.toString().equalsIgnoreCase("true");
            case "java.lang.String": return v instanceof byte[] ? new String((byte[]) v, charset) : v.toString();
            case "java.sql.Date": return Date.valueOf(v.toString());
            case "java.sql.Time": return Time.valueOf(v.toString());
            case "java.sql.Timestamp": return Timestamp.valueOf(v.toString());
            case "[B": return v instanceof byte[] ? v : v instanceof String ? ((String) v).getBytes(charset) : new byte[]{(byte) num(v)};
            default: return v;
        }
    }

    private static long num(Object v) {
        return v instanceof Number ? ((Number) v).longValue() : new BigDecimal(v.toString().trim()).longValue();
    }

    private static double dbl(Object v) {
        return v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(v.toString().trim());
    }

    /** Renders the values, e.g. [0, "add", 2, [1, 2]], without moving the read position. */
    public String toString() {
        int at = pos;
        StringJoiner j = new StringJoiner(", ", "[", "]");
        for (pos = 0; pos < length; ) {
            Object v = next();
            j.add(v instanceof String ? "\"" + v + "\"" : v instanceof byte[] ? Arrays.toString((byte[]) v) : String.valueOf(v));
        }
        pos = at;
        return j.toString();
    }

    /** Starts a new message: the function code is set and the list emptied. */
    public static void writeHeader(Object wire, byte[] code) {
        SysListProxy w = (SysListProxy) wire;
        w.code = new String(code, StandardCharsets.ISO_8859_1);
        w.length = w.pos = 0;
    }

    public static String readServerEncoding(Object wire) {
        return getString(wire);
    }

    public static void setServerLocale(Object wire, boolean isClient, String encoding) {
        ((SysListProxy) wire).charset = Charset.forName(encoding);
    }

    public static boolean atEnd(Object wire) {
        return ((SysListProxy) wire).pos >= ((SysListProxy) wire).length;
    }

    /** Reads the next value as the given Java type; a sub-list is returned as a list of its own. */
    public static Object get(Object wire, Class type) {
        return ((SysListProxy) wire).as(((SysListProxy) wire).next(), type);
    }

    public static Object getSubList(Object wire) {
        return get(wire, SysListProxy.class);
    }

    public static boolean isSubList(Object wire) {
        return ((SysListProxy) wire).subList;
    }

    /** An empty list in the wire's encoding, to be written into it with setObject. */
    public static Object createSubList(Object wire) {
        SysListProxy sub = new SysListProxy();
        sub.charset = ((SysListProxy) wire).charset;
        sub.subList = true;
        return sub;
    }

    public static int getInteger(Object wire) { return (Integer) get(wire, int.class); }
    public static Integer getIntegerWrapper(Object wire) { return (Integer) get(wire, Integer.class); }
    public static long getLong(Object wire) { return (Long) get(wire, long.class); }
    public static Long getLongWrapper(Object wire) { return (Long) get(wire, Long.class); }
    public static short getShort(Object wire) { return (Short) get(wire, short.class); }
    public static Short getShortWrapper(Object wire) { return (Short) get(wire, Short.class); }
    public static byte[] getByte(Object wire) { return (byte[]) get(wire, byte[].class); }
    public static Byte getByteWrapper(Object wire) { return (Byte) get(wire, Byte.class); }
    public static double getDouble(Object wire) { return (Double) get(wire, double.class); }
    public static Double getDoubleWrapper(Object wire) { return (Double) get(wire, Double.class); }
    public static float getFloat(Object wire) { return (Float) get(wire, float.class); }
    public static Float getFloatWrapper(Object wire) { return (Float) get(wire, Float.class); }
    public static boolean getBoolean(Object wire) { return (Boolean) get(wire, boolean.class); }
    public static Boolean getBooleanWrapper(Object wire) { return (Boolean) get(wire, Boolean.class); }
    public static String getString(Object wire) { return (String) get(wire, String.class); }
    public static Date getSQLDate(Object wire) { return (Date) get(wire, Date.class); }
    public static Time getSQLTime(Object wire) { return (Time) get(wire, Time.class); }
    public static Timestamp getSQLTimestamp(Object wire) { return (Timestamp) get(wire, Timestamp.class); }

    /** Writes a String, number, Boolean, SQL date/time, byte array, sub-list or null; refuses any other object. */
    public static void setObject(Object wire, Object v) {
        SysListProxy w = (SysListProxy) wire;
        if (v == null)
            w.put('n', new byte[0]);
        else if (v instanceof String || v instanceof StringBuffer || v instanceof Character
                || v instanceof Date || v instanceof Time || v instanceof Timestamp)
            w.put('s', v.toString().getBytes(w.charset));
        else if (v instanceof Double || v instanceof Float)
            w.put('d', ByteBuffer.allocate(8).putDouble(((Number) v).doubleValue()).array());
        else if (v instanceof Number || v instanceof Boolean)
            w.put('i', ByteBuffer.allocate(8).putLong(v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).longValue()).array());
        else if (v instanceof byte[])
            w.put('b', (byte[]) v);
        else if (v instanceof SysListProxy)
            w.put('l', Arrays.copyOf(((SysListProxy) v).buf, ((SysListProxy) v).length));
        else
            throw new IllegalArgumentException("Not a list value: " + v.getClass().getName());
    }

    public static void setInteger(Object wire, int v) { setObject(wire, v); }
    public static void setIntegerWrapper(Object wire, Integer v) { setObject(wire, v); }
    public static void setLong(Object wire, long v) { setObject(wire, v); }
    public static void setLongWrapper(Object wire, Long v) { setObject(wire, v); }
    public static void setShort(Object wire, short v) { setObject(wire, v); }
    public static void setShortWrapper(Object wire, Short v) { setObject(wire, v); }
    public static void setByte(Object wire, byte[] v) { setObject(wire, v); }
    public static void setDouble(Object wire, double v) { setObject(wire, v); }
    public static void setDoubleWrapper(Object wire, Double v) { setObject(wire, v); }
    public static void setFloat(Object wire, float v) { setObject(wire, v); }
    public static void setFloatWrapper(Object wire, Float v) { setObject(wire, v); }
    public static void setBoolean(Object wire, boolean v) { setObject(wire, v); }
    public static void setBooleanWrapper(Object wire, Boolean v) { setObject(wire, v); }
    public static void setString(Object wire, String v) { setObject(wire, v); }
    public static void setSQLDate(Object wire, Date v) { setObject(wire, v); }
    public static void setSQLTime(Object wire, Time v) { setObject(wire, v); }
    public static void setSQLTimestamp(Object wire, Timestamp v) { setObject(wire, v); }
}
