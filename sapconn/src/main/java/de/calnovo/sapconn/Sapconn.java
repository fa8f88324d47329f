package de.calnovo.sapconn;

import be.ibridge.kettle.core.Const;

import com.sap.mw.jco.JCO;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A Java class providing developers light weight access to the SAP platform.
 * Sapconn is implemented using SAP's JCO library(tm). Therefore Sapconn is only functioning properly
 * in connection with SAP's JCO library installation. See the installation guide for detailed information.
 */
public class Sapconn 
{
	final static public String SAPCONN_TITEL = "ProSAPCONN - VENDOR SAP Connector - www.vendor.example";
	final static public String SAPCONN_KERNEL_VERSION = "2.2.0";
	final static public boolean SAPCONN_IGNORE_MANDT = true;
	final static public String SAPCONN_LIC_FILE_NAME = "psc.license";
	final static public String SAPCONN_LIC_FILE_MARKER = "ProSAPCONN_Licence_Information_File_Version_1.0";
	final static public String SAPCONN_JAR_FILE = "ProSAPCONN/ProSAPCONN.jar";
	final static public String SAPCONN_SUPPORT = "support@vendor.example";
	final static public String SAPCONN_DEMOPSC = "demopsc@vendor.example";
	
	final static public int DEMO_NONE = 0;
	final static public int DEMO_LICENSE = 1;
	final static public int DEMO_LICENSE_EXPIRED = 2;
	final static public int DEMO_LICENSE_JARS_EXPIRED = 3;
	
	private static Sapconn instance=null;
	private static boolean shutdownHooked = false;
	private static Hashtable connectionTable = new Hashtable();
	private static boolean isDebug=false;
	private static boolean isDebugRawRow=false;
	private static boolean licensed=false;
	private static int licensedAsDemo=DEMO_NONE;
	private static Date jarFileDate = null;
	
	private static String lastError="";
	private static String lastErrorDescription="";
	private static Exception lastRuntimeException=null;
	
	public final static String ERROR_PSC0001="PSC0001 - Error opening the connection to the SAP System: ";
	public final static String ERROR_PSC0002="PSC0002 - JCo seems not to be installed correctly (see installation documentation for details): ";
	public final static String ERROR_PSC0003="PSC0003 - Meta data could not be read: ";
	public final static String ERROR_PSC0004="PSC0004 - Next block of table data could not be read: ";
	public final static String ERROR_PSC0005="PSC0005 - Error getting table fields for table: ";
	public final static String ERROR_PSC0006="PSC0006 - Error reading step information from XML node: ";
	public final static String ERROR_PSC0007="PSC0007 - Error reading step information from the repository, id_step: ";
	public final static String ERROR_PSC0008="PSC0008 - Error saving step information to the repository, id_step: ";
	public final static String ERROR_PSC0009="PSC0009 - Error getting connection properties for connection: ";
	public final static String ERROR_PSC0010="PSC0010 - Wrong SAPCONN_KERNEL_VERSION: ";
	public final static String ERROR_PSC0011="PSC0011 - Internal error: databasesList is null.";
	public final static String ERROR_PSC0012="PSC0012 - Table data could not be read: ";
	public final static String ERROR_PSC0013="PSC0013 - RFC function not available: ";
	public final static String ERROR_PSC0014="PSC0014 - No RFC function available for row size: ";
	public final static String ERROR_PSC0015="PSC0015 - Key fields could not be read: ";
	public final static String ERROR_PSC0016="PSC0016 - Please select a valid SAP connection.";
	
	public final static String ERROR_PSC0017="PSC0017 - Field name exceeds maximum length: ";
	public final static String ERROR_PSC0018="PSC0018 - The following part of the where clause exceeds maximum length: ";
	public final static String ERROR_PSC0019="PSC0019 - Join/lookup value for field name not found in previous step: ";
	public final static String ERROR_PSC0020="PSC0020 - Closing 'quotation mark' is missing in the where clause: ";
	public final static String ERROR_PSC0021="PSC0021 - Closing [square bracket] is missing in the where clause: ";
	public final static String ERROR_PSC0022="PSC0022 - Error reading rows from previous step for lookup: ";
	public final static String ERROR_PSC0023="PSC0023 - Lookup fields are defined, step is NOT receiving fields from previous one.";
	public final static String ERROR_PSC0024="PSC0024 - Step is receiving fields from previous one, lookup fields are NOT defined.";
	
	public final static String ERROR_PSC0025="PSC0025 - Query is splitted in multiple queries due to limited row size of your RFC_READ_TABLE." +
											" One of the queries returned an unequal number of rows, so there could be changes to the SAP source table between the queries." +
											" To solve this issue we recommend to use a larger row size of your RFC_READ_TABLE." +
											" See documentation for further information.";
	public final static String WARNING_PSC0026="PSC0026 - WARNING: Query is splitted in multiple queries due to limited row size of your RFC_READ_TABLE." +
												" The performance could be bad and there could be changes to the SAP source table between the queries." +
												" To solve this issue we recommend to use a larger row size of your RFC_READ_TABLE." +
												" See documentation for further information.";
	public final static String ERROR_PSC0027="PSC0027 - Field size exceeds maximum length due to limited row size of your RFC_READ_TABLE." +
												" To solve this issue we recommend to use a larger row size of your RFC_READ_TABLE." +
												" See documentation for further information." +
												" Fieldname: ";
	public final static String ERROR_PSC0028="PSC0028 - Internal error - endless loop detected." +
												" For a cicumvention of this issue we recommend to use a larger row size of your RFC_READ_TABLE." +
												" See documentation for further information.";
	public final static String ERROR_PSC0029="PSC0029 - Step initialization failed: ";
	
	public final static String ERROR_PSC0030="PSC0030 - The following connection property is not defined: ";
	public final static String ERROR_PSC0031="PSC0031 - The table name is empty.";
	public final static String ERROR_PSC0032="PSC0032 - Error reading rows: ";
	
	public final static String ERROR_PSC0033="PSC0033 - Error getting license, step: ";
	public final static String ERROR_PSC0034="PSC0034 - Error writing to license file: ";
	public final static String ERROR_PSC0035="PSC0035 - Packet field has exceeded maximum field length." + 
												" To solve this issue we recommend to use an customized RFC_READ_TABLE." +
												" See documentation for further information." + 
												" Fieldname/Raw row: ";
	public final static String ERROR_PSC0036="PSC0036 - Error getting latest date in jar file: ";
	public final static String ERROR_PSC0037="PSC0037 - Demo: Your demo license is no longer valid. Please contact " + SAPCONN_SUPPORT;
	public final static String ERROR_PSC0038="PSC0038 - You have an outdated version of ProSAPCONN. Please contact " + SAPCONN_SUPPORT;	
	public final static String ERROR_PSC0039="PSC0039 - Licence not valid. Please contact " + SAPCONN_SUPPORT;
	public final static String ERROR_PSC0040="PSC0040 - Conversion of INT value failed. Fieldname/value: ";
	public final static String ERROR_PSC0041="PSC0041 - Conversion of INT value failed. Unexpected field length/string length: ";
	public final static String ERROR_PSC0042="PSC0042 - Transformation was saved by a newer version of ProSAPCONN, please use version: ";

	
	public final static String ERROR_PSC0043="PSC0043 - The BAPI function name is empty.";
	public final static String ERROR_PSC0044="PSC0044 - BAPI function could not be prepared: ";
	public final static String ERROR_PSC0045="PSC0045 - BAPI function could not be run: ";
	
	/**
	 * Private constructor to implement Singleton
	 */
	private Sapconn(){
		
	}

	/**
	 * Get the last error message
	 * @return the last error message
	 */
	public static String getLastError(){
		return(lastError);
	}
	
	/**
	 * Get description of the last error message
	 * @return a description of the last error message
	 */
	public static String getLastErrorDescription(){
		return(lastErrorDescription);
	}

	/**
	 * Get the last runtime exception
	 * @return the last runtime exception
	 */
	public static Exception getLastException(){
		return(lastRuntimeException);
	}

	/**
	 * Set the last error exception
	 * @param moreInfo a message
	 * @param e the exception
	 */
	synchronized static public void setLastErrorException(String moreInfo, Exception e){
		OutputStreamToString eos = new OutputStreamToString();
		PrintStream ps = new PrintStream(eos);
		e.printStackTrace(ps);
		lastRuntimeException=e;
		lastErrorDescription="ProSAPCONN: " + moreInfo;
		lastError=lastErrorDescription + "\n" + e.toString() + "\nStacktrace: " + eos.getStreamData();
		showDebug(lastError);
	}
	
	/**
	 * Replace a portion of a string for replacing regardless of case. The replaced part of the string is not touched. 
	 * @param source string to be searched for replacing
	 * @param oldString string to be replaced
	 * @param newString replacement string
	 * @return the replaced string
	 */
	static public String replaceCaseInsensitive(String source, String oldString, String newString){
		String sourceUpper = source.toUpperCase();
		String oldStringUpper = oldString.toUpperCase();
		int hitIndex;
		String partBefore;
		String rv = "";
		
		if (oldString.equals(newString)) return(source);
		
		while (source.length() > 0){
			hitIndex = sourceUpper.indexOf(oldStringUpper);
			if (hitIndex == -1){
				rv += source;
				source = "";
			}else{
				partBefore = source.substring(0,hitIndex); 
				rv += partBefore + newString ;
				source = source.substring(hitIndex + oldString.length());
				sourceUpper = sourceUpper.substring(hitIndex + oldString.length());
			}
		}
		return(rv);
	}
	
	/**
	 * Replace a portion of a string for replacing regardless of case. The replaced part of the string is not touched.
	 * Ensures that only the first occurrence is replaced. 
	 * @param source string to be searched for replacing
	 * @param oldString string to be replaced
	 * @param newString replacement string
	 * @return the replaced string
	 */
	static public String replaceCaseInsensitiveOnlyOnce(String source, String oldString, String newString){
		String sourceUpper = source.toUpperCase();
		String oldStringUpper = oldString.toUpperCase();
		int hitIndex;
		String partBefore;
		String rv = "";
		boolean foundOnce = false;
		
		if (oldString.equals(newString)) return(source);
		
		while (source.length() > 0){
			hitIndex = sourceUpper.indexOf(oldStringUpper);
			if ((hitIndex == -1) || foundOnce ){
				rv += source;
				source = "";
			}else{
				foundOnce = true;
				partBefore = source.substring(0,hitIndex); 
				rv += partBefore + newString ;
				source = source.substring(hitIndex + oldString.length());
				sourceUpper = sourceUpper.substring(hitIndex + oldString.length());
			}
		}
		return(rv);
	}
	
	/**
	 * Get Sapconn as singleton, ensures that there is only one instance
	 * @return Sapconn instance
	 */
	synchronized public static Sapconn getInstance(){
		if (instance==null){
			instance=new Sapconn();
			// get the latest date in the jar file
			setJarFileDate(getJarFileDate(SAPCONN_JAR_FILE));
			
			// check if licensed
			instance.checkLicensed();
		}
		return(instance);
	}

	/**
	 * Set the debug mode, debugs are written to System.out 
	 * @param b true/false
	 */
	public static void setDebug(boolean b){
		isDebug=b;
	}
	
	/**
	 * Get the debug mode, debugs are written to System.out 
	 * @return boolean true = debug on, false = debug off
	 */
	public static boolean isDebug(){
		return(isDebug);
	}

	/**
	 * Set the debug mode for debugging each raw row of a block of a table read, debugged are written to System.out 
	 * @param b true/false 
	 * Debug mode for block rows is automatically switched on, if debug raw rows is swichted on
	 */
	public static void setDebugRawRow(boolean b){
		isDebugRawRow=b;
		// Debug for block rows is automatically switched on, if debug raw rows is swichted on
		if (b) setDebug(true);
	}

	/**
	 * Get the debug mode for debugging each raw row of a block of a table read, debugged are written to System.out 
	 * @return boolean true = debug on, false = debug off
	 */
	public static boolean isDebugRawRow(){
		return(isDebugRawRow);
	}

	/**
	 * Logs a string to System.out. To log an error use showDebug("ERROR: "+error); 
	 * @param info the text to log
	 */
	synchronized public static void showDebug(String info){
		if (isDebug) System.out.println("ProSAPCONN Debug: " + info);
	}
	/**
	 * Open a connection to the SAP system and return a Connection object including design time created global information like SAP host, etc.
	 * @param sapClient
	 * @param userID
	 * @param password
	 * @param language
	 * @param hostIP
	 * @param systemNumber
	 * @return null if an error occurred, else the Connection identifying the connection
	 */
	synchronized public Connection open(String sapClient, String userID, String password, String language, String hostIP, String systemNumber){
		showDebug("method open is called: " + hostIP );
		Connection rv=null;
		ConnectionAttribute connAttr = null;
		JCO.Client client = null;
		
		Connection cn = new Connection();
		cn.setClientSapClient(sapClient);
        cn.setClientUserID(userID);
        cn.setClientPassword(password);
        cn.setClientLanguage(language);
        cn.setClientHostIP(hostIP);
        cn.setClientSystemNumber(systemNumber);

        connAttr = (ConnectionAttribute) connectionTable.get(cn);
		if (connAttr != null){
			showDebug("connection will be reused: " + hostIP );
			rv = cn;
		}
		else{
			showDebug("connection will be opened: " + hostIP );
			if(isJCOinstalled()){
				try{
					client = JCO.createClient(sapClient, userID, password, language, hostIP, systemNumber);
					client.connect();
					JCO.Repository repository = new JCO.Repository("repository." + client.toString(), client);
			        connAttr = new ConnectionAttribute(client, repository);
			        connectionTable.put(cn, connAttr);
			        
			        // If Kettle is shutting down then close the connections
			        if (!shutdownHooked) Runtime.getRuntime().addShutdownHook(new Shutdown());
			        shutdownHooked=true;
			        
			        rv=cn;
				}catch(Exception e){
					setLastErrorException(ERROR_PSC0001 + e.getMessage(), e);
				}
			}
		}
		return(rv);
	}	

	/**
	 * Close all connections
	 */
	synchronized public void closeAll(){
		try{
			showDebug("method closeAll is called.");
			Connection cn;
			JCO.Client client;
			ConnectionAttribute connAttr;
			Enumeration e = connectionTable.keys();
			while (e.hasMoreElements()) {
				cn = (Connection)e.nextElement();
				connAttr = (ConnectionAttribute) connectionTable.get(cn);
				client = connAttr.getConnClient();
				showDebug("connection will be closed: " + cn.getClientHostIP());
				close(client);
			}
			connectionTable.clear();
		}catch(Exception e){
			//no error message
		}
	}

	/**
	 * Close a connection to the SAP system
	 * @param client
	 */
	private synchronized void close(JCO.Client client){
		try{
			showDebug("method close is called.");
			if (client != null) {
				client.disconnect();
				client.reset();
				JCO.releaseClient(client);
				client = null;
			}
		}catch(RuntimeException e){
			showDebug("method close caused an error: " + e.toString());
		}
	}
	
	/**
	 * Check if SAP's JCO library is installed correctly
	 * @return true if the JCO library is available, else false
	 */
	public synchronized boolean isJCOinstalled(){
		boolean rv=false;
		try{
			showDebug("method isJCOinstalled is called.");
			JCO.getMiddlewareVersion();
			rv=true;
		}catch(Exception e){
			setLastErrorException(ERROR_PSC0002 + e.getMessage(), e);
		}catch(Error e){
			RuntimeException rte = new RuntimeException(e.toString());
			setLastErrorException(ERROR_PSC0002 + e.getMessage(), rte);
		}
		return(rv);
	}
	
	/**
	 * Get dynamic connection information
	 * @param cn
	 * @return ConnectionAttributes
	 */
	public ConnectionAttribute getConnectionAttribute(Connection cn){
		showDebug("method getConnectionAttribute is called.");
		ConnectionAttribute connAttr = (ConnectionAttribute) connectionTable.get(cn);
		return(connAttr);
	}	
	
	/**
	 * Get connection information for testing the connection
	 * @param cn
	 * @return a string with connection information of version, attributes and the testing of a SAP function 
	 */
	public String getConnectionAttributes(Connection cn){
		showDebug("method getConnectionAttributes is called.");
		ConnectionAttribute connAttr = (ConnectionAttribute) connectionTable.get(cn);
		String rv = "\nConnection not opened.\n";
		if (connAttr != null){
			JCO.Client client = connAttr.getConnClient();
			rv = "\nVersion of the JCO-library: " + JCO.getMiddlewareVersion();
			JCO.Attributes attributes =client.getAttributes();
			rv += "\nConnection attributes:\n" + 
				 "----------------------\n" +
				attributes;

				
			boolean is_backend_unicode = attributes.getPartnerCodepage().equals("4102") || attributes.getPartnerCodepage().equals("4103");

			JCO.MetaData input_md = new JCO.MetaData("INPUT");
			input_md.addInfo("REQUTEXT", JCO.TYPE_CHAR, 255, 255 * (is_backend_unicode ? 2 : 1), -1, 
			0, null, null, 0, null, null);
			JCO.ParameterList input = JCO.createParameterList(input_md);
			input.setValue("JCo test.", "REQUTEXT");
			JCO.MetaData output_md = new JCO.MetaData("OUTPUT");
			output_md.addInfo("ECHOTEXT", JCO.TYPE_CHAR, 255, 255 * (is_backend_unicode ? 2 : 1), -1, 
			0, null, null, 0, null, null);
			output_md.addInfo("RESPTEXT", JCO.TYPE_CHAR, 255, 255 * (is_backend_unicode ? 2 : 1), -1, 
			0, null, null, 0, null, null);
			JCO.ParameterList output = JCO.createParameterList(output_md);
			client.execute("STFC_CONNECTION", input, output);

			rv += "\nRFC function test: 'STFC_CONNECTION':" +
				  "\n------------------------------------";
			for (int i = 0; i < output.getFieldCount(); i++) 
				rv += "\nName: " + output.getName(i) + " Value: " + output.getString(i);
		}
		return(rv);
	}
	
	/**
	 * Get the key fields of a table via TableMetaExtra.
	 * @param cn
	 * @param table
	 * @return Null if an error occurred, else a HashMap for getting the names of keyfields
	 */
	synchronized public HashMap getTableMetaKeyFields(Connection cn, String table){
		showDebug("method getTableMetaKeyFields is called, table name: " + table);
		HashMap hm = null;
		ConnectionAttribute connAttr = (ConnectionAttribute) connectionTable.get(cn);
		if (connAttr != null){
			try{
				hm =  TableMetaExtra.getKeyFields(connAttr, table);
			}catch(Exception e){
				setLastErrorException(ERROR_PSC0015 + e.getMessage(), e);
			}
		}
		return(hm);
	}
	
	/**
	 * Create a object of type TableMetaData and return a pointer to the calling routine.
	 * @param cn
	 * @param table
	 * @return Null if an error occurred, else a pointer to TableMetaData
	 */
	synchronized public TableMetaData createTableMetaData(Connection cn, String table){
		showDebug("method createTableMetaData is called, table name: " + table);
		TableMetaData tmd = null;
		ConnectionAttribute connAttr = (ConnectionAttribute) connectionTable.get(cn);
		if (connAttr != null){
			try{
				tmd =  TableMetaData.createTableMetaData(connAttr, table);
			}catch(Exception e){
				setLastErrorException(ERROR_PSC0003 + e.getMessage(), e);
			}
		}
		return(tmd);
	}

	/**
	 * Create an object that is able to read an SAP table with given meta information. The object returned is of type TableRead. 
	 * - desiredFields If desiredFields is left empty, then all fields are returned. 
	 * - whereClause If whereClause is empty, then no restriction was made on rows. 
	 * - skipCount specifies the number of rows that should be skipped during readRow(). So 'readRow' is the first row returned if skipCount = 0
	 * - maxRows specifies the maximum number of rows to be read. If 0, then all rows will be returned.
	 * - blockSize specifies the maximum number of rows in memory, after reaching the maximum number another block with rows will be loaded. 
	 * - if blockSize is 0, one block with all rows will be loaded.
	 * 
	 * @param cn
	 * @param tableName
	 * @param desiredFields
	 * @param whereClause
	 * @param skipCount 
	 * @param maxRows
	 * @param blockSize
	 * @return Null if an error occurred, else a pointer to TableRead
	 */
	synchronized public TableRead createTableRead(Connection cn, String tableName, String desiredFields, String whereClause, int skipCount, int maxRows, int blockSize){
		showDebug("method createTableRead is called, table name: " + tableName);
		TableRead tr = null;
		ConnectionAttribute connAttr = (ConnectionAttribute) connectionTable.get(cn);
		if (connAttr != null){
			try{
				tr =  TableRead.createInstance(connAttr, tableName, desiredFields, whereClause, skipCount, maxRows, blockSize, null);
			}catch(Exception e){
				setLastErrorException(ERROR_PSC0012 + e.getMessage(), e);
			}
		}
		return(tr);
	}
	
	/**
	 * This method is called to get the next block of rows from the block created with createTableRead()
	 * @param tr 
	 * @return true if another block is loaded, else false.
	 */
	synchronized public boolean loadNextBlock(Connection cn, TableRead tr){
		showDebug("method loadNextBlock is called");
		boolean rv = false;
		ConnectionAttribute connAttr = (ConnectionAttribute) connectionTable.get(cn);
		if (connAttr != null){
			try{
				rv =  tr.loadNextBlock(connAttr);
			}catch(Exception e){
				setLastErrorException(ERROR_PSC0004 + e.getMessage(), e);
			}
		}
		return(rv);		
	}

	/**
	 * Create an object that is able to run an SAP BAPI. The object returned is of type BAPI. 
	 * @param cn Connection object identifies the SAP system
	 * @param bapiFunctionName as listed in SAP transaction BAPI
	 * @return Null if an error occurred, else a pointer to BAPI
	 */
	synchronized public BAPI createBAPI(Connection cn, String bapiFunctionName){
		showDebug("method createBAPI is called, BAPI function name: " + bapiFunctionName);
		BAPI bapi = null;
		ConnectionAttribute connAttr = (ConnectionAttribute) connectionTable.get(cn);
		if (connAttr != null){
			try{
				bapi =  BAPI.createInstance(connAttr, bapiFunctionName);
			}catch(Exception e){
				setLastErrorException(ERROR_PSC0044 + e.getMessage(), e);
			}
		}
		return(bapi);
	}

	/**
	 * Run an SAP BAPI. The BAPI object passed must be of type BAPI. 
	 * @param cn Connection object identifies the SAP system
	 * @param bapi object
	 * @return true if the run was successful, else false
	 */
	synchronized public boolean runBAPI(Connection cn, BAPI bapi){
		showDebug("method runBAPI is called");
		boolean rv = false;
		ConnectionAttribute connAttr = (ConnectionAttribute) connectionTable.get(cn);
		if (connAttr != null){
			try{
				bapi.runBAPI(connAttr);
				rv=true;
			}catch(Exception e){
				setLastErrorException(ERROR_PSC0045 + e.getMessage(), e);
			}
		}
		return(rv);
	}

	/* Check if ProSAPCONN is licensed */
	private boolean checkLicensed(){
		licensed=false;
		FileReader fr=null;
		Date lastModified=null;
		try {
			String KettleDirectory = Const.getKettleDirectory();
			// Read the file:
			char[] licInfoChars = new char[1000];
			String licVersion = "";
			String licType = "";
			String licNumber = "";
			
			// Throws FileNotFoundException if the license file does not exist
			fr = new FileReader(KettleDirectory + "/" + SAPCONN_LIC_FILE_NAME);
			if (fr.ready()){
				fr.read(licInfoChars);
				File f = new File(KettleDirectory + "/" + SAPCONN_LIC_FILE_NAME);
				lastModified = new Date(f.lastModified());
			}
			if ((licInfoChars!=null) &&
				(licInfoChars.length>0)){
				String licInfo = new String(licInfoChars);
				if ((licInfo!=null)&&
					(licInfo.length()>0)){
					/* parse content */
					StringTokenizer st = new StringTokenizer(licInfo);
					if (st.hasMoreTokens()){
						String token="";
						while (st.hasMoreTokens()){
							token=st.nextToken().toUpperCase().trim();
							if (licVersion.length()==0){	// first token is version
								licVersion=token;
							}
							else if (licType.length()==0){	// second token is type
								licType=token;
							}
							else if (licNumber.length()==0){	// third token is licence number
								licNumber=token;
								break;
							}
						}
					}
					if (licVersion.equalsIgnoreCase(SAPCONN_LIC_FILE_MARKER)){
						if (licType.equalsIgnoreCase("MAC")){
							if (checkLicenseCodeMAC(licNumber)){
								System.out.println("ProSAPCONN license verified.");
								licensedAsDemo=DEMO_NONE;
								licensed=true;
							}
							else{
								System.out.println(ERROR_PSC0033 + "WRONG LIC NUMBER");
							}
						}
						else if (licType.equalsIgnoreCase("FULL")){
							System.out.println("ProSAPCONN license verified (full).");
							licensedAsDemo=DEMO_NONE;
							licensed=true;
						}
						else if (licType.equalsIgnoreCase("DEMO")){
							// The marker file exists if ProSAPCONN was expired once
							File f = new File(KettleDirectory + "/" + SAPCONN_LIC_FILE_NAME + "d");
							if (f.exists()){
								licensedAsDemo=DEMO_LICENSE_EXPIRED;
							}
							if (licensedAsDemo==DEMO_LICENSE_JARS_EXPIRED) throw new RuntimeException(ERROR_PSC0038);
							if (licensedAsDemo==DEMO_LICENSE_EXPIRED) throw new RuntimeException(ERROR_PSC0037);
							
							if (checkLicenseCodeDemo(licNumber)){
								// At first test the date of the jar files (ProSAPCONN.jar)
								Date today=new Date();
								GregorianCalendar checkDateMax = new GregorianCalendar();
								checkDateMax.setTime(today);
								checkDateMax.add(Calendar.DATE, 2);
								GregorianCalendar checkDateJarMin = new GregorianCalendar();
								checkDateJarMin.setTime(today);
								checkDateJarMin.add(Calendar.DATE, -180);
								GregorianCalendar checkDateJar = new GregorianCalendar();
								checkDateJar.setTime(getJarFileDate());
								// Jar file date lies in the future
								if (checkDateJar.after(checkDateMax)){
									licensedAsDemo=DEMO_LICENSE_JARS_EXPIRED;
									// Create file to show that Prosapconn is expired				
									File fc = new File(KettleDirectory + "/" + SAPCONN_LIC_FILE_NAME + "d");
									fc.createNewFile();
									throw new RuntimeException(ERROR_PSC0038);
								}
								// Jar files are too old
								else if (checkDateJar.before(checkDateJarMin)){
									licensedAsDemo=DEMO_LICENSE_JARS_EXPIRED;
									// Create file to show that Prosapconn is expired				
									File fc = new File(KettleDirectory + "/" + SAPCONN_LIC_FILE_NAME + "d");
									fc.createNewFile();
									throw new RuntimeException(ERROR_PSC0038);
								}

								GregorianCalendar checkDateLicMin = new GregorianCalendar();
								checkDateLicMin.setTime(today);
								checkDateLicMin.add(Calendar.DATE, -30);
								GregorianCalendar checkDateLic = new GregorianCalendar();
								checkDateLic.setTime(lastModified);
								// Demo license date lies in the future
								if (checkDateLic.after(checkDateMax)){
									licensedAsDemo=DEMO_LICENSE_EXPIRED;
									// Create file to show that Prosapconn is expired				
									File fc = new File(KettleDirectory + "/" + SAPCONN_LIC_FILE_NAME + "d");
									fc.createNewFile();
									throw new RuntimeException(ERROR_PSC0037);
								}
								// Demo license is too old
								else if (checkDateLic.before(checkDateLicMin)){
									licensedAsDemo=DEMO_LICENSE_EXPIRED;
									// Create file to show that Prosapconn is expired				
									File fc = new File(KettleDirectory + "/" + SAPCONN_LIC_FILE_NAME + "d");
									fc.createNewFile();
									throw new RuntimeException(ERROR_PSC0037);
								}
								System.out.println("ProSAPCONN license verified as DEMO.");
								licensed=true;
								licensedAsDemo=DEMO_LICENSE;
							}
							else{
								System.out.println(ERROR_PSC0033 + "WRONG LIC NUMBER FOR DEMO");
							}
						}
						else{
							System.out.println(ERROR_PSC0033 + "NO CORRECT TYPE");
						}
					}
					else{
						System.out.println(ERROR_PSC0033 + SAPCONN_LIC_FILE_MARKER);
					}
				}
			}
		} 
		catch (FileNotFoundException e){
		}
		catch (IOException e1) {
			setLastErrorException(ERROR_PSC0033 + "IO", e1);
			System.out.println(ERROR_PSC0033 + "IO - " + getLastError());
		}
		catch (Exception e1) {
			setLastErrorException(ERROR_PSC0033 + "General", e1);
			System.out.println(ERROR_PSC0033 + "General - " + getLastError());
		} 
		finally{
		    try{
		    	if (fr != null) fr.close();
	        }catch(Exception e){ }
		}		
		return(licensed);
	}
	
	/* Validates and writes the license */
	public boolean checkLicensed(String check){
		boolean rv=false;
		FileWriter fw=null;
		// Write the license (if valid):
		String KettleDirectory = Const.getKettleDirectory();
		if(checkLicenseCodeDemo(check) && getLicensedAsDemo() != DEMO_NONE){
			return(checkLicensed());
		}
		
		
		if ((!checkLicenseCodeMAC(check))&&(!checkLicenseCodeDemo(check))) return(rv);
		try{
			fw = new FileWriter(KettleDirectory + "/" + SAPCONN_LIC_FILE_NAME);
			fw.write(SAPCONN_LIC_FILE_MARKER + "\r\n");
			if (checkLicenseCodeDemo(check))
				fw.write("DEMO" + "\r\n");
			else
				fw.write("MAC" + "\r\n");
			fw.write(check + "\r\n");
			fw.close();
		} 
		catch (IOException e) {
			setLastErrorException(ERROR_PSC0034 + KettleDirectory + "/" + SAPCONN_LIC_FILE_NAME, e);
			System.out.println(ERROR_PSC0034 + KettleDirectory + "/" + SAPCONN_LIC_FILE_NAME + " - " + e.toString());
		}
		rv=checkLicensed();
		return(rv);
	}
	
	/* Validates the license */
	private boolean checkLicenseCodeMAC(String licNumber){
		boolean rv = false;
		String MACAddress = Const.getMACAddress();
		int hc = MACAddress.hashCode();
		hc = (hc * 3) + 17;

		// Build the expected license number
		String checkString = Integer.toString(27);
		checkString += Integer.toString(hc);
		checkString += "0";
		checkString += "1";
		
		if (licNumber.equalsIgnoreCase(checkString)) rv=true;
		
		return(rv);
	}
	
	/* Validates the license for the demo */
	private boolean checkLicenseCodeDemo(String licNumber){
		boolean rv = false;
		  
		String checkString = "19";
		checkString += Integer.toString(18);
		checkString += Integer.toString(30);
		checkString += "7";	
		checkString += "0";
		
		if (licNumber.equalsIgnoreCase(checkString)) rv=true;
		
		return(rv);
	}
	
	/* Get the latest date of the class files in the jar file */
	public static Date getJarFileDate(String jarFile){
		Date latestDate=null;
		String _jarFile="";
		try {
			// build the path of the jar file
			_jarFile = Const.PLUGIN_STEPS_DIRECTORY_PUBLIC;
			if (!_jarFile.endsWith("/")) _jarFile += "/";
			_jarFile += jarFile;

			// read contents of jar file
			ZipFile zipFile = null;
			zipFile = new ZipFile(_jarFile);
			
			//	traverse the contents of this zip file
			Enumeration e = zipFile.entries();
			while( e.hasMoreElements()) {
				ZipEntry ze = (ZipEntry)e.nextElement();
				String cn = ze.getName();
				
				// Only class files
				if(	(cn != null) && 
				   	cn.endsWith(".class")){
					Date fd = new Date(ze.getTime());
					if (latestDate == null)
						latestDate=fd;
					else if (latestDate.before(fd))
						latestDate=fd;
						
				}
			}
		} 
		catch ( Exception e ) {
		    setLastErrorException(ERROR_PSC0036, e);
			System.out.println(ERROR_PSC0036 + _jarFile + " - " + e.toString());
		}
		return(latestDate);
	}

	/**
	 * Test of this class
	 * @param args
	 */
	public static void main(String[] args) {
		Sapconn sapconn = new Sapconn();
		String SAPClient = "";
		String UserID = "";
		String Password = "";
		String Language = "";
		String HostIP = "";
		String SystemNumber = "";
		if ((args != null) && (args.length >= 6)){
			SAPClient = args[0];
			UserID = args[1];
			Password = args[2];
			Language = args[3];
			HostIP = args[4];
			SystemNumber = args[5];
		}
		else{
			System.out.println("Call:    java Sapconn SAPClient UserID Password Language Host SystemNumber [BAPI]");
			System.out.println("Example: java Sapconn 000 admin secret DE 192.168.0.1 00");
			System.out.println("Example: java Sapconn 000 admin secret DE 192.168.0.1 00 BAPI");
			System.exit(1);
		}
		if ((args.length > 6) && (args[6].equalsIgnoreCase("BAPI"))){
			BAPI.test(SAPClient, UserID, Password, Language, HostIP, SystemNumber);
		}
		else{
			sapconn.test(SAPClient, UserID, Password, Language, HostIP, SystemNumber);
		}
	}

	/**
	 * Test
	 */
	public void test(String SAPClient, String UserID, String Password, String Language, String HostIP, String SystemNumber) {
		TableRead tr;
		String tableName;
		String desiredFields;
		String whereClause;
		int skipCount;
		int maxRows;
		int blockSize;
		TableMetaData imd=null;
		HashMap hm;
		
		
		System.out.println("<test>");

		Connection cn = open(SAPClient, UserID, Password, Language, HostIP, SystemNumber);
		
		if (cn != null){

			System.out.println("Connection opened.");
			
			System.out.println("<---ignore automatic compare--->");
			
			System.out.println(getConnectionAttributes(cn));

			System.out.println("</---ignore automatic compare--->");


			System.out.println("Get meta data for DD02L");
	
			imd = createTableMetaData(cn, "DD02L");
			if (imd != null){
				int fc = imd.getFieldCount();
				System.out.println(" Field count: " + fc);
				for (int i=0; i < fc ; i++) {
					System.out.println(imd.getName(i) + ", " +
									   imd.getDescription(i) + ", " +
									   imd.getType(i) + ", " +
									   imd.getTypeAsString(i) + ", " +
									   imd.getLength(i) + ", " +
									   imd.getDecimals(i) + ", " +
									   imd.getDefault(i));
				}
			}
			else{
				System.out.println("Getting meta data failed: " + getLastError());
			}
	
	
			System.out.println("Getting key fields for KNA1:");
			hm = getTableMetaKeyFields(cn, "KNA1");
			if (hm != null){
				Iterator i = hm.keySet().iterator();
				while (i.hasNext()){
					String fn = (String) i.next();
					String pos = (String) hm.get(fn);
					System.out.println("   Keyfield: " + fn + " - Position: " + pos);
				}
			}
			else{
				System.out.println("Getting key fields failed: " + getLastError());
			}
	
			
			System.out.println("Get some Data from KNA1:");
			setDebug(true);
			tableName="KNA1";
			desiredFields="KUNNR,NAME1";
			whereClause="LAND1 = 'DE' or land1 = 'EN'";
			skipCount=0;
			maxRows=10;
			blockSize=0;
			tr = createTableRead(cn, tableName, desiredFields, whereClause, skipCount, maxRows, blockSize);
			if (tr != null){
				System.out.println(tr.toString());
				tr.close();
			}
			else{
				System.out.println("Last Error:" + getLastError());
			}
		    
			System.out.println("</---ignore automatic compare--->");
		    
			System.out.println("Connection closed.");
		}
		else{
			System.out.println("Opening the connection failed: " + getLastError());
		}
		
	    System.out.println("</test>");
	}	
	
	static public boolean isLicensed(){
		return(licensed);
	}
	
	static public int getLicensedAsDemo(){
		return(licensedAsDemo);
	}
	
	static public Date getJarFileDate(){
		return(jarFileDate);
	}

	static private void setJarFileDate(Date date){
		jarFileDate=date;
	}
}
