/*
 * Defines the special system table %PROPERTIES and fills it with rows for a read request. A caller
 * first passes a table name to checkForSpecialTable, and a result of TABLETEST_PROPERTIES selects
 * this table. createTablePropertiesDefinition then gives the three-column layout.
 * addTablePropertiesData appends one row per property into that layout, in fixed groups: PSC_
 * settings, RFC_ functions, JCO_ library data and, with a live client, CON_ connection attributes.
 */
package de.calnovo.sapconn;

import com.sap.mw.jco.IMetaData;
import com.sap.mw.jco.JCO;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

/**
 * Class, implementing the special system tables.<br>
 *
 * @module TableTest
*/

public class TableTest {
    
    /**
     * Result codes of checkForSpecialTable; any name that is not special maps to 0.
     */
    public static final int TABLETEST_NOTHING = 0;
    public static final int TABLETEST_PROPERTIES = 1;
    
    /**
     * Private, so the class cannot be instantiated and is used only through its static methods.
     */
    private TableTest() {
	    // Constructor for static methods
    }

    /** 
     * method that checks if a given Tablename represents a special system table<br>
     * NOTE: all tablenames, that are not a special table, will be TABLETEST_NOTHING<br>
     *
     * @int0 TABLETEST_NOTHING            : Tablename is no special table<br>
     * @int1 TABLETEST_PROPERTIES         : Tablename is PROPERTIES<br>
     * @method checkForSpecialTable
     * @param tableName String             Name of the table to process
     * @return 	rv int
     */
    public static int checkForSpecialTable(String tableName) {
	    
	// Stays TABLETEST_NOTHING unless the name matches, so unknown names need no extra branch.
	int rv = TABLETEST_NOTHING;
	
	// The name must not be null, since trim is called on it. The match ignores case and
	// surrounding blanks, so " %properties " gives 1, while "PROPERTIES" without the percent sign
	// gives 0.
	if (tableName.trim().compareToIgnoreCase("%PROPERTIES") == 0) {
	    rv = TABLETEST_PROPERTIES;
	}
	
	return rv;
    }

    /**
     * method that creates the table description for the special table %PROPERTIES<br>
     *
     * @method createTablePropertiesDefinition
     * @return 	rv IMetaData
     */
    public static IMetaData createTablePropertiesDefinition() {
	    
	Sapconn.showDebug("method createTablePropertiesDefinition is called.");
	
	// Each field is a 250-character CHAR column. The fifth argument steps 0, 250, 500, one field
	// width per column, so the three columns sit one after another.
	JCO.MetaData rv = new JCO.MetaData("PROPERTIES");
	
	// set length to 300
	rv.setTabLength(300);
	
	// fields
	rv.addInfo("PropertyID",
		   JCO.TYPE_CHAR,
		   250, // Length
		   250,
		   0,
		   "",
		   "Unique Property ID",
		   4,
		   null,
		   null);
	
	rv.addInfo("PropertyValue",
		   JCO.TYPE_CHAR,
		   250, // Length
		   250,
		   250,
		   "",
		   "Property Value",
		   4,
		   null,
		   null);
	
	rv.addInfo("PropertyDescription",
		   JCO.TYPE_CHAR,
		   250, // Length
		   250,
                   500,
		   "",
		   "Property Description",
		   4,
		   null,
		   null);
	
	// The column order (ID, value, description) is the order addTablePropertiesData relies on when
	// it writes indices 0, 1 and 2.
	return rv;
    }
    
    /**
     * method that adds the data rows for the special table %PROPERTIES<br>
     *
     * @method addTablePropertiesData
     * @param  tr TableRead
     * @param  connAttr ConnectionAttribute
     * @return 	rv TableRead
     */
    public static TableRead addTablePropertiesData(TableRead tr, ConnectionAttribute connAttr) {
	    
	// group
	String group = "";

	// PSC-group
	group = "PSC_";
	
	// Version of ProSAPCONN
	tr.appendRow();

	// Each row follows the same pattern: appendRow, then column 0 gets group prefix plus name,
	// column 1 the value and column 2 a description.
	tr.setValue(group + "KernelVersion", 0);
	tr.setValue(Sapconn.SAPCONN_KERNEL_VERSION, 1);
	tr.setValue("Version of the ProSAPCONN Kernel", 2);
	
	// Debugging to console
	tr.appendRow();

	tr.setValue(group + "Debug", 0);
	// The boolean debug flag is stored as the text "true" or "false" because every column is CHAR.
	tr.setValue(Sapconn.isDebug()?"true":"false", 1);
	tr.setValue("ProSAPCONN debugging to console", 2);
	
	// RFC 
	group = "RFC_";
	
	// supported RFC table read functions
	TreeMap tm = connAttr.getConnRFCNames();
	
	// With no RFC name map, no RFC_ rows are written and the method moves on to the JCO_ group.
	if (tm != null) {
	
	    Set keyset = tm.keySet();
	    
	    for (Iterator it = keyset.iterator(); it.hasNext();) {
		    
		// TreeMap keys come back in ascending Integer order, so RFC rows are sorted by key. Key 2
		// gives the ID "RFC_2".
		Integer key = (Integer)it.next();
		Object value = tm.get(key);
		
		tr.appendRow();

		tr.setValue(group + key, 0);
		// The map values are cast to String, so a non-String value throws ClassCastException here.
		tr.setValue((String)value, 1);
		tr.setValue("Installed and supported RFC_TABLE_READ on the SAP system", 2);
	    }
	}
	
	// JCO 
	group = "JCO_";
	
	// JCO-Version
	tr.appendRow();

	tr.setValue(group + "Version", 0);
	tr.setValue(JCO.getMiddlewareVersion(), 1);
	tr.setValue("Version of the JCO-library", 2);
	
	// JCO-Properties
	
	String[][] propInfoMW = JCO.getMiddlewarePropertyInfo();
	
	// Each entry of the property info array holds a property name at index 0 and its description
	// at index 1. The current value is looked up again by that name for column 1.
	for (int i = 0; i < propInfoMW.length; i++) {
	    
	    tr.appendRow();

	    tr.setValue(group + propInfoMW[i][0], 0);
	    tr.setValue(JCO.getMiddlewareProperty(propInfoMW[i][0]), 1);
	    tr.setValue(propInfoMW[i][1], 2);
	}
	
	// SAP-System-Attributes
	
	JCO.Client client = connAttr.getConnClient();
	
	// Without a client, or when it returns no attributes, all CON_ rows are skipped and the table
	// ends with the JCO_ rows.
	if (client != null) {
	    
	    group = "CON_";
	    
	    JCO.Attributes attr = client.getAttributes();
	    
	    if (attr != null) {
		
		tr.appendRow();
		tr.setValue(group + "Client", 0);
		tr.setValue(attr.getClient(), 1);
		tr.setValue("Client", 2);
		
		tr.appendRow();
		tr.setValue(group + "CPICConversationID", 0);
		tr.setValue(attr.getCPICConversationID(), 1);
		tr.setValue("Low-level CPIC conversion ID for this connection", 2);
		
		tr.appendRow();
		tr.setValue(group + "Destination", 0);
		tr.setValue(attr.getDestination(), 1);
		tr.setValue("Destination", 2);
	    
		tr.appendRow();
		tr.setValue(group + "Host", 0);
		tr.setValue(attr.getHost(), 1);
		tr.setValue("Host", 2);
	    
		tr.appendRow();
		tr.setValue(group + "ISOLanguage", 0);
		tr.setValue(attr.getISOLanguage(), 1);
		tr.setValue("Logon language of the connection, two-byte character string", 2);

		tr.appendRow();
		tr.setValue(group + "KernelRelease", 0);
		tr.setValue(attr.getKernelRelease(), 1);
		tr.setValue("Release of the remote SAP system's kernel", 2);
	    
		tr.appendRow();
		tr.setValue(group + "Language", 0);
		tr.setValue(attr.getLanguage(), 1);
		tr.setValue("Logon language of the connection, one-byte character string", 2);

		tr.appendRow();
		tr.setValue(group + "OwnBytesPerChar", 0);
		tr.setValue(attr.getOwnBytesPerChar(), 1);
		tr.setValue("Number of bytes per character for the currently used local codepage", 2);

		tr.appendRow();
		tr.setValue(group + "OwnCharset", 0);
		tr.setValue(attr.getOwnCharset(), 1);
		tr.setValue("Java charset equivalent of the local SAP codepage", 2);
	    
		tr.appendRow();
		tr.setValue(group + "OwnCodepage", 0);
		tr.setValue(attr.getOwnCodepage(), 1);
		tr.setValue("Local codepage in SAP notation", 2);
	    
		tr.appendRow();
		tr.setValue(group + "OwnEncoding", 0);
		tr.setValue(attr.getOwnEncoding(), 1);
		tr.setValue("MIME encoding equivalent of the local SAP codepage", 2);

		tr.appendRow();
		tr.setValue(group + "PartnerBytesPerChar", 0);
		tr.setValue(attr.getPartnerBytesPerChar(), 1);
		tr.setValue("Number of bytes per character for the currently used remote codepage", 2);

		tr.appendRow();
		tr.setValue(group + "PartnerCharset", 0);
		tr.setValue(attr.getPartnerCharset(), 1);
		tr.setValue("Java charset equivalent of the codepage used by the remote system", 2);
	    
		tr.appendRow();
		tr.setValue(group + "PartnerCodepage", 0);
		tr.setValue(attr.getPartnerCodepage(), 1);
		tr.setValue("Codepage used by the remote system in SAP notation", 2);
	    
		tr.appendRow();
		tr.setValue(group + "PartnerEncoding", 0);
		tr.setValue(attr.getPartnerEncoding(), 1);
		tr.setValue("MIME encoding equivalent of the remote SAP codepage", 2);

		tr.appendRow();
		tr.setValue(group + "PartnerHost", 0);
		tr.setValue(attr.getPartnerHost(), 1);
		tr.setValue("Partner host, i.e. the name of the remote host", 2);

		tr.appendRow();
		tr.setValue(group + "PartnerRelease", 0);
		tr.setValue(attr.getPartnerRelease(), 1);
		tr.setValue("Release of the remote SAP system", 2);

		tr.appendRow();
		tr.setValue(group + "PartnerType", 0);
		tr.setValue(attr.getPartnerType(), 1);
		tr.setValue("Type which specifies the partner of the communication", 2);

		tr.appendRow();
		tr.setValue(group + "Release", 0);
		tr.setValue(attr.getRelease(), 1);
		tr.setValue("Release of the local SAP system or transport library", 2);

		tr.appendRow();
		tr.setValue(group + "RfcRole", 0);
		tr.setValue(attr.getRfcRole(), 1);
		tr.setValue("Role of the connection", 2);

		tr.appendRow();
		tr.setValue(group + "SSOTicket", 0);
		tr.setValue(attr.getSSOTicket(), 1);
		tr.setValue("SSO Ticket", 2);

		tr.appendRow();
		tr.setValue(group + "SystemID", 0);
		tr.setValue(attr.getSystemID(), 1);
		tr.setValue("System ID", 2);

		tr.appendRow();
		tr.setValue(group + "SystemNumber", 0);
		tr.setValue(attr.getSystemNumber(), 1);
		tr.setValue("System number", 2);

		tr.appendRow();
		tr.setValue(group + "Trace", 0);
		// Like the debug flag, the boolean trace setting becomes the text "true" or "false".
		tr.setValue(attr.getTrace()?"true":"false", 1);
		tr.setValue("Trace", 2);
	    
		tr.appendRow();
		tr.setValue(group + "Type", 0);
		tr.setValue(attr.getType(), 1);
		tr.setValue("Type which specifies the local program", 2);

		tr.appendRow();
		tr.setValue(group + "User", 0);
		tr.setValue(attr.getUser(), 1);
		tr.setValue("User ID the connection is associated with", 2);
	    }
	}
	
	// Returns the same TableRead that was passed in, now with the rows appended, so calls can be
	// chained.
	return tr;
    }
}
