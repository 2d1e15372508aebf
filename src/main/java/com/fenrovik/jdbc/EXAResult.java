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
	 * @param resultType, type of the result
	 * @param debugLog
	 */
	public EXAResult(String resultType, DebugLog debugLog)
	{
		super(debugLog,resultType,null);
		this.resultType = resultType;
	}

	/**
	 * EXAResultSet returns itself, while EXAParameterMetaData returns null, so callers must check
	 * the result.
	 */
	public abstract EXAResultSet toResultSet();
}
