package com.fenrovik.jdbc;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * Parameter metadata backed by the column metadata of a result set.
 */
public class EXAParameterMetaData extends EXAResult implements ParameterMetaData 
{
	/**
	 * Each parameter query goes to the column of the same 1-based index in this result set, so
	 * parameter n is described by column n. Index checks and errors are those of the result set.
	 */
	EXAResultSet result;
	
	/**
	 * @param resultSet EXAResultSet, result set whose columns describe the parameters.
	 * @param debugLog DebugLog, object to be filled with debug data. 
	 */
	public EXAParameterMetaData(EXAResultSet resultSet,DebugLog debugLog)  
	{
		super("EXAParameterMetaData",debugLog);
		result = resultSet;
	}
	
	@Override
	public String getParameterClassName(int param) throws SQLException 
	{
		return result.getColumnClassName(param);
	}

	@Override
	public int getParameterCount() throws SQLException 
	{
		return result.getColumnCount();
	}

	@Override
	public int getParameterMode(int param) throws SQLException 
	{
		// Every index is reported as an input parameter. No range check happens here, so an
		// out-of-range index still returns parameterModeIn.
		return ParameterMetaData.parameterModeIn;
	}

	@Override
	public int getParameterType(int param) throws SQLException 
	{
		return result.getColumnType(param);
	}

	@Override
	public String getParameterTypeName(int param) throws SQLException 
	{
		return result.getColumnTypeName(param);
	}

	@Override
	public int getPrecision(int param) throws SQLException 
	{
		return result.getPrecision(param);
	}

	@Override
	public int getScale(int param) throws SQLException 
	{
		return result.getScale(param);
	}

	@Override
	public boolean isSigned(int param) throws SQLException 
	{
		return result.isSigned(param);
	}

	
	/**
	 * Stores into the statement field inherited from EXAResult.
	 */
	public void setStatement(EXAStatement statement) 
	{
		if(debug != null)
			log("setStatement(): statement");

		this.statement = statement;
	}
	
	@Override
	public EXAResultSet toResultSet() 
	{
		
		return null;
	}
	
	@Override
	/**
	 * Checks if the Result is nullable
	 * @param param int, Index of the Result
	 * @return isNullable int, Nullabitity of defined Result
	 * @throws SQLException if the specified Index is not valid
	 */
	public int isNullable(int param) throws SQLException {
		// EXAResultSet.isNullable returns columnNullableUnknown for every index, so this never
		// throws for a bad index.
		return result.isNullable(param);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this))
			return iface.cast(this);
		// A type this object is not an instance of fails here instead of returning null.
		// isWrapperFor above makes the same test.
		throw new SQLException("Cannot unwrap to " + iface.getName());
	}
}
