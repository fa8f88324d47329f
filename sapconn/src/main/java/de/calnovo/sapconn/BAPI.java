/*
 * Wraps one remote function module for a connection. createInstance checks the name, looks up the
 * template in the connection's repository and builds a JCO.Function from it. Callers then fill and
 * read parameters through getBapiFunction, and call runBAPI to execute it on the connection's
 * client. So the order is createInstance, then setting parameters, then runBAPI, then reading
 * results. close only drops the function reference.
 */
package de.calnovo.sapconn;

import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.JCO;

public class BAPI {
    private String                bapiFunctionName  = "";
    /**
     * Built by prepareBAPI and set to null again by close.
     */
    private JCO.Function    bapiFunction      = null;

    /**
     * Private so that instances come only from createInstance, which always sets the name and
     * prepares the function before returning.
     */
    private BAPI(){
    }

    /**
     * Releases only the function object, not the client connection; a runtime error here is logged
     * instead of rethrown.
     */
    public void close(){
        Sapconn.showDebug("method BAPI.close is called.");
        try{
            if (bapiFunction != null){
                bapiFunction = null;
            }
        }
        catch (RuntimeException re){
            Sapconn.showDebug("method BAPI.close caused an error: " + re.toString());
        }
    }
    
	/**
	 * A null or blank name is rejected with PSC0043 before the repository is touched. The check
	 * trims the name, but the name is stored and looked up exactly as given. A JCO.Exception from
	 * the lookup passes through to the caller.
	 */
	protected static BAPI createInstance(ConnectionAttribute connAttr, String bapiFunctionName) throws JCO.Exception{
        Sapconn.showDebug("method createInstance is called, BAPI: " + bapiFunctionName);
        
		if (    (bapiFunctionName == null) || 
                (bapiFunctionName.trim().length() == 0)
            ){

			throw new RuntimeException(Sapconn.ERROR_PSC0043);
		}

		BAPI retBAPI = new BAPI();
		retBAPI.setBAPIFunctionName(bapiFunctionName);
        retBAPI.prepareBAPI(connAttr);
		return retBAPI;
	}

    private void prepareBAPI(ConnectionAttribute connAttr) throws JCO.Exception{
        Sapconn.showDebug("method prepareBAPI is called. BAPI Function: " + bapiFunctionName);
        JCO.Repository repository = connAttr.getConnRepository();
        
        IFunctionTemplate rfc = null;
        
        Sapconn.showDebug("method prepareBAPI - repository.getFunctionTemplate: " + bapiFunctionName);
        // An unknown function name returns a null template rather than throwing, so the next check
        // turns that into PSC0013 with the name appended.
        rfc = repository.getFunctionTemplate(bapiFunctionName);
        
        if (rfc == null)
            throw new RuntimeException(Sapconn.ERROR_PSC0013+ bapiFunctionName);
        
        Sapconn.showDebug("method prepareBAPI - new JCO.Function(rfc)");
        bapiFunction = new JCO.Function(rfc);
        
        // Debug output only: lists every import and export field of the new function, expanding
        // structure fields one level deep. It also lists every table parameter with its columns.
        if (Sapconn.isDebug()){
            Sapconn.showDebug("method prepareBAPI - function.getImportParameterList();");
            JCO.ParameterList importList = bapiFunction.getImportParameterList();
    
            JCO.FieldIterator iti = importList.fields();
            while (iti.hasNextFields()){
                JCO.Field field = iti.nextField();
                Sapconn.showDebug("   " + field.getName() + " --- " + field.getDescription());
    
                if (field.isStructure()){
                    JCO.Structure fStruc = field.getStructure();
                    JCO.FieldIterator fsti = fStruc.fields();
                    while (fsti.hasNextFields()){
                        JCO.Field fsField = fsti.nextField();
                        Sapconn.showDebug("      Structure: " + fsField.getName() + " --- " + fsField.getDescription());
                    }
                }
            }
            
            Sapconn.showDebug("method prepareBAPI - function.getExportParameterList();");
            JCO.ParameterList exportList = bapiFunction.getExportParameterList();
            
            JCO.FieldIterator ite = exportList.fields();
            while (ite.hasNextFields()){
                JCO.Field field = ite.nextField();
                Sapconn.showDebug("   " + field.getName() + " --- " + field.getDescription());
                
                if (field.isStructure()){
                    JCO.Structure fStruc = field.getStructure();
                    JCO.FieldIterator fsti = fStruc.fields();
                    while (fsti.hasNextFields()){
                        JCO.Field fsField = fsti.nextField();
                        Sapconn.showDebug("      Structure: " + fsField.getName() + " --- " + fsField.getDescription());
                    }
                }
            }
            
            Sapconn.showDebug("method prepareBAPI - function.getTableParameterList();");
            JCO.ParameterList tableList = bapiFunction.getTableParameterList();
    
    
            JCO.FieldIterator itt = tableList.fields();
            while (itt.hasNextFields()){
                JCO.Field field = itt.nextField();
                Sapconn.showDebug("   " + field.getName() + " --- " + field.getDescription());
                // The table is fetched by the parameter's name so that its column metadata can be
                // listed.
                JCO.Table tableFields = bapiFunction.getTableParameterList().getTable(field.getName());
                
                JCO.FieldIterator ittf = tableFields.fields();
                while (ittf.hasNextFields()){
                    JCO.Field tableField = ittf.nextField();
                    Sapconn.showDebug("      " + tableField.getName() + " --- " + tableField.getDescription());
                }
            }
        }   
	}
    
	/**
	 * Executes the prepared function on the connection's client. Parameters set through
	 * getBapiFunction are sent, and the results come back in the same function object, so read
	 * them only after this call.
	 */
	public void runBAPI(ConnectionAttribute connAttr) throws JCO.Exception{
	    Sapconn.showDebug("method runBAPI is called. client.execute(function): " + bapiFunctionName);
        JCO.Client client = connAttr.getConnClient();	
        client.execute(bapiFunction);
	}

    /**
     * Extra method to do some tests.
     *
     */
    public static void test(String SAPClient, String UserID, String Password, String Language, String HostIP, String SystemNumber){
        System.out.println("<test>");
        Sapconn sapconn = Sapconn.getInstance();
        Connection cn = sapconn.open(SAPClient, UserID, Password, Language, HostIP, SystemNumber);
        
        BAPI bapi = null;

        if (cn != null){
            System.out.println("Connection opened.");

            // The attribute dump sits between marker lines that tell an automatic output compare
            // to skip it.
            System.out.println("<---ignore automatic compare--->");
            System.out.println(sapconn.getConnectionAttributes(cn));
            System.out.println("</---ignore automatic compare--->");
            
            System.out.println("Run BAPI");
            // Debug is switched on before createInstance so that prepareBAPI dumps the parameter
            // lists. The function is only prepared here and is never executed.
            Sapconn.setDebug(true);
            
            bapi = BAPI.createInstance(sapconn.getConnectionAttribute(cn), "BAPI_QUOTATION_CREATEFROMDATA");
        }
        else{
            System.out.println("Opening the connection failed: ");
        }
        System.out.println("</test>");

    }
    
    private void setBAPIFunctionName(String name){
        bapiFunctionName = name;
    }

    /**
     * Non-null for any instance from createInstance until close is called.
     */
    public JCO.Function getBapiFunction() {
        return bapiFunction;
    }
}
