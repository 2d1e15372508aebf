/*
 * An exception whose message ends with the server node to connect to, which getServerNode also
 * returns unchanged.
 */
package com.fenrovik.jdbc;

public class WrongHostException extends Exception
{
    private String correctHost;
    public WrongHostException(String hostWeShouldConnectTo)
    {
        super(Translator.Current_server_node_is() + hostWeShouldConnectTo);
        correctHost = hostWeShouldConnectTo;
    }

    public String getServerNode() 
    {
        return correctHost;
    }
}
