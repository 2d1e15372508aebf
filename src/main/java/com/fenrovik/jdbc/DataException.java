package com.fenrovik.jdbc;

/**
* Override SQLException to make difference from Connection Exception messages. 
*/

public class DataException  extends java.sql.SQLException{

    /**
     * Creates a DataException
     * 
     * 	 @param reason - error message
	 * 	 @param SQLState - the XOPEN SQLState of the error 
     */
	public DataException(String reason, String SQLState){
		// Carries its own SQLState, for example "001" for right truncation in CharColumn.
		super(reason, SQLState);
	}
}
