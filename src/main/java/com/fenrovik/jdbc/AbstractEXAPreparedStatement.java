/*
 * Prepares one SQL statement on the server at construction, then buffers parameter values in
 * Column objects, one per parameter position, each holding a value for every batch row. Setters
 * write into row batch_pos, and the Java type first set for a parameter picks its column kind;
 * addBatch moves to the next row and grows every column. execute hands the rows to _execute, which
 * builds a header with a type description per parameter, appends the encoded rows, splits the rows
 * into packets by maxMessageSize and sends each packet as an execute message. Parameters are
 * cleared after every execution, whatever its outcome, and close releases the reply's result sets
 * and the server handle.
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
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Vector;

/**
 * Subclasses get all parameter buffering and execution from here; connection, results,
 * current_result, execStatus, debug and IsClosed come from the superclass chain and are shared
 * with it.
 */
public abstract class AbstractEXAPreparedStatement extends EXAStatement implements PreparedStatement {

	/**
	 * Index k holds the Column for parameter k+1, sized to capacity rows. Gaps left when a higher
	 * parameter is set first are filled with one shared DummyColumn instance, so the same
	 * placeholder object can sit at several indexes.
	 */
	protected Vector columns;
	
	/**
	 * Row the setters currently write into; after addBatch calls it also equals the number of
	 * completed rows. clearParameters resets it to 0, and execute calls that after every run.
	 */
	protected int batch_pos;
	/**
	 * Server handle taken from the prepare reply; -1 means no handle was received or it has been
	 * closed, and closePreparedHandle sends nothing in that case.
	 */
	private int handle = -1;
	/**
	 * The whole prepare reply, kept because execute and close overwrite results;
	 * getParameterMetaData reads only this array.
	 */
	private Object[] prepareResults = null;
	
	/**
	 * Starting row capacity, restored by clearParameters.
	 */
	protected static int capacityDefault = 32; /// default to reserve for array columns
	/**
	 * Row slots every Column is sized to; setters resize each new column to it, and addBatch
	 * doubles it.
	 */
	protected int capacity = capacityDefault; /// actual reserved size   

	/**
	 * Result description from the prepare reply, returned unchanged by getMetaData; null when the
	 * reply carried none.
	 */
	private EXAResultSet statementMetadata = null;
	/**
	 * Parameter description from a three-element prepare reply; _execute uses it to widen declared
	 * CHAR and VARCHAR lengths.
	 */
	protected EXAResultSet parameterMetadata = null;

	// define Exasolution JDBC data format size
	protected final int bytePrecision = 3;
	/**
	 * These precisions go to the numeric columns the setters create: setByte uses 3; setShort and
	 * SMALLINT nulls use 10; setInt and INTEGER nulls use 19; setLong, setBigDecimal and BIGINT,
	 * NUMERIC or DECIMAL nulls use 36.
	 */
	protected final int smallintPrecision = 10; // (non-fractional) digits
	protected final int intPrecision = 19;
	protected final int bigintPrecision = 36;
	
    /**
     * Limit on the encoded row bytes per execute packet; _execute closes a packet once its running
     * total passes this value. 0x02000000 is 32 MiB.
     */
    private long maxMessageSize = 0x02000000; // hard-coded default maximum message size 32MB

    /**
     * Clamps the packet limit to the range 1024 to 64 MiB and returns the limit now in force. A
     * negative size changes nothing and returns the current limit; 0 and 500 both become 1024,
     * 5000 stays 5000, and 100000000 becomes 67108864.
     */
    public long SetMaxPreparedParamBlockSize(long size)
	{
       if (size < 0)
    	   return maxMessageSize;
       else if (size < 1024)
       {
           maxMessageSize = 1024; // hard-coded minimum limit
           return maxMessageSize;
       }
       else if(size > (1024*1024*64))
       {
           maxMessageSize = 1024*1024*64; // hard-coded maximum limit
           return maxMessageSize;
       }
        else
       {
           maxMessageSize = size;
           return maxMessageSize;
        }
	}
	
	AbstractEXAPreparedStatement(String sql, EXAConnection c) throws SQLException
	{
		// The statement is prepared at once: sql is encoded with the connection's charset and sent
		// as CMD_CREATE_PREPARED, and the reply supplies the handle and metadata that every later
		// execute uses.
		super(c);	
		log("EXAPreparedStatement("+sql+")");

		this.execStatus = new ExecutionStatus();

		this.batch_pos = 0;
		
		try
		{
			/* message type 10: create prepared statement */
			this.results =  this.connection.communication_resultset(sql.getBytes(c.getEncoding()), Protocol.CMD_CREATE_PREPARED, this.execStatus, null );		
			// Kept apart because results is replaced by each execute and by close.
			this.prepareResults = this.results;
			if( this.results != null)
			{
				if(results.length > 0)
				{
					// A server error in the first element fails the constructor, so no statement
					// object is returned.
					if(this.results[0] instanceof EXASQLException ) 
					{
						throw ExceptionFactory.createSQLException(((EXASQLException)this.results[0]), this.connection );
					}
					else if(this.results.length == 2 || this.results.length == 3)
					{
						// Element 0 carries the handle; if it is not an EXAHandle, handle stays
						// -1.
						if (this.results[0] instanceof EXAHandle) {
							handle = ((EXAHandle)this.results[0]).GetHandle();
						}
			
						// A two-element reply is handle plus statement result description, with no
						// parameter description.
						if(results.length == 2) 
						{
							if(this.results[1] instanceof EXAResultSet) 
							{
								statementMetadata = (EXAResultSet)this.results[1];
								// current_result points at the metadata element here; execute
								// resets it to 0.
								current_result = 1;
							}

						} else if (this.results.length == 3) {
							// In a three-element reply, element 1 counts as the parameter
							// description only when its handle equals the PARAMETER_DESCRIPTION
							// marker.
							if(this.results[1] instanceof EXAResultSet && ((EXAResultSet)this.results[1]).GetHandle() == Protocol.PARAMETER_DESCRIPTION)
							{
								parameterMetadata = (EXAResultSet)this.results[1]; 
							}
														
							if(this.results[2] instanceof EXAResultSet) 
							{
								statementMetadata =  (EXAResultSet)this.results[2];	 
							}
							// Set to 2 whether or not element 2 turned out to be a result set.
							current_result = 2;
						}

					} else {
						// Any non-error reply whose length is not 2 or 3 is rejected, including a
						// one-element reply.
						throw new SQLException( "Unknown protocol change in CMD_CREATE_PREPARED, results.length=" + results.length
								+", SessionID: "+this.connection.getSessionID());
					}
				}
			}
			
			// Created even when the reply was null, so setters work; handle then stays -1.
			this.columns = new Vector();
		
			log("EXAPreparedStatement() prepared statement created - handle: "+handle);
		} 
		catch (IOException e1) 
		{
			// Socket-level failures become ConnectionLost carrying the session id.
			throw new ConnectionLost( e1.toString(), connection.getSessionID() );
		}
	}
	
	/**
	 * Reads the parameter description from the prepare reply, which is kept apart from results so
	 * that execute() does not replace it.
	 */
	public synchronized ParameterMetaData getParameterMetaData() throws SQLException {
		log("getParameterMetaData()");

		/*"Gets the number, types and properties of a PreparedStatement object's parameters.
		Returns: A ParameterMetaData object that contains information about the number,
		types and properties for each parameter marker of this PreparedStatement object.*/
		
		/*NOTE: Parameter meta data might be available only if a statement is already 
		prepared*/
		if (this.prepareResults != null && this.prepareResults.length >= 1) {
			/*this.prepareResults[0] should be the handle*/
			if (this.prepareResults.length == 1) {
				/*0 params*/
				throw new NoResultException();
			} 
			else if (this.prepareResults[1] instanceof EXASQLException) 
			{
				// A server error in element 1 is converted and thrown.
				throw ((EXASQLException)this.prepareResults[1]).getSQLExceptionIntern(this.connection);			
			} 
			else if (this.prepareResults.length == 2) {
				/*0 params*/
				EXAResultSet emptySet = new EXAResultSet(this.debug);
				// A two-element reply has no parameter description, so the metadata wraps an empty
				// result set, which reports zero parameters; maxRows is copied onto it.
				emptySet.setMaxRows(this.maxRows);
				EXAParameterMetaData parameterMetaData = new EXAParameterMetaData(emptySet, this.debug);
				// The metadata object keeps a reference back to this statement.
				parameterMetaData.setStatement(this);
				return parameterMetaData;	
			} 
			
			else if (this.prepareResults[2] instanceof EXASQLException) {
				// A server error in element 2 is converted and thrown.
				throw ((EXASQLException)this.prepareResults[2]).getSQLExceptionIntern(this.connection);			
			} 
			else if (this.prepareResults[1] instanceof EXAResultSet
					&& this.prepareResults[2] instanceof EXAResultSet || this.prepareResults[1] instanceof EXAResultSet && this.prepareResults[2] instanceof EXARowCount) {
				// Element 1 is taken as the parameter description whenever element 2 is a result
				// set or a row count; its handle is not compared with PARAMETER_DESCRIPTION here
				// as it is in the constructor.
				EXAParameterMetaData parameterMetaData = new EXAParameterMetaData((EXAResultSet)this.prepareResults[1], this.debug);
				parameterMetaData.setStatement(this);
				return parameterMetaData;
			}	
			// Any other combination returns null rather than throwing.
			return null;
		}
		// Reached when no prepare reply exists at all.
		throw new NoResultException();
	}
	
	/**
	 * Closes the current row and moves to the next; the columns grow first so the new row index
	 * fits. Example: with capacity 32 and batch_pos 31, 32 <= 32 holds, so capacity becomes 64 and
	 * every column is resized before batch_pos becomes 32.
	 */
	public synchronized void addBatch() throws SQLException {
		if (this.capacity <= this.batch_pos + 1) {
			this.capacity *= 2;
			// Every entry is resized, DummyColumn placeholders included, so all columns keep the
			// same row count.
			for (int i = 0; i < this.columns.size(); i++) {
				((Column)this.columns.get(i)).resize(this.capacity);
			}
		}
		this.batch_pos++;
	}
	
	/**
	 * Drops every column and row, so the next setter for a parameter chooses its column kind anew.
	 * Lengths and scales set through setMaxVarcharLen, setMaxCharLen and setMaxScale are lost with
	 * the columns.
	 */
	public synchronized void clearParameters() throws SQLException {
		log("clearParameters()");
		this.columns.clear();
    this.batch_pos = 0;
    this.capacity = capacityDefault;
	}
	
	/**
	 * Does the same reset as clearParameters, so values already set for the unbatched current row
	 * are dropped too.
	 */
	public synchronized void clearBatch() throws SQLException {
		log("clearBatch()");

		try {
			this.clearParameters();
		} catch (SQLException sqlEx){
			// The SQLException is rethrown unchecked as IllegalArgumentException.
			throw new IllegalArgumentException(sqlEx.toString());
		}
	}
	
	public synchronized int[] executeBatch() throws SQLException {
		/*jdbc: "Submits a batch of commands to the database for execution and if all
		 commands execute successfully, returns an array of update counts. 
		 The int elements of the array that is returned are ordered to correspond to 
		 the commands in the batch, which are ordered according to the order in which 
		 they were added to the batch. 
		 Returns: An array of update counts containing one element for each command in the batch. 
		 The elements of the array are ordered according to the order in which commands were added to the batch. 
		 */
		
		log("executeBatch()");
		// All rows go to the server in one execute. The per-row counts are therefore unknown, and
		// the array is sized from the number of batched rows with every element set to
		// SUCCESS_NO_INFO. An empty batch gives an empty array.
		int count = this.batch_pos;
		// count has to be read before this call: executeUpdate runs execute, whose finally block
		// resets batch_pos to 0. executeUpdate also throws if the statement produced a result set.
		this.executeUpdate();
		int[] updates = new int[count];
		for(int i=0; i<count; i++)
		{
			// the count of each single command is unknown
			updates[i] = Statement.SUCCESS_NO_INFO;
		}	
		return updates;		
	}
	
	/**
	 * Sends all buffered rows, then classifies the last reply: true for a result set, false for
	 * anything else. Parameters are cleared in every case, failure included, so a retry needs the
	 * values set again.
	 */
	public synchronized boolean execute() throws SQLException {
		log("execute()"+" - handle: "+this.handle);

		try {
			// The connection is told the schema may have changed before every execution, whatever
			// the statement is.
			this.connection.setSchemaMayHaveChanged();
			try {
			    // Starts at row 0 as packet 0; _execute recurses for further packets and leaves
			    // only the last packet's reply in results.
			    _execute(0,0);
			}
			catch (IOException e)
			{
				// I/O failures become ConnectionLost with the exception message and session id.
				throw new ConnectionLost( e.getMessage(), connection.getSessionID() );
			}

			// Result navigation restarts at the first element of the new reply.
			this.current_result = 0;
			
			if( this.results != null)
			{
				if(results.length > 0)
				{
					if (this.results[0] instanceof EXASQLException) 
					{
						// An error whose SQL code is "00000" on a worker connection closes the
						// socket before the error is converted and thrown.
						if( ((EXASQLException)results[0]).getSQLCode().equals("00000") && connection.isWorkerConnection() )
							connection.closeSocket();
						SQLException s = ((EXASQLException)this.results[0]).getSQLExceptionIntern(this.connection);
						// Data errors are rethrown as BatchUpdateException, with every row marked
						// EXECUTE_FAILED. updateCounts is sized from batch_pos, which is still valid here
						// because clearParameters runs only in the finally block.
						if( s instanceof SQLDataException ) {
						    int [] updateCounts = new int[batch_pos];
						    for (int i=0; i< updateCounts.length; ++i)
						        updateCounts[i] = Statement.EXECUTE_FAILED;
						    throw new BatchUpdateException( s.getMessage(), s.getSQLState(), s.getErrorCode(), updateCounts, s);
						}
						throw s;			
					}
					else if(this.results  [0] instanceof EXAResultSet)
					{
						return true;
					}
					else
					{
						// Any other first element, such as a row count, means no result set was
						// produced.
						return false;
					}
				}
			}
			
			// A null or empty reply also reports false.
			return false;
		} finally {
			this.clearParameters();
		}
	}
	
	/**
	 * Encodes rows from s onward into one execute message, stops after the row that pushes this
	 * packet past maxMessageSize, sends it, and recurses with the next start row and
	 * packetNumber+1 until all batch_pos rows are sent. Example: limit 1024 and rows of 300 bytes
	 * give totals 300, 600, 900, 1200, so the first packet holds rows 0 to 3 and the next call
	 * starts at row 4.
	 */
	private synchronized void _execute(int s, int packetNumber) throws IOException, SQLException
	{
		// b is the next row to encode; after the loop it is one past the last row in this packet.
		int b = s;
		// Each packet gets its own execution status.
		this.execStatus = new ExecutionStatus();
		
		log(" _execute("+s+", "+packetNumber+") - SessionID: "+this.connection.getSessionID());
		
		ByteArrayOutputStream bOS_jdbc = null;
		EXAOutputStream jdbc = null;
		ByteArrayOutputStream header = null;
		EXAOutputStream head = null;
		
		long byte_length = 0;
		int columnCount =  this.columns.size();
		
		bOS_jdbc = new ByteArrayOutputStream( );
		jdbc = new EXAOutputStream( bOS_jdbc, this.connection );
		
		// A plain execute without addBatch thereby sends the single row filled at index 0.
		if(columnCount > 0 && this.batch_pos == 0) {
			/*columns already set but not yet added to batch*/
			this.batch_pos = 1;
		}

		// byte_length counts only this packet's rows and starts at 0 on every call.
		for (;b < this.batch_pos; b++) 
		{
			for (int i = 0; i < this.columns.size();i++) 
			{	
				// Row b of each column is written into the row buffer in parameter order; the
				// returned length adds to the packet total.
				byte_length += ((Column)this.columns.get(i)).value_to_jdbc( jdbc, b );
			}

			// The check runs only after a whole row is written, so a packet always holds at least
			// one row and may pass the limit by up to one row; b++ counts that row as sent.
			if( byte_length > this.maxMessageSize ) {
				b++;
				break;
			}
		}	
		
		header = new ByteArrayOutputStream( );
		// The header is built only after the rows have been encoded, because the per-packet row
		// count (b-s) is known only then. The encoded row bytes are appended after the header
		// once it is complete.
		head = new EXAOutputStream( header, this.connection );        
		// Header layout: handle, a fixed int 1 and byte 1, the parameter count, then the total row
		// count and this packet's row count.
		head.writeInt(this.handle);
		head.writeInt(1); /*number-cols result*/			
		head.writeByte((byte)1);

		head.writeInt(columnCount);
		
		if(columnCount > 0) 
		{
			// Total batch rows and this packet's rows (b - s); with no parameters both are sent as
			// 0.
			head.writeLong(this.batch_pos);
			head.writeLong(b-s);
		} else {
			 head.writeLong(0);
			 head.writeLong(0);	
		}
		
		// One description per parameter follows in parameter order: a name string, the EXA type
		// code, then size fields that depend on the type.
		for(int i=0;i<columnCount;i++) 			
		{
			Column col = (Column)this.columns.get(i);			
			head.writeString("param"+i+": "+col.getTypeName());

			int type = col.getType();

			/*send the EXA-type!*/
			try {
				head.writeInt( col.getEXAType() );
			} catch (Exception exception) {
				System.err.println("EXAPreparedStatement.executeUpdate(): Tried to send unknown type code!");
			}

			// Numeric types add precision and scale; CHAR and VARCHAR add a flag byte and two
			// lengths; every other type adds nothing more.
			switch(type) 
			{
			case Types.BIGINT:
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.INTEGER:
			case Types.SMALLINT:
								
				// BigDecimalColumn gives precision and scale through getters; any other numeric
				// column is cast to DecimalColumn and read through its fields.
				if( col instanceof BigDecimalColumn ){
				    head.writeInt( col.getPrecision());
				    head.writeInt( col.getScale());
				}else{
				    head.writeInt( ((DecimalColumn)col).precision );
				    head.writeInt( ((DecimalColumn)col).scale );
				}
				break;
			// Declared length rule: the server's declared length wins when it exceeds the value's
			// display size and no explicit maximum was set; otherwise an explicit maximum is used.
			// parameterMetadata is 1-based, hence i + 1. Example: a 3-character value for a server
			// VARCHAR(100) with no maximum is declared as 100.
			case Types.CHAR:
			case Types.VARCHAR:
	    	
	            /* prefer/defer to defined/requested char lengths */
	            if(	
	            	this.parameterMetadata != null && this.parameterMetadata.getColumnCount() >= i + 1
	            	&&   
	    	    	(this.parameterMetadata.getColumnType(i + 1) == Types.VARCHAR
	    	    	|| this.parameterMetadata.getColumnType(i+1) == Types.CHAR) 
	            	
	    	        &&
	            	this.parameterMetadata.getPrecision(i + 1) > col.getDisplaySize(this.connection)
	            	&&
	            	((CharColumn)col).getMaxColumnSize() == 0
	            	
	            )
	            {
	                col.setPrecision(this.parameterMetadata.getPrecision(i + 1));
	    	 	}
	            else if(((CharColumn)col).getMaxColumnSize() != 0) 
	            {
	            	// Whenever an explicit maximum was set it is used, whatever the server
	            	// declares.
	            	col.setPrecision(((CharColumn)col).getMaxColumnSize());
	            }
	            
				switch(type) {
					case Types.CHAR:
						// For a CHAR parameter, the flag byte follows the server's declared type:
						// 1 if the server says VARCHAR, otherwise 0. Without parameter metadata
						// the flag is 0.
						if(this.parameterMetadata != null && this.parameterMetadata.getColumnType(i + 1) == Types.VARCHAR)
						{
						    head.writeByte((byte)1);
						}
						else 
						{
						    head.writeByte((byte)0);
						}
						break;
				 	case Types.VARCHAR:
				 	    head.writeByte((byte)1);
						// A VARCHAR with no explicit maximum is declared at least 40 characters
						// long: a display size of 10 becomes 40, while 60 stays 60.
						if(col.getDisplaySize(this.connection) < 40 && ((VarCharColumn) col).getMaxColumnSize() == 0) { //use min(40)
						    col.setPrecision(40);
						}
						break;
					default:
						break;
				}	
		       	    
		      	/*max length in chars, then in bytes*/
		      	head.writeInt(col.getDisplaySize(this.connection));
		      	// Character length first, then byte length at four times that; a display size of
		      	// 40 sends 40 and then 160.
		      	head.writeInt(col.getDisplaySize(this.connection) * 4);
	
				break;
			default:
				break;
			}
		}	
		// The row bytes encoded earlier are appended after the finished header in the same buffer.
		bOS_jdbc.writeTo(header);

		 ProtocolAttribute[] attr = null;
		 // Multi-packet sends carry a part number: each packet before the last carries its
		 // packetNumber, the last one its negated number, so three packets carry 0, 1 and -2. A
		 // send that fits in one packet carries no attribute.
		 if(b < this.batch_pos || b == this.batch_pos &&  packetNumber > 0) {
			 ProtocolAttribute a;
			 a = new ProtocolAttribute(ProtocolAttribute.ATTR_PACKET_PART_NUMBER.id);
			 if(b < this.batch_pos) {
				 a.value = new Integer(packetNumber);
			 } else {
				 a.value = new Integer(-packetNumber);
			 }
		     log(" attribute packetNumber "+packetNumber+" added.");
		     attr = new ProtocolAttribute[1];
		     attr[0] = a;
		 }
		 
		// Header and row data go out as one message.
		byte[] stmt = header.toByteArray();
		log(" going to execute with params: "+columnCount+", lines: "+s+" - "+b+", batch_pos: "+this.batch_pos+ ", bytes_to_send: "+stmt.length);
		/* message type 11: execute prepared statement */
		this.results = this.connection.communication_resultset( stmt, Protocol.CMD_EXECUTE_PREPARED, this.execStatus, attr );
										
		if(b < this.batch_pos)
		{
			log(" next parameter package:");
			// Each further packet adds one recursion level, and its reply replaces the previous
			// one in results.
			_execute(b, packetNumber+1);	
		}
	}	
		
	public synchronized ResultSet executeQuery() throws SQLException {
		/*jdbc: "Executes the SQL statement in this PreparedStatement object, 
		which must be an SQL statement that returns a single ResultSet object.
		Returns: The single ResultSet object containing the data produced by the given query; 
		never null*/
		log("executeQuery()");
		// execute must report a result set, and the reply must hold exactly one element; otherwise
		// an SQLException with a translated message is thrown.
		if(this.execute()) 
		{
			if(this.results.length == 0) {
				throw new SQLException(Translator.Query_did_not_return_a_result());
			} else if(this.results.length > 1) {
				throw new SQLException(Translator.Query_returned_more_than_one_result());
			} 
			// getResultSet reads the reply that execute left in results.
			return this.getResultSet();
		} else {
			throw new SQLException(Translator.Query_returned_update_count());
		}
	}
	
	public synchronized int executeUpdate() throws SQLException {
		/*jdbc: "Executes the SQL statement in this PreparedStatement object, 
		which must be an SQL INSERT, UPDATE or DELETE statement; 
		or an SQL statement that returns nothing, such as a DDL statement.
		Returns: Either (1) the row count for SQL Data Manipulation Language (DML) statements 
		or (2) 0 for SQL statements that return nothing */
		log("executeUpdate()");
		
		
		// A result set is an error here; otherwise the update count is read, and a negative count
		// is reported as 0.
		if(execute()) 
		{
			throw new SQLException(Translator.Statement_returned_resultset());		
		} else {			
			int updcount = getUpdateCount();
			if(updcount < 0) {
				return 0;
			}
			return updcount;
		}
	}
	
	/**
	 * The description comes from the prepare reply, not from any execution; it is null when that
	 * reply held none.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		log("getMetaData()");
		
		if(this.debug != null)
		{
			this.debug.log("getMetaData()"+" - prepared stmt result set meta data");
		}			
		return this.statementMetadata;
	}

    /**
     * Sets an explicit VARCHAR length for parameter para (1-based); _execute then declares that
     * length instead of the server's length or the minimum of 40. The column is looked up, not
     * created, so the parameter must be set first, and since execute clears the columns this must
     * be repeated after the setter for every execution.
     */
    public void setMaxVarcharLen( int para, int sSize ) throws SQLException
    {
        log("setMaxVarcharLen(" + para + ", " + sSize + ")");
        if(this.columns.get(para - 1) instanceof VarCharColumn) 
	{
	    ((VarCharColumn) this.columns.get(para - 1)).setMaxColumnSize(sSize);
        }
        else
        {
            throw new SQLException("Method called for the wrong column type: " +
                                   ((Column)this.columns.get(para - 1)).getTypeName());
        }
    }
    
    /**
     * CHAR counterpart of setMaxVarcharLen, with the same rule that the parameter must already be
     * set; the stored maximum decides the declared CHAR length in _execute.
     */
    public void setMaxCharLen( int para, int sSize ) throws SQLException
    {
        log("setMaxCharLen(" + para + ", " + sSize + ")");
        if (this.columns.get(para - 1) instanceof CharColumn)
        {
            ((CharColumn) this.columns.get(para - 1)).setMaxColumnSize(sSize);
        }
        else
        {
            throw new SQLException("Method called for the wrong column type: " +
                                   ((Column)this.columns.get(para - 1)).getTypeName());
        }
    }
    
    /**
     * Overwrites the scale of an existing numeric parameter column; unlike setBigDecimal, which
     * only widens, this can lower it. Other column kinds throw.
     */
    public void setMaxScale( int para, int sSize) throws SQLException
    {
        log("setMaxScale(" + para + ", " + sSize + ")");
        if ((this.columns.get(para - 1) instanceof SmallDecimalColumn)
            || (this.columns.get(para - 1) instanceof DecimalColumn)
            || (this.columns.get(para - 1) instanceof BigDecimalColumn))
        {
            ((Column)this.columns.get(para - 1)).setScale(sSize);
        }
        else
        {
            throw new SQLException("Method called for the wong column type: " +
                                   ((Column)this.columns.get(para - 1)).getTypeName());
        }
    }
		

	/************ methods which set/allocate a column of certain size and type *****************/
	/******************* and allocate.fill parameters *****************/
	public void setArray(int i, Array x) throws SQLException,
			ArrayIndexOutOfBoundsException {
	    
		// Unsupported; the NotImplemented message names this method, read from the current stack
		// frame.
		throw new NotImplemented( this.debug, new Exception().getStackTrace()[0].getMethodName());
	
	}

	/**
	 * A null stream becomes a CHAR null; otherwise the parameter gets a VarCharColumn and the
	 * stream and length are handed to it for the current row.
	 */
	public void setAsciiStream(int i, InputStream x, int length)
			throws SQLException, ArrayIndexOutOfBoundsException {
	    
		if( null == x ) {
			this.setNull( i, Types.CHAR );
		} else {
								
			// Parameter beyond the current list: any gap before index i-1 is filled with the
			// shared DummyColumn, then a new typed column sized to capacity is appended. Example:
			// with no columns, i = 3 puts the placeholder at indexes 0 and 1 and the new column at
			// 2.
			if(i > this.columns.size()) {
			    if(i > this.columns.size() + 1) {
			        /*i is in front of last defined column, so fill missing columns*/
			        Column c = new DummyColumn();
			        for(int k = this.columns.size(); k < i - 1; k++) {
			            columns.add(k, c);
			        }
			    }	
			    Column c = new VarCharColumn();
			    c.resize(capacity);
			    columns.add( i - 1, c );
			}
	
			Column c = ((Column) columns.get(i - 1));
			
			// A placeholder is swapped for a real column only while row 0 is being filled; once
			// rows have been batched, the DummyColumn stays and receives the value itself.
			if( 0 == this.batch_pos && c instanceof DummyColumn ) {
				c = new VarCharColumn();
				c.resize(this.capacity);
				this.columns.set(i - 1, c);
			}
				
			c.setAsciiStream(batch_pos, x, length);
		}
	}

	/**
	 * A null becomes a DECIMAL null. New columns get precision 36 and the value's own scale, and
	 * an existing column's scale only grows.
	 */
	public void setBigDecimal(int i, BigDecimal x) throws SQLException,
			ArrayIndexOutOfBoundsException {
		
		if( null == x ) {
			this.setNull( i, Types.DECIMAL );
		} else {
		    
	        int maxScale = x.scale();

	        if(i > this.columns.size()) {
		        if(i > this.columns.size() + 1) {
		            /*i is in front of last defined column, so fill missing columns*/
		            Column c = new DummyColumn();
		            for(int k = this.columns.size(); k < i - 1; k++) {
		                columns.add(k, c);
		            }
		        }			
		        Column c = new BigDecimalColumn(bigintPrecision, maxScale);
		    	c.resize(capacity);
		        columns.add( i - 1, c );
		    }
	    
		    Column c = ((Column) columns.get(i - 1));
	    
		    if( 0 == this.batch_pos && c instanceof DummyColumn ) {
		    	c = new BigDecimalColumn(bigintPrecision, maxScale);
		    	c.resize(this.capacity);
		        this.columns.set( i - 1, c );
		    }
	    
		    // Example: rows 1.5 then 2.125 leave the column at scale 3, and a later 7 keeps scale
		    // 3, so earlier rows keep their digits.
		    if(maxScale > c.getScale())
		    	c.setScale(maxScale);
	
		    c.setBigDecimal( this.batch_pos, x );
		}
	}

	public void setBinaryStream(int i, InputStream x, int length)
			throws SQLException, ArrayIndexOutOfBoundsException {
     
		// Unsupported, like setBlob below.
		throw new NotImplemented( this.debug, new Exception().getStackTrace()[0].getMethodName());

	}

	public void setBlob(int i, Blob x) throws SQLException {
		
		throw new NotImplemented( this.debug, new Exception().getStackTrace()[0].getMethodName());

	}

	/**
	 * Booleans go into a BoolColumn; the value is primitive, so no null path exists.
	 */
	public void setBoolean(int i, boolean x) throws SQLException,
			ArrayIndexOutOfBoundsException {
		
		if(i > this.columns.size()) {
		    if(i > this.columns.size() + 1) {
		        /*i is in front of last defined column, so fill missing columns*/
		        Column c = new DummyColumn();
		    	for(int k = this.columns.size(); k < i - 1; k++) {
		            columns.add(k, c);
		        }
		    }
		    Column c = new BoolColumn();
		    c.resize(capacity);
		    columns.add( i - 1, c );
        }
    
		Column c = ((Column) columns.get(i - 1));
	    
	    if( 0 == this.batch_pos && c instanceof DummyColumn ) {
	    	c = new BoolColumn();
	    	c.resize(this.capacity);
	        this.columns.set( i - 1, c );
	    }
		
		c.setBoolean( batch_pos, x );
	}

	/**
	 * Bytes use a SmallDecimalColumn of precision 3 and scale 0.
	 */
	public void setByte(int i, byte x) throws SQLException,
			ArrayIndexOutOfBoundsException {
		
		if(i > this.columns.size()) {
		    if(i > this.columns.size() + 1) {
		        Column c = new DummyColumn();
		    	for(int k = this.columns.size(); k < i - 1; k++) {
		            columns.add(k, c);
		        }
		    }
		
		    Column c = new SmallDecimalColumn(bytePrecision, 0);
		    c.resize(capacity);
		    columns.add( i - 1, c );
		}
			
		Column c = ((Column) columns.get(i - 1));
		
		if( 0 == this.batch_pos && c instanceof DummyColumn ) {
			c = new SmallDecimalColumn(bytePrecision, 0);
			c.resize(this.capacity);
		    this.columns.set( i - 1, c );
		}
		
		c.setByte(this.batch_pos, x );
	}

	/**
	 * A null becomes a VARCHAR null; otherwise the bytes are stored as VARCHAR text.
	 */
	public void setBytes(int i, byte[] x) throws SQLException,
			ArrayIndexOutOfBoundsException {
		
		if( null == x ) {
			this.setNull( i, Types.VARCHAR );
		} else {
			if(i > this.columns.size()) {	
			    if(i > this.columns.size() + 1) {
			        /*i is in front of last defined column, so fill missing columns*/
			        Column c = new DummyColumn();
			        for(int k = this.columns.size(); k < i - 1; k++) {
			            columns.add(k, c);
			        }
			    }
			    Column c = new VarCharColumn();
			    c.resize(capacity);
			    columns.add( i - 1, c );
			}
			
		    Column c = ((Column) columns.get(i - 1));
	    
		    if( 0 == this.batch_pos && c instanceof DummyColumn ) {
		    	c = new VarCharColumn();
		    	c.resize(this.capacity);
		        this.columns.set(i - 1, c);
		    }
		
		    // new String(byte[]) decodes with the platform default charset, not the connection's
		    // encoding.
		    c.setString(this.batch_pos, new String(x) );
		}
	}

	/**
	 * Streams characters into a VarCharColumn; there is no null check here, so x is passed to the
	 * column as given.
	 */
	public void setCharacterStream(int i, Reader x, int length)
			throws SQLException, ArrayIndexOutOfBoundsException {
		
		if(i > this.columns.size()) {
		    if(i > this.columns.size() + 1) {
		        /*i is in front of last defined column, so fill missing columns*/
		        Column c = new DummyColumn();
		        for(int k = this.columns.size(); k < i - 1; k++) {
		            columns.add(k, c);
		        }
		    }	
		    Column c = new VarCharColumn();
		    c.resize(capacity);
		    columns.add( i - 1, c );
		}
	
        Column c = ((Column) columns.get(i - 1));
	    
	    if( 0 == this.batch_pos && c instanceof DummyColumn ) {
        	c = new VarCharColumn();
        	c.resize(this.capacity);
            this.columns.set(i - 1, c);
	    }
    
	    c.setCharacterStream( this.batch_pos, x, length);
	}

	public void setClob(int i, Clob x) throws SQLException,
			ArrayIndexOutOfBoundsException {
		
		throw new NotImplemented( this.debug, new Exception().getStackTrace()[0].getMethodName());
		
		
	}

	/**
	 * Dates go into a DateColumn; a null becomes a DATE null.
	 */
	public void setDate(int i, Date x) throws SQLException,
			ArrayIndexOutOfBoundsException {
		
		if( null == x ) {
			this.setNull( i, Types.DATE );
		} else {
			if(i > this.columns.size()) {
			    if(i > this.columns.size() + 1) {
			        /*i is in front of last defined column, so fill missing columns*/
			        Column c = new DummyColumn();
				    for(int k = this.columns.size(); k < i - 1; k++) {
				        columns.add(k, c);
				    }
			    }
			    Column c = new DateColumn();
			    c.resize(capacity);
			    columns.add( i - 1, c );
			}
		
	        Column c = ((Column) columns.get(i - 1));
		    
		    if( 0 == this.batch_pos && c instanceof DummyColumn ) {
	        	c = new DateColumn();
	        	c.resize(this.capacity);
	            this.columns.set(i - 1, c);
		    }	
		    
			c.setDate( this.batch_pos, x );
		}
	}

	/**
	 * Same as setDate(int, Date), except that the calendar is passed to the column with the value.
	 */
	public void setDate(int i, Date x, Calendar cal)
			throws SQLException, ArrayIndexOutOfBoundsException {
		
		if( null == x ) {
			this.setNull( i, Types.DATE );
		} else {
			if(i > this.columns.size()) {
				if(i > this.columns.size() + 1) {
					/*i is in front of last defined column, so fill missing columns*/
					Column c = new DummyColumn();
					for(int k = this.columns.size(); k < i - 1; k++) {
						columns.add(k, c);
					}
				}
				Column c = new DateColumn();
				c.resize(capacity);
				columns.add( i - 1, c );
			}
			
	        Column c = ((Column) columns.get(i - 1));
		    
		    if( 0 == this.batch_pos && c instanceof DummyColumn ) {
	        	c = new DateColumn();
	        	c.resize(this.capacity);
	            this.columns.set(i - 1, c);
	    	}	

			c.setDate( this.batch_pos, x, cal );
		}
	}

	/**
	 * Doubles go into a DoubleColumn.
	 */
	public void setDouble(int i, double x) throws SQLException,
			ArrayIndexOutOfBoundsException {
		
		if(i > this.columns.size()) {
		    if(i > this.columns.size() + 1) {
		        /*i is in front of last defined column, so fill missing columns*/
		        Column c = new DummyColumn();
		        for(int k = this.columns.size(); k < i - 1; k++) {
		            columns.add(k, c);
		        }
		    }
		    Column c = new DoubleColumn();
		    c.resize(capacity);
		    columns.add( i - 1, c );
        }
	    
        Column c = ((Column) columns.get(i - 1));
	    
	    if( 0 == this.batch_pos && c instanceof DummyColumn ) {
        	c = new DoubleColumn();
        	c.resize(this.capacity);
            this.columns.set(i - 1, c);
	    }

		c.setDouble( this.batch_pos, x );
	}

	/**
	 * Floats share the DoubleColumn kind with doubles; the column's setFloat receives the float
	 * value.
	 */
	public void setFloat(int i, float x) throws SQLException,
			ArrayIndexOutOfBoundsException {
		
		if(i > this.columns.size()) {
		    if(i > this.columns.size() + 1) {
		        /*i is in front of last defined column, so fill missing columns*/
		        Column c = new DummyColumn();
		        for(int k = this.columns.size(); k < i - 1; k++) {
		            columns.add(k, c);
		        }
		    }
		    Column c = new DoubleColumn();
		    c.resize(capacity);
		    columns.add( i - 1, c );
        }
    
        Column c = ((Column) columns.get(i - 1));
	    
	    if( 0 == this.batch_pos && c instanceof DummyColumn ) {
        	c = new DoubleColumn();
        	c.resize(this.capacity);
            this.columns.set(i - 1, c);
	    }

	    c.setFloat( this.batch_pos, x );
	}

	/**
	 * ints are held in a BigDecimalColumn of precision 19 and scale 0, and are declared to the
	 * server as such.
	 */
	public void setInt(int i, int x) throws SQLException,
			ArrayIndexOutOfBoundsException {
		
		if(i > this.columns.size()) {
		    if(i > this.columns.size() + 1) {
		        /*i is in front of last defined column, so fill missing columns*/
		        Column c = new DummyColumn();
		        for(int k = this.columns.size(); k < i - 1; k++) {
		            columns.add(k, c);
		        }
		    }
		    Column c = new BigDecimalColumn(intPrecision, 0);
		    c.resize(capacity);
		    columns.add( i - 1, c );
		}
	    
		Column c = ((Column) columns.get(i - 1));
	    
	    if( 0 == this.batch_pos && c instanceof DummyColumn ) {
	    	c = new BigDecimalColumn(intPrecision, 0);
	    	c.resize(this.capacity);
	        this.columns.set( i - 1, c );
	    }
	    
		c.setInt( this.batch_pos, x );
	}

	/**
	 * longs use a BigDecimalColumn of precision 36 and scale 0.
	 */
	public void setLong(int i, long x) throws SQLException,
			ArrayIndexOutOfBoundsException {
		
		if(i > this.columns.size()) {
		    if(i > this.columns.size() + 1) {
		        /*i is in front of last defined column, so fill missing columns*/
		        Column c = new DummyColumn();
		        for(int k = this.columns.size(); k < i - 1; k++) {
		            columns.add(k, c);
		        }
		    }
		    Column c = new BigDecimalColumn(bigintPrecision, 0);
		    c.resize(capacity);
		    columns.add( i - 1, c );
		}
	    
		Column c = ((Column) columns.get(i - 1));
	    
	    if( 0 == this.batch_pos && c instanceof DummyColumn ) {
	    	c = new BigDecimalColumn(bigintPrecision, 0);
	    	c.resize(this.capacity);
	        this.columns.set( i - 1, c );
	    }
	    
		c.setLong( this.batch_pos, x );
	}

	/**
	 * createNull picks the column kind only when the parameter is new, or is a placeholder while
	 * row 0 is filled; an existing typed column simply marks the current row null, whatever
	 * sqlType says. An unsupported sqlType throws from createNull after any gap placeholders were
	 * already added.
	 */
	public void setNull(int i, int sqlType) throws SQLException,
			ArrayIndexOutOfBoundsException {
		
		if(i > this.columns.size()) {
		    if(i > this.columns.size() + 1) {
		        /*i is in front of last defined column, so fill missing columns*/
		        Column c = new DummyColumn();
		        for(int k = this.columns.size(); k < i - 1; k++) {
		            columns.add(k, c);
		        }
		    }
		    Column c = (Column)this.createNull(sqlType);
		    c.resize(capacity);
		    columns.add( i - 1, c );
		}
		
		Column c = ((Column) columns.get(i - 1));
		
		if( 0 == this.batch_pos && c instanceof DummyColumn ) {
			c = (Column)createNull(sqlType);
			c.resize(this.capacity);
		    this.columns.set(i - 1, c);
		}
		
		c.setNull(this.batch_pos );
	}
	
	/********************** methods which determine column types ********************************/
	
	public Object createNull(int para, int sqlType) throws SQLException {
		
		// BOOLEAN yields a BoolColumn here; all other types go through createNull(int).
		switch(sqlType) {
			case Types.BOOLEAN:
				return new BoolColumn();
			default:
				return this.createNull(sqlType);
		}
	}
	
	/**
	 * Maps a java.sql.Types code to an empty column of the matching kind: BIGINT, NUMERIC and
	 * DECIMAL get precision 36, INTEGER gets 19, and SMALLINT gets a DecimalColumn of 10, all with
	 * scale 0. Types not listed, such as TIME, throw.
	 */
	protected Object createNull(int sqlType) throws SQLException {
		
		switch(sqlType) {
			case Types.BIT:
			case Types.BOOLEAN:
				return new BoolColumn();
			case Types.BIGINT:
				return new BigDecimalColumn(bigintPrecision, 0);
			case Types.CHAR:
				return new CharColumn();
			case Types.NUMERIC:
			case Types.DECIMAL:
				return new BigDecimalColumn(bigintPrecision, 0);
			case Types.INTEGER:
				return new BigDecimalColumn(intPrecision, 0);
		    case Types.SMALLINT:
		        return new DecimalColumn(smallintPrecision, 0);	
			case Types.FLOAT:
			case Types.DOUBLE:
				return new DoubleColumn();
			case Types.VARCHAR:
				return new VarCharColumn();
			case Types.DATE:
				return new DateColumn();
			case Types.TIMESTAMP:
				return new TimestampColumn();
			default:
				throw new SQLException(Translator.Cannot_handle_datatype()+sqlType);						
		}
	}

	/*************************** higher leveled set methods *****************************/

	public void setNull(int i, int sqlType, String typeName)
			throws SQLException {
		
		// The type name plays no part; the null is typed from sqlType alone.
		this.setNull(i, sqlType);		
	}
	
	/**
	 * Dispatches on the runtime class to the matching setter, so the class decides the parameter's
	 * column kind; classes not listed throw NotImplemented.
	 */
	public void setObject(int i, Object obj) throws SQLException {
		
		if(null == obj ) {
			/* ist evtl. nicht sicher, das der Typ und damit die Spalte vorhanden ist
			 * ABER : 	"You must specify at least an empty string as the default value.
			 * W/out a default, the Java beans component model attempts to initialize the
			 * property to NULL causing NPE"
			  */
			Object col = null;
			try {				
				// A null keeps the kind of an already defined parameter column. Vector.get throws
				// ArrayIndexOutOfBoundsException for an undefined one, which is then created as a
				// VARCHAR null.
				col = this.columns.get(i-1);
				((Column) col).setNull(this.batch_pos );
			} catch (ArrayIndexOutOfBoundsException ex) {				
				this.setNull(i, Types.VARCHAR);
			}				
			return;
		}

		if(obj instanceof String )
	    {
	    	this.setString(i, ((String)obj));
	        return;
	    }
		
		else if(obj instanceof BigDecimal)
		{
			this.setBigDecimal(i, ((BigDecimal)obj));
			return;
		}
		
		else if(obj instanceof Boolean)
		{
			// The Boolean is unboxed for the primitive setter.
			this.setBoolean(i, ((Boolean)obj));
			return;
		}
		
		else if(obj instanceof Date)
		{
			// java.sql.Time and Timestamp extend java.util.Date, not java.sql.Date, so they reach
			// their own branches below.
			this.setDate(i, ((Date)obj));
			return;
		}
		
		else if(obj instanceof Double)
		{
			this.setDouble(i, ((Double)obj));
			return;
		}
		
		else if(obj instanceof Float)
		{
			this.setFloat(i, ((Float)obj));
			return;
		}
		else if(obj instanceof Integer)
		{
			this.setInt(i, ((Integer)obj).intValue());
			return;
		}
		else if(obj instanceof Long)
		{
			this.setLong(i, ((Long)obj).longValue());
			return;
		}
		else if(obj instanceof Short)
		{
			this.setShort(i, ((Short)obj).shortValue());
			return;
		}
		else if(obj instanceof Time)
		{
			this.setTime(i, ((Time)obj));
			return;
		}
		else if(obj instanceof Timestamp)
		{
			this.setTimestamp(i, ((Timestamp)obj));
			return;
		}
		else if(obj instanceof Byte)
		{
			this.setByte(i, ((Byte)obj).byteValue());
			return;
		}
		else if(obj instanceof Byte[])
		{			
			// Boxed bytes are copied into a primitive array; a null element throws
			// NullPointerException on unboxing.
			Byte[] boxed = (Byte[])obj;
			byte[] bytes = new byte[boxed.length];
			for(int k = 0; k < boxed.length; k++) {
				bytes[k] = boxed[k];
			}
			this.setBytes(i, bytes);
			return;
		}
		else
		{
			// The message names the method from the current stack frame plus its signature.
			throw new NotImplemented( this.debug, Translator.Datatype_not_supported_in()+ new Exception().getStackTrace()[0].getMethodName()+"(int,Object)");
		}
	}

	/**
	 * Converts obj through the setter chosen by sqlType, with a separate table for each source
	 * class; pairs not listed throw NotImplemented naming both types. A null goes to setNull with
	 * sqlType.
	 */
	public void setObject(int i, Object obj, int sqlType)
			throws SQLException, ArrayIndexOutOfBoundsException {
	
		if(null == obj) {
			this.setNull(i, sqlType);
			return;
		}

    	if(obj instanceof String ){	
			// Strings ignore sqlType and always become VARCHAR.
			this.setString(i, obj.toString());
	    	return;	
    	}
		
    	if(obj instanceof BigDecimal) {	
    		
			switch(sqlType) {
			case Types.BIT:
			case Types.BOOLEAN:
				// The truth test uses the truncated long value, so 0.7 gives false and 1.2 gives
				// true.
				if(0 == ((BigDecimal)obj).longValue()) {
					this.setBoolean(i, false);
				} else {
					this.setBoolean(i, true);
				}
				break;
										
			case Types.BIGINT:
					// longValue drops the fraction: 12.9 is sent as 12.
					this.setLong(i, ((BigDecimal) obj).longValue());
					break;			
								
			case Types.NUMERIC:
			case Types.DECIMAL:
				this.setBigDecimal(i, ((BigDecimal)obj));
				break;				
								
			case Types.CHAR:
				// CHAR targets receive the toString text through setFixedChar, here and in every
				// branch below.
				this.setFixedChar(i, obj.toString());
				break;	
			case Types.VARCHAR:
				this.setString(i, obj.toString());
				break;
			case Types.DOUBLE:
				this.setDouble(i, ((BigDecimal)obj).doubleValue());
				break;				
	    	case Types.FLOAT:
		        this.setFloat(i, ((BigDecimal)obj).floatValue());
		        break;
	    	case Types.INTEGER:
	    	case Types.SMALLINT:
					// intValue drops the fraction and, past int range, keeps only the low 32 bits.
					this.setInt(i, ((BigDecimal)obj).intValue());
	    			break;
		
			// Temporal targets fall through to the default and throw.
			case Types.TIME:
			case Types.DATE:
			case Types.TIMESTAMP:

			default:
				throw new NotImplemented( this.debug, Translator.Conversion_form()+"BigDecimal to "+this.getSQLTypeName(sqlType));	
				
			}
			return;
		}
		
		if(obj instanceof Boolean) {
				
			switch(sqlType) {								
					case Types.BIT:
					case Types.BOOLEAN: this.setBoolean(i , ((Boolean)obj).booleanValue());
									break;
										
					case Types.BIGINT: 
                        // true maps to 1 and false to 0 in every numeric target of this table.
                        if(true == ((Boolean)obj).booleanValue()) {
						    this.setLong(i , 1L);
                        } else {
							this.setLong(i, 0L);
                        }
                        break;
			
					case Types.NUMERIC:
					case Types.DECIMAL: 
                        if(true == ((Boolean)obj).booleanValue()) {
						    this.setBigDecimal(i , new BigDecimal(1));
                        } else {
							this.setBigDecimal(i, new BigDecimal(0));
                        }
                        break;
								
					case Types.CHAR: this.setFixedChar(i, obj.toString());
									break;				
			
					case Types.VARCHAR: this.setString(i, obj.toString());
										break;
		
			    	case Types.SMALLINT:
			        case Types.INTEGER: 
			            if(true == ((Boolean)obj).booleanValue()) {
			                this.setInt(i , 1);
			            } else {
					        this.setInt(i, 0);
			            }
                        break;
									
					case Types.FLOAT: 
					    if(true == ((Boolean)obj).booleanValue()) {
                            this.setFloat(i , 1f);
					    } else {
                            this.setFloat(i , 0f);
				        }
				        break;
						
					case Types.DOUBLE: 
                        if(true == ((Boolean)obj).booleanValue()) {
						    this.setDouble(i , 1d);
                        } else {
							this.setDouble(i, 0d);
                        }
                        break;
			
					default: throw new NotImplemented( this.debug, Translator.Conversion_form()+"Boolean to "+this.getSQLTypeName(sqlType));	
				}
				return;
		}
		
		if(obj instanceof Date) {
			
			switch(sqlType)
			{
		    	case Types.TIMESTAMP:
		    		// The TIMESTAMP keeps the same millisecond instant as the date.
		    		this.setTimestamp(i, new Timestamp(((Date)obj).getTime()));
		    		break;
												
				case Types.CHAR:
					this.setFixedChar(i, obj.toString());
					break;
				
				case Types.VARCHAR:
					this.setString(i, obj.toString());
					break;
					
				case Types.DATE:
					this.setDate(i, ((Date)obj));
					break;				
					
				default:throw new NotImplemented( this.debug, Translator.Conversion_form()+"Date to "+getSQLTypeName(sqlType));
			}	
			return;		
		}
			
		if(obj instanceof Double) {
	
			switch(sqlType) {
				case Types.BIT:
				case Types.BOOLEAN:
					// Only 0.0 and -0.0 give false; NaN compares unequal to 0 and gives true.
					if(0 == ((Double)obj).doubleValue()) {
						this.setBoolean(i, false);
					} else {
                        this.setBoolean(i, true);
                    }
					break;
	    
				case Types.BIGINT: 
					// Double.longValue truncates toward zero: 2.9 becomes 2 and -2.9 becomes -2.
					this.setLong(i, ((Double)obj).longValue());
					break;
	
				case Types.NUMERIC:
				case Types.DECIMAL: 
	    			// BigDecimal.valueOf uses the double's decimal string form, so 0.1 keeps scale
	    			// 1, and 1.0E7 gets scale 0, not -6. The scale rule in setBigDecimal then widens
	    			// the column to that scale.
	    			BigDecimal d = BigDecimal.valueOf(((Double)obj).doubleValue());
	    			this.setBigDecimal(i, d.scale() < 0 ? d.setScale(0) : d);
	    			break;
	    			
				case Types.CHAR: 
	    			this.setFixedChar(i, obj.toString());
	    	 		break;

				case Types.VARCHAR: 
	    			this.setString(i, obj.toString());
	    	 		break;

				case Types.INTEGER: 
				case Types.SMALLINT: 
					// intValue truncates toward zero and saturates at the int limits.
					this.setInt(i, ((Double)obj).intValue());
	    			break;
											
				case Types.FLOAT: 
					// Narrowing to float can lose precision before the value reaches its
					// DoubleColumn.
					this.setFloat(i, ((Double)obj).floatValue());
					break;
							
				case Types.DOUBLE: 
	    			this.setDouble(i, ((Double)obj).doubleValue());
		 			break;
								
			default:
				throw new NotImplemented( this.debug, Translator.Conversion_form()+"Double to "+this.getSQLTypeName(sqlType));	
	    		
			}
	    	return;
		}
		
		if(obj instanceof Float)
		{
			
			switch(sqlType)
			{
				
				case Types.BIT:
				case Types.BOOLEAN:
					if(0 == ((Float)obj).floatValue())
	      			{
						this.setBoolean(i, false);
					} else {					
                        this.setBoolean(i, true);
                    }
					break;
				
				case Types.INTEGER: 
				case Types.SMALLINT: 
					this.setInt(i, ((Float)obj).intValue());
					break;
	    
				case Types.BIGINT: 
					this.setLong(i, ((Float)obj).longValue());
					break;
	
				case Types.NUMERIC:
				case Types.DECIMAL: 
	    			// new BigDecimal(double) keeps the exact binary value, so 0.1f becomes
	    			// 0.100000001490116119384765625 with scale 27, and setBigDecimal widens the
	    			// column to that scale.
	    			this.setBigDecimal(i, new BigDecimal(((Float)obj).doubleValue()));
	    			break;
	    			
				case Types.CHAR: 
	    			this.setFixedChar(i, obj.toString());
	    	 		break;

				case Types.FLOAT: 
					this.setFloat(i, ((Float)obj).floatValue());
					break;

				case Types.VARCHAR: 
	    			this.setString(i, obj.toString());
	    	 		break;

				case Types.DOUBLE: 
				this.setDouble(i, ((Float)obj).doubleValue());
	 			break;
							
				default:
					throw new NotImplemented( this.debug, Translator.Conversion_form()+"Float to "+this.getSQLTypeName(sqlType));		    						    			    			
	    	}
			return;
		}	
		if(obj instanceof Integer)
		{			
			switch(sqlType)
			{
				
				case Types.BIT:
				case Types.BOOLEAN:
					if(0 == ((Integer)obj).intValue())
	      			{
						this.setBoolean(i, false);
					} else {					
                        this.setBoolean(i, true);
                    }
					break;
	    
				case Types.INTEGER: 
				case Types.SMALLINT: 
					this.setInt(i, ((Integer)obj).intValue());
					break;
	    
				case Types.BIGINT: 
					this.setLong(i, ((Integer)obj).longValue());
					break;
	
				case Types.NUMERIC:
				case Types.DECIMAL: 
	    			// Integers become scale-0 decimals, so they never widen a column's scale.
	    			this.setBigDecimal(i, new BigDecimal(((Integer)obj).intValue()));
	    			break;
	    			
				case Types.CHAR: 
	    			this.setFixedChar(i, obj.toString());
	    	 		break;

				case Types.FLOAT: 
					this.setFloat(i, ((Integer)obj).floatValue());
					break;

				case Types.VARCHAR: 
	    			this.setString(i, obj.toString());
	    	 		break;

				case Types.DOUBLE: 
				this.setDouble(i, ((Integer)obj).doubleValue());
	 			break;
							
				default:
					throw new NotImplemented( this.debug, Translator.Conversion_form()+"Integer to "+this.getSQLTypeName(sqlType));		    						    			    			
	    	}
			return;
		}	
		if(obj instanceof Long)
		{			
			switch(sqlType)
			{	
				case Types.BIT:
				case Types.BOOLEAN:
					if(0 == ((Long)obj).longValue())
	      			{
						this.setBoolean(i, false);
					} else {					
                        this.setBoolean(i, true);
                    }
					break;
    	
				case Types.INTEGER: 
				case Types.SMALLINT: 
					// intValue keeps only the low 32 bits, so longs outside int range change
					// value.
					this.setInt(i, ((Long)obj).intValue());
					break;
	    
				case Types.BIGINT: 
					this.setLong(i, ((Long)obj).longValue());
					break;		
	
				case Types.NUMERIC:
        		case Types.DECIMAL: 
	    			this.setBigDecimal(i, new BigDecimal(((Long)obj).longValue()));
	    			break;
	    			
				case Types.CHAR: 
	    			this.setFixedChar(i, obj.toString());
	    	 		break;

				case Types.DATE: 
	                // DATE, TIME and TIMESTAMP targets treat the long as epoch milliseconds.
	                this.setDate(i, new Date(((Long)obj).longValue()));
		            break;

				case Types.FLOAT: 
					this.setFloat(i, ((Long)obj).floatValue());
					break;

				case Types.VARCHAR: 
	    			this.setString(i, obj.toString());
	    	 		break;

				case Types.DOUBLE: 
				this.setDouble(i, ((Long)obj).doubleValue());
					break;
	    			
				case Types.TIME: 
					this.setTime(i, new Time(((Long)obj).longValue()));
					break;
			
				case Types.TIMESTAMP: 
					this.setTimestamp(i, new Timestamp(((Long)obj).longValue()));
					break;
			
				default:
					throw new NotImplemented( this.debug, Translator.Conversion_form()+"Long to "+this.getSQLTypeName(sqlType));		    						    			    			
	    	}
			return;
		}
		if(obj instanceof Short)
		{			
			switch(sqlType)
			{	
				
				case Types.BIT:
				case Types.BOOLEAN:
					// The short is widened to long before the zero test.
					if(0 == ((Short)obj).longValue())
	      			{
						this.setBoolean(i, false);
					} else {					
                        this.setBoolean(i, true);
                    }
					break;
	
				case Types.INTEGER: 
				case Types.SMALLINT: 
					this.setInt(i, ((Short)obj).intValue());
					break;
	    
				case Types.BIGINT: 
					// The short value is widened to long.
					this.setLong(i, ((Short)obj).shortValue());
					break;		
	
				case Types.NUMERIC:
        		case Types.DECIMAL: 
	    			this.setBigDecimal(i, new BigDecimal(((Short)obj).longValue()));
	    			break;
	    			
				case Types.CHAR: 
	    			this.setFixedChar(i, obj.toString());
	    	 		break;

				case Types.FLOAT: 
					this.setFloat(i, ((Short)obj).floatValue());
					break;

				case Types.VARCHAR: 
	    			this.setString(i, obj.toString());
	    	 		break;

				case Types.DOUBLE: 
				this.setDouble(i, ((Short)obj).doubleValue());
					break;
	    			
				default:
					throw new NotImplemented( this.debug, Translator.Conversion_form()+"Short to "+this.getSQLTypeName(sqlType));		    						    			    			
	    	}
			return;
		}	
		if(obj instanceof Time)
		{			
			switch(sqlType)
			{
				case Types.CHAR:
					this.setFixedChar(i, obj.toString());
					break;
	    				
				case Types.VARCHAR:
					this.setString(i, obj.toString());
					break;
				
				case Types.TIMESTAMP:
					// The TIMESTAMP keeps the time's millisecond value.
					this.setTimestamp(i, new Timestamp(((Time)obj).getTime()));
					break;
	    						
				default:
					throw new NotImplemented( this.debug, Translator.Conversion_form()+"Time to "+getSQLTypeName(sqlType));	
			}	
			return;
		}

		if(obj instanceof Timestamp)
		{			
			switch(sqlType)
			{
				case Types.CHAR:
					this.setFixedChar(i, obj.toString());
					break;
												
				case Types.VARCHAR:
					this.setString(i, obj.toString());
					break;
						
				case Types.DATE:
					// The DATE keeps the timestamp's millisecond value; only the column kind
					// changes.
					this.setDate(i, new Date(((Timestamp)obj).getTime()));
	            break;
									
				case Types.TIMESTAMP:
					this.setTimestamp(i, ((Timestamp)obj));
					break;
				
				default:
					throw new NotImplemented( this.debug, Translator.Conversion_form()+"Timestamp to "+getSQLTypeName(sqlType));	
			}	    		    	 	
			return;
		}	
		
		if(obj instanceof Byte) {			
			switch(sqlType) {
				case Types.BIT:
				case Types.BOOLEAN:
					// Any byte other than 0, negative ones included, gives true.
					if(0 == ((Byte)obj).byteValue()) {
						this.setBoolean(i, false);
					} else {					
                        this.setBoolean(i, true);
                    }
					break;
	
				case Types.INTEGER: 
				case Types.SMALLINT: 
					this.setInt(i, ((Byte)obj).intValue());
					break;
	    
				case Types.BIGINT: 
					this.setLong(i, ((Byte)obj).longValue());
					break;		
	
				case Types.NUMERIC:
        		case Types.DECIMAL: 
	    			this.setBigDecimal(i, new BigDecimal(((Byte)obj).longValue()));
	    			break;
	    			
				case Types.CHAR: 
	    			this.setFixedChar(i, obj.toString());
	    	 		break;

				case Types.FLOAT: 
					this.setFloat(i, ((Byte)obj).floatValue());
					break;

				case Types.VARCHAR: 
	    			this.setString(i, obj.toString());
	    	 		break;
	
				case Types.DOUBLE: 
				    this.setDouble(i, ((Byte)obj).doubleValue());
					break;
			
				default:
					throw new NotImplemented( this.debug, Translator.Conversion_form()+"Byte to "+getSQLTypeName(sqlType));		    						    			    			
	    	}			
			return;
		}		
		
		if(obj instanceof Byte[]) {			
			// Byte arrays are accepted only by the two-argument setObject.
			throw new NotImplemented( this.debug, Translator.Conversion_form()+"Byte[] to "+this.getSQLTypeName(sqlType));
		}		
		
		// Classes not listed above cannot be converted to any target type.
		throw new NotImplemented( this.debug, Translator.Datatype_not_supported_in()+ new Exception().getStackTrace()[0].getMethodName()+"(int,Object,int)");
	
	}

	public void setObject(int i, Object x, int targetSqlType, int scale)
			throws SQLException, ArrayIndexOutOfBoundsException {
		
		// Unsupported; the message names the method and its signature.
		throw new NotImplemented( this.debug, new Exception().getStackTrace()[0].getMethodName()+"(int,Object,int,int)");
	
	}

	public void setRef(int i, Ref x) throws SQLException,
			ArrayIndexOutOfBoundsException {
		
		// Unsupported.
		throw new NotImplemented( this.debug, new Exception().getStackTrace()[0].getMethodName());
	
	}
	
	/**
	 * shorts use a DecimalColumn of precision 10 and scale 0.
	 */
	public void setShort(int i, short x) throws SQLException,
			ArrayIndexOutOfBoundsException {
		
		if(i > this.columns.size()) {
		    if(i > this.columns.size() + 1) {
		        /*i is in front of last defined column, so fill missing columns*/
		        Column c = new DummyColumn();
		        for(int k = this.columns.size(); k < i - 1; k++) {
		            this.columns.add(k, c);
		        }
		    }
		    Column c = new DecimalColumn(smallintPrecision, 0);
		    c.resize(capacity);
		    columns.add( i - 1, c );
		}
	    
		Column c = ((Column) columns.get(i - 1));
	    
	    if( 0 == this.batch_pos && c instanceof DummyColumn ) {
	    	c = new DecimalColumn(smallintPrecision, 0);
	    	c.resize(this.capacity);
	        this.columns.set( i - 1, c );
	    }
	    
		c.setShort( this.batch_pos, x );
	}

	/**
	 * A null becomes a VARCHAR null. The declared length is settled at execute time: an explicit
	 * maximum, a larger server length, or at least 40.
	 */
	public void setString(int i, String x) throws SQLException,
			ArrayIndexOutOfBoundsException {
		
		if( null == x ) {
			this.setNull( i, Types.VARCHAR );
		} else {
			if(i > this.columns.size()) {
			    if(i > this.columns.size() + 1) {
			        /*i is in front of last defined column, so fill missing columns*/
			        Column c = new DummyColumn();
			        for(int k = this.columns.size(); k < i - 1; k++) {
			            columns.add(k, c);
			        }
			    }	
			    Column c = new VarCharColumn();
			    c.resize(capacity);
			    columns.add( i - 1, c );
			}
			
	        Column c = ((Column) columns.get(i - 1));
		    
		    if( 0 == this.batch_pos && c instanceof DummyColumn ) {
	        	c = new VarCharColumn();
	        	c.resize(this.capacity);
	            this.columns.set(i - 1, c);
		    }
		    
			c.setString( this.batch_pos, x );
		}
	}
        
   /**
    * Same as setString but creates a CharColumn, which _execute declares as CHAR; setObject uses
    * it for CHAR targets.
    */
   public void setFixedChar(int i, String x) throws SQLException,
			ArrayIndexOutOfBoundsException {
		
		if( null == x ) {
			this.setNull( i, Types.CHAR );
		} else {
			if(i > this.columns.size()) {
			    if(i > this.columns.size() + 1) {
			        /*i is in front of last defined column, so fill missing columns*/
			        Column c = new DummyColumn();
				    for(int k = this.columns.size(); k < i - 1; k++) {
				        columns.add(k, c);
				    }
				}
		        Column c = new CharColumn();
		        c.resize(capacity);
		        columns.add( i - 1, c );
		    }
		    
		    Column c = ((Column) columns.get(i - 1));
		    
		    if( 0 == this.batch_pos && c instanceof DummyColumn ) {
	        	c = new CharColumn();
	        	c.resize(this.capacity);
	            this.columns.set( i - 1, c);
		    }
	        
			c.setString( this.batch_pos, x );
		}
	}

	/**
	 * Times go into a TimestampColumn, and a null becomes a TIMESTAMP null.
	 */
	public void setTime(int i, Time x) throws SQLException,
			ArrayIndexOutOfBoundsException {
				
		if( null == x ) {
			this.setNull( i, Types.TIMESTAMP );
		} else {
			if(i > this.columns.size()) {
			    if(i > this.columns.size() + 1) {
			        /*i is in front of last defined column, so fill missing columns*/
			        Column c = new DummyColumn();
			        for(int k = this.columns.size(); k < i - 1; k++) {
			            columns.add(k, c);
			        }
			    }	
			    Column c = new TimestampColumn();
			    c.resize(capacity);
			    columns.add( i - 1, c );
			}
            Column c = ((Column) columns.get(i - 1));
		    
		    if( 0 == this.batch_pos && c instanceof DummyColumn ) {
	        	c = new TimestampColumn();
	        	c.resize(this.capacity);
	            this.columns.set( i - 1, c);
		    }
	        			
			c.setTime( this.batch_pos, x );
		}
	}

	/**
	 * Same as setTime(int, Time), except that the calendar is passed to the column with the value.
	 */
	public void setTime(int i, Time x, Calendar cal)
			throws SQLException, ArrayIndexOutOfBoundsException {
				
		if( null == x ) {
			this.setNull( i, Types.TIMESTAMP );
		} else {
			if(i > this.columns.size()) {
			    if(i > this.columns.size() + 1) {
			        /*i is in front of last defined column, so fill missing columns*/
			        Column c = new DummyColumn();
			        for(int k = this.columns.size(); k < i - 1; k++) {
			            columns.add(k, c);
			        }
			    }	
			    Column c = new TimestampColumn();
			    c.resize(capacity);
			    columns.add( i - 1, c );
			}
            Column c = ((Column) columns.get(i - 1));
		    
		    if( 0 == this.batch_pos && c instanceof DummyColumn ) {
	        	c = new TimestampColumn();
	        	c.resize(this.capacity);
	            this.columns.set( i - 1, c);
		    }
	        			
			c.setTime( this.batch_pos, x, cal );
		}
	}

	/**
	 * Timestamps go into a TimestampColumn; a null becomes a TIMESTAMP null.
	 */
	public void setTimestamp(int i, Timestamp x) throws SQLException,
			ArrayIndexOutOfBoundsException {
		
		if( null == x ) {
			this.setNull( i, Types.TIMESTAMP );
		} else {
			if(i > this.columns.size()) {
			    if(i > this.columns.size() + 1) {
			        /*i is in front of last defined column, so fill missing columns*/
			        Column c = new DummyColumn();
			        for(int k = this.columns.size(); k < i - 1; k++) {
			            columns.add(k, c);
			        }
			    }	
			    Column c = new TimestampColumn();
			    c.resize(capacity);
			    columns.add( i - 1, c );
			}
			
            Column c = ((Column) columns.get(i - 1));
		    
		    if( 0 == this.batch_pos && c instanceof DummyColumn ) {
	        	c = new TimestampColumn();
	        	c.resize(this.capacity);
	            this.columns.set( i - 1, c);
		    }
	        				
			c.setTimestamp( this.batch_pos, x );
		}
	}

	/**
	 * Same as setTimestamp(int, Timestamp), except that the calendar is passed to the column with
	 * the value.
	 */
	public void setTimestamp(int i, Timestamp x, Calendar cal)
			throws SQLException, ArrayIndexOutOfBoundsException {
		
		if( null == x ) {
			this.setNull( i, Types.TIMESTAMP );
		} else {
			if(i > this.columns.size()) {
			    if(i > this.columns.size() + 1) {
			        /*i is in front of last defined column, so fill missing columns*/
			        Column c = new DummyColumn();
			        for(int k = this.columns.size(); k < i - 1; k++) {
			            columns.add(k, c);
			        }
			    }	
			    Column c = new TimestampColumn();
			    c.resize(capacity);
			    columns.add( i - 1, c );
			}
            Column c = ((Column) columns.get(i - 1));
		    
		    if( 0 == this.batch_pos && c instanceof DummyColumn ) {
	        	c = new TimestampColumn();
	        	c.resize(this.capacity);
	            this.columns.set(i - 1, c);
		    }
	        				
			c.setTimestamp( this.batch_pos, x, cal );
		}
	}

	/**
	 * A null becomes a VARCHAR null; otherwise the stream and length go to a VarCharColumn for the
	 * current row.
	 */
	public void setUnicodeStream(int i, InputStream x, int length)
			throws SQLException, ArrayIndexOutOfBoundsException {
		
		if( null == x ) {
			this.setNull( i, Types.VARCHAR );
		} else {
			if(i > this.columns.size()) {
			    if(i > this.columns.size() + 1) {
			        /*i is in front of last defined column, so fill missing columns*/
			        Column c = new DummyColumn();
			        for(int k = this.columns.size(); k < i - 1; k++) {
			            columns.add(k, c);
			        }
			    }	
			    Column c = new VarCharColumn();
			    c.resize(capacity);
			    columns.add( i - 1, c );
			}
            Column c = ((Column) columns.get(i - 1));
		    
		    if( 0 == this.batch_pos && c instanceof DummyColumn ) {
	        	c = new VarCharColumn();
	        	c.resize(this.capacity);
	            this.columns.set(i - 1, c);
		    }
	        				
			c.setUnicodeStream( this.batch_pos, x, length);
		}
	}
	
    public void setURL(int i, URL x) throws SQLException,
			java.lang.ArrayIndexOutOfBoundsException {
    	// The call is logged only when a debug logger is attached, then rejected.
    	if(this.debug != null) 
			this.debug.log("setURL("+i+","+x+")");
    	throw new NotImplemented( this.debug, new Exception().getStackTrace()[0].getMethodName()+"(int i,URL u)");
	}
    
    /**
     * Releases the server handle with CMD_CLOSE_PREPARED and sends nothing when handle is
     * negative. The handle is reset to -1 whether or not the server reports an error, so the close
     * message is never sent twice.
     */
    private void closePreparedHandle() throws SQLException {
    	this.execStatus = new ExecutionStatus();
    	if (this.handle >= 0) {
    		/* send handle to server to close that handle */
    		byte[] handleBytes = new byte[4];
    		// The handle goes as 4 bytes, least significant first: handle 258 sends 0x02, 0x01,
    		// 0x00, 0x00.
    		handleBytes[0] = (byte)this.handle;
    		handleBytes[1] = (byte)(this.handle >> 8);
    		handleBytes[2] = (byte)(this.handle >> 16);
    		handleBytes[3] = (byte)(this.handle >> 24);

    		log("Closing prepared handle "+this.handle);
    		/* message type 18: close prepared statement */
    		this.results = this.connection.communication_resultset(handleBytes, Protocol.CMD_CLOSE_PREPARED, this.execStatus, null );
    		// The close reply replaces results; a server error in it is converted and thrown.
    		if (this.results != null && this.results.length > 0 && results[0] instanceof EXASQLException ) {
    			this.handle = -1;
    			throw ExceptionFactory.createSQLException ((EXASQLException)this.results[0], this.connection );
    		}
    	}
   		this.handle = -1;
    }
    
    /***************************** methods which provide access to query results ******************/
	
    public synchronized void close() throws SQLException {
		// Closes the latest reply's result sets, then the server handle; both steps are skipped
		// when results is null. IsClosed is set even when a step fails, and non-SQL exceptions are
		// rethrown as SQLException with the same message.
		log("close() - handle: "+handle);

    	try {
			if( this.results != null) {
				// This has to run first, because closePreparedHandle overwrites results with the
				// close reply.
				closeResultSets(this.results);
				closePreparedHandle();
			}
		} catch( Exception e ) {
			log(e.getMessage());
			
			if (e instanceof SQLException)
				throw ((SQLException) e);
			else
				throw new SQLException(e.getMessage());

		} finally {
    		this.IsClosed = true;
		}	
	}	
}
