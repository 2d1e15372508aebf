/*
 * Holds one cluster endpoint: a host, a port, a mark flag and a fingerprint string. Each of these
 * is set and read through plain accessors, and the port is range-checked whenever it goes through
 * SetPort.
 */
package com.fenrovik.jdbc;

public class ClusterNode {
	private String host;
	private int port;
	private boolean isMarked = false;
	private String fingerprint;
	
	ClusterNode(String host, int port) {
		this.host = host;
		this.port = port;
	}
	
	/**
	 * Parses "host:port" split on ':', e.g. "db1:8563"; any other number of parts throws
	 * ConnectionException, and a non-numeric port throws NumberFormatException from parseInt.
	 */
	ClusterNode(String formatedHost) throws ConnectionException{
		String[] segs = TextUtil.split(":", formatedHost);
		if(segs.length != 2)
			throw new ConnectionException(Translator.Error_reading_the_hosts_form_cluster_string());	
		
		host = segs[0];
		SetPort(Integer.parseInt(segs[1]));
	}
	
	/**
	 * A port of 0 counts as no port.
	 */
	public boolean HasPort() {
		return this.port != 0;
	}
	
	public int GetPort() {
		return this.port;
	}
	
	public String GetHost() {
		return this.host;
	}
	
	public String GetHostAndPort() {
		return this.host + ":" + this.port;
	}
	
	public void SetPort(int port) throws ConnectionException {
		if(port < 0 || port > 65535)
			throw new ConnectionException(Translator.Illegal_value_for_port_found_in_the_connection_string() + port);
		this.port = port;
	}
	
	public void Mark() {
		this.isMarked = true;
	}
	
	public void UnMark() {
		this.isMarked = false;
	}
	
	public String getFingerprint() {
		return fingerprint;
	}
	
	public void setFingerprint(String fingerprint) {
		this.fingerprint = fingerprint;
	}
	
	public boolean IsMarked() {
		return isMarked;
	}
	
	// a host name with any character other than '.' and '0'-'9' is accepted;
	// a numeric host must contain exactly three dots
	public boolean isValid() {
		int segments= 0;
		int i;

		byte[] hostBytes = host.getBytes();
		for (i = 0; i < host.length(); i++)
		{
			if (hostBytes[i] == '.' || (hostBytes[i] >= '0' && hostBytes[i] <= '9'));
			else	return true;
		}
		i = 0;
		for(int part = 0; part < 4; part++)
		{
			for(; i < hostBytes.length; i++)
			{
				if (hostBytes[i] == '.')
				{
					segments++;
					i++;
					break;
				}
			}
		}
		
		return segments == 3;
	}
}
