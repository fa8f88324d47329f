package de.calnovo.sapconn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;

/** TableMetaExtra is an extra-class for the class TableRead.<br>
 *  It provides functions to find tables and key-fields by reading
 *  the dictionary tables DD02T, DD03L and DD08L.*/
public class TableMetaExtra {
	private final static String TABLE_DD02T = "DD02T";
	private final static String TABLE_DD03L = "DD03L";
	private final static String TABLE_DD08L = "DD08L";
	/** Restricts the dictionary rows to those with AS4LOCAL = 'A'. */
	private final static String AND_AS4LOCAL_A = " AND AS4LOCAL = 'A'";

	/**
	 * getKeyFields returns a {@link java.util.HashMap} object which contains the key-fields
	 * for a given table. If the table does not exists, the returned {@link java.util.HashMap}
	 * is empty. The key-fields are identified by the field KEYFLAG in table DD03L.<br>
	 * Note that the Field MANDT is NOT part of the returned key set.<br>
	 * For DD03L itself a fixed key set is returned, for special tables the single key INTERNAL.
	 * 
	 * @param connAttr connection attributes
	 * @param table tablename to find key-fields
	 * @return HashMap containing the keys (Field-Names) and values (Positions) for Table.
	 * @throws RuntimeException if underlying TableRead return null (see Sapconn.getLastException()).
	 * @see Sapconn#getLastException
	 * @see TableRead
	 */
	@SuppressWarnings("unchecked")
	public static HashMap getKeyFields(ConnectionAttribute connAttr,String table) 
	{
		HashMap hm = new HashMap();
			// DD03L means: table "catalog" itself!
			if (table.trim().compareToIgnoreCase("DD03L")==0)
			{
				// DD03L gets a fixed key set. Its positions are four-digit strings, as in DD03L's
				// POSITION column.
				hm.put("AS4LOCAL", "0003");
				hm.put("AS4VERS",  "0004");
				hm.put("FIELDNAME","0002");
				hm.put("POSITION", "0005");
				hm.put("TABNAME",  "0001");
			}
			else if ((TableTest.checkForSpecialTable(table))!=TableTest.TABLETEST_NOTHING) 
			{
				// Any special table from checkForSpecialTable yields the single key INTERNAL.
				hm.put("INTERNAL", "0001");
			}
			else 
			{
				TableRead tr = TableRead.createInstance(connAttr,
						TABLE_DD03L, "FIELDNAME,POSITION",
						"TABNAME = '" + escapeLiteral(table.trim().toUpperCase()) + "'"
						+" AND KEYFLAG = 'X'"
						+AND_AS4LOCAL_A,
						0, 0, 0, null);
				// A null read is skipped here and only reported after this block, so the exception
				// carries Sapconn.getLastException(). An empty read gives an empty map.
				if (tr==null || tr.isEmpty()==true) 
				{
					// nothing found
				}
				else 
				{
					tr.firstRow();
					String fn;
					String pos;
					do 
					{
						fn = tr.getString("FIELDNAME");
						pos = tr.getString("POSITION");
						// MANDT is compared without regard to case, so it is never part of the
						// returned keys.
						if (!fn.equalsIgnoreCase("MANDT")) 
						{
							// exclude field MANDT from keylist
							hm.put(fn, pos);
						}
					}while(tr.nextRow());
				}
				// This must stay before close(), because tr may be null at this point.
				if (tr==null) throw new RuntimeException(Sapconn.getLastException());
				tr.close();
			}
			return hm;
	}
	
	
	 
	
	
/**
 * findTablesByTableName returns a TreeMap with table informations.<br><br>
 * 
 * To get the information from the TreeMap use this syntax.<br>
 * Example: to get the table description for table MARA use<br><br>
 * 
 * <blockquote><code>
 * TreeMap tm = findTablesByTableName(jcoCon,"MARA","de",100);<br>
 * Iterator i = tm.keySet().iterator();<br> 
 * while (i.hasNext())<br>
 * {<br>
 * &nbsp;&nbsp;&nbsp;String[] data = (String[]) tm.get(i.next());<br>
 * &nbsp;&nbsp;&nbsp;System.out.println(<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;"Table: " + data[0] + 
 * &nbsp;&nbsp;&nbsp;&nbsp;", Description: " + data[1]); }
 * </code></blockquote><br>
 * 
 * @param con Connection object
 * @param table start of the tablename to find tables
 * @param language 2 char SAP-Logon language
 * @param limit maximum number of rows to read
 * @return TreeMap containing suitable strings array with tablenames and descriptions
 * @throws RuntimeException if underlying TableRead return null (see Sapconn.getLastException()).
 * @see Sapconn#getLastException
 */
public static TreeMap findTablesByTableName(Connection con, String table,String language,int limit)
{
	Sapconn.showDebug("method findTablesByTableName is called");
	TreeMap tmOut = new TreeMap();
	String where = "";
		where += "TABNAME LIKE '" + escapeLiteral(table.trim().toUpperCase()) + "%'";
		where += " AND DDLANGUAGE = '" + escapeLiteral(language) + "'";
		where += AND_AS4LOCAL_A;
		findTablesByDD02T(con,where,limit,tmOut);
		return tmOut;
}




/**
 * findTablesByDescription returns a TreeMap with table informations.<br><br>
 * 
 * To get the information from the TreeMap use this syntax.<br>
 * Example: to get the tables whose description contains a text use<br><br>
 * 
 * <blockquote><code>
 * TreeMap tm = findTablesByDescription(jcoCon,"Material","de",100);<br>
 * Iterator i = tm.keySet().iterator();<br> 
 * while (i.hasNext())<br>
 * {<br>
 * &nbsp;&nbsp;&nbsp;String[] data = (String[]) tm.get(i.next());<br>
 * &nbsp;&nbsp;&nbsp;System.out.println(<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;"Table: " + data[0] + 
 * &nbsp;&nbsp;&nbsp;&nbsp;", Description: " + data[1]); }
 * </code></blockquote><br>
 * 
 * @param con Connection object
 * @param description text contained in the table description
 * @param language 2 char SAP-Logon language
 * @param limit maximum number of rows to read
 * @return TreeMap containing suitable strings array with tablenames and descriptions
 * @throws RuntimeException if underlying TableRead return null (see Sapconn.getLastException()).
 * @see Sapconn#getLastException
 */
public static TreeMap findTablesByDescription(Connection con, String description,String language,int limit)
{
	String descriptionUpperLower;
	Sapconn.showDebug("method findTablesByDescription is called");
	TreeMap tmOut = new TreeMap();
	String where = "";
	where += "DDLANGUAGE = '" + escapeLiteral(language) + "'";
	where += AND_AS4LOCAL_A;
    String whereDDTEXT = "";
    descriptionUpperLower = description;
    // For descriptions longer than one character, three case variants are searched. For example,
    // "maTERial" gives "Material", "MATERIAL" and "material". A one-character description is
    // searched in lower case only.
    if (descriptionUpperLower.length()>1){
      descriptionUpperLower = description.substring(0,1).toUpperCase() + description.substring(1).toLowerCase();
      whereDDTEXT = where+" AND ( DDTEXT LIKE '%" + escapeLiteral(descriptionUpperLower) + "%'";                
      whereDDTEXT += " OR DDTEXT LIKE '%" + escapeLiteral(description.trim().toUpperCase()) + "%'";
      whereDDTEXT += " OR DDTEXT LIKE '%" + escapeLiteral(description.trim().toLowerCase()) +"%' )";
    } else {
    		whereDDTEXT = where + " AND DDTEXT LIKE '%" + escapeLiteral(description.trim().toLowerCase()) + "%'";
    }
    findTablesByDD02T(con,whereDDTEXT,limit,tmOut);
	return tmOut;
}




/**
 * Reads TABNAME and DDTEXT from DD02T into tmOut, keyed by table name, so a repeated name
 * overwrites the earlier entry. It throws if the read returns null.
 */
private static void findTablesByDD02T(Connection con, String where,int limit,TreeMap tmOut){
	TableRead tr;
		Sapconn sc = Sapconn.getInstance();
		tr = sc.createTableRead(con,TABLE_DD02T,"TABNAME,DDTEXT",where,0,limit,0);
		if (tr == null || tr.isEmpty()== true ){
			// nothing found
		}else{
			String[] data;
			String key;
			tr.firstRow();
			do {
				key = tr.getString("TABNAME");
				data = new String[2];
					data[0] = tr.getString("TABNAME");
					data[1] = tr.getString("DDTEXT");
				tmOut.put(key,data);
			}while(tr.nextRow());
			// Exactly limit rows may mean the result was truncated. The info row's key of Z
			// characters sorts after keys that begin with digits or the letters A to Y.
			if (tr.getNumRows()==limit){
				data = new String[2];
					data[0] = " - ";
					data[1] = "Info: More tables could match your query (increase maximum number of tables).";
				tmOut.put("ZZZZZZZZZZ",data);
			}
		}
		if (tr==null) throw new RuntimeException(Sapconn.getLastException());
			tr.close();
}





/**
 * findTablesByFields returns a TreeMap with table informations.<br><br>
 * 
 * To get the information from the TreeMap use this syntax.<br>
 * Example: to get the fieldnames that matches the list use<br><br>
 * 
 * <blockquote><code>
 * TreeMap tm = findTablesByFields(jcoCon,"FIELD1,FIELD2,FIELD3",100);<br>
 * Iterator i = tm.keySet().iterator();<br> 
 * while (i.hasNext())<br>
 * {<br>
 * &nbsp;&nbsp;&nbsp;String[] data = (String[]) tm.get(i.next());<br>
 * &nbsp;&nbsp;&nbsp;System.out.println(<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;"Table: " + data[0] + 
 * &nbsp;&nbsp;&nbsp;&nbsp;", Field: " + data[1]); }
 * 
 * </code></blockquote><br>
 * 
 * @param con Connection object
 * @param fields comma seperated list of fields (eg. FIELD1,FIELD2,FIELD3)
 * @param limit maximum number of rows to read
 * @return TreeMap containing suitable strings array with tablenames and input fields
 * @throws RuntimeException if underlying TableRead return null (see Sapconn.getLastException()).
 * @see Sapconn#getLastException
 */
public static TreeMap findTablesByFields(Connection con, String fields,int limit){
	Sapconn.showDebug("method findTablesByFields is called");
	String where = "";
		where = "FIELDNAME " + getWhereStatementIN(fields);
		where += AND_AS4LOCAL_A;
		TreeMap tmOut = findTableByFieldCombinations(con,TABLE_DD03L,fields,where,limit); 
	return tmOut;
}




/**
 * findTablesByKeys returns a TreeMap with table informations.<br><br>
 * 
 * To get the information from the TreeMap use this syntax.<br>
 * Example: to get tablenames that containes all fields as key<br><br>
 * 
 * <blockquote><code>
 * TreeMap tm = findTablesByKeys(jcoCon,"MANDT,BILLNR",100);<br>
 * Iterator i = tm.keySet().iterator();<br> 
 * while (i.hasNext())<br>
 * {<br>
 * &nbsp;&nbsp;&nbsp;String[] data = (String[]) tm.get(i.next());<br>
 * &nbsp;&nbsp;&nbsp;System.out.println(<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;"Table: " + data[0] + 
 * &nbsp;&nbsp;&nbsp;&nbsp;", Field: " + data[1]); }
 * 
 * </code></blockquote><br>
 * 
 * @param con Connection object
 * @param fields comma seperated list of fields (eg. FIELD1,FIELD2,FIELD3)
 * @param limit maximum number of rows to read
 * @return TreeMap containing suitable strings array with tablenames and input fields
 * @throws RuntimeException if underlying TableRead return null (see Sapconn.getLastException()).
 * @see Sapconn#getLastException
 */
public static TreeMap findTablesByKeys(Connection con, String fields,int limit){
	Sapconn.showDebug("method findTablesByKeys is called");
	String where = "";
		where = "FIELDNAME " + getWhereStatementIN(fields);
		where += AND_AS4LOCAL_A;
		where += " AND KEYFLAG = 'X'";
	TreeMap tmOut = findTableByFieldCombinations(con,TABLE_DD03L,fields,where,limit); 
	return tmOut;
}




/**
 * findTablesByForeignKeys returns a TreeMap with table informations.<br><br>
 * 
 * To get the information from the TreeMap use this syntax.<br>
 * Example: to get the fieldnames that matches the list use<br><br>
 * 
 * <blockquote><code>
 * TreeMap tm = findTablesByForeignKeys(jcoCon,"FIELD1,FIELD2,FIELD3",100);<br>
 * Iterator i = tm.keySet().iterator();<br> 
 * while (i.hasNext())<br>
 * {<br>
 * &nbsp;&nbsp;&nbsp;String[] data = (String[]) tm.get(i.next());<br>
 * &nbsp;&nbsp;&nbsp;System.out.println(<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;"Table: " + data[0]+ 
 * &nbsp;&nbsp;&nbsp;&nbsp;", Field: " + data[1]); }
 * 
 * </code></blockquote><br>
 * 
 * @param con Connection object
 * @param fields comma seperated list of key fields (eg. FIELD1,FIELD2,FIELD3)
 * @param limit maximum number of rows to read
 * @return TreeMap containing suitable strings array with tablenames and input fields
 * @throws RuntimeException if underlying TableRead return null (see Sapconn.getLastException()).
 * @see Sapconn#getLastException
 */
public static TreeMap findTablesByForeignKeys(Connection con, String fields,int limit){
	Sapconn.showDebug("method findTablesByForeignKeys is called");
	String where = "";
		where = "FIELDNAME " + getWhereStatementIN(fields);
		where += AND_AS4LOCAL_A;
		// DD08L is queried with the same TABNAME, FIELDNAME and CHECKTABLE columns as DD03L.
		TreeMap tmOut = findTableByFieldCombinations(con,TABLE_DD08L,fields,where,limit); 
	return tmOut;
}




/**
 * findTablesByFieldChecktableCombination returns a TreeMap with table informations.<br><br>
 * 
 * To get the information from the TreeMap use this syntax.<br>
 * Example: to get the fieldnames that matches the list use<br><br>
 * 
 * <blockquote><code>
 * TreeMap tm = findTablesByFieldChecktableCombination(jcoCon,"T001", "TASYS,VBUKA",100);<br>
 * Iterator i = tm.keySet().iterator();<br> 
 * while (i.hasNext())<br>
 * {<br>
 * &nbsp;&nbsp;&nbsp;String[] data = (String[]) tm.get(i.next());<br>
 * &nbsp;&nbsp;&nbsp;System.out.println(<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;"Table= " + data[0] + 
 * &nbsp;&nbsp;&nbsp;&nbsp;", Field= " + data[1] + 
 * &nbsp;&nbsp;&nbsp;&nbsp;", Checktable= " + data[2]); }
 * </code></blockquote><br>
 * 
 * @param con Connection object
 * @param checkTable String which represents table to be joined
 * @param fields comma seperated list of fields (eg. FIELD1,FIELD2,FIELD3)
 * @param limit maximum number of rows to read
 * @return TreeMap containing suitable strings array with tablenames and input fields
 * @see Sapconn#getLastException
 */
public static TreeMap findTablesByFieldChecktableCombination(Connection con, String checkTable,String fields,int limit){
	Sapconn.showDebug("method findTablesByFieldChecktableCombination is called");
	String where = "";
		where = "CHECKTABLE = '" + escapeLiteral(checkTable.trim().toUpperCase()) + "'";
		where += " AND FIELDNAME " + getWhereStatementIN(fields);
		where += AND_AS4LOCAL_A;
		// The empty field list turns off the all-fields filter, so every row matching the check
		// table and field names is returned.
		TreeMap tmOut = findTableByFieldCombinations(con,TABLE_DD03L,"",where,limit);
	return tmOut;
}


/**
 * Reads TABNAME, FIELDNAME and CHECKTABLE from the given dictionary table and returns
 * TABNAME-FIELDNAME keys mapped to {table, field, checktable}. It throws if the read returns null.
 */
private static TreeMap findTableByFieldCombinations(Connection con, String table,String fields,
																									  String where,int limit){
	TableRead tr;
	Sapconn.showDebug("method findTableByFieldCombinations is called");
	TreeMap tmOut = new TreeMap();
		Sapconn sc = Sapconn.getInstance();
		tr = sc.createTableRead(con,table,
												"TABNAME,FIELDNAME,CHECKTABLE",
												where,0,limit,0);
		ArrayList fieldAL = getFieldArrayList(fields);
		if (tr==null || tr.isEmpty()== true ){
			// nothing found
		}else{
			TreeMap tmIn = new TreeMap();
			String[] data;
			String key;
			String searchKey;
			tr.firstRow();
			do {
				// The key is TABNAME-FIELDNAME, so duplicate table/field pairs collapse into one
				// entry. The containsKey lookup below builds its key the same way, so both formats
				// must stay in step.
				key = tr.getString("TABNAME") + "-" + tr.getString("FIELDNAME");
				data = new String[3];
					data[0] = tr.getString("TABNAME");
					data[1] = tr.getString("FIELDNAME");
					data[2] = tr.getString("CHECKTABLE");
				tmIn.put(key,data);
			}while(tr.nextRow());
			
			// rework list, to insert only tables which contain all entered fields
			Iterator i = tmIn.keySet().iterator();
		  		// Keep a row only if its table has a row for every requested field, so a table
		  		// matching just some of the fields is dropped. With an empty field list nothing is
		  		// checked and every row read is kept.
		  		while (i.hasNext()){
		  			data = (String[])tmIn.get(i.next());
		  			
		  			boolean foundAll = true;
			  		for (int fieldNum=0;fieldNum<fieldAL.size();fieldNum++){
			  			// Requested fields are upper-cased and trimmed by getFieldArrayList, while
			  			// data[0] is the table name exactly as read. For example, table MARA and
			  			// field MATNR give "MARA-MATNR".
			  			searchKey = data[0] + "-" + fieldAL.get(fieldNum);
			  			if (tmIn.containsKey(searchKey)==false){
			  				foundAll = false;
			  				break;				
			  			}
			  		}
			  		if (foundAll==true){
			  			key = data[0] + "-" + data[1];
			  			tmOut.put(key,data);
			  		}
		  	}
			
			// A result of exactly limit rows may have been cut off, so an info row is added. Its
			// key of Z characters sorts in the TreeMap's natural string order after keys that
			// begin with digits or the letters A to Y.
			if (tr.getNumRows()==limit){
				data = new String[3];
					data[0] = " - ";
					data[1] = " - ";
					data[2] = "Info: More tables could match your query (increase maximum number of tables).";
				tmOut.put("ZZZZZZZZZZ-ZZZZZZZZZZ",data);
			}
		}
		if (tr==null) throw new RuntimeException(Sapconn.getLastException());
			tr.close();
		return tmOut;
}




/** 
 * getWhereStatementIN is an internal function to build a where-statement
 * part like<br> IN ('A', 'B', 'C')<br>
 * from a comma separated list. Returns an empty string if the list is null or empty. */
private static String getWhereStatementIN(String fieldList)
{
	String rv = "";
	if (fieldList==null){
		
	}else{
		// StringTokenizer skips empty tokens, so "a,,b" gives IN ('A', 'B'). A null list or one
		// made only of commas returns an empty string.
		StringTokenizer st = new StringTokenizer(fieldList,",");
		if (st.hasMoreTokens()==false){
			
		}else{
			while (st.hasMoreTokens()){
				if (rv.length()>0) rv+=", ";
				// Each token is upper-cased, trimmed and quote-escaped before it is quoted, so " x
				// " becomes 'X'.
				rv+="'" + escapeLiteral(st.nextToken().toUpperCase().trim()) + "'";
			}
		}
	}
	if (rv.length()>0) rv = "IN (" + rv + ")";
	return rv;
} 




/** Doubles single quotes so a value can be placed inside a quoted where-literal. */
private static String escapeLiteral(String value) {
	// Doubling quotes keeps a value inside its literal, so O'X becomes O''X. Null is returned
	// unchanged.
	return value == null ? null : value.replace("'", "''");
}




/**
 * Splits the list exactly as getWhereStatementIN does, so the all-fields filter checks the same
 * names that were queried.
 */
private static ArrayList getFieldArrayList(String fieldList) {
	ArrayList al = new ArrayList();
	if (fieldList==null){
		
	}else{
		StringTokenizer st = new StringTokenizer(fieldList,",");
		if (st.hasMoreTokens()==false){
			
		}else{
			while (st.hasMoreTokens()){
				al.add(st.nextToken().toUpperCase().trim());
			}
		}
	}
	return al;
}

}
