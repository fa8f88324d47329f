/*
 * Bundles a client and its repository with facts loaded from them when the object is built. The
 * constructor reads the logon language and bytes per character, then probes the repository for
 * table-reading functions. It maps each function's maximum row size to the function's name.
 * getRFCNameAndMaxRFCSize picks the smallest size that fits a row and reports it to a TableRead.
 * getMaxRFCSize returns the largest size found.
 */
package de.calnovo.sapconn;

import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.JCO;

import java.util.SortedMap;
import java.util.TreeMap;

public class ConnectionAttribute {
    private JCO.Client      connClient          = null;
    private JCO.Repository  connRepository      = null;
    private String          connLanguage        = "";
    /**
     * Stays 1 when the client has no attributes.
     */
    private int             connBytesPerChar    = 1;

    /**
     * Maps Integer row size to function name, kept in ascending key order for the tailMap and
     * lastKey lookups.
     */
    private TreeMap         connRFCNames        = new TreeMap();

    public final static String READ_TABLE_FUNCTION_NAME_DEFAULT = "RFC_READ_TABLE";
    public final static String READ_TABLE_FUNCTION_NAME_PSC = "ZRFC_READ_TABLE_PSC";

    public ConnectionAttribute(JCO.Client client, JCO.Repository repository){
        Sapconn.showDebug("constructor ConnectionAttribute is called.");
        this.setConnClient(client);
        this.setConnRepository(repository);
        loadConnAttributesCapabilites();
    }

    public String getConnLanguage() {
        return connLanguage;
    }

    private void setConnLanguage(String language) {
        this.connLanguage = language;
    }

    public int getConnBytesPerChar() {
        return connBytesPerChar;
    }

    private void setConnBytesPerChar(int bytesPerChar) {
        this.connBytesPerChar = bytesPerChar;
    }

    public TreeMap getConnRFCNames() {
        return connRFCNames;
    }

    public JCO.Client getConnClient() {
        return connClient;
    }

    public JCO.Repository getConnRepository() {
        return connRepository;
    }

    private void loadConnAttributesCapabilites(){
        Sapconn.showDebug("method loadConnAttributesCapabilites is called");
        JCO.Client client = this.getConnClient();
        JCO.Repository repository = this.getConnRepository();

        JCO.Attributes attr = client.getAttributes();
        if (attr != null){
            setConnLanguage(attr.getLanguage());
            setConnBytesPerChar(attr.getOwnBytesPerChar());
        }

        connRFCNames.clear();
        IFunctionTemplate rfc = null;

        boolean rfcPSCfound = false;
        // Probes the PSC variants with suffix 512, 1024, 2048 and so on, stopping at the first one
        // missing. If 512 and 1024 exist but 2048 does not, the map holds {512, 1024} and 4096 is
        // never checked.
        int testSize = 512;
        do {
            rfc = null;
            rfc = repository.getFunctionTemplate(READ_TABLE_FUNCTION_NAME_PSC + testSize);
            if (rfc != null){
                this.connRFCNames.put(new Integer(testSize), READ_TABLE_FUNCTION_NAME_PSC + testSize);
                rfcPSCfound = true;
                testSize = testSize * 2;
            }
        }
        while (rfc != null);

        // The standard function is used only when no PSC variant exists, and it is registered
        // under 512. If neither is found, the map stays empty.
        if (! rfcPSCfound){
            rfc = null;
            rfc = repository.getFunctionTemplate(READ_TABLE_FUNCTION_NAME_DEFAULT);
            if (rfc != null)
                this.connRFCNames.put(new Integer(512), READ_TABLE_FUNCTION_NAME_DEFAULT);
        }
    }

    public String getRFCNameAndMaxRFCSize(int rowSize, TableRead tr){
        Sapconn.showDebug("method getRFCNameAndMaxRFCSize is called, rowSize: " + rowSize);
        String rv = "";
        Integer maxRFCSize = new Integer(0);
        
        try{
            // tailMap keeps only keys of at least rowSize. With {512, 1024} and rowSize 700,
            // firstKey is 1024. With rowSize 2000 the tail is empty, so firstKey throws
            // NoSuchElementException, which the catch below absorbs.
            SortedMap tm = this.connRFCNames.tailMap(new Integer(rowSize));
    
            if (tm != null){
                maxRFCSize = (Integer) tm.firstKey();
                tr.setBlockRFCRowSize(maxRFCSize.intValue());
                rv = (String) tm.get(maxRFCSize);
            }
        }
        catch (RuntimeException re){
        }

        // rv keeps its initial "" only when no entry fits, and then PSC0014 is thrown with the
        // requested row size.
        if (rv == ""){
            throw new RuntimeException(Sapconn.ERROR_PSC0014 + rowSize);
        }

        Sapconn.showDebug("method getRFCNameAndMaxRFCSize - calculated maxRFCSize, RFC: " + maxRFCSize.intValue() + ", " + rv);
        return rv;
    }

    /**
     * Returns the largest registered row size. TreeMap.lastKey throws NoSuchElementException when
     * the probe in the constructor found no function.
     */
    public int getMaxRFCSize(){
        Sapconn.showDebug("method getMaxRFCSize is called");

        int rv = 0;
        Integer maxRFCSize = new Integer(0);
        
        maxRFCSize = (Integer) this.connRFCNames.lastKey();
        rv = maxRFCSize.intValue();
        return rv;
    }

    private void setConnClient(JCO.Client client) {
        this.connClient = client;
    }
    private void setConnRepository(JCO.Repository repository) {
        this.connRepository = repository;
    }
}
