package com.fenrovik.jdbc;

/**
 * Node represents a node in the fenrovik cluster.
 * It holds the hosts, port and state of a cluster node.
 **/

public class ClusterNode{
	
	
	/**
	 * Creates a ClusterNode object representing a node in the cluster
	 * 
	 * @param host        A node host address 
	 * @param port        A node port number
	 */
	ClusterNode(String host, int port){
		this.host = host;
		this.port = port;
	}
	
	/**
	 * Checks whether a port number was set for the node.
	 * 
	 *@return true if the port is not 0, otherwise false 
	 */
	public boolean HasPort() {
		// Port 0 means not set; SetPort accepts 0, which clears it.
		if (port != 0) return true;
		else
			return false;
	}
	
	/**
	 * Returns the port of a host
	 * 
	 *@return The port of a host 
	 */
	public int GetPort(){
		return this.port;
	}


	/**
	 * Returns the hostname of a host
	 * 
	 * @return the hostname of a host 
	 */
	public String GetHost(){
		return this.host;
	}

	/**
	 * Sets the port of a host
	 * 
	 * @param port the port number, between 0 and 65535
	 */
	public void SetPort(int port) throws ConnectionException{
		// Accepts 0 to 65535, so a port can be reset to unset.
		if(port < 0 || port > 65535)
			throw new ConnectionException(Translator.Illegal_value_for_port_found_in_the_connection_string() + port);
		this.port = port;
	}
	
	/**
	 * The Host is marked as having a connection error.
	 * 
	 */
	public void Mark(){
		this.isMarked = true;
	}
	
	/**
	 * The Host is marked as valid.
	 * 
	 */
	public void UnMark(){
		this.isMarked = false;
	}
	
	/**
	 * Returns if a host has a problem with establishing connection. 
	 * 
	 * @return true if a host has a problem with establishing connection, otherwise false 
	 */
	public boolean IsMarked(){
		return this.isMarked;
	}

	
	/**
	 * Checks the host. A host containing anything other than digits and dots
	 * is taken as a name and accepted; a numeric host must contain three dots.
	 * 
	 * @return true if the host is a name or a dotted address, otherwise false 
	 */
	public boolean isValid(){
		// Uses the platform default charset; the check assumes one byte per char for hosts that
		// are only digits and dots.
		byte[] b = host.getBytes();
		int pos = 0;
		int dots = 0;
		int i = 0;
		// Any byte other than '.' or a digit makes the host count as a name and return true right
		// away.
		for(i = 0; i < host.length(); i++)
			if((b[i] == 46) || ((b[i] >= 48) && (b[i] <= 57)));
			else
				return true;
		
		for (i = 0; i < 4; i++){
			for (; pos < b.length; pos++){
				if ((b[pos] == 46)){
					dots++;
					pos++;
					break;
				}	
			}	
		}
		
		if (dots==3){
			return true;
		} else{
			return false;
		}
	}

	/** The host address of a node */
	private String host;
	
	/** The port of a node*/
	private int port;
	
	/** False if a node has no problem with establishing connection, otherwise true */
	private boolean isMarked = false;
}
