/*
 * Stand-in for Kettle's be.ibridge.kettle.core.Const (not served by any registry): only the members
 * the SAP connector calls, the Kettle directory, the machine's MAC address and the steps plugin folder.
 */
package be.ibridge.kettle.core;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Collections;

public class Const {
    /**
     * The public steps plugin folder, plugins/steps under the Kettle installation; the installation
     * is the folder above the lib folder that holds Kettle's classes, as in Kettle's own layout.
     */
    public static final String PLUGIN_STEPS_DIRECTORY_PUBLIC = installDirectory() + "/plugins/steps";

    /** The user's Kettle directory, .kettle in the home folder. */
    public static String getKettleDirectory() {
        return System.getProperty("user.home") + "/.kettle";
    }

    /** The hardware address of this machine's first network interface that has one, as hex pairs. */
    public static String getMACAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (mac != null && mac.length > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) sb.append(sb.length() > 0 ? "-" : "").append(String.format("%02X", b));
                    return sb.toString();
                }
            }
        } catch (Exception e) {
            // no readable interface: no address
        }
        return "";
    }

    private static String installDirectory() {
        try {
            File code = new File(Const.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return code.getAbsoluteFile().getParentFile().getParent();
        } catch (Exception e) {
            return ".";
        }
    }
}
