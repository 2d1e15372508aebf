/*
 * Implements a JDBC prepared statement on top of the connection's binary protocol. The constructor
 * has the server prepare the SQL and keeps the returned handle together with statement and
 * parameter metadata. Each setter stores its value in a typed Column inside the columns vector, at
 * row batch_pos, and addBatch moves to the next row, doubling the storage of every column when it
 * runs out. execute hands the rows to _execute, which writes a header describing each column and
 * then the row data, splitting into numbered packets once the data passes maxMessageSize;
 * clearParameters always runs afterwards, so every execution starts with no parameters. The query,
 * update and batch entry points all go through execute and read the inherited results array, and
 * close releases the result sets and the server handle.
 */
package com.fenrovik.jdbc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Vector;

/**
 * Inherits connection, results, current_result, debug and maxRows from the plain statement; this
 * class adds the parameter row buffer and the server-side prepared handle.
 */
public abstract  class AbstractEXAPreparedStatement extends EXAStatement implements PreparedStatement
{
	/**
	 * One Column per parameter, parameter i at position i-1, each holding one value per batch row.
	 * Positions skipped by the setters hold DummyColumn placeholders until they are filled. The
	 * Vector is raw, so every read casts to Column.
	 */
	protected Vector columns;
	/**
	 * Passed to every round trip with the server; a fresh instance is created before each prepare,
	 * each execute packet and each handle close.
	 */
	protected ExecutionStatus execStatus=null;
	/**
	 * Row the setters write into, and through addBatch the number of rows collected. _execute
	 * sends rows 0 to batch_pos-1, and clearParameters puts it back to 0.
	 */
	protected int batch_pos;
	/**
	 * Server handle of the prepared statement, or -1 when the prepare response held none or
	 * closePreparedHandle has released it.
	 */
	private int handle=-1;
	/**
	 * Shared by all instances and not final, so changing it alters the starting size of every
	 * statement created or cleared afterwards.
	 */
	protected static int capacityDefault = 32;
	/**
	 * Number of row slots each Column is resized to. Every new column is sized to the current
	 * value, and addBatch doubles it.
	 */
	protected int capacity=capacityDefault;
	/**
	 * Result metadata of the prepared SQL, taken from the prepare response and returned by
	 * getMetaData; stays null when the response carried none.
	 */
	private EXAResultSet statementMetadata = null;
	/**
	 * Parameter description from the prepare response. _execute uses it to widen CHAR and VARCHAR
	 * precision and to send CHAR as VARCHAR.
	 */
	protected EXAResultSet parameterMetadata = null;
	/**
	 * Default precisions for the decimal columns built by the setters: setByte uses 3; setShort
	 * and SMALLINT nulls use 10; setInt and INTEGER nulls use 19; setLong, setBigDecimal and
	 * BIGINT, NUMERIC or DECIMAL nulls use 36.
	 */
	protected final	int bytePrecision = 3;
	protected final	int smallintPrecision = 10;
	protected final	int intPrecision = 19;
	protected final	int bigintPrecision = 36;
	/**
	 * Byte count after which _execute closes the current packet; 32 MiB until
	 * SetMaxPreparedParamBlockSize changes it.
	 */
	private long maxMessageSize = 32*1024*1024;

	/**
	 * Sets the packet threshold and returns the value in force, clamped to the range 1 KiB through
	 * 64 MiB. For example, 500 becomes 1024, 100 MiB becomes 64 MiB, and 10 MiB is kept as is.
	 */
	public long SetMaxPreparedParamBlockSize(long dataSize) {
		log("SetMaxPreparedParamBlockSize()");
		// A negative size changes nothing, so passing -1 only reads the current threshold.
		if (dataSize < 0 ) 				return maxMessageSize;
		if (dataSize < 1024 ) 	        dataSize = 1024;
		if (dataSize > 64*1024*1024 ) 	dataSize = 64*1024*1024;
		maxMessageSize = dataSize;
		return maxMessageSize;
	}

	/**
	 * Prepares the SQL on the server at once, so an error the server reports for the statement
	 * surfaces here as an SQLException rather than at execute time.
	 */
	AbstractEXAPreparedStatement(String sql,EXAConnection c) throws SQLException
	{
		super(c);
		log("EXAPreparedStatement("+sql+")");
		execStatus=new ExecutionStatus();
		batch_pos=0;
		// The SQL text is encoded with the connection's character encoding before it is sent.
		try	{
			// command 10: create prepared statement
			results=connection.communication_resultset(sql.getBytes(c.getEncoding()),(byte)10,execStatus,null);
			// With no results, the handle stays -1, both metadata fields stay null, and only the
			// columns vector is set up.
			if(results != null && results.length > 0)
			{
				// abort on a direct exception here (query behaves like in non-prepared statements)
				if (results[0] instanceof EXASQLException)
					throw ExceptionFactory.createSQLException((EXASQLException)results[0], connection);

				// Only two layouts are understood: two results (handle, statement metadata) or
				// three (handle, parameter metadata, statement metadata). Any other count aborts
				// the constructor before columns is created.
				if (!((results.length == 2)||(results.length == 3)))
					throw new SQLException("Unknown protocol change in CMD_CREATE_PREPARED, results.length="+results.length+", SessionID: "+connection.getSessionID());
				if (results[0] instanceof EXAHandle) 
					handle = ((EXAHandle)results[0]).GetHandle();
				// current_result is left on the statement metadata entry: 1 in this layout, 2 in
				// the three-result layout.
				if (results.length == 2 && results[1] instanceof EXAResultSet) {
					statementMetadata = (EXAResultSet) results[1];
					current_result = 1;
				}
				if (results.length == 3) {
					// The middle result is adopted as parameter metadata only when its handle is
					// -5. Otherwise parameterMetadata stays null and _execute skips its CHAR and
					// VARCHAR adjustments.
					if (results[1] instanceof EXAResultSet && ((EXAResultSet)results[1]).GetHandle() == -5)
						parameterMetadata = (EXAResultSet)results[1];
					if (results[2] instanceof EXAResultSet)
							statementMetadata = (EXAResultSet)results[2];
					current_result = 2;
				}
			}
			// Starts empty; the setters grow it on demand.
			columns = new Vector();
			log("EXAPreparedStatement() prepared statement created - handle: "+handle);
		}catch(IOException e){throw new ConnectionLost(e.toString(), connection.getSessionID());}
	}
	/**
	 * Builds parameter metadata from the shared results array, which holds the prepare response
	 * until execute or close replaces it. Two results give metadata over an empty result set.
	 * Three results give metadata over results[1] when results[2] is a result set or a row count.
	 * Any other combination returns null.
	 */
	public synchronized ParameterMetaData getParameterMetaData() throws SQLException
	{
		log("getParameterMetaData() - handle: "+handle);
		if(results == null || results.length < 1)throw new NoResultException();
		EXAResultSet res;
		EXAParameterMetaData parammeta;
		// A server error in the second or third slot is rethrown instead of being wrapped as
		// metadata.
		if(results.length > 1 && results[1] instanceof EXASQLException)
			throw ((EXASQLException)results[1]).getSQLExceptionIntern(connection);

		// A single result has no metadata entry at all.
		if(results.length == 1)throw new NoResultException();
		if(results.length == 2){
			// A fresh empty result set stands in for the missing parameter description and takes
			// on the statement's maxRows.
			res=new EXAResultSet(debug);
			res.setMaxRows(maxRows);
			parammeta = new EXAParameterMetaData(res,debug);
			parammeta.setStatement(this);
			return parammeta;
		}

		if(results[2] instanceof EXASQLException)
			throw ((EXASQLException)results[2]).getSQLExceptionIntern(connection);

		if((results[1] instanceof EXAResultSet && results[2] instanceof EXAResultSet)||
				(results[1] instanceof EXAResultSet && results[2] instanceof EXARowCount)){
			parammeta = new EXAParameterMetaData((EXAResultSet)results[1],debug);
			parammeta.setStatement(this);
			return parammeta;
		}		
		return null;
	}
	/**
	 * Closes the current row and moves batch_pos to the next one, growing storage before it is
	 * needed. With capacity 32 and batch_pos 31, 32 <= 32, so capacity becomes 64, every existing
	 * column is resized to 64, and batch_pos becomes 32. Columns created later are built with the
	 * new capacity.
	 */
	public synchronized void addBatch() throws SQLException
	{
		if(capacity <= batch_pos+1) {
			capacity *= 2;
			for(int i=0;i<columns.size();i++)
			{
				Column c = (Column)columns.get(i);
				c.resize(capacity);
			}
		}
		batch_pos++;
	}
	/**
	 * Drops every column rather than blanking its values, so the next setter creates a fresh
	 * column whose type follows that setter. batch_pos and capacity return to their starting
	 * values.
	 */
	public synchronized void clearParameters() throws SQLException
	{
		log("clearParameters() - handle: "+handle);
		columns.clear();
		batch_pos=0;
		capacity = capacityDefault;
	}
	/**
	 * Same reset as clearParameters; an SQLException from it is rethrown as an unchecked
	 * IllegalArgumentException carrying its text.
	 */
	public synchronized void clearBatch() throws SQLException
	{
		log("clearBatch() - handle: "+handle);
		try {
		clearParameters(); 
		} catch (SQLException ex) {
		    throw new IllegalArgumentException(ex.toString());
		}
	}
	/**
	 * Runs all collected rows as one execution and reports them through the total update count. A
	 * count of 5 gives five SUCCESS_NO_INFO entries. A result set from execute makes executeUpdate
	 * throw instead.
	 */
	public synchronized int[] executeBatch() throws SQLException
	{
		log("executeBatch() - handle: "+handle);
		int retUp=executeUpdate();
		int ret [] = new int[retUp];
		for(int i=0;i<retUp;i++)ret[i]=EXAStatement.SUCCESS_NO_INFO;
		return ret;
	}
	/**
	 * Sends the parameter rows and leaves the response in results; returns true when the first
	 * result is a result set. Because clearParameters runs in finally, parameters must be set
	 * again before every call, even after a failure.
	 */
	public synchronized boolean execute() throws SQLException
	{
		log("execute() - handle: "+handle);
		try {
			// Flagged before every execution, whatever the SQL text.
			connection.setSchemaMayHaveChanged();
			try {
				// Starts at row 0 with packet number 0; _execute recurses for any further packets.
				_execute(0,0);
			} catch (IOException io)
			{
				throw new ConnectionLost(io.getMessage(),connection.getSessionID());
			}
			// Result navigation restarts at the first entry of the new response.
			current_result=0;
	        if(results != null && results.length > 0 ) 
			{
				if(results[0] instanceof EXASQLException)
				{
					// An error entry with code "00000" on a worker connection closes the socket
					// before the exception is raised.
					if (((EXASQLException)results[0]).getSQLCode().equals("00000") && connection.isWorkerConnection())
						connection.closeSocket();
					SQLException sex = ((EXASQLException)results[0]).getSQLExceptionIntern(connection);
					// A data error is reported as a BatchUpdateException whose counts mark every
					// row EXECUTE_FAILED. The array is sized before the finally block resets
					// batch_pos, so 3 collected rows give three entries. A single row set without
					// addBatch counts as 1, because _execute raised batch_pos to 1.
					if (sex instanceof SQLDataException) {
						int[] updateCounts = new int[batch_pos];
						for (int i=0; i<updateCounts.length; i++) updateCounts[i] = EXAStatement.EXECUTE_FAILED;
						throw new BatchUpdateException(sex.getMessage(), sex.getSQLState(), sex.getErrorCode(), updateCounts, sex);
					} else
						throw sex;
				}
				// A row count or any other entry that is not a result set gives false.
				return (results[0] instanceof EXAResultSet);
			}
		}
		finally
		{
			clearParameters();
		}
		// no results were returned
		return false; 
	}
	
	/**
	 * Serializes rows from startLine onward into one message, sends it, and calls itself for the
	 * rest when the message was cut short. Each message repeats the full header: the handle, a
	 * constant 1, the row-wise mode byte, the column count, the total and per-packet row counts,
	 * then one descriptor per column. That packet's row data follows the header.
	 */
	private synchronized void _execute(int startLine,int packetNumber) throws IOException, SQLException
	{
		int line=startLine;
		execStatus=new ExecutionStatus();
		log(" _execute(" +startLine+", " +packetNumber+") - SessionID: "+connection.getSessionID());
		//writing all needed data into byte[]
		long dataSize = 0;
		// Row data goes into its own buffer first, because the per-packet row count in the header
		// is known only after the loop decides where the packet ends.
		ByteArrayOutputStream databas = new ByteArrayOutputStream();	//data without header
		EXAOutputStream dataos =new EXAOutputStream(databas,connection);

		int cols = columns.size();
		// Parameters set without addBatch still form one row. With columns present and batch_pos
		// 0, batch_pos becomes 1, so row 0 is sent. With no columns, no row is written.
		if(cols > 0)
			if(batch_pos == 0)
				batch_pos = 1;
		for(;line<batch_pos;line++){ //if packet size > max size only a part of the data is sent -> loop
			for (int col=0; col<columns.size(); col++) {
				Column c = (Column)columns.get(col);
				// value_to_jdbc returns the bytes it wrote, and dataSize totals them across the
				// packet.
				dataSize += c.value_to_jdbc(dataos,line);
			}
			if (dataSize > maxMessageSize){ // maxMessageSize = 32 MB per default
				// The break skips the loop increment, so line is advanced here to point past the
				// row just written.
				line++;
				break;
			}
		}
		
		// the final byte[] for a complete message (header and data)
		ByteArrayOutputStream bas =new ByteArrayOutputStream();
		EXAOutputStream os=new EXAOutputStream(bas,connection);
		//header
		os.writeInt(handle);
		os.writeInt(1);	//numColumns - always one
		os.writeByte((byte)1);	//parameter mode - row-wise
		// The column count is the number of entries in columns, placeholders included.
		os.writeInt(cols);
		//printing columns
		if(cols > 0)
		{
			// First the total number of rows in the whole batch, then how many rows this packet
			// carries; with no columns, both are written as zero.
			os.writeLong(batch_pos);
			os.writeLong(line-startLine);
		}
		else
		{
			os.writeLong(0);
			os.writeLong(0);
		}
		for(int i=0;i<cols;i++)
		{
			Column c = (Column)columns.get(i);
			int cType = c.getType();
			// The descriptor name is built from the position and the type name, for example
			// "Param(0)_" followed by the column's type name.
			os.writeString("Param("+i+")_"+c.getTypeName());
			try{
				// If getEXAType throws, a message goes to standard error and writing continues
				// with the next field.
				os.writeInt(c.getEXAType());
			}catch(Exception e){
				System.err.println("EXAPreparedStatement.executeUpdate(): Tried to send unknown type code!");
			}
			//scale/precision writing
			switch (cType) {
			// Integer and decimal types send precision and then scale; a column from setInt, for
			// instance, sends 19 and 0.
			case Types.BIGINT:		//these types require precision&scale
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.INTEGER:
			case Types.SMALLINT:
				os.writeInt(c.getPrecision());
				os.writeInt(c.getScale());		
				log(" Param("+i+") "+c.getTypeName()+"("+c.getPrecision()+", "+c.getScale()+")");
				break;
			case Types.CHAR:		//these types require precision,length but no scale
			case Types.VARCHAR:
				// Widens the column to the server's declared parameter precision when that is
				// larger. The change is made on the Column itself, so it carries over to later
				// packets of the same execution.
				if (parameterMetadata != null && parameterMetadata.getColumnCount() >= i+1 && parameterMetadata.getPrecision(i+1) > c.getPrecision())
					c.setPrecision(parameterMetadata.getPrecision(i+1));
				switch (cType) {
				case Types.CHAR:
					// A CHAR value bound to a parameter the server declares as VARCHAR is sent
					// with flag 1; otherwise CHAR sends 0.
					if (parameterMetadata != null && parameterMetadata.getColumnType(i+1) == Types.VARCHAR)
						os.writeByte((byte)1); // transform char to varchar
					else 
						os.writeByte((byte)0);
					break;
				case Types.VARCHAR:
					os.writeByte((byte)1);
					// VARCHAR precision below 40 is raised to 40, again on the Column itself.
					if(c.getPrecision()<40) //minimum precision is 40
						c.setPrecision(40);
					break;
				default:
					break;
				}
				// Precision and then four times the precision: a precision of 40 sends 40 and 160.
				os.writeInt(c.getPrecision());
				os.writeInt(c.getPrecision()*4);
				log(" Param("+i+") "+c.getTypeName()+"("+c.getPrecision()+")");
				break;
		    case Types.TIMESTAMP: 
				// Scale is part of the TIMESTAMP descriptor only when the active protocol version
				// is 19 or later; older versions send the type code alone.
				if (connection.getActiveProtocolVersion() >= 19) 	{
					os.writeInt(c.getScale());		
					log(" Param("+i+") "+c.getTypeName()+"("+c.getScale()+")");
				} else
					log(" Param("+i+") "+c.getTypeName());	
	    	   break;
			default: 
				log(" Param("+i+") "+c.getTypeName());
				break;
			}
		}//for
		// Row data is appended after the header, completing the message.
		databas.writeTo(bas);
		ProtocolAttribute[] attribs = null;
		// multiple datapackages: set attribute for packet number (positive and negative for last package)
		if (line < batch_pos || (line == batch_pos && packetNumber > 0)) {
			ProtocolAttribute attr=attr=new ProtocolAttribute(ProtocolAttribute.ATTR_PACKET_PART_NUMBER.id);
			if (line < batch_pos) attr.value = packetNumber;
			else 				  attr.value = -packetNumber; // last package -> negative number
			log(" attribute packetNumber "+packetNumber+" added.");
			attribs = new ProtocolAttribute[1]; 
			attribs[0]=attr;
		}
		byte[] msg = bas.toByteArray();

		log(" going to execute with params: " + cols+", lines: "+startLine+" - "+line+", batch_pos: "+batch_pos+", bytes_to_send: "+msg.length);

		// command 11: execute prepared statement
		results=connection.communication_resultset(msg ,(byte) 11,execStatus,attribs);
		// Recursion depth equals the packet count, and once it returns, results holds only the
		// last packet's response.
		if (line < batch_pos) {
			log(" next parameter package:");
			_execute(line,packetNumber+1);
		}
	}
	/**
	 * Requires execute to report a result set and the response to hold exactly one entry; an
	 * update count or a multi-entry response raises SQLException.
	 */
	public synchronized ResultSet executeQuery() throws SQLException
	{
		log("executeQuery() - handle: "+handle);
		if(execute()){
			if (results.length == 0)
				throw new SQLException(Translator.Query_did_not_return_a_result());
			if (results.length > 1)
				throw new SQLException(Translator.Query_returned_more_than_one_result());
			return getResultSet();
		} else {
			throw new SQLException(Translator.Query_returned_update_count());
		}
	}
	/**
	 * Rejects statements that return a result set and reports negative update counts as 0.
	 */
	public long executeLargeUpdate() throws SQLException
	{
		log("executeLargeUpdate() - handle: "+handle);
		if(execute())
			throw new SQLException(Translator.Statement_returned_resultset());
		long result = getLargeUpdateCount();
		// A negative count from the parent, such as -1, is returned as 0.
		if (result < 0) return 0;
		else return result;
	}
	/**
	 * Narrows the long count to int with a plain cast.
	 */
	public synchronized int executeUpdate() throws SQLException
	{
		log("executeUpdate()");
		return (int) executeLargeUpdate();
	}
	/**
	 * Returns the result metadata captured when the statement was prepared, without running it;
	 * null when the prepare response carried none.
	 */
	public ResultSetMetaData getMetaData() throws SQLException
	{
		log("getMetaData()");
		if(debug!=null)
			debug.log("getMetaData() - prepared stmt result set meta data");
		return statementMetadata;
	}

	/**
	 * The index is 1-based like the setters. The parameter must already be set, or columns.get
	 * throws ArrayIndexOutOfBoundsException, and it must hold a VarCharColumn.
	 */
	public void setMaxVarcharLen(int i,int prec) throws SQLException
	{
		log("setMaxVarcharLen("+i+", "+prec+")");
		if(columns.get(i-1) instanceof VarCharColumn)
			((VarCharColumn)columns.get(i-1)).setMaxColumnSize(prec);
		else throw new SQLException("Method called for the wrong column type: "+((Column)columns.get(i-1)).getTypeName());
	}
	/**
	 * Same as setMaxVarcharLen, for a parameter holding a CharColumn.
	 */
	public void setMaxCharLen(int i,int prec) throws SQLException
	{
		log("setMaxCharLen("+i+", "+prec+")");
		if(columns.get(i-1) instanceof CharColumn)
			((CharColumn)columns.get(i-1)).setMaxColumnSize(prec);
		else throw new SQLException("Method called for the wrong column type: "+((Column)columns.get(i-1)).getTypeName());
	}
	/**
	 * Accepted for the three decimal column classes; the scale is set on the Column and applies to
	 * all its rows.
	 */
	public void setMaxScale(int i,int sc) throws SQLException
	{
		log("setMaxScale("+i+", "+sc+")");
		if(columns.get(i-1) instanceof SmallDecimalColumn || columns.get(i-1) instanceof DecimalColumn ||columns.get(i-1) instanceof BigDecimalColumn)
			((Column)columns.get(i-1)).setScale(sc);
		else throw new SQLException("Method called for the wong column type: "+((Column)columns.get(i-1)).getTypeName());
	}
	/**
	 * Array parameters are rejected with NotImplemented, named after this method as read from the
	 * current stack frame.
	 */
	public void setArray(int i,Array x) throws SQLException,ArrayIndexOutOfBoundsException
	{
		throw new NotImplemented(debug,new Exception().getStackTrace()[0].getMethodName());
	}
	/**
	 * Shows the placement steps every typed setter repeats. If parameter i lies beyond the vector,
	 * the gap before it is padded with placeholders and a new column of the setter's type is added
	 * at i-1. For example, with two columns, setting parameter 5 adds placeholders at positions 2
	 * and 3 and the new column at 4. An existing column keeps its type and just receives the
	 * value.
	 */
	public void setAsciiStream(int i,InputStream x,int length) throws SQLException,ArrayIndexOutOfBoundsException
	{
		if (null == x) {
			setNull(i,Types.CHAR);
		}
		else {
			if(i>columns.size()) {
			      if(i>columns.size()+1) {
			         // One DummyColumn instance fills every gap position, so those slots share it
			         // until each one is replaced.
			         Column c=new DummyColumn();	//add dummies before the needed one
			         for(int j=columns.size();j<i-1;j++)
			            columns.add(j,c);
			      }
			      Column col=new VarCharColumn();
				  col.resize(capacity);
			      columns.add(i-1,col);
			   }
			Column c = (Column)columns.get(i-1);
			// A placeholder is swapped for a real column only while batch_pos is 0; in later batch
			// rows the value goes to the placeholder itself.
			if(0 == batch_pos && c instanceof DummyColumn) {
				c = new VarCharColumn();
				c.resize(capacity);
				columns.set(i-1,c);
			}
			// The stream and length are handed to the column along with the current row index.
			c.setAsciiStream(batch_pos,x,length);
		}
	}
	/**
	 * Creates a 36-digit decimal column whose scale starts at the value's scale and only grows.
	 */
	public void setBigDecimal(int i,BigDecimal x) throws SQLException,ArrayIndexOutOfBoundsException
	{
		if(null == x) {
			setNull(i,Types.DECIMAL);
		}
		else {
			int xScale = x.scale();
			if(i>columns.size()) {
			      if(i>columns.size()+1) {
			         Column c=new DummyColumn();	//add dummies before the needed one
			         for(int j=columns.size();j<i-1;j++)
			            columns.add(j,c);
			      }
			      Column col=new BigDecimalColumn(bigintPrecision,xScale);
				  col.resize(capacity);
			      columns.add(i-1,col);
			   }
			Column c = (Column)columns.get(i-1);
			if(0 == batch_pos && c instanceof DummyColumn) {
				c = new BigDecimalColumn(bigintPrecision,xScale);
				c.resize(capacity);
				columns.set(i-1,c);
			}
			// Scale follows the widest value seen: 1.5 then 2.125 leave the column at scale 3, and
			// a later 7 keeps scale 3.
			if(xScale > c.getScale())
				c.setScale(xScale);
			c.setBigDecimal(batch_pos,x);
		}
	}
	public void setBinaryStream(int i,InputStream x,int length) throws SQLException,ArrayIndexOutOfBoundsException
	{
		throw new NotImplemented(debug,new Exception().getStackTrace()[0].getMethodName());
	}
	public void setBlob(int i,Blob x) throws SQLException
	{
		throw new NotImplemented(debug,new Exception().getStackTrace()[0].getMethodName());
	}
	/**
	 * Stores the value in a BoolColumn; like every primitive setter, it has no null branch.
	 */
	public void setBoolean(int i,boolean x) throws SQLException,ArrayIndexOutOfBoundsException
	{
		if(i>columns.size()) {
		      if(i>columns.size()+1) {
		         Column c=new DummyColumn();	//add dummies before the needed one
		         for(int j=columns.size();j<i-1;j++)
		            columns.add(j,c);
		      }
		      Column col=new BoolColumn();
			  col.resize(capacity);
		      columns.add(i-1,col);
		   }
		Column c = (Column)columns.get(i-1);
		if(0 == batch_pos && c instanceof DummyColumn) {
			c = new BoolColumn();
			c.resize(capacity);
			columns.set(i-1,c);
		}
		c.setBoolean(batch_pos,x);
	}
	/**
	 * A byte goes into a small decimal column with precision 3 and scale 0.
	 */
	public void setByte(int i,byte x) throws SQLException,ArrayIndexOutOfBoundsException
	{
		if(i>columns.size()) {
		      if(i>columns.size()+1) {
		         Column c=new DummyColumn();	//add dummies before the needed one
		         for(int j=columns.size();j<i-1;j++)
		            columns.add(j,c);
		      }
		      Column col=new SmallDecimalColumn(bytePrecision,0);
			  col.resize(capacity);
		      columns.add(i-1,col);
		   }
		Column c = (Column)columns.get(i-1);
		if(0 == batch_pos && c instanceof DummyColumn) {
			c = new SmallDecimalColumn(bytePrecision,0);
			c.resize(capacity);
			columns.set(i-1,c);
		}
		c.setByte(batch_pos,x);
	}
	/**
	 * Bytes are stored as text in a VarCharColumn after conversion with new String, which uses the
	 * platform default charset.
	 */
	public void setBytes(int i,byte[] x) throws SQLException,ArrayIndexOutOfBoundsException
	{
		if (null == x) {
			setNull(i,Types.VARCHAR);
		}
		else {
			if(i>columns.size()) {
			      if(i>columns.size()+1) {
			         Column c=new DummyColumn();	//add dummies before the needed one
			         for(int j=columns.size();j<i-1;j++)
			            columns.add(j,c);
			      }
			      Column col=new VarCharColumn();
				  col.resize(capacity);
			      columns.add(i-1,col);
			   }
			Column c = (Column)columns.get(i-1);
			if(0 == batch_pos && c instanceof DummyColumn) {
				c = new VarCharColumn();
				c.resize(capacity);
				columns.set(i-1,c);
			}
			c.setString(batch_pos,new String(x));
		}
	}
	/**
	 * A null reader is not routed to setNull; it is passed to the column like any other.
	 */
	public void setCharacterStream(int i,Reader reader,int length) throws SQLException,ArrayIndexOutOfBoundsException
	{
		if(i>columns.size()) {
		      if(i>columns.size()+1) {
		         Column c=new DummyColumn();	//add dummies before the needed one
		         for(int j=columns.size();j<i-1;j++)
		            columns.add(j,c);
		      }
		      Column col=new VarCharColumn();
			  col.resize(capacity);
		      columns.add(i-1,col);
		}
		Column c = (Column)columns.get(i-1);
		if(0 == batch_pos && c instanceof DummyColumn) {
			c = new VarCharColumn();
			c.resize(capacity);
			columns.set(i-1,c);
		}
		c.setCharacterStream(batch_pos,reader,length);
	}
	public void setClob(int i,Clob x) throws SQLException,ArrayIndexOutOfBoundsException
	{
		throw new NotImplemented(debug,new Exception().getStackTrace()[0].getMethodName());
	}
	/**
	 * Null becomes a DATE null; otherwise the value goes to a DateColumn.
	 */
	public void setDate(int i,java.sql.Date x) throws SQLException,ArrayIndexOutOfBoundsException
	{
		if (null == x) {
			setNull(i,Types.DATE);
		}
		else {
			if(i>columns.size()) {
			      if(i>columns.size()+1) {
			         Column c=new DummyColumn();	//add dummies before the needed one
			         for(int j=columns.size();j<i-1;j++)
			            columns.add(j,c);
			      }
			      Column col=new DateColumn();
				  col.resize(capacity);
			      columns.add(i-1,col);
			   }
			Column c = (Column)columns.get(i-1);
			if(0 == batch_pos && c instanceof DummyColumn) {
				c = new DateColumn();
				c.resize(capacity);
				columns.set(i-1,c);
			}
			c.setDate(batch_pos,x);
		}
	}
	/**
	 * Same placement as setDate, with the calendar passed through to the column.
	 */
	public void setDate(int i,java.sql.Date x,Calendar cal) throws SQLException,ArrayIndexOutOfBoundsException
	{
		if (null == x) {
			setNull(i,Types.DATE);
		}
		else {
			if(i>columns.size()) {
			      if(i>columns.size()+1) {
			         Column c=new DummyColumn();	//add dummies before the needed one
			         for(int j=columns.size();j<i-1;j++)
			            columns.add(j,c);
			      }
			      Column col=new DateColumn();
				  col.resize(capacity);
			      columns.add(i-1,col);
			   }
			Column c = (Column)columns.get(i-1);
			if(0 == batch_pos && c instanceof DummyColumn) {
				c = new DateColumn();
				c.resize(capacity);
				columns.set(i-1,c);
			}
			c.setDate(batch_pos,x,cal);
		}
	}
	/**
	 * Stored in a DoubleColumn.
	 */
	public void setDouble(int i,double x) throws SQLException,ArrayIndexOutOfBoundsException
	{
		if(i>columns.size()) {
		      if(i>columns.size()+1){
		         Column c=new DummyColumn();	//add dummies before the needed one
		         for(int j=columns.size();j<i-1;j++)
		            columns.add(j,c);
		      }
		      Column col=new DoubleColumn();
			  col.resize(capacity);
		      columns.add(i-1,col);
		}
		Column c = (Column)columns.get(i-1);
		if(0 == batch_pos && c instanceof DummyColumn) {
			c = new DoubleColumn();
			c.resize(capacity);
			columns.set(i-1,c);
		}
		c.setDouble(batch_pos,x);
	}
	/**
	 * Floats share the DoubleColumn type with doubles, and the column's setFloat receives the
	 * value.
	 */
	public void setFloat(int i,float x) throws SQLException,ArrayIndexOutOfBoundsException
	{
		if(i>columns.size()) {
		      if(i>columns.size()+1){
		         Column c=new DummyColumn();	//add dummies before the needed one
		         for(int j=columns.size();j<i-1;j++)
		            columns.add(j,c);
		      }
		      Column col=new DoubleColumn();
			  col.resize(capacity);
		      columns.add(i-1,col);
		}
		Column c = (Column)columns.get(i-1);
		if(0 == batch_pos && c instanceof DummyColumn) {
			c = new DoubleColumn();
			c.resize(capacity);
			columns.set(i-1,c);
		}
		c.setFloat(batch_pos,x);
	}
	/**
	 * An int goes into a 19-digit decimal column with scale 0, the same type setNull creates for
	 * INTEGER.
	 */
	public void setInt(int i,int x) throws SQLException,ArrayIndexOutOfBoundsException
	{
		if(i>columns.size()) {
		      if(i>columns.size()+1){
		         Column c=new DummyColumn();	//add dummies before the needed one
		         for(int j=columns.size();j<i-1;j++)
		            columns.add(j,c);
		      }
		      Column col=new BigDecimalColumn(intPrecision,0);
			  col.resize(capacity);
		      columns.add(i-1,col);
		   }
		Column c = (Column)columns.get(i-1);
		if(0 == batch_pos && c instanceof DummyColumn) {
			c = new BigDecimalColumn(intPrecision,0);
			c.resize(capacity);
			columns.set(i-1,c);
		}
		c.setInt(batch_pos,x);
	}
	/**
	 * A long goes into a 36-digit decimal column with scale 0, as BIGINT, NUMERIC and DECIMAL
	 * nulls do.
	 */
	public void setLong(int i,long x) throws SQLException,ArrayIndexOutOfBoundsException
	{
		if(i>columns.size()) {
		      if(i>columns.size()+1){
		         Column c=new DummyColumn();	//add dummies before the needed one
		         for(int j=columns.size();j<i-1;j++)
		            columns.add(j,c);
		      }
		      Column col=new BigDecimalColumn(bigintPrecision,0);
			  col.resize(capacity);
		      columns.add(i-1,col);
		   }
		Column c = (Column)columns.get(i-1);
		if(0 == batch_pos && c instanceof DummyColumn) {
			c = new BigDecimalColumn(bigintPrecision,0);
			c.resize(capacity);
			columns.set(i-1,c);
		}
		c.setLong(batch_pos,x);
	}
	/**
	 * Marks row batch_pos of parameter i as null. A new column's type comes from
	 * createNull(sqlType), so an unsupported type such as TIME throws after the gap placeholders
	 * have already been added.
	 */
	public void setNull(int i,int sqlType) throws SQLException,ArrayIndexOutOfBoundsException
	{
		if(i>columns.size()) {
		      if(i>columns.size()+1) {
		         Column c=new DummyColumn();	//add dummies before the needed one
		         for(int j=columns.size();j<i-1;j++) {
		            columns.add(j,c);
		         }
		      }
		      Column col=(Column)createNull(sqlType);
			  col.resize(capacity);
		      columns.add(i-1,col);
		}
		Column c = (Column)columns.get(i-1);
		if(0 == batch_pos && c instanceof DummyColumn) {
			c = (Column)createNull(sqlType);
			c.resize(capacity);
			columns.set(i-1,c);
		}
		// An existing column keeps its own type, whatever sqlType is passed.
		c.setNull(batch_pos);
	}
	
	/**
	 * The index argument is ignored. BOOLEAN is answered here, and every other type goes to the
	 * one-argument version, which also maps BOOLEAN to BoolColumn.
	 */
	public Object createNull(int i,int sqlType) throws SQLException
	{
		 switch(sqlType)
         {
		 case java.sql.Types.BOOLEAN:
	            return new BoolColumn();
		 default:
	            return createNull(sqlType);
         }
	}
	
	/**
	 * Maps a java.sql.Types code to an empty column with matching storage. CHAR and VARCHAR map to
	 * text columns; SMALLINT gets 10 digits, INTEGER 19, and BIGINT, NUMERIC and DECIMAL 36.
	 * DOUBLE and FLOAT map to DoubleColumn, and BIT and BOOLEAN to BoolColumn. Any other code
	 * throws, with the code appended to the message.
	 */
	protected Object createNull(int sqlType) throws SQLException
	{
		 switch(sqlType)
         {
            case java.sql.Types.CHAR:
            	return new CharColumn();
            case java.sql.Types.VARCHAR:
            	return new VarCharColumn();
            case java.sql.Types.SMALLINT:
            	return new DecimalColumn(smallintPrecision,0);
            case java.sql.Types.INTEGER:
            	return new BigDecimalColumn(intPrecision,0);
            case java.sql.Types.BIGINT:
            	return new BigDecimalColumn(bigintPrecision,0);
            case java.sql.Types.DOUBLE:
            	return new DoubleColumn();
            case java.sql.Types.FLOAT:
            	return new DoubleColumn();
            case java.sql.Types.DATE:
            	return new DateColumn();
            case java.sql.Types.TIMESTAMP:
            	return new TimestampColumn();
            case java.sql.Types.NUMERIC:
            	return new BigDecimalColumn(bigintPrecision,0);
            case java.sql.Types.DECIMAL:
            	return new BigDecimalColumn(bigintPrecision,0);
            case java.sql.Types.BIT:
            case java.sql.Types.BOOLEAN:
            	return new BoolColumn();
            default: throw new SQLException(Translator.Cannot_handle_datatype()+sqlType);
            }
	}
	
	/**
	 * The type name is not used; this is the two-argument setNull.
	 */
	public void setNull(int i,int sqlType,String typeName) throws SQLException
	{
		setNull(i,sqlType);
	}
	/**
	 * Chooses the setter from the runtime class of x, in the order tested below; classes outside
	 * the list throw NotImplemented.
	 */
	public void setObject(int i,Object x) throws SQLException
	{
		if(null == x) {
			// A null keeps the existing column's type. Only when get fails for a parameter not yet
			// set is a VARCHAR null column created.
			Column c = null;
			try {
				c = (Column)columns.get(i-1);
				c.setNull(batch_pos);
			} catch (ArrayIndexOutOfBoundsException ex) {
				setNull(i,Types.VARCHAR);
			}
			return;
		}
		if(x instanceof String){
	        setString(i,(String)x);
	        return;
		} 
		if(x instanceof java.math.BigDecimal){
	        setBigDecimal(i, (java.math.BigDecimal)x);
	        return;
		}
		if(x instanceof java.lang.Boolean){
	        setBoolean(i, ((Boolean)x).booleanValue());
	        return;
		}	
		if(x instanceof java.sql.Date){
	        setDate(i,(java.sql.Date)x);
	        return;
		}
		if(x instanceof java.lang.Double){
	        setDouble(i,((Double)x).doubleValue());
	        return;
		}
		if(x instanceof java.lang.Float){
	        setFloat(i,((Float)x).floatValue());
	        return;
		}
		if(x instanceof java.lang.Integer){
	        setInt(i,((Integer)x).intValue());
	        return;
		}	
		if(x instanceof java.lang.Long){
	        setLong(i,((Long)x).longValue());
	        return;
		}
		if(x instanceof java.lang.Short){
	        setShort(i,((Short)x).shortValue());
	        return;
		}
		if(x instanceof java.sql.Time){
	        setTime(i,(java.sql.Time)x);
	        return;
		}	
		if(x instanceof java.sql.Timestamp){
	        setTimestamp(i,(java.sql.Timestamp)x);
	        return;
		}	
		if(x instanceof java.lang.Byte){
	        setByte(i,((Byte)x).byteValue());
	        return;
		}
		// Only primitive byte arrays reach setBytes; a Byte[] falls through to the error.
		if(x instanceof byte[]){
	        setBytes(i,(byte[])x);
	        return;
		}
		throw new NotImplemented(debug,Translator.Datatype_not_supported_in()+new Exception().getStackTrace()[0].getMethodName()+"(int,Object)");
	}
	/**
	 * Converts x to targetSqlType and delegates to the matching setter, so the column type follows
	 * the target, not the Java class. Null becomes setNull with the target type, and a String
	 * always becomes VARCHAR whatever the target.
	 */
	public void setObject(int i,Object x,int targetSqlType) throws SQLException,ArrayIndexOutOfBoundsException
	{
		if(null == x)
		{
			setNull(i,targetSqlType);
			return;
		}

		if(x instanceof String){
			setString(i,x.toString());
			return;
		} 
		if(x instanceof java.math.BigDecimal){
			switch(targetSqlType)
	        {
	        	case java.sql.Types.DECIMAL:
	        		setBigDecimal(i,(BigDecimal)x);
	        		break;
	        	case java.sql.Types.NUMERIC:
	        	    setBigDecimal(i,(BigDecimal)x);
	        		break;
	        	// BIGINT, INTEGER and SMALLINT targets drop the fraction through longValue or
	        	// intValue, so 12.9 becomes 12. SMALLINT uses setInt, so the column takes the
	        	// 19-digit INTEGER form.
	        	case java.sql.Types.BIGINT:
	        	    setLong(i, ((java.math.BigDecimal)x).longValue());
	                break;
	        	case java.sql.Types.INTEGER:
	        		setInt(i,((java.math.BigDecimal)x).intValue());
	                break;
	        	case java.sql.Types.SMALLINT:
	        		setInt(i,((java.math.BigDecimal)x).intValue());
	                break;
	        	// Only the integer part is tested: 0.7 has longValue 0 and becomes false.
	        	case java.sql.Types.BIT:
	        	case java.sql.Types.BOOLEAN:
	        		if(0 == ((java.math.BigDecimal)x).longValue()) setBoolean(i,false);
	        		else setBoolean(i,true);
	            	break;
	        	case java.sql.Types.DOUBLE:
	        		setDouble(i,((java.math.BigDecimal)x).doubleValue());
							break;
	        	case java.sql.Types.FLOAT:
	        		setFloat(i,((java.math.BigDecimal)x).floatValue());
	                break;
	        	case java.sql.Types.VARCHAR:
	        		setString(i,x.toString());
	                break;
	        	case java.sql.Types.CHAR:
	        		setFixedChar(i,x.toString());
	                break;
				default:
					throw new NotImplemented(debug,Translator.Conversion_form()+"BigDecimal to "+getSQLTypeName(targetSqlType));
	        }
			return;
		}	
		if(x instanceof java.lang.Boolean){
			switch(targetSqlType)
	        {
	        	case java.sql.Types.DECIMAL:
	        	case java.sql.Types.NUMERIC:
	        		// true maps to 1 and false to 0 for every numeric target.
	        		if(true == ((Boolean)x).booleanValue()) setBigDecimal(i,new BigDecimal( 1));
	        		else setBigDecimal(i,new BigDecimal( 0));
					break;
	        	case java.sql.Types.BIGINT:
	        		if(true == ((Boolean)x).booleanValue()) setLong(i,1);
	        		else setLong(i,0);
					break;
	        	case java.sql.Types.INTEGER:
	        	case java.sql.Types.SMALLINT:
	        		if(true == ((Boolean)x).booleanValue()) setInt(i,1);
	        		else setInt(i,0);
	                break;
	        	case java.sql.Types.BIT:
	        	case java.sql.Types.BOOLEAN:
	        		setBoolean(i, ((java.lang.Boolean)x).booleanValue());
	            	break;
	        	case java.sql.Types.DOUBLE:
	        		if(true == ((Boolean)x).booleanValue()) setDouble(i,1.0);
	        		else setDouble(i,0.0);
					break;
	        	case java.sql.Types.FLOAT:
					if(true == ((Boolean)x).booleanValue()) setFloat(i,1);
					else setFloat(i,0);
					break;
	        	case java.sql.Types.VARCHAR:
	        		setString(i,((java.lang.Boolean)x).toString());
	                break;
	        	case java.sql.Types.CHAR:
	        		setFixedChar(i,((java.lang.Boolean)x).toString());
	                break;
				default:
					throw new NotImplemented(debug,Translator.Conversion_form()+"Boolean to "+getSQLTypeName(targetSqlType));
	        }
			return;
		}	
		if(x instanceof java.sql.Date)	{
			switch(targetSqlType)
	        {
	        	case java.sql.Types.DATE:
	        	    setDate(i,(java.sql.Date)x);
	        		break;
	        	case java.sql.Types.TIMESTAMP:
	        		// The date's millisecond value becomes a timestamp for the same instant.
	        		setTimestamp(i, new Timestamp(((java.sql.Date)x).getTime()));
	                break;
	        	case java.sql.Types.VARCHAR:
	        		setString(i,x.toString());
	                break;
	        	case java.sql.Types.CHAR:
	        		setFixedChar(i,x.toString());
	                break;
				default:
					throw new NotImplemented(debug,Translator.Conversion_form()+"Date to "+getSQLTypeName(targetSqlType));
	        }
			return;
		}
		if(x instanceof java.lang.Double){
			switch(targetSqlType)
	        {
            	case java.sql.Types.DECIMAL:
            	case java.sql.Types.NUMERIC:
	        		// new BigDecimal(double) keeps the exact binary value, so 0.1 becomes
	        		// 0.1000000000000000055511151231257827021181583404541015625 and the column
	        		// scale grows to 55.
	        		setBigDecimal(i,new BigDecimal(((java.lang.Double)x).doubleValue()));
				   	break;
	        	case java.sql.Types.BIGINT:
	        	    setLong(i, ((java.lang.Double)x).longValue());
	                break;
	        	case java.sql.Types.INTEGER:
	        	case java.sql.Types.SMALLINT:
	        		setInt(i,((java.lang.Double)x).intValue());
	                break;
	        	case java.sql.Types.BIT:
	        	case java.sql.Types.BOOLEAN:
	        		// Only exactly 0.0 gives false; -0.0 compares equal to it and is false too.
	        		if(0.0 == ((java.lang.Double)x).doubleValue()) setBoolean(i,false);
					else setBoolean(i,true);
	            	break;
	        	case java.sql.Types.DOUBLE:
	        		setDouble(i, ((java.lang.Double)x).doubleValue());
					break;
	        	case java.sql.Types.FLOAT:
	        		setFloat(i,((java.lang.Double)x).floatValue());
	                break;
	        	case java.sql.Types.VARCHAR:
	        		setString(i,x.toString());
	                break;
	        	case java.sql.Types.CHAR:
	        		setFixedChar(i,x.toString());
	                break;
				default:
					throw new NotImplemented(debug,Translator.Conversion_form()+"Double to "+getSQLTypeName(targetSqlType));
	        }
			return;
		}	
		if(x instanceof  java.lang.Float){
			switch(targetSqlType)
	        {
            	case java.sql.Types.DECIMAL:
            	case java.sql.Types.NUMERIC:
	        		setBigDecimal(i,new BigDecimal(((java.lang.Float)x).doubleValue())); // lossy (less digits) just approximation
				   	break;
	        	case java.sql.Types.BIGINT:
	        	    setLong(i, ((java.lang.Float)x).longValue());
	                break;
	        	case java.sql.Types.INTEGER:
	        	case java.sql.Types.SMALLINT:
	        		setInt(i,((java.lang.Float)x).intValue());
	                break;
	        	case java.sql.Types.BIT:
	        	case java.sql.Types.BOOLEAN:
	        		if(0.0F == ((java.lang.Float)x).floatValue()) setBoolean(i,false);
					else setBoolean(i,true);
	            	break;
	        	case java.sql.Types.DOUBLE:
	        		setDouble(i,((java.lang.Float)x).doubleValue());
					break;
	        	case java.sql.Types.FLOAT:
	        		setFloat(i,((java.lang.Float)x).floatValue());
	                break;
	        	case java.sql.Types.VARCHAR:
	        		setString(i,x.toString());
	                break;
	        	case java.sql.Types.CHAR:
	        		setFixedChar(i,x.toString());
	                break;
				default:
					throw new NotImplemented(debug,Translator.Conversion_form()+"Float to "+getSQLTypeName(targetSqlType));
	        }
			return;
		}	 
		if(x instanceof java.lang.Integer){
			switch(targetSqlType)
	        {
            	case java.sql.Types.DECIMAL:
            	case java.sql.Types.NUMERIC:
	        		setBigDecimal(i,new BigDecimal(((java.lang.Integer)x).intValue()));
				   	break;
	        	case java.sql.Types.BIGINT:
	        	    setLong(i, ((java.lang.Integer)x).longValue());
	                break;
	        	case java.sql.Types.INTEGER:
	        	case java.sql.Types.SMALLINT:
	        		setInt(i,((java.lang.Integer)x).intValue());
	                break;
	        	case java.sql.Types.BIT:
	        	case java.sql.Types.BOOLEAN:
	        		if(0 == ((java.lang.Integer)x).intValue()) setBoolean(i,false);
					else setBoolean(i,true);
	            	break;
	        	case java.sql.Types.DOUBLE:
	        		setDouble(i,((java.lang.Integer)x).doubleValue());
					break;
	        	case java.sql.Types.FLOAT:
	        		setFloat(i,((java.lang.Integer)x).floatValue());
	                break;
	        	case java.sql.Types.VARCHAR:
	        		setString(i,x.toString());
	                break;
	        	case java.sql.Types.CHAR:
	        		setFixedChar(i,((java.lang.Integer)x).toString());
	                break;
				default:
					throw new NotImplemented(debug,Translator.Conversion_form()+"Integer to "+getSQLTypeName(targetSqlType));
	        }
			return;
		}	 
		if(x instanceof java.lang.Long){
			switch(targetSqlType)
	        {
            	case java.sql.Types.DECIMAL:
            	case java.sql.Types.NUMERIC:
	        		setBigDecimal(i,new BigDecimal(((java.lang.Long)x).longValue()));
				   	break;
	        	case java.sql.Types.BIGINT:
	        	    setLong(i, ((java.lang.Long)x).longValue());
	                break;
	        	case java.sql.Types.INTEGER:
	        	case java.sql.Types.SMALLINT:
	        		setInt(i,((java.lang.Long)x).intValue());
	                break;
	        	case java.sql.Types.BIT:
	        	case java.sql.Types.BOOLEAN:
	        		if(0 == ((java.lang.Long)x).longValue()) setBoolean(i,false);
					else setBoolean(i,true);
	            	break;
	        	case java.sql.Types.DOUBLE:
	        		setDouble(i,((java.lang.Long)x).doubleValue());
					break;
	        	case java.sql.Types.FLOAT:
	        		setFloat(i,((java.lang.Long)x).floatValue());
	                break;
	        	case java.sql.Types.VARCHAR:
	        		setString(i,x.toString());
	                break;
	        	case java.sql.Types.CHAR:
	        		setFixedChar(i,((java.lang.Long)x).toString());
	                break;
	        	// For DATE, TIME and TIMESTAMP targets, the long is taken as milliseconds since
	        	// the epoch.
	        	case java.sql.Types.DATE:
	        		setDate(i, new Date(((java.lang.Long)x).longValue()));
	        		break;
	        	case java.sql.Types.TIME:
	        		setTime(i, new Time(((java.lang.Long)x).longValue()));
	        		break;
	        	case java.sql.Types.TIMESTAMP:
	        		setTimestamp(i,new Timestamp(((java.lang.Long)x).longValue()));
	        		break;
				default:
					throw new NotImplemented(debug,Translator.Conversion_form()+"Long to "+getSQLTypeName(targetSqlType));
	        }
			return;
		}	 
		if(x instanceof java.lang.Short){
			switch(targetSqlType)
	        {
            	case java.sql.Types.DECIMAL:
            	case java.sql.Types.NUMERIC:
	        		setBigDecimal(i,new BigDecimal(((java.lang.Short)x).longValue()));
				   	break;
	        	case java.sql.Types.BIGINT:
	        	    setLong(i, ((java.lang.Short)x).shortValue());
	                break;
	        	case java.sql.Types.INTEGER:
	        	case java.sql.Types.SMALLINT:
	        		setInt(i,((java.lang.Short)x).intValue());
	                break;
	        	case java.sql.Types.BIT:
	        	case java.sql.Types.BOOLEAN:
	        		if(0 == ((java.lang.Short)x).longValue()) setBoolean(i,false);
					else setBoolean(i,true);
	            	break;
	        	case java.sql.Types.DOUBLE:
	        		setDouble(i,((java.lang.Short)x).doubleValue());
					break;
	        	case java.sql.Types.FLOAT:
	        		setFloat(i,((java.lang.Short)x).floatValue());
	                break;
	        	case java.sql.Types.VARCHAR:
	        		setString(i,x.toString());
	                break;
	        	case java.sql.Types.CHAR:
	        		setFixedChar(i,((java.lang.Short)x).toString());
	                break;
				default:
					throw new NotImplemented(debug,Translator.Conversion_form()+"Short to "+getSQLTypeName(targetSqlType));
	        }
			return;
		}	 
		// A Time converts only to text or TIMESTAMP; DATE and TIME targets throw.
		if(x instanceof java.sql.Time){
			switch(targetSqlType)
	        {
	        	case java.sql.Types.VARCHAR:
	        		setString(i,x.toString());
	                break;
	        	case java.sql.Types.CHAR:
	        		setFixedChar(i,x.toString());
	                break;
	        	case java.sql.Types.TIMESTAMP:
	        		setTimestamp(i, new Timestamp(((java.sql.Time)x).getTime()));
	        		break;
				default:
					throw new NotImplemented(debug,Translator.Conversion_form()+"Time to "+getSQLTypeName(targetSqlType));
	        }
			return;
	   }	 
	   if(x instanceof java.sql.Timestamp){
			switch(targetSqlType)
	        {
	        	case java.sql.Types.VARCHAR:
	        		setString(i,x.toString());
	                break;
	        	case java.sql.Types.CHAR:
	        		setFixedChar(i,x.toString());
	                break;
	                
	        	// The Timestamp's millisecond value is wrapped as a java.sql.Date.
	        	case java.sql.Types.DATE:
	        		setDate(i, new java.sql.Date(((Timestamp)x).getTime()));
	        		break;
	        		
	        	case java.sql.Types.TIMESTAMP:
	        		setTimestamp(i, (java.sql.Timestamp)x);
	        		break;
				default:
					throw new NotImplemented(debug,Translator.Conversion_form()+"Timestamp to "+getSQLTypeName(targetSqlType));
	        }
			return;
	   }
	  
	   if(x instanceof java.lang.Byte){
			switch(targetSqlType)
	        {
            	case java.sql.Types.DECIMAL:
            	case java.sql.Types.NUMERIC:
	        		setBigDecimal(i,new BigDecimal(((java.lang.Byte)x).longValue()));
				   	break;
	        	case java.sql.Types.BIGINT:
	        	    setLong(i, ((java.lang.Byte)x).longValue());
	                break;
	        	case java.sql.Types.INTEGER:
	        	case java.sql.Types.SMALLINT:
	        		setInt(i,((java.lang.Byte)x).intValue());
	                break;
	        	case java.sql.Types.BIT:
	        	case java.sql.Types.BOOLEAN:
	        		if(0 == ((java.lang.Byte)x).byteValue()) setBoolean(i,false);
					else setBoolean(i,true);
	            	break;
	        	case java.sql.Types.DOUBLE:
	        		setDouble(i,((java.lang.Byte)x).doubleValue());
					break;
	        	case java.sql.Types.FLOAT:
	        		setFloat(i,((java.lang.Byte)x).floatValue());
	                break;
	        	case java.sql.Types.VARCHAR:
	        		setString(i,x.toString());
	                break;
	        	case java.sql.Types.CHAR:
	        		setFixedChar(i,((java.lang.Byte)x).toString());
	                break;
				default:
					throw new NotImplemented(debug,Translator.Conversion_form()+"Byte to "+getSQLTypeName(targetSqlType));
	        }
			return;
		}
		// Boxed byte arrays are rejected; a primitive byte[] is not a Byte[] and reaches the final
		// throw.
		if(x instanceof java.lang.Byte[]){
			throw new NotImplemented(debug,Translator.Conversion_form()+"Byte[] to "+getSQLTypeName(targetSqlType));
		}
		throw new NotImplemented(debug,Translator.Datatype_not_supported_in()+new Exception().getStackTrace()[0].getMethodName()+"(int,Object,int)");
	}
	/**
	 * Every call fails, whatever the arguments.
	 */
	public void setObject(int i,Object x,int targetSqlType,int scale) throws SQLException,ArrayIndexOutOfBoundsException
	{
		throw new NotImplemented(debug,new Exception().getStackTrace()[0].getMethodName()+"(int,Object,int,int)");
	}
	public void setRef(int i,Ref x) throws SQLException,ArrayIndexOutOfBoundsException
	{
		throw new NotImplemented(debug,new Exception().getStackTrace()[0].getMethodName());
	}
	/**
	 * A short goes into a 10-digit decimal column, the same type setNull creates for SMALLINT.
	 */
	public void setShort(int i,short x) throws SQLException,ArrayIndexOutOfBoundsException
	{
		if(i>columns.size()) {
		      if(i>columns.size()+1) {
		         Column c=new DummyColumn();	//add dummies before the needed one
		         for(int j=columns.size();j<i-1;j++)
		            columns.add(j,c);
		      }
			  Column col=new DecimalColumn(smallintPrecision,0);
			  col.resize(capacity);
		      columns.add(i-1,col);
		   }
		Column c = (Column)columns.get(i-1);
		if(0 == batch_pos && c instanceof DummyColumn) {
			c = new DecimalColumn(smallintPrecision,0);
			c.resize(capacity);
			columns.set(i-1,c);
		}
		c.setShort(batch_pos,x);
	}
	/**
	 * Text is stored in a VarCharColumn, and null becomes a VARCHAR null.
	 */
	public void setString(int i,String x) throws SQLException,ArrayIndexOutOfBoundsException
	{
		if (null == x) {
		   setNull(i,Types.VARCHAR);
		}
		else {
			if(i>columns.size()) {
			      if(i>columns.size()+1){
			         Column c=new DummyColumn();	//add dummies before the needed one
			         for(int j=columns.size();j<i-1;j++)
			            columns.add(j,c);
			      }
			      Column col=new VarCharColumn();
				  col.resize(capacity);
			      columns.add(i-1,col);
			   }
			Column c = (Column)columns.get(i-1);
			if(0 == batch_pos && c instanceof DummyColumn) {
				c = new VarCharColumn();
				c.resize(capacity);
				columns.set(i-1,c);
			}
			c.setString(batch_pos,x);
		}
	}
	/**
	 * Not part of the PreparedStatement interface. It fills a CharColumn so that _execute
	 * describes the parameter as CHAR, and setObject uses it for CHAR targets.
	 */
	public void setFixedChar(int i,String x) throws SQLException,ArrayIndexOutOfBoundsException
	{
		if (null == x) {
		   setNull(i,Types.CHAR);
		}
		else {
			if(i>columns.size()) {
			      if(i>columns.size()+1){
			         Column c=new DummyColumn();	//add dummies before the needed one
			         for(int j=columns.size();j<i-1;j++)
			            columns.add(j,c);
			      }
			      Column col=new CharColumn();
				  col.resize(capacity);
			      columns.add(i-1,col);
			   }
			Column c = (Column)columns.get(i-1);
			if(0 == batch_pos && c instanceof DummyColumn) {
				c = new CharColumn();
				c.resize(capacity);
				columns.set(i-1,c);
			}
			c.setString(batch_pos,x);
		}
	}
	/**
	 * The time goes into a TimestampColumn through the column's setTime.
	 */
	public void setTime(int i,java.sql.Time x) throws SQLException,ArrayIndexOutOfBoundsException
	{
		if (null == x) { // time values are sent as timestamps
			setNull(i,Types.TIMESTAMP);
		}
		else {
			if(i>columns.size()) {
			      if(i>columns.size()+1){
			         Column c=new DummyColumn();	//add dummies before the needed one
			         for(int j=columns.size();j<i-1;j++)
			            columns.add(j,c);
			      }
			      Column col=new TimestampColumn();
				  col.resize(capacity);
			      columns.add(i-1,col);
			   }
			Column c = (Column)columns.get(i-1);
			if(0 == batch_pos && c instanceof DummyColumn) {
				c = new TimestampColumn();
				c.resize(capacity);
				columns.set(i-1,c);
			}
			c.setTime(batch_pos,x);
		}
	}
	public void setTime(int i,java.sql.Time x, Calendar cal) throws SQLException,ArrayIndexOutOfBoundsException
	{
		if (null == x) // time values are sent as timestamps
			setNull(i,Types.TIMESTAMP); 
		else {
			if(i>columns.size()) {
			      if(i>columns.size()+1){
			         Column c=new DummyColumn();	//add dummies before the needed one
			         for(int j=columns.size();j<i-1;j++)
			            columns.add(j,c);
			      }
			      Column col=new TimestampColumn();
				  col.resize(capacity);
			      columns.add(i-1,col);
			   }
			Column c = (Column)columns.get(i-1);
			if(0 == batch_pos && c instanceof DummyColumn) {
				c = new TimestampColumn();
				c.resize(capacity);
				columns.set(i-1,c);
			}
			c.setTime(batch_pos,x,cal);
		}
	}
	/**
	 * Stored in a TimestampColumn, whose scale _execute sends on protocol version 19 or later.
	 */
	public void setTimestamp(int i,java.sql.Timestamp x) throws SQLException,ArrayIndexOutOfBoundsException
	{
		if (null == x) {
			setNull(i,Types.TIMESTAMP);
		}
		else {
			if(i>columns.size()) {
			      if(i>columns.size()+1){
			         Column c=new DummyColumn();	//add dummies before the needed one
			         for(int j=columns.size();j<i-1;j++)
			            columns.add(j,c);
			      }
			      Column col=new TimestampColumn();
				  col.resize(capacity);
			      columns.add(i-1,col);
			   }
			Column c = (Column)columns.get(i-1);
			if(0 == batch_pos && c instanceof DummyColumn) {
				c = new TimestampColumn();
				c.resize(capacity);
				columns.set(i-1,c);
			}
			c.setTimestamp(batch_pos,x);
		}
	}
	public void setTimestamp(int i,java.sql.Timestamp x, Calendar cal) throws SQLException,ArrayIndexOutOfBoundsException
	{
		if (null == x) {
			setNull(i,Types.TIMESTAMP);
		}
		else {
			if(i>columns.size()) {
			      if(i>columns.size()+1){
			         Column c=new DummyColumn();	//add dummies before the needed one
			         for(int j=columns.size();j<i-1;j++)
			            columns.add(j,c);
			      }
			      Column col=new TimestampColumn();
				  col.resize(capacity);
			      columns.add(i-1,col);
			   }
			Column c = (Column)columns.get(i-1);
			if(0 == batch_pos && c instanceof DummyColumn) {
				c = new TimestampColumn();
				c.resize(capacity);
				columns.set(i-1,c);
			}
			c.setTimestamp(batch_pos,x,cal);
		}
	}
	/**
	 * Uses the same VarCharColumn as setString, with the stream and length passed to the column.
	 */
	public void setUnicodeStream(int i,InputStream x,int length) throws SQLException,ArrayIndexOutOfBoundsException
	{
		if (null == x) {
			setNull(i,Types.VARCHAR);
		}
		else {
			if(i>columns.size()) {
			      if(i>columns.size()+1) {
			         Column c=new DummyColumn();	//add dummies before the needed one
			         for(int j=columns.size();j<i-1;j++)
			            columns.add(j,c);
			      }
			      Column col=new VarCharColumn();
				  col.resize(capacity);
			      columns.add(i-1,col);
			   }
			Column c = (Column)columns.get(i-1);
			if(0 == batch_pos && c instanceof DummyColumn) {
				c = new VarCharColumn();
				c.resize(capacity);
				columns.set(i-1,c);
			}
			c.setUnicodeStream(batch_pos,x,length);
		}
	}
	/**
	 * Logs through debug before failing with NotImplemented.
	 */
	public void setURL(int i,URL u) throws SQLException,ArrayIndexOutOfBoundsException
	{
		if(debug!=null)debug.log("setURL("+i+","+u+")");
		throw new NotImplemented(debug,new Exception().getStackTrace()[0].getMethodName()+"(int i,URL u)");
	}

	
	/**
	 * Releases the server handle and always leaves handle at -1, so a second call sends nothing.
	 */
	private void closePreparedHandle() throws SQLException {
		execStatus=new ExecutionStatus();
		if(handle >= 0) {
			// The handle is sent as four bytes, least significant first: 258 goes out as 2, 1, 0,
			// 0.
			byte to_send[] = new byte[4];
			to_send[0]=(byte)(handle);
			to_send[1]=(byte)(handle>>8);
			to_send[2]=(byte)(handle>>16);
			to_send[3]=(byte)(handle>>24);
			log("Closing prepared handle "+handle);
			// command 18: close handle
			results=connection.communication_resultset
				(to_send ,(byte) 18, execStatus,null);
			// Only an error in the first entry aborts; any other response is accepted.
			if (results != null && results.length > 0) {
				// abort on a direct exception here like in non-prepared statements
				if (results[0] instanceof EXASQLException) {
					// Cleared before throwing, so a failed close is not retried with the same
					// handle.
					handle = -1;
					throw ExceptionFactory.createSQLException((EXASQLException)results[0], connection);
				}
			}
		}
		handle =-1;
		}

	/**
	 * Does nothing with the server when results is null; otherwise it closes the result sets and
	 * then the prepared handle. Any failure is rethrown as SQLException, and the statement counts
	 * as closed either way.
	 */
	public synchronized void close() throws SQLException
	{
		log("close() - handle: "+handle);
		try	{
			if(results != null) {
				closeResultSets(results);
				closePreparedHandle();  //close the prepared statement at the server 
			}
		}catch(Exception ex){
			log(ex.getMessage());
			// Non-SQL exceptions keep only their message.
			if (ex instanceof SQLException)
				throw (SQLException)ex;
			else
				throw new SQLException(ex.getMessage());
		} finally	{
			IsClosed = true;
		}
	}
}
