package com.fenrovik.jdbc;

/**
 * Creates the EXAResult and receives/sets basic information
 */
public abstract class EXAResult extends ServerCommunication
{
	protected String resultType = "EXAResult";
	protected EXAStatement statement;

	/**
	 * Creates the EXAResult and get the relevant information
	 * @param xresultType, type of the result
	 * @param xdebugLog
	 */
	public EXAResult(String xresultType, DebugLog xdebugLog)
	{
		super(xdebugLog,xresultType,null);
		resultType = xresultType;
	}

	public abstract EXAResultSet toResultSet();
}
