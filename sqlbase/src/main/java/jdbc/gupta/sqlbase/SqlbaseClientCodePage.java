package jdbc.gupta.sqlbase;

import java.io.IOException;
import java.util.Arrays;

/**
 * The character classes of the codes 0 to 255. A directive is a list of codes and ranges
 * separated by commas or blanks, e.g. "65-90, 97-122, 0xC0-0xFF": decimal or 0x hex numbers, a
 * range as low-high. Each code in it gets the directive's class flag added to its flags; a
 * directive that does not parse changes nothing.
 */
public class SqlbaseClientCodePage {

    private byte[] flags = new byte[256];

    public void setupCodePage(String directive, byte flag) throws IOException {
        if (directive == null || directive.isBlank()) {
            throw new IOException("Empty country directive");
        }
        boolean[] codes = new boolean[256];
        for (String item : directive.trim().split("[,\\s]+")) {
            int dash = item.indexOf('-', 1);
            int low = parseCode(dash == -1 ? item : item.substring(0, dash));
            int high = dash == -1 ? low : parseCode(item.substring(dash + 1));
            if (low > high) {
                throw new IOException("Bad range in country directive: " + item);
            }
            Arrays.fill(codes, low, high + 1, true);
        }
        for (int c = 0; c < 256; c++) {
            if (codes[c]) {
                flags[c] |= flag;
            }
        }
    }

    private static int parseCode(String s) throws IOException {
        try {
            int code = s.startsWith("0x") || s.startsWith("0X")
                    ? Integer.parseInt(s.substring(2), 16) : Integer.parseInt(s);
            if (code >= 0 && code <= 255) {
                return code;
            }
        } catch (NumberFormatException ignored) {
        }
        throw new IOException("Bad character code in country directive: " + s);
    }

    /**
     * The class flags of a character code, the SqlbaseDriver.CDCA* bits or'ed.
     */
    public byte getFlags(int code) {
        return flags[code & 0xff];
    }
}
