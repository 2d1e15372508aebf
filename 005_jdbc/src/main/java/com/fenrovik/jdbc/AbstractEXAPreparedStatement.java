package com.fenrovik.jdbc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Vector;

abstract public class AbstractEXAPreparedStatement extends EXAStatement
	implements PreparedStatement
{
	/** this vector holds the parameter values */
	protected Vector columns;

	/** this field is initialized with each execute command  */
	protected ExecutionStatus execStatus = null;
	/** current Batch or parameter position */
	protected int batch_pos;
	/** id for prepared statement */
	private int handle = -1;

	/** initial capacity of the batch arrays */
	protected static int capacityDefault = 32;
	/** current capacity of the batch arrays in the "columns" elements */
	protected int capacity = capacityDefault;

	/**
	 * Meta data of the resultset
	 */
	private EXAResultSet statementMetadata = null;

	/**
	 * This contains information for each parameter (position, data types,...)
	 */
	protected EXAResultSet parameterMetadata = null;

	/* DB specific decimal precisions for JDBC types. */
	protected final int bytePrecision     = 3;
	protected final int smallintPrecision = 10;
	protected final int intPrecision      = 19;
	protected final int bigintPrecision   = 36;

	AbstractEXAPreparedStatement(String sql, EXAConnection conn)
		throws SQLException
	{
		super(conn);
		log("EXAPreparedStatement() created, statement ID: " + MyStatementID);

		execStatus = new ExecutionStatus();
		batch_pos = 0;

		try {
			results = this.connection.communication_resultset(sql.getBytes(conn.getEncoding()), (byte)10, execStatus); //CMD_CREATE_PREPARED

			// The reply holds either an error in slot 0, or a handle followed by one or two result
			// sets. Two entries mean the handle plus the statement metadata. Three entries mean
			// the handle, the parameter metadata and the statement metadata.
			if ((results!=null)&&(results.length>0)) {
				if (results[0] instanceof EXASQLException) {
					throw ExceptionFactory.createSQLException((EXASQLException)results[0], this.connection);
				} else {
					int resultsLength = results.length;
					//only 2 or 3 results are expected
					if (! (resultsLength == 2 || resultsLength == 3) ) {
						throw new SQLException("Unknown protocol change in CMD_CREATE_PREPARED, results.length=" + results.length + ", SessionID: " + this.connection.getSessionID());
					}

					if (results[0] instanceof EXAHandle) {
						handle = ((EXAHandle)results[0]).GetHandle();
					}

					if (resultsLength == 2 && results[1] instanceof EXAResultSet) {
						//statement Metadata
						statementMetadata = (EXAResultSet)results[1];
						current_result = 1;
					}
					if (resultsLength == 3) {
						// handle -5 marks the parameter metadata result set
						if (results[1] instanceof EXAResultSet
							&& ((EXAResultSet)results[1]).GetHandle() == -5) {
							//Metadata-ResultSet for parameter
							parameterMetadata = (EXAResultSet) results[1];
						}
						if (results[2] instanceof EXAResultSet) {
							//statement Metadata
							statementMetadata = (EXAResultSet)results[2];
						}
						current_result = 2;
					}
				}
			}//results!=null
			// The column list is only created after a successful prepare. If the prepare throws,
			// the setters have no list to work on.
			columns = new Vector();
		} catch (IOException e) {
			// An I/O failure during prepare is reported as a lost connection.
			throw new ConnectionLost(e.toString(), this.connection.getSessionID());
		}
	} //EXAPreparedStatement

	//javaDoc in interface

	public synchronized ParameterMetaData getParameterMetaData() throws SQLException
	{
		if (debug!=null) debug.log("getParameterMetaData()");

		EXAResultSet metaResultSet = null;
		if (results==null||results.length<1) {
			throw new NoResultException();
		} else {
			if (results.length > 1 && results[1] instanceof EXASQLException) {
				throw ((EXASQLException)results[1]).getSQLExceptionIntern(connection);
			}
			if (results.length==1)
				throw new NoResultException();
			// With only two results there is no parameter metadata. An empty result set is
			// wrapped, so the caller gets metadata describing no parameters instead of null.
			if (results.length==2) {
				metaResultSet=new EXAResultSet(debug);
				metaResultSet.setMaxRows(maxRows);

				EXAParameterMetaData metaData = new EXAParameterMetaData(metaResultSet,debug);
				metaData.setStatement(this); //required for getConnection
				return metaData;
			}
			if (results[2] instanceof EXASQLException){
				throw ((EXASQLException)results[2]).getSQLExceptionIntern(connection);
			}
			else {
				// The parameter metadata is taken from results[1] only when the third entry is a
				// result set or a row count. Any other shape returns null.
				if((results[1] instanceof EXAResultSet && results[2] instanceof EXAResultSet)
						|| ((results[1] instanceof EXAResultSet && results[2] instanceof EXARowCount))) {
					final EXAParameterMetaData metaData = new EXAParameterMetaData((EXAResultSet)results[1],debug);
					metaData.setStatement(this); //required for getConnection
					return metaData;
				} else {
				  //unknown protocol error -> return null
					return null;
				}
			}
		}
	}

	/**
	 * This method "remembers" the current set of parameters (i.e. it increases
	 * the parameter set array and sets the capacity) for batch execution.
	 * Parameters are set as in executeUpdate() with batch_pos == 0.
	 * After adding the parameters and calling addBatch() once, the statement
	 * contains 2 parameter sets, one is filled (batch_pos == 0), the other
	 * is empty (batch_pos == 1).
	 */
	public void addBatch() throws SQLException
	{
		// Doubling happens before batch_pos moves to a slot that would not exist. With capacity
		// 32, the thirty-first call (batch_pos 31) grows every column to 64.
		if (capacity <= batch_pos + 1) { //we need more columns
			capacity *= 2;
			// Every existing column is resized together, so all columns keep the same row
			// capacity. Columns added later are created with the current capacity.
			for (int i=0; i<columns.size(); i++) {
				((Column) columns.get(i)).resize(capacity);
			}
		}
		batch_pos++;
	}

	/**
	 * This method clears columns and reset the value of batch_pos and 
	 * capacity.
	 */
	public void clearParameters() throws SQLException
	{
		//delete the values in columns array
		columns.clear();
		batch_pos = 0;
		// The capacity goes back to its default only because the columns were just cleared. A new
		// column is sized from this value.
		capacity = capacityDefault;
	} //clearParameters()


	/**
	 * ...overrides Statement.clearBatch ...
	 * @see Statement#clearBatch()
	 */
	public void clearBatch() throws SQLException
	{
		try {
			// clearBatch reports any failure as an unchecked IllegalArgumentException.
			clearParameters();
		} catch (SQLException e) {
			throw new IllegalArgumentException(e.toString());
		}
	}

	/**
	 * Executes all parameter sets added by addBatch at once.
	 * Needed for insert statements like "insert into .. values (?,?,?)
	 */
	public synchronized int[] executeBatch() throws SQLException
	{
		// The whole batch is sent as one execute. The update count sets how many entries are
		// returned, and each entry is SUCCESS_NO_INFO.
		final int updates = executeUpdate();
		final int[] dummy = new int[updates];
		for (int i = 0; i< updates; i++)
			dummy[i] = Statement.SUCCESS_NO_INFO;
		// The parameters are cleared after the batch is sent, so the next batch starts at
		// batch_pos 0 with default capacity.
		clearParameters();
		return dummy;
	} //executeBatch

	/**
	 * This method executes a SQL statement that is parametrized. It will
	 * determine the datatype of the parameter, and take care of assigning
	 * it to a parameter.
	 */
	public boolean execute() throws SQLException
	{
		if (debug!=null) debug.log("execute() for statement ID: " + MyStatementID + ", handle: " + handle);
		// Any executed statement may change the current schema, so the connection is told on every
		// execute.
		connection.setSchemaMayHaveChanged();
		try {
			_execute();
		} catch (IOException e) {
			throw new ConnectionLost(e.getMessage(), connection.getSessionID());
		}
		// the update count is read from the results array, so the current result is reset
		current_result = 0;
		if (results!=null && results.length>0)
		{
			if (results[0] instanceof EXASQLException)
			{
				// On a slave connection, an error result with SQLState 00000 also closes the
				// socket before the error is thrown.
				if (((EXASQLException)(results[0])).getSQLCode().equals("00000") && connection.isSlaveConnection() ) {
					connection.closeSocket();
				}
				throw ((EXASQLException)(results[0])).getSQLExceptionIntern(connection);
			}
			// A result set as the first result means the statement was a query. Anything else
			// counts as an update result.
			return results[0] instanceof EXAResultSet;
		} else {
			return false;
		}
	} //execute()

	private void _execute() throws java.io.IOException,java.sql.SQLException
	{
		execStatus = new ExecutionStatus();
		java.io.ByteArrayOutputStream baous = new java.io.ByteArrayOutputStream();
		EXAOutputStream eos = new EXAOutputStream(baous, connection);

		eos.writeInt(handle);
		// The protocol allows several parameter sets per message, but exactly one set group is
		// always sent here.
		eos.writeInt(1); //1 because one set of parameters is sent

	//### header ###
		Column c;
		eos.writeByte((byte) 1); //control type
		int columnsSizeTemp = columns.size();
		eos.writeInt(columnsSizeTemp); // # of colums

		// With no addBatch call, batch_pos stays 0 but row 0 still holds one parameter set. So one
		// row is announced here, and the data loop below sends row 0.
		if((columnsSizeTemp > 0) && (batch_pos == 0)){
			eos.writeLong(1); //only one dataset send
			eos.writeLong(1);
		} else if (columnsSizeTemp > 0){
			// After addBatch, batch_pos counts the completed sets, and the set at batch_pos itself
			// is still empty. For example, three addBatch calls give batch_pos 3, so rows 0 to 2
			// are sent.
			eos.writeLong(batch_pos); //number of datasets send
			eos.writeLong(batch_pos);
		} else { //if there are no columns
			eos.writeLong(0); //number of datasets send
			eos.writeLong(0);
		}
	//#### end header

		// write for every parameter the datatype, precision, scale
		for (int i =0; i < columnsSizeTemp; i++)
		{
			c = (Column)columns.get(i);

			// parameter label
			eos.writeString("param" + i + ": " + c.getTypeName());
			final int type = c.getType();

			// An unknown type code is only reported on stderr. Writing of the header continues
			// after it.
			try{
				eos.writeInt(c.getEXAType());
			}catch(Exception e){
				System.err.println("EXAPreparedStatement.executeUpdate(): Tried to send unknown type code!");
			}
			switch (type)
			{
				case Types.CHAR:
				case Types.VARCHAR:
					// use the precision from the parameter metadata if it is larger, unless a max length is set
					if ((parameterMetadata != null)
						&& (parameterMetadata.getColumnCount() >= 1 + i)						//if the metadata is for the current column
						&& (parameterMetadata.getColumnType(1 + i) == Types.VARCHAR				//and if it is a char or varchar
							|| parameterMetadata.getColumnType(1 + i) == Types.CHAR)
						&& (parameterMetadata.getPrecision(1+ i) > c.getDisplaySize(connection))
						&& (((CharColumn)c).getMaxColumnSize() == 0)) {
						c.setPrecision(parameterMetadata.getPrecision(1 + i));
					} else if (((CharColumn)c).getMaxColumnSize() != 0) {
						c.setPrecision(((CharColumn)c).getMaxColumnSize());
					}
					switch(type){
						case Types.CHAR:
							// the flag depends on the parameter type from the metadata
							if (parameterMetadata != null && parameterMetadata.getColumnType(i+1) == Types.VARCHAR) {
								eos.writeByte((byte) 1); // VARCHAR
							} else {
								eos.writeByte((byte) 0); // CHAR
							}
							this.log("_execute header col "+i+1+" type CHAR , precision " + c.getDisplaySize(connection));
							break;
						case Types.VARCHAR:
							// always write 1 for VARCHAR; short VARCHARs get a minimum precision of 40
							eos.writeByte((byte) 1); // VARCHAR 
							// A VARCHAR with no explicit max length is sent with at least
							// precision 40. For example, "abc" is declared as VARCHAR(40).
							if (c.getDisplaySize(connection) < 40 && ((VarCharColumn)c).getMaxColumnSize() == 0)
								c.setPrecision(40);
							this.log("_execute header col "+i+1+" type VARCHAR, precision " + c.getDisplaySize(connection));
							break;
					}

					// The precision is read after the adjustments above, so it already includes
					// the metadata, max length or minimum-40 rules.
					eos.writeInt(c.getDisplaySize(connection));
					// four bytes per character
					eos.writeInt(c.getDisplaySize(connection) * 4);
					break;
				case Types.BIGINT:
				case Types.NUMERIC:
				case Types.DECIMAL:
				case Types.INTEGER:
				case Types.SMALLINT:
					// Integer JDBC types are stored as decimal columns. BigDecimalColumn exposes
					// its precision through getters, while DecimalColumn exposes it through
					// fields.
					if (c instanceof  BigDecimalColumn)
					{
						eos.writeInt(((BigDecimalColumn)c).getPrecision()); //write precision
						eos.writeInt(((BigDecimalColumn)c).getScale()); //write scale
						this.log("_execute header col "+ i + 1 + " type BIGDECIMAL("
							+ ((BigDecimalColumn)c).getPrecision() + ", "
							+ ((BigDecimalColumn)c).getScale() + ")");
					}
					else // if c instanceof DecimalColumn
					{
						eos.writeInt(((DecimalColumn)c).precision); //write precision
						eos.writeInt(((DecimalColumn)c).scale);     //write scale
						this.log("_execute header col "+ i + 1 + " type DECIMAL "
							+ ", precision " + (((DecimalColumn)c).getPrecision())
							+ ", " + (((DecimalColumn)c).getScale()) + ")");
					}
					break;
				case Types.DATE:
				case Types.TIMESTAMP:
					break;
			} // end of switch
		}

		// This must match the row count in the header: one row when batch_pos is 0, otherwise
		// batch_pos rows. If the two disagree, the stream is out of step with what it announces.
		if(0 == batch_pos)
		{
			for (int j= 0; j <= batch_pos; j++)
			{ //the outer loop is for the rows, the inner loop for the columns of a row
				for (int k = 0; k < columns.size(); k++)
				{
					c = (Column)columns.get(k);
					c.value_to_jdbc(eos,j); //j=row, k=column
				}
			}
		}
		else
		{
			for (int j= 0; j < batch_pos; j++)
			{ //the outer loop is for the rows, the inner loop for the columns of a row
				for (int k = 0; k < columns.size(); k++)
				{
					c = (Column)columns.get(k);
					c.value_to_jdbc(eos,j);               //j=row, k=column
				}
			}
		}

		results = connection.communication_resultset(baous.toByteArray(), (byte)11, execStatus);
	} //_execute


//    ### javaDoc in Statement
	public ResultSet executeQuery() throws SQLException
	{
		if (execute()==false)
			throw new SQLException(Translator.Query_returned_update_count());
		if (results.length==0)
			throw new SQLException(Translator.Query_did_not_return_a_result());
		if (results.length>1)
			throw new SQLException(Translator.Query_returned_more_than_one_result());
		return getResultSet();
	}

	//    ### javaDoc in Statement
	public int executeUpdate() throws SQLException
	{
		if (execute())
			throw new SQLException(Translator.Statement_returned_resultset());
		final int rowcount = getUpdateCount();
		// A negative update count is reported as 0.
		if (rowcount<0) return 0;
		return rowcount;
	}

	/**
	 * Retrieves the number, types and properties of this
	 * <code>PreparedStatement</code> object's result set
	 * columns.
	 * @return the description of a <code>ResultSet</code> object's columns
	 */
	public ResultSetMetaData getMetaData() throws SQLException
	{
		if (debug!=null) debug.log("getMetaData() - prepared stmt result set meta data");
		// This can be null when the prepare reply carried no statement metadata.
		return statementMetadata;
	}


	//
	//	here methods to set the maximum length of CHAR and VARCHAR parameters
	//  and the scale of decimal parameters
	//
	public void setMaxVarcharLen(int columnIndex, int maxLength) throws SQLException
	{
		if ( columns.get(columnIndex-1) instanceof VarCharColumn) {

			((VarCharColumn) columns.get(columnIndex-1)).setMaxColumnSize(maxLength);
		} else {
			throw new SQLException("Method called for the wrong column type: " +
									((Column) columns.get(columnIndex-1)).getTypeName());
		}
	}

	public void setMaxCharLen(int columnIndex, int maxLength) throws SQLException
	{
		if ( columns.get(columnIndex-1) instanceof CharColumn) {
			((CharColumn) columns.get(columnIndex-1)).setMaxColumnSize(maxLength);
		} else {
			throw new SQLException("Method called for the wrong column type: " +
									((Column) columns.get(columnIndex-1)).getTypeName());
		}
	}

	/**
	 * Set the Scale of x-th column.
	 * Only SmallDecimal, Decimal and BigDecimal columns are accepted.
	 */
	public void setMaxScale(int columnIndex, int scale) throws SQLException
	{
		// Only the three decimal column kinds accept a scale.
		if (!(columns.get(columnIndex-1) instanceof SmallDecimalColumn) &&
				!(columns.get(columnIndex-1) instanceof DecimalColumn) &&
				!(columns.get(columnIndex-1) instanceof BigDecimalColumn)) {
			throw new SQLException("Method called for the wong column type: " +
									((Column) columns.get(columnIndex-1)).getTypeName());
		} else {
			((Column) columns.get(columnIndex-1)).setScale(scale);
			return;
		}
	}


	/* ***************************************
	Methods that are needed for the implements PreparedStatement
	**************************************** */

	/**
	 * Arrays are not supported as input
	 */
	public void setArray(int i, Array x) throws SQLException,ArrayIndexOutOfBoundsException
		{throw new NotImplemented(debug,"PreparedStatement.setArray(int,Array)");}

	/**
	 * Stores the stream in a VARCHAR column
	 */
	public void setAsciiStream(int i, InputStream x, int length) throws SQLException,ArrayIndexOutOfBoundsException
	{
		if (null == x) {
			setNull(i, Types.CHAR);
		} else {
			if(i>columns.size())
			{
				if(i>columns.size()+1)
				{
					//initialize with non-existent type, the "dummy" column is overwritten in the first
					//non-dummy column
					final DummyColumn dummy= new DummyColumn();
					//note: variable is in the outer loop on purpose
					int j = columns.size();
					for(; j< i-1; j++)
						columns.add(j,dummy);
				}
				final Column c = new VarCharColumn();
				c.resize(capacity);
				columns.add(i-1,c);
			}
			Column c = (Column)columns.get(i-1);
			// A dummy is only replaced while the first parameter set is being filled. From the
			// first addBatch on, the column type is fixed for all rows.
			if(0 == batch_pos && (c instanceof DummyColumn))
			{
				//replace dummy column
				c = new VarCharColumn();
				c.resize(capacity);
				columns.set(i-1,c);
			}
			c.setAsciiStream(batch_pos, x, length);
		}
	}

	public void setBigDecimal(int i, BigDecimal x) throws SQLException,ArrayIndexOutOfBoundsException
	{
		if (null == x) {
			setNull(i, Types.DECIMAL);
		} else {
			final int bdScale=x.scale();
			if(i>columns.size())
			{
				if(i>columns.size()+1)
				{
					//initialize with non-existent type, the "dummy" column is overwritten in the first
					//non-dummy column
					final DummyColumn dummy= new DummyColumn();
					int j = columns.size();
					for(; j< i-1; j++)
						columns.add(j,dummy);
				}
				// BigDecimal parameters start at the widest precision, 36, with the scale of the
				// first value.
				final Column c = new BigDecimalColumn(bigintPrecision,bdScale);
				c.resize(capacity);
				columns.add(i-1,c);
			}
			Column c = (Column)columns.get(i-1);
			if(0 == batch_pos && (c instanceof DummyColumn))
			{
				//replace dummy column
				c = new BigDecimalColumn(bigintPrecision,bdScale);
				c.resize(capacity);
				columns.set(i-1,c);
			}
			// The column scale only grows, so it can hold the largest scale seen across the batch
			// rows. For example, values with scale 2 and then 4 leave the column at scale 4.
			if(bdScale>c.getScale()) {
				c.setScale(bdScale);
			}
			c.setBigDecimal(batch_pos, x);
		}
	}

	/**
	 * @see PreparedStatement#setBinaryStream
	 */
	public void setBinaryStream(int i, InputStream x, int length) throws SQLException,ArrayIndexOutOfBoundsException
	{
		throw new NotImplemented(debug,"PreparedStatement.setBinaryStream(i,InputStream,int");
	}

	/**
	 * Not supported.
	 */
	public void setBlob(int i, Blob x) throws SQLException
		{throw new NotImplemented(debug,"PreparedStatement.setBlob(i,Blob)");}

	public void setBoolean(int i, boolean x) throws SQLException,ArrayIndexOutOfBoundsException
	{
		//if parameter index is out of bounds, add dummy columns
		if(i>columns.size())
		{
			if(i>columns.size()+1)
			{
				//initialize with non-existent type, the "dummy" column is overwritten in the first
				//non-dummy column
				final DummyColumn dummy= new DummyColumn();
				int j = columns.size();
				for(; j< i-1; j++)
					columns.add(j,dummy);
			}
			final Column c;
			c = new BoolColumn();
			c.resize(capacity);
			columns.add(i-1,c);
		}
		Column c = (Column)columns.get(i-1);
		if(0 == batch_pos && (c instanceof DummyColumn))
		{
			//replace dummy column
			c = new BoolColumn();
			c.resize(capacity);
			columns.set(i-1,c);
		}
		c.setBoolean(batch_pos, x);
	}

	public void setByte(int i, byte x) throws SQLException,ArrayIndexOutOfBoundsException
	{
		//if parameter index is out of bounds, add dummy columns
		if(i>columns.size())
		{
			if(i>columns.size()+1)
			{
				//initialize with non-existent type, the "dummy" column is overwritten in the first
				//non-dummy column
				final DummyColumn dummy= new DummyColumn();
				int j = columns.size();
				for(; j< i-1; j++)
					columns.add(j,dummy);
			}
			final Column c;
			c = new SmallDecimalColumn(bytePrecision, 0);
			c.resize(capacity);
			columns.add(i-1,c);
		}
		Column c = (Column)columns.get(i-1);
		if(0 == batch_pos && (c instanceof DummyColumn))
		{
			//replace dummy column
			c = new SmallDecimalColumn(bytePrecision, 0);
			c.resize(capacity);
			columns.set(i-1,c);
		}
		c.setByte(batch_pos, x);
	}

	public void setBytes(int i, byte[] x) throws SQLException,ArrayIndexOutOfBoundsException
	{
		if (null == x) {
			setNull(i, Types.VARCHAR);
		} else {
			if(i>columns.size()) {
				if(i>columns.size()+1) {
					//initialize with non-existent type, the "dummy" column is overwritten in the first
					//non-dummy column
					final DummyColumn dummy= new DummyColumn();
					int j = columns.size();
					for(; j< i-1; j++)
						columns.add(j,dummy);
				}
				final Column c = new VarCharColumn();
				c.resize(capacity);
				columns.add(i-1,c);
			}
			Column c = (Column)columns.get(i-1);
			if(0 == batch_pos && (c instanceof DummyColumn)) {
				//replace dummy column
				c = new VarCharColumn();
				c.resize(capacity);
				columns.set(i-1,c);
			}
			// The bytes are turned into a string with the platform default charset and stored as
			// VARCHAR.
			final String s = new String(x);
			c.setString(batch_pos, s);
		}
	}




	public void setCharacterStream(int i, Reader reader,int length) throws SQLException,ArrayIndexOutOfBoundsException
	{
		//if parameter index is out of bounds, add dummy columns
		if(i>columns.size())
		{
			if(i>columns.size()+1)
			{
				//initialize with non-existent type, the "dummy" column is overwritten in the first
				//non-dummy column
				final DummyColumn dummy= new DummyColumn();
				int j = columns.size();
				for(; j< i-1; j++)
					columns.add(j,dummy);
			}
			final Column c;
			c = new VarCharColumn();
			c.resize(capacity);
			columns.add(i-1,c);
		}
		Column c = (Column)columns.get(i-1);
		if(0 == batch_pos && (c instanceof DummyColumn))
		{
			//replace dummy column
			c = new VarCharColumn();
			c.resize(capacity);
			columns.set(i-1,c);
		}
		c.setCharacterStream(batch_pos, reader, length);
	}

	/**
	 * Not supported.
	 */
	public void setClob(int i, Clob x) throws SQLException,ArrayIndexOutOfBoundsException
		{throw new NotImplemented(debug,"PreparedStatement.setClob(i,Clob)");}

	public void setDate(int i, Date x) throws SQLException,ArrayIndexOutOfBoundsException
	{
		if (null == x) {
			setNull(i, Types.DATE);
		} else {
			//if parameter index is out of bounds, add dummy columns
			if(i>columns.size())
			{
				if(i>columns.size()+1)
				{
					//initialize with non-existent type, the "dummy" column is overwritten in the first
					//non-dummy column
					final DummyColumn dummy= new DummyColumn();
					int j = columns.size();
					for(; j< i-1; j++)
						columns.add(j,dummy);
				}
				final Column c;
				c = new DateColumn();
				c.resize(capacity);
				columns.add(i-1,c);
			}
			Column c = (Column)columns.get(i-1);
			if(0 == batch_pos && (c instanceof DummyColumn))
			{
				//replace dummy column
				c = new DateColumn();
				c.resize(capacity);
				columns.set(i-1,c);
			}
			c.setDate(batch_pos, x);
		}
	}

	public void setDate(int i, Date x, Calendar cal) throws SQLException,ArrayIndexOutOfBoundsException
	{
		if (null == x) {
			setNull(i, Types.DATE);
		} else {
			//if parameter index is out of bounds, add dummy columns
			if(i>columns.size())
			{
				if(i>columns.size()+1)
				{
					//initialize with non-existent type, the "dummy" column is overwritten in the first
					//non-dummy column
					final DummyColumn dummy= new DummyColumn();
					int j = columns.size();
					for(; j< i-1; j++)
						columns.add(j,dummy);
				}
				final Column c;
				c = new DateColumn();
				c.resize(capacity);
				columns.add(i-1,c);
			}
			Column c = (Column)columns.get(i-1);
			if(0 == batch_pos && (c instanceof DummyColumn))
			{
				//replace dummy column
				c = new DateColumn();
				c.resize(capacity);
				columns.set(i-1,c);
			}
			c.setDate(batch_pos, x, cal);
		}
	}

	public void setDouble(int i, double x) throws SQLException,ArrayIndexOutOfBoundsException
	{
		//if parameter index is out of bounds, add dummy columns
		if(i>columns.size())
		{
			if(i>columns.size()+1)
			{
				//initialize with non-existent type, the "dummy" column is overwritten in the first
				//non-dummy column
				final DummyColumn dummy= new DummyColumn();
				int j = columns.size();
				for(; j< i-1; j++)
					columns.add(j,dummy);
			}
			final Column c;
			c = new DoubleColumn();
			c.resize(capacity);
			columns.add(i-1,c);
		}
		Column c = (Column)columns.get(i-1);
		if(0 == batch_pos && (c instanceof DummyColumn))
		{
			//replace dummy column
			c = new DoubleColumn();
			c.resize(capacity);
			columns.set(i-1,c);
		}
		c.setDouble(batch_pos, x);
	}

	public void setFloat(int i, float x) throws SQLException,ArrayIndexOutOfBoundsException
	{
		//if parameter index is out of bounds, add dummy columns
		if(i>columns.size())
		{
			if(i>columns.size()+1)
			{
				//initialize with non-existent type, the "dummy" column is overwritten in the first
				//non-dummy column
				final DummyColumn dummy= new DummyColumn();
				int j = columns.size();
				for(; j< i-1; j++)
					columns.add(j,dummy);
			}
			final Column c;
			c = new DoubleColumn();
			c.resize(capacity);
			columns.add(i-1,c);
		}
		Column c = (Column)columns.get(i-1);
		if(0 == batch_pos && (c instanceof DummyColumn))
		{
			//replace dummy column
			c = new DoubleColumn();
			c.resize(capacity);
			columns.set(i-1,c);
		}
		c.setFloat(batch_pos, x);
	}

	public void setInt(int i, int x) throws SQLException,ArrayIndexOutOfBoundsException
	{
		//if parameter index is out of bounds, add dummy columns
		if(i>columns.size())
		{
			if(i>columns.size()+1)
			{
				//initialize with non-existent type, the "dummy" column is overwritten in the first
				//non-dummy column
				final DummyColumn dummy= new DummyColumn();
				int j = columns.size();
				for(; j< i-1; j++)
					columns.add(j,dummy);
			}
			final Column c;
			c = new BigDecimalColumn(intPrecision, 0);
			c.resize(capacity);
			columns.add(i-1,c);
		}
		Column c = (Column)columns.get(i-1);
		if(0 == batch_pos && (c instanceof DummyColumn))
		{
			//replace dummy column
			c = new BigDecimalColumn(intPrecision, 0);
			c.resize(capacity);
			columns.set(i-1,c);
		}
		c.setInt(batch_pos, x);
	}

	public void setLong(int i, long x) throws SQLException,ArrayIndexOutOfBoundsException
	{
		//if parameter index is out of bounds, add dummy columns
		if(i>columns.size())
		{
			if(i>columns.size()+1)
			{
				//initialize with non-existent type, the "dummy" column is overwritten in the first
				//non-dummy column
				final DummyColumn dummy= new DummyColumn();
				int j = columns.size();
				for(; j< i-1; j++)
					columns.add(j,dummy);
			}
			final Column c;
			c = new BigDecimalColumn(bigintPrecision, 0);
			c.resize(capacity);
			columns.add(i-1,c);
		}
		Column c = (Column)columns.get(i-1);
		if(0 == batch_pos && (c instanceof DummyColumn))
		{
			//replace dummy column
			c = new BigDecimalColumn(bigintPrecision, 0);
			c.resize(capacity);
			columns.set(i-1,c);
		}
		c.setLong(batch_pos, x);
	}

	public void setNull(int i, int sqlType) throws SQLException,ArrayIndexOutOfBoundsException
	{
		//if parameter index is out of bounds, add dummy columns
		if(i>columns.size())
		{
			if(i>columns.size()+1)
			{
				//initialize with non-existent type, the "dummy" column is overwritten in the first
				//non-dummy column
				final DummyColumn dummy= new DummyColumn();
				int j = columns.size();
				for(; j< i-1; j++)
					columns.add(j,dummy);
			}
			final Column c;
			c = (Column)createNull(sqlType);
			c.resize(capacity);
			columns.add(i-1,c);
		}
		Column c = (Column)columns.get(i-1);
		if(0 == batch_pos && (c instanceof DummyColumn))
		{
			//replace dummy column
			c = (Column)createNull(sqlType);
			c.resize(capacity);
			columns.set(i-1,c);
		}
		c.setNull(batch_pos);
	}

	/** Factory method.
	 * This implementation does not make use of the first parameter. */
	public Object createNull(int parameterIndex, int jdbcType) throws SQLException
	{
		switch (jdbcType)
		{
			case java.sql.Types.BOOLEAN:
				return new BoolColumn();
			default:	// all others
				return createNull(jdbcType);
		}
	}

	/** Helper function for class.
	 * This implementation supports SQL types as in java.sql.Types. */
	protected Object createNull(int jdbcType) throws SQLException
	{
		switch (jdbcType) {
			case java.sql.Types.BOOLEAN:
			case java.sql.Types.BIT:
				return new BoolColumn();
			case java.sql.Types.BIGINT:
				return new BigDecimalColumn(bigintPrecision, 0);
			case java.sql.Types.SMALLINT:
				return new DecimalColumn(smallintPrecision, 0);
			case java.sql.Types.INTEGER:
				return new BigDecimalColumn(intPrecision, 0);
			case java.sql.Types.FLOAT:
			case java.sql.Types.DOUBLE:
				return new DoubleColumn();
			case java.sql.Types.DECIMAL:
			case java.sql.Types.NUMERIC:
				return new BigDecimalColumn(bigintPrecision, 0);
			case java.sql.Types.CHAR:
				return new CharColumn();
			case java.sql.Types.VARCHAR:
				return new VarCharColumn();
			case java.sql.Types.DATE:
				return new DateColumn();
			case java.sql.Types.TIMESTAMP:
				return new TimestampColumn();
			// types not (yet) supported
			case java.sql.Types.BINARY:
			case java.sql.Types.VARBINARY:
			case java.sql.Types.LONGVARBINARY:
			case java.sql.Types.LONGVARCHAR:
			case java.sql.Types.TIME:
			case java.sql.Types.DISTINCT:
			case java.sql.Types.STRUCT:
			case java.sql.Types.ARRAY:
			case java.sql.Types.BLOB:
			case java.sql.Types.CLOB:
			case java.sql.Types.REF:
			case java.sql.Types.OTHER:
			case java.sql.Types.JAVA_OBJECT:
			default:
				throw new SQLException(Translator.Cannot_handle_datatype() + jdbcType);
		}
	}

	public void setNull(int parameterIndex, int sqlType, String typeName)
			throws SQLException
	{
		setNull(parameterIndex, sqlType);
	}

	public void setObject(int i, Object x) throws SQLException
	{
		// A null value keeps the type of an existing column. The catch only covers an
		// ArrayIndexOutOfBoundsException; if the column is missing there, it falls back to
		// VARCHAR.
		if (null == x) {
			try {
				final Column c = (Column)columns.get(i-1);
				c.setNull(batch_pos);
			}
			catch (ArrayIndexOutOfBoundsException aioob) {
				setNull(i,Types.VARCHAR);
			}
		} else {
			if (x instanceof String) {
				setString(i,(String) x);
				return;
			}
			if (x instanceof BigDecimal) {
				setBigDecimal(i,(BigDecimal) x);
				return;
			}
			if (x instanceof Boolean) {
				setBoolean(i,(Boolean) x);
				return;
			}
			if (x instanceof Date) {
				setDate(i,(Date) x);
				return;
			}
			if (x instanceof Double) {
				setDouble(i,(Double) x);
				return;
			}
			if (x instanceof Float) {
				setFloat(i,(Float) x);
				return;
			}
			if (x instanceof Integer) {
				setInt(i,((Integer) x).intValue());
				return;
			}
			if (x instanceof Long) {
				setLong(i,((Long) x).longValue());
				return;
			}
			if (x instanceof Short) {
				setShort(i,((Short) x).shortValue());
				return;
			}
			if (x instanceof Time) {
				setTime(i,(Time) x);
				return;
			}
			if (x instanceof Timestamp) {
				setTimestamp(i,(Timestamp) x);
				return;
			}
			if (x instanceof Byte) {
				setByte(i,((Byte) x).byteValue());
				return;
			}
			if (x instanceof byte[])
			{
				setBytes(i,(byte[]) x);
				return;
			}
			throw new NotImplemented(debug,Translator.Datatype_not_supported_in() + "PreparedStatement.setObject(int,Object)");
		}
	}

	public void setObject(int i, Object x, int targetSqlType) throws SQLException,ArrayIndexOutOfBoundsException
	{
		if (null==x) {
			setNull(i,targetSqlType);
			return;
		}
		if (x instanceof String) {
			setString(i,x.toString());
			return;
		}
		if (x instanceof BigDecimal) {
			switch (targetSqlType) {
				case java.sql.Types.BIT:
				case java.sql.Types.BOOLEAN:
						// A numeric value becomes false only when its long value is 0. So a
						// fraction such as 0.5 also maps to false.
						if (0L==((BigDecimal) x).longValue())
						setBoolean(i,false);
						else
						setBoolean(i,true);
					return;
				case java.sql.Types.BIGINT:
					setLong(i,((BigDecimal) x).longValue());
					return;
				case java.sql.Types.CHAR:
					setFixedChar(i,((BigDecimal) x).toString());
					return;
				case java.sql.Types.DECIMAL:
				case java.sql.Types.NUMERIC:
					setBigDecimal(i,(BigDecimal) x);
					return;
				case java.sql.Types.SMALLINT:
				case java.sql.Types.INTEGER:
					// SMALLINT and INTEGER targets use intValue, which truncates fractions and
					// wraps values outside the int range.
					setInt(i,((BigDecimal) x).intValue());
					return;
				case java.sql.Types.FLOAT:
					setFloat(i,((BigDecimal) x).floatValue());
					return;
				case java.sql.Types.DOUBLE:
					setDouble(i,((BigDecimal) x).doubleValue());
					return;
				case java.sql.Types.VARCHAR:
					setString(i,((BigDecimal) x).toString());
					return;

			}
			throw new NotImplemented(debug,Translator.Conversion_form() + "BigDecimal to " + getSQLTypeName(targetSqlType));
		}
		if (x instanceof Boolean) {
			switch (targetSqlType) {
				case java.sql.Types.BIT:
				case java.sql.Types.BOOLEAN:
						setBoolean(i,((Boolean) x).booleanValue());
					return;
				case java.sql.Types.BIGINT:
						if (true==((Boolean) x).booleanValue())
						setLong(i,1L);
						else
						setLong(i,0L);
					return;
				case java.sql.Types.CHAR:
					setFixedChar(i,((Boolean) x).toString());
					return;
				case java.sql.Types.DECIMAL:
				case java.sql.Types.NUMERIC:
						if (true==((Boolean) x).booleanValue())
						setBigDecimal(i,new BigDecimal(1));
						else
						setBigDecimal(i,new BigDecimal(0));
					return;
				case java.sql.Types.SMALLINT:
				case java.sql.Types.INTEGER:
						if (true==((Boolean) x).booleanValue())
						setInt(i,1);
						else
						setInt(i,0);
					return;
				case java.sql.Types.FLOAT:
						if (true==((Boolean) x).booleanValue())
						setFloat(i,1F);
						else
						setFloat(i,0F);
					return;
				case java.sql.Types.DOUBLE:
						if (true==((Boolean) x).booleanValue())
						setDouble(i,1d);
						else
						setDouble(i,0d);
					return;
				case java.sql.Types.VARCHAR:
					setString(i,((Boolean) x).toString());
					return;

			}
			throw new NotImplemented(debug,Translator.Conversion_form() + "Boolean to " + getSQLTypeName(targetSqlType));
		}
		if (x instanceof Date) {
			switch (targetSqlType) {
				case java.sql.Types.CHAR:
					setFixedChar(i,((Date) x).toString());
					return;
				case java.sql.Types.VARCHAR:
					setString(i,((Date) x).toString());
					return;
				case java.sql.Types.DATE:
					setDate(i,(Date) x);
					return;
				case java.sql.Types.TIMESTAMP:
					setTimestamp(i,new Timestamp(((Date) x).getTime()));
					return;

			}
			throw new NotImplemented(debug,Translator.Conversion_form() + "Date to " + getSQLTypeName(targetSqlType));
		}
		if (x instanceof Double) {
			switch (targetSqlType) {
				case java.sql.Types.BIT:
				case java.sql.Types.BOOLEAN:
						if (0==((Double) x).doubleValue())
						setBoolean(i,false);
						else
						setBoolean(i,true);
					return;
				case java.sql.Types.BIGINT:
					setLong(i,((Double) x).longValue());
					return;
				case java.sql.Types.CHAR:
					setFixedChar(i,((Double) x).toString());
					return;
				case java.sql.Types.DECIMAL:
				case java.sql.Types.NUMERIC:
					// new BigDecimal(double) keeps the exact binary value. For example, 0.1
					// becomes 0.1000000000000000055511151231257827…, which gives a large scale.
					setBigDecimal(i,new BigDecimal(((Double) x).doubleValue()));
					return;
				case java.sql.Types.SMALLINT:
				case java.sql.Types.INTEGER:
					setInt(i,((Double) x).intValue());
					return;
				case java.sql.Types.FLOAT:
					setFloat(i,((Double) x).floatValue());
					return;
				case java.sql.Types.DOUBLE:
					setDouble(i,((Double) x).doubleValue());
					return;
				case java.sql.Types.VARCHAR:
					setString(i,((Double) x).toString());
					return;

			}
			throw new NotImplemented(debug,Translator.Conversion_form() + "Double to " + getSQLTypeName(targetSqlType));
		}
		if (x instanceof Float) {
			switch (targetSqlType) {
				case java.sql.Types.BIT:
				case java.sql.Types.BOOLEAN:
						if (0==((Float) x).floatValue())
						setBoolean(i,false);
						else
						setBoolean(i,true);
					return;
				case java.sql.Types.BIGINT:
					setLong(i,((Float) x).longValue());
					return;
				case java.sql.Types.CHAR:
					setFixedChar(i,((Float) x).toString());
					return;
				case java.sql.Types.DECIMAL:
				case java.sql.Types.NUMERIC:
					setBigDecimal(i,new BigDecimal(((Float) x).doubleValue()));
					return;
				case java.sql.Types.SMALLINT:
				case java.sql.Types.INTEGER:
					setInt(i,((Float) x).intValue());
					return;
				case java.sql.Types.FLOAT:
					setFloat(i,((Float) x).floatValue());
					return;
				case java.sql.Types.DOUBLE:
					setDouble(i,((Float) x).doubleValue());
					return;
				case java.sql.Types.VARCHAR:
					setString(i,((Float) x).toString());
					return;

			}
			throw new NotImplemented(debug,Translator.Conversion_form() + "Float to " + getSQLTypeName(targetSqlType));
		}
		if (x instanceof Integer) {
			switch (targetSqlType) {
				case java.sql.Types.BIT:
				case java.sql.Types.BOOLEAN:
						if (0==((Integer) x).intValue())
						setBoolean(i,false);
						else
						setBoolean(i,true);
					return;
				case java.sql.Types.BIGINT:
					setLong(i,((Integer) x).longValue());
					return;
				case java.sql.Types.CHAR:
					setFixedChar(i,((Integer) x).toString());
					return;
				case java.sql.Types.DECIMAL:
				case java.sql.Types.NUMERIC:
					setBigDecimal(i,new BigDecimal(((Integer) x).intValue()));
					return;
				case java.sql.Types.SMALLINT:
				case java.sql.Types.INTEGER:
					setInt(i,((Integer) x).intValue());
					return;
				case java.sql.Types.FLOAT:
					setFloat(i,((Integer) x).floatValue());
					return;
				case java.sql.Types.DOUBLE:
					setDouble(i,((Integer) x).doubleValue());
					return;
				case java.sql.Types.VARCHAR:
					setString(i,((Integer) x).toString());
					return;

			}
			throw new NotImplemented(debug,Translator.Conversion_form() + "Integer to " + getSQLTypeName(targetSqlType));
		}
		if (x instanceof Long) {
			switch (targetSqlType) {
				case java.sql.Types.BIT:
				case java.sql.Types.BOOLEAN:
						if (0==((Long) x).longValue())
						setBoolean(i,false);
						else
						setBoolean(i,true);
					return;
				case java.sql.Types.BIGINT:
					setLong(i,((Long) x).longValue());
					return;
				case java.sql.Types.CHAR:
					setFixedChar(i,((Long) x).toString());
					return;
				case java.sql.Types.DECIMAL:
				case java.sql.Types.NUMERIC:
					setBigDecimal(i,new BigDecimal(((Long) x).longValue()));
					return;
				case java.sql.Types.SMALLINT:
				case java.sql.Types.INTEGER:
					setInt(i,((Long) x).intValue());
					return;
				case java.sql.Types.FLOAT:
					setFloat(i,((Long) x).floatValue());
					return;
				case java.sql.Types.DOUBLE:
					setDouble(i,((Long) x).doubleValue());
					return;
				case java.sql.Types.VARCHAR:
					setString(i,((Long) x).toString());
					return;
				case java.sql.Types.DATE:
					setDate(i,new Date(((Long) x).longValue()));
					return;
				case java.sql.Types.TIME:
					setTime(i,new Time(((Long) x).longValue()));
					return;
				case java.sql.Types.TIMESTAMP:
					setTimestamp(i,new Timestamp(((Long) x).longValue()));
					return;

			}
			throw new NotImplemented(debug,Translator.Conversion_form() + "Long to " + getSQLTypeName(targetSqlType));
		}
		if (x instanceof Short) {
			switch (targetSqlType) {
				case java.sql.Types.BIT:
				case java.sql.Types.BOOLEAN:
						if (0L==((Short) x).longValue())
						setBoolean(i,false);
						else
						setBoolean(i,true);
					return;
				case java.sql.Types.BIGINT:
					setLong(i,((Short) x).shortValue());
					return;
				case java.sql.Types.CHAR:
					setFixedChar(i,((Short) x).toString());
					return;
				case java.sql.Types.DECIMAL:
				case java.sql.Types.NUMERIC:
					setBigDecimal(i,new BigDecimal(((Short) x).longValue()));
					return;
				case java.sql.Types.SMALLINT:
				case java.sql.Types.INTEGER:
					setInt(i,((Short) x).intValue());
					return;
				case java.sql.Types.FLOAT:
					setFloat(i,((Short) x).floatValue());
					return;
				case java.sql.Types.DOUBLE:
					setDouble(i,((Short) x).doubleValue());
					return;
				case java.sql.Types.VARCHAR:
					setString(i,((Short) x).toString());
					return;

			}
			throw new NotImplemented(debug,Translator.Conversion_form() + "Short to " + getSQLTypeName(targetSqlType));
		}
		if (x instanceof Time) {
			switch (targetSqlType) {
				case java.sql.Types.CHAR:
					setFixedChar(i,((Time) x).toString());
					return;
				case java.sql.Types.VARCHAR:
					setString(i,((Time) x).toString());
					return;
				case java.sql.Types.TIMESTAMP:
					setTimestamp(i,new Timestamp(((Time) x).getTime()));
					return;

			}
			throw new NotImplemented(debug,Translator.Conversion_form() + "Time to " + getSQLTypeName(targetSqlType));
		}
		if (x instanceof Timestamp) {
			switch (targetSqlType) {
				case java.sql.Types.CHAR:
					setFixedChar(i,((Timestamp) x).toString());
					return;
				case java.sql.Types.VARCHAR:
					setString(i,((Timestamp) x).toString());
					return;
				case java.sql.Types.DATE:
					setDate(i,new Date(((Timestamp) x).getTime()));
					return;
				case java.sql.Types.TIMESTAMP:
					setTimestamp(i,(Timestamp) x);
					return;

			}
			throw new NotImplemented(debug,Translator.Conversion_form() + "Timestamp to " + getSQLTypeName(targetSqlType));
		}
		if (x instanceof Byte) {
			switch (targetSqlType) {
				case java.sql.Types.BIT:
				case java.sql.Types.BOOLEAN:
						if (0L==((Byte) x).byteValue())
						setBoolean(i,false);
						else
						setBoolean(i,true);
					return;
				case java.sql.Types.BIGINT:
					setLong(i,((Byte) x).longValue());
					return;
				case java.sql.Types.CHAR:
					setFixedChar(i,((Byte) x).toString());
					return;
				case java.sql.Types.DECIMAL:
				case java.sql.Types.NUMERIC:
					setBigDecimal(i,new BigDecimal(((Byte) x).longValue()));
					return;
				case java.sql.Types.SMALLINT:
				case java.sql.Types.INTEGER:
					setInt(i,((Byte) x).intValue());
					return;
				case java.sql.Types.FLOAT:
					setFloat(i,((Byte) x).floatValue());
					return;
				case java.sql.Types.DOUBLE:
					setDouble(i,((Byte) x).doubleValue());
					return;
				case java.sql.Types.VARCHAR:
					setString(i,((Byte) x).toString());
					return;

			}
			throw new NotImplemented(debug,Translator.Conversion_form() + "Byte to " + getSQLTypeName(targetSqlType));
		}
		if (x instanceof Byte[])
		{
			throw new NotImplemented(debug,Translator.Conversion_form() + "Byte[] to " + getSQLTypeName(targetSqlType));
		}

		throw new NotImplemented(debug,Translator.Datatype_not_supported_in() + "PreparedStatement.setObject(int,Object,int)");
	}


	public void setObject(int i, Object x, int targetSqlType, int scale) throws SQLException,ArrayIndexOutOfBoundsException
	{throw new NotImplemented(debug,"PreparedStatement.setObject(int,Object,int,int)");}

	public void setRef(int i, Ref x) throws SQLException,ArrayIndexOutOfBoundsException
		{throw new NotImplemented(debug,"PreparedStatement.setRef");}

	/**
	 * ...Datatype short is converted to DecimalColumn...
	 */
	public void setShort(int i, short x) throws SQLException,ArrayIndexOutOfBoundsException
	{
		//if parameter index is out of bounds, add dummy columns
		if(i>columns.size())
		{
			if(i>columns.size()+1)
			{
				//initialize with non-existent type, the "dummy" column is overwritten in the first
				//non-dummy column
				final DummyColumn dummy= new DummyColumn();
				int j = columns.size();
				for(; j< i-1; j++)
					columns.add(j,dummy);
			}
			final Column c;
			c = new DecimalColumn(smallintPrecision, 0);
			c.resize(capacity);
			columns.add(i-1,c);
		}
		Column c = (Column)columns.get(i-1);
		if(0 == batch_pos && (c instanceof DummyColumn))
		{
			//replace dummy column
			c = new DecimalColumn(smallintPrecision, 0);
			c.resize(capacity);
			columns.set(i-1,c);
		}
		c.setShort(batch_pos, x);
	}

	public void setString(int i, String x) throws SQLException, ArrayIndexOutOfBoundsException
	{
		if (null == x) {
			setNull(i, Types.VARCHAR);
		} else {
		//if parameter index is out of bounds, add dummy columns
			if(i>columns.size())
			{
				if(i>columns.size()+1)
				{
					//initialize with non-existent type, the "dummy" column is overwritten in the first
					//non-dummy column
					final DummyColumn dummy= new DummyColumn();
					int j = columns.size();
					for(; j< i-1; j++)
						columns.add(j,dummy);
				}
				final Column c;
				c = new VarCharColumn();
				c.resize(capacity);
				columns.add(i-1,c);
			}
			Column c = (Column)columns.get(i-1);
			if(0 == batch_pos && (c instanceof DummyColumn))
			{
				//replace dummy column
				c = new VarCharColumn();
				c.resize(capacity);
				columns.set(i-1,c);
			}
			c.setString(batch_pos, x);
		}
	}

	public void setFixedChar(int i, String s) throws SQLException, ArrayIndexOutOfBoundsException
	{
		if (null == s) {
			setNull(i, Types.CHAR);
		} else {
			//if parameter index is out of bounds, add dummy columns
			if(i>columns.size())
			{
				if(i>columns.size()+1)
				{
					//initialize with non-existent type, the "dummy" column is overwritten in the first
					//non-dummy column
					final DummyColumn dummy= new DummyColumn();
					int j = columns.size();
					for(; j< i-1; j++)
						columns.add(j,dummy);
				}
				final Column c;
				c = new CharColumn();
				c.resize(capacity);
				columns.add(i-1,c);
			}
			Column c = (Column)columns.get(i-1);
			if(0 == batch_pos && (c instanceof DummyColumn))
			{
				//replace dummy column
				c = new CharColumn();
				c.resize(capacity);
				columns.set(i-1,c);
			}
			c.setString(batch_pos, s);
		}
	}

	public void setTime(int i, Time x) throws SQLException,ArrayIndexOutOfBoundsException
	{
		if (null == x) {
			// Time values are stored in a TIMESTAMP column, because TIME is not a supported column
			// type.
			setNull(i, Types.TIMESTAMP);
		} else {
			//if parameter index is out of bounds, add dummy columns
			if(i>columns.size())
			{
				if(i>columns.size()+1)
				{
					//initialize with non-existent type, the "dummy" column is overwritten in the first
					//non-dummy column
					final DummyColumn dummy= new DummyColumn();
					int j = columns.size();
					for(; j< i-1; j++)
						columns.add(j,dummy);
				}
				final Column c;
				c = new TimestampColumn();
				c.resize(capacity);
				columns.add(i-1,c);
			}
			Column c = (Column)columns.get(i-1);
			if(0 == batch_pos && (c instanceof DummyColumn))
			{
				//replace dummy column
				c = new TimestampColumn();
				c.resize(capacity);
				columns.set(i-1,c);
			}
			c.setTime(batch_pos, x);
		}
	}

	public void setTime(int parameterIndex, Time x, Calendar timezoneCalendar)
			throws SQLException, ArrayIndexOutOfBoundsException
	{
		if (null == x) {
			setNull(parameterIndex, Types.TIMESTAMP);
		} else {
			//if parameter index is out of bounds, add dummy columns
			if(parameterIndex>columns.size())
			{
				if(parameterIndex>columns.size()+1)
				{
					//initialize with non-existent type, the "dummy" column is overwritten in the first
					//non-dummy column
					final DummyColumn dummy= new DummyColumn();
				int j = columns.size();
				for(; j< parameterIndex-1; j++)
					columns.add(j,dummy);
				}
				final Column c;
				c = new TimestampColumn();
				c.resize(capacity);
				columns.add(parameterIndex-1,c);
			}
			Column c = (Column)columns.get(parameterIndex-1);
			if(0 == batch_pos && (c instanceof DummyColumn))
			{
				//replace dummy column
				c = new TimestampColumn();
				c.resize(capacity);
				columns.set(parameterIndex-1,c);
			}
			c.setTime(batch_pos, x, timezoneCalendar);
		}
	}

	public void setTimestamp(int i, Timestamp x) throws SQLException,ArrayIndexOutOfBoundsException
	{
		if (null == x) {
			setNull(i, Types.TIMESTAMP);
		} else {
			//if parameter index is out of bounds, add dummy columns
			if(i>columns.size())
			{
				if(i>columns.size()+1)
				{
					//initialize with non-existent type, the "dummy" column is overwritten in the first
					//non-dummy column
					final DummyColumn dummy= new DummyColumn();
					int j = columns.size();
					for(; j< i-1; j++)
						columns.add(j,dummy);
				}
				final Column c;
				c = new TimestampColumn();
				c.resize(capacity);
				columns.add(i-1,c);
			}
			Column c = (Column)columns.get(i-1);
			if(0 == batch_pos && (c instanceof DummyColumn))
			{
				//replace dummy column
				c = new TimestampColumn();
				c.resize(capacity);
				columns.set(i-1,c);
			}
			c.setTimestamp(batch_pos, x);
		}
	}

	public void setTimestamp(int parameterIndex, Timestamp x, Calendar timezoneCalendar)
			throws SQLException, ArrayIndexOutOfBoundsException
	{
		if (null == x) {
			setNull(parameterIndex, Types.TIMESTAMP);
		} else {
			//if parameter index is out of bounds, add dummy columns
			if(parameterIndex>columns.size())
			{
				if(parameterIndex>columns.size()+1)
				{
					//initialize with non-existent type, the "dummy" column is overwritten in the first
					//non-dummy column
					final DummyColumn dummy= new DummyColumn();
					int j = columns.size();
					for(; j< parameterIndex-1; j++)
						columns.add(j,dummy);
				}
				final Column c;
				c = new TimestampColumn();
				c.resize(capacity);
				columns.add(parameterIndex-1,c);
			}
			Column c = (Column)columns.get(parameterIndex-1);
			if(0 == batch_pos && (c instanceof DummyColumn))
			{
				//replace dummy column
				c = new TimestampColumn();
				c.resize(capacity);
				columns.set(parameterIndex-1,c);
			}
			c.setTimestamp(batch_pos, x, timezoneCalendar);
		}
	}

	/**
	 * Stores the stream in a VARCHAR column
	 */
	public void setUnicodeStream(int i, InputStream x, int length) throws SQLException,ArrayIndexOutOfBoundsException
	{
		if (null == x) {
			setNull(i, Types.VARCHAR);
		} else {
			if(i>columns.size())
			{
				if(i>columns.size()+1)
				{
					//initialize with non-existent type, the "dummy" column is overwritten in the first
					//non-dummy column
					final DummyColumn dummy= new DummyColumn();
					int j = columns.size();
					for(; j< i-1; j++)
						columns.add(j,dummy);
				}
				final Column c = new VarCharColumn();
				c.resize(capacity);
				columns.add(i-1,c);
			}
			Column c = (Column)columns.get(i-1);
			if(0 == batch_pos && (c instanceof DummyColumn))
			{
				//replace dummy column
				c = new VarCharColumn();
				c.resize(capacity);
				columns.set(i-1,c);
			}
			c.setUnicodeStream(batch_pos, x, length);
		}
	}

	/**
	 * Not supported.
	 */
	public void setURL(int i, URL x) throws SQLException,ArrayIndexOutOfBoundsException
	{
		if (debug!=null) {
			StringBuffer msg = new StringBuffer();
			msg.append("setURL(")
				.append(i)
				.append(',')
				.append(x)
				.append(')');
			debug.log(msg.toString());
		}
		throw new NotImplemented(debug,"setURL(int i,URL u)");
	}

	private void closePreparedHandle() throws SQLException
	{
		execStatus = new ExecutionStatus();
		// Only a valid handle, zero or above, is released on the server. The handle is set to -1
		// afterwards even when the release fails, so it is never released twice.
		if (handle >= 0) {
			//here code which frees the prepared handle
			byte[] bhandle = new byte[4];
			// The handle is sent as four bytes, least significant first. For example, handle 258
			// becomes the bytes 2, 1, 0, 0.
			bhandle[0] = (byte) handle;
			bhandle[1] = (byte) (handle >> 8);
			bhandle[2] = (byte) (handle >> 16);
			bhandle[3] = (byte) (handle >> 24);
			log("Closing prepared handle " + handle);
			results = connection.communication_resultset(bhandle, (byte)18, execStatus);
			if(results != null && results.length > 0){
				if (results[0] instanceof EXASQLException) {
					handle = -1;
					throw ExceptionFactory.createSQLException((EXASQLException)results[0], connection);
				}
			}
		}
		handle = -1;
	}

	//    ### javaDoc in Statement
	public void close() throws SQLException
	{
		log("EXAPreparedStatement.close() for statement ID: " + MyStatementID + ", handle: " + handle);
		try {
			// A statement whose results are null skips both the result set cleanup and the handle
			// release.
			if (results != null) {
				closeResultSets(results);
				closePreparedHandle();
			}
		}
		//SQLExeptions are thrown in closePreparedHandle
		catch(Exception e){
			log("Exception in PreparedStatement.close: "+e.getMessage());
			if (e instanceof SQLException)
				throw ((SQLException) e);
			else
				throw new SQLException(e.getMessage());
		}
		finally{
			// The statement is marked closed even when closing throws.
			IsClosed = true;
		}
	}
}
