package jdbc.gupta.sqlbase;

/**
 * The driver's trace level. At level 2 and up, dumpToLog prints messages as hex to System.out.
 */
public class SqlbaseDebug {

    private static int traceLevel = 0;

    public static void setTraceLevel(int level) {
        traceLevel = level;
    }

    public static int getTraceLevel() {
        return traceLevel;
    }

    /**
     * Prints the title and the bytes, sixteen a line, each line led by its offset.
     */
    public static void dumpToLog(String title, byte[] bytes) {
        if (traceLevel < 2) {
            return;
        }
        StringBuilder sb = new StringBuilder(title).append(" (").append(bytes.length).append(" bytes)");
        for (int i = 0; i < bytes.length; i++) {
            if (i % 16 == 0) {
                sb.append(String.format("%n%04x ", i));
            }
            sb.append(String.format(" %02x", bytes[i] & 0xff));
        }
        System.out.println(sb);
    }
}
