/*
 * Holds the six logon values that identify a connection. Every setter rejects null, and all
 * setters except the language one also reject blank input, throwing PSC0030 with a label for the
 * field. Each setter stores the trimmed text. equals and hashCode both use all six fields, so
 * instances holding the same logon data can serve as interchangeable map or set keys.
 */
package de.calnovo.sapconn;

/**
 * Identifies a logon by client, user, password, language, host and system number; every setter
 * trims its value.
 */
public class Connection {
    private String    clientSapClient      = "";
    private String    clientUserID         = "";
    private String    clientPassword       = "";
    private String    clientLanguage       = "";
    private String    clientHostIP         = "";
    private String    clientSystemNumber   = "";

    /**
     * Password is compared too, so an open logon is reused only with its own password. Fields
     * start as "", so comparing unset instances does not throw.
     */
    public boolean equals(Object obj){
        boolean rv = false;

        if (obj instanceof Connection){
            Connection cn = (Connection) obj;

            if (    cn.getClientSapClient().equals(this.clientSapClient) &&
                    cn.getClientUserID().equals(this.clientUserID) &&
                    cn.getClientPassword().equals(this.clientPassword) &&
                    cn.getClientLanguage().equals(this.clientLanguage) &&
                    cn.getClientHostIP().equals(this.clientHostIP) &&
                    cn.getClientSystemNumber().equals(this.clientSystemNumber)
               ){
                rv = true;
            }
        }

        return rv;
    }

    /**
     * Hashes the concatenation of the same six fields that equals compares, so equal instances
     * always hash alike. Different field splits such as "1"+"23" and "12"+"3" give the same
     * string, which affects only how hashes spread.
     */
    public int hashCode(){
        String hc =     this.clientSapClient +
                        this.clientUserID +
                        this.clientPassword +
                        this.clientLanguage +
                        this.clientHostIP +
                        this.clientSystemNumber;
        return hc.hashCode();
    }

	public String getClientHostIP() {
		return clientHostIP;
	}
	public String getClientLanguage() {
		return clientLanguage;
	}

	public String getClientSapClient() {
		return clientSapClient;
	}
	public String getClientSystemNumber() {
		return clientSystemNumber;
	}
	public String getClientUserID() {
		return clientUserID;
	}
	/**
	 * For example, " host1 " is stored as "host1", and input made only of spaces throws.
	 */
	public void setClientHostIP(String value) {
        if ((value == null) || (value.trim().length() == 0)){
            throw new RuntimeException(Sapconn.ERROR_PSC0030 + "Server host name or IP");
        }
		clientHostIP = value.trim();
	}
	/**
	 * Only null is rejected, so an empty or all-space language is accepted and stored as "".
	 */
	public void setClientLanguage(String value) {
        if (value == null){
            throw new RuntimeException(Sapconn.ERROR_PSC0030 + "Language");
        }
		clientLanguage = value.trim();
	}
	public void setClientSapClient(String value) {
        if ((value == null) || (value.trim().length() == 0)){
            throw new RuntimeException(Sapconn.ERROR_PSC0030 + "SAP Client");
        }
		clientSapClient = value.trim();
	}
	public void setClientSystemNumber(String value) {
        if ((value == null) || (value.trim().length() == 0)){
            throw new RuntimeException(Sapconn.ERROR_PSC0030 + "System number");
        }
		clientSystemNumber = value.trim();
	}
	public void setClientUserID(String value) {
        if ((value == null) || (value.trim().length() == 0)){
            throw new RuntimeException(Sapconn.ERROR_PSC0030 + "Username");
        }
		clientUserID = value.trim();
	}
	/**
	 * @return Returns the clientPassword.
	 */
	public String getClientPassword() {
		return clientPassword;
	}
	/**
	 * @param value The clientPassword to set.
	 */
	public void setClientPassword(String value) {
        // Passwords are trimmed as well, so " abc " is stored as "abc" and is also compared that
        // way in equals.
        if ((value == null) || (value.trim().length() == 0)){
            throw new RuntimeException(Sapconn.ERROR_PSC0030 + "Password");
        }
		clientPassword = value.trim();
	}
}
