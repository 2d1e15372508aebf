package com.fenrovik.jdbc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

/**
 * EXADatabaseMetaData provides methods that return information on database
 * features or conditions. Most of the methods relies on the Fenrovik sys schema.
 * 
 */
public class EXADatabaseMetaData extends ServerCommunication implements DatabaseMetaData {
	private static final String DB_METADATA = "DB_METADATA";
	private static final String ALL_TABLES = "ALL_TABLES";
	private static final String ALL_PROCEDURES = "ALL_PROCEDURES";
	private static final String TABLE_PRIVILEGES = "TABLE_PRIVILEGES";
	private static final String PROCEDURE_COLUMNS = "PROCEDURE_COLUMNS";
	private static final String FOREIGN_KEYS = "FOREIGN_KEYS";
	private static final String PRIMARY_KEYS = "PRIMARY_KEYS";
	private static final String ALL_COLUMNS = "ALL_COLUMNS";
	private static final String ALL_SCHEMAS = "ALL_SCHEMAS";
	private static final String ALL_CATALOGS = "ALL_CATALOGS";
	private static final String COLUMN_PRIVILEGES = "COLUMN_PRIVILEGES";
	private static final String ALL_INDICES = "ALL_INDICES";

	
    /**
     * isWrapperFor and unwrap accept any interface or superclass this object is assignable to;
     * unwrap throws for anything else instead of returning null.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isAssignableFrom(getClass()); } 
    public <T> T unwrap(Class<T> iface) throws SQLException { if (iface.isAssignableFrom(getClass())) return iface.cast(this); throw new SQLException("Cannot unwrap to "+iface.getName()); }
	private String TRANSFERLINKS = "DW_TRANSFER_LINKS";

	/**
	 * Fallback list used by getTableTypesSql when the sys schema query fails or returns no result
	 * set.
	 */
	private static final String tableTypes[] =
	{
			"TABLE", "VIEW", "SYSTEM_TABLE",
	};
	
	private HashMap staticProps = null;
	private Statement metaStmt = null;
	private String sysSchema = null;
	private Vector sqlCommands = null;
	private Vector plsqlCommands = null;
	private String databaseName=null;
	private String databaseProductVersion=null;
	private int databaseProductVersionInt=0;
	private int databaseSVNRevision=0;
	private String databaseProductName=null;
	private int metadataSQL = 0;

	EXADatabaseMetaData(EXAConnection connection, DebugLog debug) throws SQLException {
		super(debug, "EXADatabaseMetadata", connection);
		
		// The constructor overwrites the field initializer value, so every instance ends up with
		// "EXA_TRANSFER_LINKS".
		TRANSFERLINKS = "EXA_TRANSFER_LINKS";

		log("createStatement to get metadata");
		// One shared statement serves every SQL fallback query; a new query on it leaves the
		// result set of the previous one open. The *Sql methods are synchronized.
		metaStmt = this.connection.createStatement();
		this.sysSchema = this.connection.getSysSchema();

		// A missing or non-numeric metadataSQL parameter leaves the field at 0, which selects the
		// protocol path when the server supports it.
		try
		{
			metadataSQL = Integer.parseInt(this.connection.getParameter(METADATA_USE_SQL));
		} catch (NumberFormatException e) {}
		
		// Any non-zero setting is normalized to 1. Later checks compare only against 0, so a value
		// such as 5 behaves exactly like 1.
		if( metadataSQL != 0 )
		{
			metadataSQL = 1;
		}
		
		// Name, database name and version are taken from the connection once at construction. The
		// matching getters only query the server if these values are null.
		databaseProductName = this.connection.GetDatabaseProductName();
		databaseName = this.connection.GetDatabaseName();
		databaseProductVersion = this.connection.GetDatabaseProductVersion();
	}

	/**
	 * Looks up one metadata property directly from the server, bypassing the static cache. It
	 * returns null when the sys schema query finds no row, and an empty string when the row exists
	 * but its value is null. On the protocol path, a reply with zero rows throws "Property not
	 * found" instead of returning null, so getProp* defaults apply only on the SQL path or when
	 * the server sends no result at all.
	 */
	private String getProp(String key) throws SQLException {
		String ret = null;
   	    ResultSet rs = null;
		
   	    // Protocol version 14 or higher selects the binary metadata request unless the connection
   	    // parameter metadataSQL forces the SQL query against the sys schema. This same condition
   	    // appears in every public lookup below and must stay consistent with them.
   	    if( connection.getActiveProtocolVersion() >= 14 && 0 == metadataSQL )
   	    {
   	    	
  	    	ExecutionStatus status = new ExecutionStatus();
			ByteArrayOutputStream ba = new ByteArrayOutputStream();
	        EXAOutputStream os = new EXAOutputStream(ba, connection);
			
	        try
	        {
				// Each string argument is written as a length-prefixed byte sequence in the
				// connection encoding. A length of -1 stands for null, so a null key and an empty
				// key ("" with length 0) reach the server as different values.
				if( null == key )
				{
					os.writeInt(-1);
				}
				else
				{
					// The length is the byte count in the connection encoding, not the character
					// count. For example, a key with one two-byte UTF-8 character writes 2 as its
					// length.
					os.writeInt(key.getBytes(connection.getEncoding()).length);
					os.write(key.getBytes(connection.getEncoding()));
				}
				// The two trailing -1 values send two further arguments as null. The request
				// carries three length-prefixed fields even though only the key is used here.
				os.writeInt(-1);
				os.writeInt(-1);
			}
	        catch (UnsupportedEncodingException e)
	        {
				e.printStackTrace();
				throw new SQLException(e.getMessage());
			}
	        catch (IOException e)
	        {
				e.printStackTrace();
				throw new SQLException(e.getMessage());
			}
			
			EXAResult[] result = connection.communication_resultset(ba.toByteArray(), Protocol.CMD_DB_METADATA, status, null);
			// metadataAcquired is called right after every metadata round trip, before the reply
			// is inspected, so it runs even when the reply turns out to be an error.
			connection.metadataAcquired();
			
	        if (result != null && result.length > 0) {
				// The server reports an error as an EXASQLException in the first result slot, and
				// it is converted and thrown instead of being cast to a result set.
				if (result[0] instanceof EXASQLException) 
					throw ((EXASQLException) result[0]).getSQLExceptionIntern(connection);
				
				EXAResultSet rsIntern = (EXAResultSet) result[0];
				// A zero or negative row count means the server does not know the key; this path
				// throws instead of falling back to the caller's default.
				if(0L >= rsIntern.getNumberOfRows() )
				{
					throw new SQLException("Property not found: "+key,"HY000",-1);
				}
				else
				{
					rsIntern.first();
					
					if (!rsIntern.isAfterLast()) {
						ret = rsIntern.getString(1);
						if (ret == null)
							ret = "";
					} else {
						log("Failed to retrieve DB metainfo \"" + key + "\"");
					}
				}
	        }
   	    }
   	    else
   	    {
			// SQL fallback: the key is embedded as a quoted literal. escapeLiteral doubles any
			// single quotes, so a key containing ' does not end the literal early.
			StringBuffer buf = new StringBuffer("select \"VALUE\" from ");
			buf.append(sysSchema);
			buf.append(".");
			buf.append(DB_METADATA);
			buf.append(" where \"NAME\"='");
			buf.append(escapeLiteral(key));
			buf.append("'");
			
			if (metaStmt.execute(buf.toString())) {
				rs = metaStmt.getResultSet();
				// first() on an empty result leaves the cursor positioned so that isAfterLast()
				// reports no row. That case is logged and null is returned, which lets the caller
				// apply its default.
				rs.first();
				
				if (!rs.isAfterLast()) {
					ret = rs.getString(1);
					if (ret == null)
						ret = "";
				} else {
					log("Failed to retrieve DB metainfo \"" + key + "\"");
				}
			}
   	    }
   	    
		return ret;
	}

	/**
	 * Returns the boolean property from the static cache or, if it is not cached, from the server.
	 * Only the exact string "1" counts as true: "true", "0", an empty string or any other value
	 * gives false. The default applies only when neither the cache nor the server has the key.
	 */
	private boolean getPropBoolean(String key, boolean defaultValue) throws SQLException {
		boolean ret = false;
		String value = null;

		// The static cache is loaded lazily on the first property lookup. If initialization
		// throws, staticProps stays null and the next lookup tries again.
		if (null == staticProps) {
			log("getPropBoolean: Need metadata.");
			initializeMetadata();
			log("Metadata initialized.");
		}

		value = (String) staticProps.get(key);
		if (null == value) {
			value = getProp(key);
		} else {
			log("Returning cached DB metainfo " + key + "=" + value);
		}
		if (null == value) {
			ret = defaultValue;
			log("Returning defaultvalue for DB metainfo " + key + "=" + ret);
		} else {
			ret = "1".equals(value);
		}

		return ret;
	}

	/**
	 * Same lookup order as getPropBoolean. An empty string from the cache or the server is
	 * returned as is and does not trigger the default.
	 */
	private String getPropString(String key, String defaultValue) throws SQLException {
		String ret = null;
		String value = null;

		if (null == staticProps) {
			log("getPropString: Need metadata.");
			initializeMetadata();
			log("Metadata initialized.");
		}

		value = (String) staticProps.get(key);
		if (null == value) {
			value = getProp(key);
		} else {
			log("Returning cached DB metainfo " + key + "=" + value);
		}
		if (null == value) {
			ret = defaultValue;
			log("Returning defaultvalue for DB metainfo " + key + "=" + ret);
		} else {
			ret = value;
		}

		return ret;
	}

	/**
	 * Same lookup order as getPropBoolean. An unparsable value, including an empty string, falls
	 * back to the default instead of throwing; for example, "abc" with a default of 30 returns 30.
	 */
	private int getPropInt(String key, int defaultValue) throws SQLException {
		int ret = defaultValue;
		String value = null;

		if (null == staticProps) {
			log("getPropIn: Need metadata.");
			initializeMetadata();
			log("Metadata initialized.");
		}

		value = (String) staticProps.get(key);
		if (null == value) {
			value = getProp(key);
		} else {
			log("Returning cached DB metainfo " + key + "=" + value);
		}
		if (null != value) {
			try {
				ret = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				log("Returning defaultvalue for DB metainfo after NumberFormatException in parseInt()" + key + "=" + ret);
			}
		} else {
			log("Returning defaultvalue for DB metainfo " + key + "=" + ret);
		}

		return ret;

	}

	/**
	 * Doubles single quotes so the value can be placed inside a SQL string
	 * literal. Null is passed through unchanged.
	 */
	private static String escapeLiteral(String value) {
		// A null value stays null; note that appending null to a StringBuffer adds the text
		// "null".
		if (null == value)
			return null;
		return value.replace("'", "''");
	}


	/**
	 * Returns the server's setting, true if the server provides none.
	 * 
	 * @return server setting or true
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean allProceduresAreCallable() throws SQLException {
		log("allProceduresAreCallable()");
		return getPropBoolean("allProceduresAreCallable", true);
	}

	/**
	 * Returns the server's setting, true if the server provides none.
	 * 
	 * @return server setting or true
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean allTablesAreSelectable() throws SQLException {
		log("allTablesAreSelectable()");
		return getPropBoolean("allTablesAreSelectable", true);
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
		log("dataDefinitionCausesTransactionCommit()");
		return getPropBoolean("dataDefinitionCausesTransactionCommit", false);
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
		log("dataDefinitionIgnoredInTransactions()");
		return getPropBoolean("dataDefinitionIgnoredInTransactions", false);
	}

	/**
	 * Always returns false.
	 * 
	 * @param type
	 *            type of the result set (e.g. FORWARD_ONLY)
	 * @return false
	 */
	public boolean deletesAreDetected(int type) {
		log("deletesAreDetected(" + type + ")");

		return false;
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
		log("doesMaxRowSizeIncludeBlobs()");
		return getPropBoolean("doesMaxRowSizeIncludeBlobs", false);
	}

	/**
	 * Generate an empty result set with columns names and types.
	 * 
	 * @param catalog
	 *            catalog name
	 * @param schemaPattern
	 *            schema name
	 * @param typeNamePattern
	 *            type name
	 * @param attributeNamePattern
	 *            attribute name
	 * @return empty result set
	 * @throws SQLException
	 */
	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
		if (debug != null) {
			log("getAttributes(" + catalog + "," + schemaPattern + "," + typeNamePattern + "," + attributeNamePattern + ")");
		}
		// Empty result sets built locally still declare the full JDBC column layout, so callers
		// can read the column metadata and column names even though the set has no rows. resize(0)
		// sets the row count to zero.
		EXAResultSet ers = connection.dialectFactory.createResultSet(debug);
	
		Column[] column = new Column[21];
		column[0] = new CharColumn(30);
		column[1] = new CharColumn(30);
		column[2] = new CharColumn(30);
		column[3] = new CharColumn(30);
		column[4] = new DecimalColumn(18,0);
		column[5] = new CharColumn(30);
		column[6] = new DecimalColumn(18,0);
		column[7] = new DecimalColumn(18,0);
		column[8] = new DecimalColumn(18,0);
		column[9] = new DecimalColumn(18,0);
		column[10] = new CharColumn(30);
		column[11] = new CharColumn(30);
		column[12] = new DecimalColumn(18,0);
		column[13] = new DecimalColumn(18,0);
		column[14] = new DecimalColumn(18,0);
		column[15] = new DecimalColumn(18,0);
		column[16] = new CharColumn(30);
		column[17] = new CharColumn(30);
		column[18] = new CharColumn(30);
		column[19] = new CharColumn(30);
		column[20] = new DecimalColumn(18,0);
		
		ers.addColumn(column[0], "TYPE_CAT");
		ers.addColumn(column[1], "TYPE_SCHEM");
		ers.addColumn(column[2], "TYPE_NAME");
		ers.addColumn(column[3], "ATTR_NAME");
		ers.addColumn(column[4], "DATA_TYPE");
		ers.addColumn(column[5], "ATTR_TYPE_NAME");
		ers.addColumn(column[6], "ATTR_SIZE");
		ers.addColumn(column[7], "DECIMAL_DIGITS");
		ers.addColumn(column[8], "NUM_PREC_RADIX");
		ers.addColumn(column[9], "NULLABLE");
		ers.addColumn(column[10], "REMARKS");
		ers.addColumn(column[11], "ATTR_DEF");
		ers.addColumn(column[12], "SQL_DATA_TYPE");
		ers.addColumn(column[13], "SQL_DATETIME_SUB");
		ers.addColumn(column[14], "CHAR_OCTET_LENGTH");
		ers.addColumn(column[15], "ORDINAL_POSITION");
		ers.addColumn(column[16], "IS_NULLABLE");
		ers.addColumn(column[17], "SCOPE_CATALOG");
		ers.addColumn(column[18], "SCOPE_SCHEMA");
		ers.addColumn(column[19], "SCOPE_TABLE");
		ers.addColumn(column[20], "SOURCE_DATA_TYPE");

		ers.resize(0);
		return ers;
	}

	/**
	 * Generate an empty result set.
	 * 
	 * @param catalog
	 *            catalog name
	 * @param schema
	 *            schema name
	 * @param table
	 *            table name
	 * @param scope
	 *            JDBC scope number (e.g. bestRowTransaction)
	 * @param nullable
	 *            currently ignored
	 * @return empty result set
	 * @throws SQLException
	 */
	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
		log("getBestRowIdentifier(" + schema + "," + table + "," + scope + "," + nullable);

		Column[] column = new Column[8];

		EXAResultSet ers = connection.dialectFactory.createResultSet(debug);

		column[0] = new DecimalColumn(18,0);
		column[1] = new CharColumn(30);
		column[2] = new DecimalColumn(18,0);
		column[3] = new CharColumn(30);
		column[4] = new DecimalColumn(18,0);
		column[5] = new DecimalColumn(18,0);
		column[6] = new DecimalColumn(18,0);
		column[7] = new DecimalColumn(18,0);

		ers.addColumn(column[0], "SCOPE");
		ers.addColumn(column[1], "COLUMN_NAME");
		ers.addColumn(column[2], "DATA_TYPE");
		ers.addColumn(column[3], "TYPE_NAME");
		ers.addColumn(column[4], "COLUMN_SIZE");
		ers.addColumn(column[5], "BUFFER_LENGTH");
		ers.addColumn(column[6], "DECIMAL_DIGITS");
		ers.addColumn(column[7], "PSEUDO_COLUMN");

		ers.resize(0);
		return ers;
	}

	/**
	 * Return catalog names in alphabetical order, either via the metadata
	 * protocol or via a query on the sys schema.
	 * 
	 * @see #getCatalogsSql
	 * @return result set with the catalog names, or null if the server sent
	 *         no result
	 * @throws SQLException
	 */
	public ResultSet getCatalogs() throws SQLException {
        // Each public lookup that may use the shared statement or a protocol round trip holds the
        // connection lock for the whole call, so metadata requests on one connection never
        // overlap.
        synchronized (connection) {
		log("getCatalogs()");
		
	    if( connection.getActiveProtocolVersion() >= 14 && 0 == metadataSQL )
	    {
	    	return jdbcGetCatalogs();
	    }
	    else
	    {
	        return getCatalogsSql();
	    }
        }
	}

	private ResultSet jdbcGetCatalogs() throws SQLException
	{
    	log("EXAResultSet.jdbcGetCatalogs()");

    	ResultSet ret = null;
    	
		ExecutionStatus status = new ExecutionStatus();
		ByteArrayOutputStream ba = new ByteArrayOutputStream();

		// This request sends no arguments; an empty payload is passed as the message body.
		EXAResult[] result = connection.communication_resultset(ba.toByteArray(), Protocol.CMD_JDBC_CATALOGS, status, null);
		connection.metadataAcquired();

        if (result != null && result.length > 0) {
			if (result[0] instanceof EXASQLException) 
				throw ((EXASQLException) result[0]).getSQLExceptionIntern(connection);
			// A null return means the server sent no result at all. Callers of getCatalogs must
			// handle null on this path.
			ret = (EXAResultSet) result[0];
        }
        else
        {
        	ret = null;
        }
        
		return ret;
	}
	
	private synchronized ResultSet getCatalogsSql() throws SQLException
	{
		StringBuffer buf = new StringBuffer("select \"TABLE_CAT\" from ");
		buf.append(sysSchema);
		buf.append(".");
		buf.append(ALL_CATALOGS);
		buf.append(" order by \"TABLE_CAT\"");

		return metaStmt.executeQuery(buf.toString());
	}
	

	/**
	 * Returns the server's setting, "." if the server provides none.
	 * 
	 * @return server setting or "."
	 * @throws SQLException
	 */
	public String getCatalogSeparator() throws SQLException {
		log("getCatalogSeparator()");
		return getPropString("catalogSeparator", ".");
	}

	/**
	 * Returns the server's setting, "CATALOG" if the server provides none.
	 * 
	 * @return server setting or "CATALOG"
	 * @throws SQLException
	 */
	public String getCatalogTerm() throws SQLException {
		log("getCatalogTerm()");
		return getPropString("catalogTerm", "CATALOG");
	}

    /**
     * Always uses the sys schema query, regardless of protocol version or metadataSQL. The
     * protocol variant below is not called from here, and unlike the other public lookups this
     * method does not hold the connection lock.
     */
    public ResultSet getFunctions(String catalog, String schemaPattern,String functionNamePattern) throws SQLException
    {
        return getFunctionsSql(catalog, schemaPattern, functionNamePattern);
    }

 	/**
 	 * Sends the three filter strings as length-prefixed fields, with -1 marking null, in the order
 	 * catalog, schema pattern, function name pattern. It uses the same request code as
 	 * jdbcGetProcedures.
 	 */
 	private ResultSet jdbcGetFunctions(String catalog, String schemaPattern,String functionNamePattern) throws SQLException
	{
		log("EXAResultSet.getFunctions(" + catalog + ", " + schemaPattern + ", " + functionNamePattern + ")");

        ResultSet ret = null;
		
		ExecutionStatus status = new ExecutionStatus();
		
		ByteArrayOutputStream ba = new ByteArrayOutputStream();
        EXAOutputStream os = new EXAOutputStream(ba, connection);
		
        try
        {
			if( null == catalog )
			{
				os.writeInt(-1);
			}
			else
			{   
				os.writeInt(catalog.getBytes(connection.getEncoding()).length);
				os.write(catalog.getBytes(connection.getEncoding()));
			}

			if( null == schemaPattern )
			{
				os.writeInt(-1);
			}
			else
			{
				os.writeInt(schemaPattern.getBytes(connection.getEncoding()).length);
				os.write(schemaPattern.getBytes(connection.getEncoding()));
			}
			
			if( null == functionNamePattern )
			{
				os.writeInt(-1);
			}
			else
			{
				os.writeInt(functionNamePattern.getBytes(connection.getEncoding()).length);
				os.write(functionNamePattern.getBytes(connection.getEncoding()));
			}				
		}
        catch (UnsupportedEncodingException e)
        {
			e.printStackTrace();
			throw new SQLException(e.getMessage());
		}
        catch (IOException e)
        {
			e.printStackTrace();
			throw new SQLException(e.getMessage());
		}
        
		EXAResult[] result = connection.communication_resultset(ba.toByteArray(), Protocol.CMD_JDBC_PROCEDURES, status, null);
		connection.metadataAcquired();

        if (result != null && result.length > 0) {
			if (result[0] instanceof EXASQLException) 
				throw ((EXASQLException) result[0]).getSQLException();
			ret = (EXAResultSet) result[0];
        }
        else
        {
        	ret = null;
        }
        
		return ret;
	 }

	private synchronized ResultSet getFunctionsSql(String catalog, String schemaPattern,String functionNamePattern) throws SQLException {
		log("getFunctions("
				+ catalog + "," + schemaPattern + "," + functionNamePattern + ")");

		StringBuffer buf = new StringBuffer("select \"PROCEDURE_CAT\" AS \"FUNCTION_CAT\", \"PROCEDURE_SCHEM\" AS \"FUNCTION_SCHEM\", \"PROCEDURE_NAME\" AS \"FUNCTION_NAME\", cast (\"REMARKS\" as varchar(2000)) as \"REMARKS\", \"PROCEDURE_TYPE\" AS \"FUNCTION_TYPE\", \"PROCEDURE_NAME\" as \"SPECIFIC_NAME\" from ");
		buf.append(sysSchema);
		buf.append(".");
		buf.append(ALL_PROCEDURES);

		// Filter rule shared by every *Sql query: null means no filter, an empty string matches
		// rows where the column is null, and any other value is used as a LIKE pattern after quote
		// doubling. For example, schemaPattern "" adds "PROCEDURE_SCHEM is null", while "S%" adds
		// "PROCEDURE_SCHEM like 'S%'".
		Vector cond = new Vector();
		if (catalog != null)
			if ("".equals(catalog))
				cond.addElement(" \"PROCEDURE_CAT\" is null ");
			else
				cond.addElement(" \"PROCEDURE_CAT\" like '" + escapeLiteral(catalog) + "' ");
		if (schemaPattern != null)
			if ("".equals(schemaPattern))
				cond.addElement(" \"PROCEDURE_SCHEM\" is null ");
			else
				cond.addElement(" \"PROCEDURE_SCHEM\" like '" + escapeLiteral(schemaPattern)
						+ "' ");
		if (functionNamePattern != null)
			if ("".equals(functionNamePattern))
				cond.addElement(" \"PROCEDURE_NAME\" is null ");
			else
				cond.addElement(" \"PROCEDURE_NAME\" like '"
						+ escapeLiteral(functionNamePattern) + "' ");

		// Conditions are joined with AND in the order they were added, and the WHERE keyword is
		// added only if at least one condition exists.
		int condCount = cond.size();
		if (condCount > 0) {
			buf.append(" WHERE ");
			for (int i = 0; i < condCount; i++) {
				buf.append(cond.elementAt(i).toString());
				if (i < condCount - 1) {
					buf.append(" AND ");
				}
			}
		}
		buf.append(" order by ");
		buf.append("\"PROCEDURE_TYPE\",\"PROCEDURE_SCHEM\",\"PROCEDURE_NAME\" ");

		// execute() returns false when the statement produced no result set, in which case the
		// method returns null instead of a result set.
		if (metaStmt.execute(buf.toString())) {
			return metaStmt.getResultSet();
		} else {
			return null;
		}

	}

	public ResultSet getColumnPrivileges(String catalog, String schema,String table, String column) throws SQLException {
        synchronized (connection) {
    	
		log("EXAResultSet.jdbcGetColumnPrivileges(" + catalog + ", " + schema + ", " + table + ", " + column + ")");
		
	    if( connection.getActiveProtocolVersion() >= 14 && 0 == metadataSQL )
	    {
	    	return jdbcGetColumnPrivileges(catalog, schema, table, column);
	    }
	    else
	    {
	        return getColumnPrivilegesSql(catalog, schema, table, column);
	    }
        }
	}

	/**
	 * Four length-prefixed fields in the order catalog, schema, table, column. The server reads
	 * them by position, so the order must match the request code.
	 */
	private ResultSet jdbcGetColumnPrivileges(String catalog, String schema,String table, String column) throws SQLException
	{
		ResultSet ret = null;
		
		ExecutionStatus status = new ExecutionStatus();
		
		ByteArrayOutputStream ba = new ByteArrayOutputStream();
        EXAOutputStream os = new EXAOutputStream(ba, connection);
		
        try
        {
			if( null == catalog )
			{
				os.writeInt(-1);
			}
			else
			{   
				os.writeInt(catalog.getBytes(connection.getEncoding()).length);
				os.write(catalog.getBytes(connection.getEncoding()));
			}

			if( null == schema )
			{
				os.writeInt(-1);
			}
			else
			{
				os.writeInt(schema.getBytes(connection.getEncoding()).length);
				os.write(schema.getBytes(connection.getEncoding()));
			}

			if( null == table )
			{
				os.writeInt(-1);
			}
			else
			{
				os.writeInt(table.getBytes(connection.getEncoding()).length);
				os.write(table.getBytes(connection.getEncoding()));
			}
			
			if( null == column )
			{
				os.writeInt(-1);
			}
			else
			{
				os.writeInt(column.getBytes(connection.getEncoding()).length);
				os.write(column.getBytes(connection.getEncoding()));
			}				
		}
        catch (UnsupportedEncodingException e)
        {
			e.printStackTrace();
			throw new SQLException(e.getMessage());
		}
        catch (IOException e)
        {
			e.printStackTrace();
			throw new SQLException(e.getMessage());
		}
        
		EXAResult[] result = connection.communication_resultset(ba.toByteArray(), Protocol.CMD_JDBC_COLUMN_PRIVILEGES, status, null);
		connection.metadataAcquired();
		
        if (result != null && result.length > 0) {
			if (result[0] instanceof EXASQLException) 
				throw ((EXASQLException) result[0]).getSQLExceptionIntern(connection);
			ret = (EXAResultSet) result[0];
        }
        else
        {
        	ret = null;
        }
        
		return ret;
	}
	
	private synchronized ResultSet getColumnPrivilegesSql(String catalog,String schema, String table, String column) throws SQLException {

		// IS_GRANTABLE is converted from boolean to 'YES' or 'NO'; a null value stays null.
		StringBuffer buf = new StringBuffer("select \"TABLE_CAT\",\"TABLE_SCHEM\",\"TABLE_NAME\",\"COLUMN_NAME\",\"GRANTOR\",\"GRANTEE\",\"PRIVILEGE\", case \"IS_GRANTABLE\" when false then 'NO' when true then 'YES' else null end as \"IS_GRANTABLE\" from ");
		buf.append(sysSchema);
		buf.append(".");
		buf.append(COLUMN_PRIVILEGES);

		Vector cond = new Vector();
		if (catalog != null)
			if ("".equals(catalog))
				cond.addElement(" \"TABLE_CAT\" is null ");
			else
				cond.addElement(" \"TABLE_CAT\" like '" + escapeLiteral(catalog) + "' ");
		if (schema != null)
			if ("".equals(schema))
				cond.addElement(" \"TABLE_SCHEM\" is null ");
			else
				cond.addElement(" \"TABLE_SCHEM\" like '" + escapeLiteral(schema) + "' ");
		if (table != null)
			if ("".equals(table))
				cond.addElement(" \"TABLE_NAME\" is null ");
			else
				cond.addElement(" \"TABLE_NAME\" like '" + escapeLiteral(table) + "' ");
		if (column != null)
			if ("".equals(column))
				cond.addElement(" \"COLUMN_NAME\" is null ");
			else
				cond.addElement(" \"COLUMN_NAME\" like '" + escapeLiteral(column) + "' ");

		int condCount = cond.size();
		if (condCount > 0) {
			buf.append(" WHERE ");
			for (int i = 0; i < condCount; i++) {
				buf.append(cond.elementAt(i).toString());
				if (i < condCount - 1) {
					buf.append(" AND ");
				}
			}
		}
		buf.append(" order by ");
		buf.append("\"COLUMN_NAME\",\"PRIVILEGE\",\"GRANTOR\" nulls first,\"GRANTEE\" nulls first");

		if (metaStmt.execute(buf.toString())) {
			return metaStmt.getResultSet();
		} else {
			return null;
		}

	}

	/**
	 * Returns column descriptions in a specified table. The order of the rows
	 * are defined by ORDINAL_POSITION.
	 * 
	 * @see com.fenrovik.jdbc.EXADatabaseMetaData#getColumnsSql
	 * @param catalog
	 *            Catalog name or null. If not given, no reduction based on
	 *            catalog name is done.
	 * @param schemaPattern
	 *            Schema name pattern or null. If not given, no reduction based
	 *            on schema name pattern is done. This paramater can contain '%'
	 *            to match arbitrary strings or '_' to match a single character.
	 * @param tableNamePattern
	 *            Table name pattern or null. If not given, no reduction based
	 *            on table name pattern is done. This paramater can contain '%'
	 *            to match arbitrary strings or '_' to match a single character.
	 * @param columnNamePattern
	 *            Columns name pattern or null. If not given, no reduction based
	 *            on columns name pattern is done. This paramater can contain '%'
	 *            to match arbitrary strings or '_' to match a single character.
	 * @return result set with columns in each row
	 */
	public ResultSet getColumns(String catalog, String schemaPattern,String tableNamePattern, String columnNamePattern) throws SQLException {
        synchronized (connection) {
		log("EXAResultSet.jdbcGetColumns(" + catalog + ", " + schemaPattern + ", " + tableNamePattern + ", " + columnNamePattern + ")");
	    if( connection.getActiveProtocolVersion() >= 14 && 0 == metadataSQL )
	    {
	    	return jdbcGetColumns(catalog,schemaPattern,tableNamePattern,columnNamePattern);
	    }
	    else
	    {
	        return getColumnsSql(catalog,schemaPattern,tableNamePattern,columnNamePattern);
	    }
        }
	}
	
	/**
	 * Four length-prefixed fields in the order catalog, schema pattern, table pattern, column
	 * pattern, with -1 for null.
	 */
	private ResultSet jdbcGetColumns(String catalog,String schemaPattern,String tableNamePattern,String columnNamePattern) throws SQLException
	{
		ResultSet ret = null;
		
		ExecutionStatus status = new ExecutionStatus();
		
		ByteArrayOutputStream ba = new ByteArrayOutputStream();
        EXAOutputStream os = new EXAOutputStream(ba, connection);
		
        try
        {
			if( null == catalog )
			{
				os.writeInt(-1);
			}
			else
			{   
				os.writeInt(catalog.getBytes(connection.getEncoding()).length);
				os.write(catalog.getBytes(connection.getEncoding()));
			}

			if( null == schemaPattern )
			{
				os.writeInt(-1);
			}
			else
			{
				os.writeInt(schemaPattern.getBytes(connection.getEncoding()).length);
				os.write(schemaPattern.getBytes(connection.getEncoding()));
			}

			if( null == tableNamePattern )
			{
				os.writeInt(-1);
			}
			else
			{
				os.writeInt(tableNamePattern.getBytes(connection.getEncoding()).length);
				os.write(tableNamePattern.getBytes(connection.getEncoding()));
			}
			
			if( null == columnNamePattern )
			{
				os.writeInt(-1);
			}
			else
			{
				os.writeInt(columnNamePattern.getBytes(connection.getEncoding()).length);
				os.write(columnNamePattern.getBytes(connection.getEncoding()));
			}				
		}
        catch (UnsupportedEncodingException e)
        {
			e.printStackTrace();
			throw new SQLException(e.getMessage());
		}
        catch (IOException e)
        {
			e.printStackTrace();
			throw new SQLException(e.getMessage());
		}
        
		EXAResult[] result = connection.communication_resultset(ba.toByteArray(), Protocol.CMD_JDBC_COLUMNS, status, null);
		connection.metadataAcquired();
		
        if (result != null && result.length > 0) {
			if (result[0] instanceof EXASQLException) 
				throw ((EXASQLException) result[0]).getSQLExceptionIntern(connection);
			ret = (EXAResultSet) result[0];
        }
        else
        {
        	ret = null;
        }
        
		return ret;
	}
	
	private synchronized ResultSet getColumnsSql(String catalog,String schemaPattern,String tableNamePattern,String columnNamePattern) throws SQLException
	{
		log("getColumns(" + catalog + "," + schemaPattern + "," + tableNamePattern + "," + columnNamePattern + ")");

		StringBuffer buf = null;
		
        // From protocol 11 on, NULLABLE is mapped from a boolean to the JDBC codes 1 (true), 0
        // (false) and 2 (unknown), and IS_AUTOINCREMENT and IS_GENERATEDCOLUMN are derived from
        // COLUMN_IDENTITY. Older servers get the raw NULLABLE column and a constant 'NO' for both
        // flags.
        if( connection.getActiveProtocolVersion() >= 11 )
		{
			// DATA_TYPE -7 is reported as 16 in both query variants. The same mapping appears in
			// getTypeInfoSql, and the two must stay consistent.
			buf = new StringBuffer("select \"TABLE_CAT\",\"TABLE_SCHEM\",\"TABLE_NAME\",\"COLUMN_NAME\",case when \"DATA_TYPE\"=-7 then 16 else \"DATA_TYPE\" end \"DATA_TYPE\",\"TYPE_NAME\",\"COLUMN_SIZE\",cast(NULL as int) as \"BUFFER_LENGTH\",\"DECIMAL_DIGITS\",\"NUM_PREC_RADIX\",cast (case when \"NULLABLE\"=true then 1 when \"NULLABLE\"=false then 0 else 2 end as INT) \"NULLABLE\",\"COLUMN_COMMENT\" as \"REMARKS\",\"COLUMN_DEF\",cast(NULL as int) as \"SQL_DATA_TYPE\",cast(NULL as int) as \"SQL_DATETIME_SUB\",\"CHAR_OCTET_LENGTH\",cast (\"ORDINAL_POSITION\" as INT) as \"ORDINAL_POSITION\",\"IS_NULLABLE\",\"SCOPE_CATALOG\",\"SCOPE_SCHEMA\",\"SCOPE_TABLE\", cast (\"SOURCE_DATA_TYPE\" as SMALLINT) as \"SOURCE_DATA_TYPE\", cast (case when \"COLUMN_IDENTITY\" is null then 'NO' else 'YES' end as VARCHAR(3)) as \"IS_AUTOINCREMENT\", cast (case when \"COLUMN_IDENTITY\" is null then 'NO' else 'YES' end as VARCHAR(3)) as \"IS_GENERATEDCOLUMN\" from ");		
		}
        else
        {
			buf = new StringBuffer("select \"TABLE_CAT\",\"TABLE_SCHEM\",\"TABLE_NAME\",\"COLUMN_NAME\",case when \"DATA_TYPE\"=-7 then 16 else \"DATA_TYPE\" end \"DATA_TYPE\",\"TYPE_NAME\",\"COLUMN_SIZE\",cast(NULL as int) as \"BUFFER_LENGTH\",\"DECIMAL_DIGITS\",\"NUM_PREC_RADIX\",\"NULLABLE\",\"COLUMN_COMMENT\" as \"REMARKS\",\"COLUMN_DEF\",cast(NULL as int) as \"SQL_DATA_TYPE\",cast(NULL as int) as \"SQL_DATETIME_SUB\",\"CHAR_OCTET_LENGTH\",\"ORDINAL_POSITION\",\"IS_NULLABLE\",\"SCOPE_CATALOG\",\"SCOPE_SCHEMA\",\"SCOPE_TABLE\",\"SOURCE_DATA_TYPE\", 'NO' as \"IS_AUTOINCREMENT\", 'NO' as \"IS_GENERATEDCOLUMN\" from ");
        }
		buf.append(sysSchema);
		buf.append(".");
		buf.append(ALL_COLUMNS);

		Vector cond = new Vector();
		if (catalog != null)
			if ("".equals(catalog))
				cond.addElement(" \"TABLE_CAT\" is null ");
			else
				cond.addElement(" \"TABLE_CAT\" like '" + escapeLiteral(catalog) + "' ");
		if (schemaPattern != null)
			if ("".equals(schemaPattern))
				cond.addElement(" \"TABLE_SCHEM\" is null ");
			else
				cond.addElement(" \"TABLE_SCHEM\" like '" + escapeLiteral(schemaPattern) + "' ");
		if (tableNamePattern != null)
			if ("".equals(tableNamePattern))
				cond.addElement(" \"TABLE_NAME\" is null ");
			else
				cond.addElement(" \"TABLE_NAME\" like '" + escapeLiteral(tableNamePattern) + "' ");
		if (columnNamePattern != null)
			if ("".equals(columnNamePattern))
				cond.addElement(" \"COLUMN_NAME\" is null ");
			else
				cond.addElement(" \"COLUMN_NAME\" like '" + escapeLiteral(columnNamePattern)
						+ "' ");

		int condCount = cond.size();
		if (condCount > 0) {
			buf.append(" WHERE ");
			for (int i = 0; i < condCount; i++) {
				buf.append(cond.elementAt(i).toString());
				if (i < condCount - 1) {
					buf.append(" AND ");
				}
			}
		}
		buf.append(" order by ");
		buf.append("\"TABLE_CAT\",\"TABLE_SCHEM\",\"TABLE_NAME\",\"ORDINAL_POSITION\" ");

		if (metaStmt.execute(buf.toString())) {
			ResultSet ret = metaStmt.getResultSet();
			// This SQL fallback also signals metadataAcquired, which the other *Sql queries do not
			// do.
			connection.metadataAcquired();
			return ret;
		} else {
			return null;
		}

	}

	/**
	 * Returns the connection object that created this metadata object.
	 * 
	 * @see com.fenrovik.jdbc.EXAConnection
	 * @return the connection object that created this metadata object.
	 */
	public Connection getConnection() {
		log("getConnection()");
		return connection;
	}

	/**
	 * Uses only the sys schema query; there is no protocol variant. Parent filters apply to the PK
	 * columns and foreign filters to the FK columns. This method does not take the connection
	 * lock, although it uses the shared statement.
	 */
	public ResultSet getCrossReference(String parentCatalog,String parentSchema, String parentTable, String foreignCatalog, String foreignSchema,String foreignTable) throws SQLException {

		log("getCrossReference(" + parentCatalog + "," + parentSchema + ","+ parentTable + "," + foreignCatalog + ","+ foreignSchema + "," + foreignTable + ")");

		StringBuffer buf = new StringBuffer(
				"select \"PKTABLE_CAT\",\"PKTABLE_SCHEM\",\"PKTABLE_NAME\",\"PKCOLUMN_NAME\",\"FKTABLE_CAT\",\"FKTABLE_SCHEM\",\"FKTABLE_NAME\",\"FKCOLUMN_NAME\",\"KEY_SEQ\",\"UPDATE_RULE\",\"DELETE_RULE\",\"FK_NAME\",\"PK_NAME\",\"DEFERRABILITY\" from ");
		buf.append(sysSchema);
		buf.append(".");
		buf.append(FOREIGN_KEYS);
		Vector cond = new Vector();
		if (parentCatalog != null)
			if ("".equals(parentCatalog))
				cond.addElement(" \"PKTABLE_CAT\" is null ");
			else
				cond.addElement(" \"PKTABLE_CAT\" like '" + escapeLiteral(parentCatalog) + "' ");

		if (parentSchema != null)
			if ("".equals(parentSchema))
				cond.addElement(" \"PKTABLE_SCHEM\" is null ");
			else
				cond.addElement(" \"PKTABLE_SCHEM\" like '" + escapeLiteral(parentSchema) + "' ");

		if (parentTable != null)
			if ("".equals(parentTable))
				cond.addElement(" \"PKTABLE_NAME\" is null ");
			else
				cond.addElement(" \"PKTABLE_NAME\" like '" + escapeLiteral(parentTable) + "' ");

		if (foreignCatalog != null)
			if ("".equals(foreignCatalog))
				cond.addElement(" \"FKTABLE_CAT\" is null ");
			else
				cond.addElement(" \"FKTABLE_CAT\" like '" + escapeLiteral(foreignCatalog)
						+ "' ");

		if (foreignSchema != null)
			if ("".equals(foreignSchema))
				cond.addElement(" \"FKTABLE_SCHEM\" is null ");
			else
				cond.addElement(" \"FKTABLE_SCHEM\" like '" + escapeLiteral(foreignSchema)
						+ "' ");

		if (foreignTable != null)
			if ("".equals(foreignTable))
				cond.addElement(" \"FKTABLE_NAME\" is null ");
			else
				cond.addElement(" \"FKTABLE_NAME\" like '" + escapeLiteral(foreignTable) + "' ");

		int condCount = cond.size();
		if (condCount > 0) {
			buf.append(" WHERE ");
			for (int i = 0; i < condCount; i++) {
				buf.append(cond.elementAt(i).toString());
				if (i < condCount - 1) {
					buf.append(" AND ");
				}
			}
		}
		buf.append(" order by ");
		buf.append("\"FKTABLE_CAT\",\"FKTABLE_SCHEM\",\"FKTABLE_NAME\",\"KEY_SEQ\" ");

		if (metaStmt.execute(buf.toString())) {
			return metaStmt.getResultSet();
		} else {
			return null;
		}
	}

	/**
	 * Returns major version of the database as reported by the server.
	 * 
	 * @see #getProp
	 * @return database major version
	 */
	public int getDatabaseMajorVersion() throws SQLException {
		if (debug != null)
			log("getDatabaseMajorVersion()");
		return getPropInt("databaseMajorVersion", 0);
	}

	/**
	 * Returns minor version of the database as reported by the server.
	 * 
	 * @see #getProp
	 * @return database minor version
	 */
	public int getDatabaseMinorVersion() throws SQLException {
		if (debug != null)
			log("getDatabaseMinorVersion()");
		return getPropInt("databaseMinorVersion", 0);
	}

	/**
	 * Returns product name of the database.
	 * 
	 * @see #getProp
	 * @return database product name
	 */
	public String getDatabaseProductName() throws SQLException {
		log("getDatabaseProductName()");
		if (null != databaseProductName)
		{
			// A value taken from the connection at construction takes precedence; the server
			// property is read only when the connection supplied null, and that result is not
			// cached here.
			return databaseProductName;
		}
		else
		{
			return getPropString("databaseProductName", "");
		}
	}

	/**
	 * Returns product version of the database.
	 * 
	 * @see #getProp
	 * @return database product version
	 */
	public String getDatabaseProductVersion() throws SQLException {
		log("getDatabaseProductVersion()");
		if (null != databaseProductVersion)
		{
			return databaseProductVersion;
		}
		else
		{
			// Unlike the product name, a server-supplied version is cached in the field, so later
			// calls and getDatabaseProductVersionInt reuse it.
			databaseProductVersion = getPropString("databaseProductVersion", "");
			return databaseProductVersion;
		}
	}

	/**
	 * parse database product version string of the form "database major
	 * version"."database minor version"."database incremental version".
	 * "database patch version" and generate an integer with: MMmmii, where MM
	 * major version mm minorversion ii incremental version if available and we
	 * have more than two parts separated by '.' cat the first two characters of
	 * this part to the three digits above
	 * 
	 * @return databaseProductVersion database product version
	 */
	public int getDatabaseProductVersionInt() throws SQLException {
		// Converts the product version string to an integer of the form major*10000 + minor*100 +
		// increment and caches the result. Worked example: "6.2.15" gives 6*10000 + 2*100 + 15 =
		// 60215. A third part longer than two characters is cut to its first character, plus the
		// second character only if that is a digit. For example, "6.2.3a" keeps "3" and gives
		// 60203, while "6.2.15-rc" keeps "15" and gives 60215.
		log("getDatabaseProductVersionInt()");
		// A cached result of 0 is indistinguishable from "not computed yet", so a version that
		// evaluates to 0 is parsed again on every call.
		if (0 == databaseProductVersionInt) {
			if (null == databaseProductVersion)
				databaseProductVersion = getPropString("databaseProductVersion", "");
			char b[] = new char[100];
			int i = 0;
			String[] version;
			for (i = 0; i < databaseProductVersion.length(); i++) {
				// Dots are replaced with '=' so the string can be split on '=' by TextUtil.split.
				// The remaining slots of the 100-character buffer hold '\0' characters, which are
				// trimmed off before the split.
				if (databaseProductVersion.getBytes()[i] == '.') {
					b[i] = '=';
				} else {
					b[i] = (char) databaseProductVersion.getBytes()[i];
				}
			}
			version = TextUtil.split("=", new String(b).trim());
			// An empty split returns 0 directly, and nothing is cached.
			if (0 == version.length) return 0;
			if (1 == version.length)
				databaseProductVersionInt = new Integer(version[0]).intValue() * 10000;
			if (2 == version.length)
				databaseProductVersionInt = new Integer(version[0]).intValue() * 10000
						+ new Integer(version[1]).intValue() * 100;
			if (3 <= version.length) {
				databaseProductVersionInt = new Integer(version[0]).intValue()* 10000
						+ new Integer(version[1]).intValue() * 100;
				String inc = version[2].trim();
				// An increment of one or two characters is passed to the Integer parser unchanged.
				if (inc.length() > 2) {
					char c[] = new char[100];
					inc.getChars(0, 2, c, 0);
					inc = "" + c[0];
					if ((c[1] >= '0') && (c[1] <= '9'))
						inc = inc + c[1];
				}
				// A non-numeric increment only logs the error and keeps the major and minor part,
				// so "6.2.x" gives 60200. Non-numeric major or minor parts, by contrast, throw
				// NumberFormatException to the caller.
				try {
					databaseProductVersionInt = databaseProductVersionInt
							+ new Integer(inc).intValue();
				} catch (NumberFormatException e) {
					log("getDatabaseProductVersionInt() NumberFormatException: "
							+ e.toString());
				}
			}
		}
		return databaseProductVersionInt;
	}

	/**
	 * Returns default transaction isolation level as reported by the server,
	 * TRANSACTION_SERIALIZABLE if the server provides none.
	 * 
	 * @see #getProp
	 * @return default transaction isolation level.
	 */
	public int getDefaultTransactionIsolation() throws SQLException {
		log("getDefaultTransactionIsolation()");
		return getPropInt("defaultTransactionIsolation", Connection.TRANSACTION_SERIALIZABLE);
	}

	/**
	 * Returns major version of the driver
	 * 
	 * @return major version of the driver
	 */
	public int getDriverMajorVersion() {
		log("getDriverMajorVersion()");
		return EXADriver.getEXADriverMajorVersion();
	}

	/**
	 * Returns minor version of the driver.
	 * 
	 * @return minor version of the driver
	 */
	public int getDriverMinorVersion() {
		log("getDriverMinorVersion()");
		return EXADriver.getEXADriverMinorVersion();
	}

	/**
	 * Returns the name of this jdbc driver.
	 * 
	 * @return name of this jdbc driver
	 */
	public String getDriverName() {
		log("getDriverName()");
		return EXADriver.getEXADriverName();
	}

	/**
	 * Returns a string on the form "major version"."minor version"."increment"
	 * of the driver.
	 * 
	 * @return version of the driver
	 */
	public String getDriverVersion() {
		log("getDriverVersion()");
		String ret = EXADriver.getEXADriverMajorVersion() + "." + EXADriver.getEXADriverMinorVersion() + ".";
		// If the increment does not parse as a number, "0" is used, so the result always has three
		// dot-separated parts, for example "6.2.0".
		try {
			ret = ret + new Integer(EXADriver.getEXADriverVersionInc()).toString();
		} catch (NumberFormatException e) {
			ret = ret + "0";
		}
		return ret;
	}

	/**
	 * Returns the list of the columns that are exported by the specified table
	 * and referenced by foreign key columns in other tables.
	 * 
	 * @param catalog
	 *            catalog name or empty string.
	 * @param schema
	 *            schema name pattern or null
	 * @param table
	 *            table name pattern or empty string.
	 * @return result set with columns in each row
	 */
	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
        // Filters apply to the primary key side (PKTABLE_*) because exported keys are the keys of
        // the given table referenced by other tables; rows are ordered by the foreign table and
        // KEY_SEQ.
        synchronized (connection) {
		log("getExportedKeys(" + catalog + "," + schema + "," + table + ")");

		StringBuffer buf = new StringBuffer("select \"PKTABLE_CAT\",\"PKTABLE_SCHEM\",\"PKTABLE_NAME\",\"PKCOLUMN_NAME\",\"FKTABLE_CAT\",\"FKTABLE_SCHEM\",\"FKTABLE_NAME\",\"FKCOLUMN_NAME\",\"KEY_SEQ\",\"UPDATE_RULE\",\"DELETE_RULE\",\"FK_NAME\",\"PK_NAME\",\"DEFERRABILITY\" from ");
		buf.append(sysSchema);
		buf.append(".");
		buf.append(FOREIGN_KEYS);

		Vector cond = new Vector();
		if (catalog != null)
			if ("".equals(catalog))
				cond.addElement(" \"PKTABLE_CAT\" is null ");
			else
				cond.addElement(" \"PKTABLE_CAT\" like '" + escapeLiteral(catalog) + "' ");

		if (schema != null)
			if ("".equals(schema))
				cond.addElement(" \"PKTABLE_SCHEM\" is null ");
			else
				cond.addElement(" \"PKTABLE_SCHEM\" like '" + escapeLiteral(schema) + "' ");

		if (table != null)
			if ("".equals(table))
				cond.addElement(" \"PKTABLE_NAME\" is null ");
			else
				cond.addElement(" \"PKTABLE_NAME\" like '" + escapeLiteral(table) + "' ");

		int condCount = cond.size();
		if (condCount > 0) {
			buf.append(" WHERE ");
			for (int i = 0; i < condCount; i++) {
				buf.append(cond.elementAt(i));
				if (i < condCount - 1) {
					buf.append(" AND ");
				}
			}
		}
		buf.append(" order by \"FKTABLE_CAT\",\"FKTABLE_SCHEM\",\"FKTABLE_NAME\",\"KEY_SEQ\" ");

		if (metaStmt.execute(buf.toString())) {
			return metaStmt.getResultSet();
		} else {
			return null;
		}
        }
	}

	/**
	 * Returns the server's setting, an empty string if the server provides
	 * none.
	 * 
	 * @return server setting or empty string
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public String getExtraNameCharacters() throws SQLException {
		log("getExtraNameCharacters()");
		return getPropString("extraNameCharacters", "");
	}

	/**
	 * Returns the server's setting, the " character if the server provides
	 * none.
	 * 
	 * @return server setting or " character
	 */
	public String getIdentifierQuoteString() throws SQLException {
		log("getIdentifierQuoteString()");
		return getPropString("identifierQuoteString", "\"");
	}

	/**
	 * Returns the list of the columns that are referenced as foreign keys by
	 * the specified table from other tables.
	 * 
	 * @param catalog
	 *            catalog name or empty string.
	 * @param schema
	 *            schema name pattern or null
	 * @param table
	 *            table name pattern or empty string.
	 * @return result set with columns in each row
	 * @throws SQLException
	 *             using the database connection
	 */
	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException{
        // Filters apply to the foreign key side (FKTABLE_*), and rows are ordered by the
        // referenced primary key table and KEY_SEQ, which is the reverse of getExportedKeys.
        synchronized (connection) {
		log("getImportedKeys(" + catalog + "," + schema + "," + table + ")");

		StringBuffer buf = new StringBuffer("select \"PKTABLE_CAT\",\"PKTABLE_SCHEM\",\"PKTABLE_NAME\",\"PKCOLUMN_NAME\",\"FKTABLE_CAT\",\"FKTABLE_SCHEM\",\"FKTABLE_NAME\",\"FKCOLUMN_NAME\",\"KEY_SEQ\",\"UPDATE_RULE\",\"DELETE_RULE\",\"FK_NAME\",\"PK_NAME\",\"DEFERRABILITY\" from ");
		buf.append(sysSchema);
		buf.append(".");
		buf.append(FOREIGN_KEYS);

		Vector cond = new Vector();
		if (catalog != null)
			if ("".equals(catalog))
				cond.addElement(" \"FKTABLE_CAT\" is null ");
			else
				cond.addElement(" \"FKTABLE_CAT\" like '" + escapeLiteral(catalog) + "' ");

		if (schema != null)
			if ("".equals(schema))
				cond.addElement(" \"FKTABLE_SCHEM\" is null ");
			else
				cond.addElement(" \"FKTABLE_SCHEM\" like '" + escapeLiteral(schema) + "' ");

		if (table != null)
			if ("".equals(table))
				cond.addElement(" \"FKTABLE_NAME\" is null ");
			else
				cond.addElement(" \"FKTABLE_NAME\" like '" + escapeLiteral(table) + "' ");

		int condCount = cond.size();
		if (condCount > 0) {
			buf.append(" WHERE ");
			for (int i = 0; i < condCount; i++) {
				buf.append(cond.elementAt(i).toString());
				if (i < condCount - 1) {
					buf.append(" AND ");
				}
			}
		}
		buf.append(" order by \"PKTABLE_CAT\",\"PKTABLE_SCHEM\",\"PKTABLE_NAME\",\"KEY_SEQ\" ");

		if (metaStmt.execute(buf.toString())) {
			return metaStmt.getResultSet();
		} else {
			return null;
		}
        }
	}

	/**
	 * Returns indices defined for a specific table.
	 * 
	 * @param catalog
	 *            catalog name or empty string.
	 * @param schema
	 *            schema name pattern or empty string.
	 * @param table
	 *            table name pattern or empty string.
	 * @param unique
	 *            only indices with unique values are returned when true
	 * @param approximate
	 *            currently ignored
	 * @return result set with columns in each row
	 * @throws SQLException
	 *             using the database connection
	 */
	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
        synchronized (connection) {
		log("getIndexInfo(" + catalog + "," + schema + "," + table + ","
				+ unique + "," + approximate + ")");

		StringBuffer buf = new StringBuffer("select \"TABLE_CAT\",\"TABLE_SCHEM\",\"TABLE_NAME\",\"NON_UNIQUE\",\"INDEX_QUALIFIER\",\"INDEX_NAME\",\"TYPE\",\"ORDINAL_POSITION\",\"COLUMN_NAME\",\"ASC_OR_DESC\",\"CARDINALITY\",\"PAGES\",\"FILTER_CONDITION\" from ");
		buf.append(sysSchema);
		buf.append(".");
		buf.append(ALL_INDICES);

		Vector cond = new Vector();
		if (catalog != null)
			if ("".equals(catalog))
				cond.addElement(" \"TABLE_CAT\" is null ");
			else
				cond.addElement(" \"TABLE_CAT\" like '" + escapeLiteral(catalog) + "' ");

		if (schema != null)
			if ("".equals(schema))
				cond.addElement(" \"TABLE_SCHEM\" is null ");
			else
				cond.addElement(" \"TABLE_SCHEM\" like '" + escapeLiteral(schema) + "' ");

		if (table != null)
			if ("".equals(table))
				cond.addElement(" \"TABLE_NAME\" is null ");
			else
				cond.addElement(" \"TABLE_NAME\" like '" + escapeLiteral(table) + "' ");

		// With unique set, only rows where NON_UNIQUE is false are kept. With unique false, no
		// condition is added and all indices are returned.
		if (unique)
			cond.addElement(" \"NON_UNIQUE\"=false ");

		int condCount = cond.size();
		if (condCount > 0) {
			buf.append(" WHERE ");
			for (int i = 0; i < condCount; i++) {
				buf.append(cond.elementAt(i).toString());
				if (i < condCount - 1) {
					buf.append(" AND ");
				}
			}
		}
		buf.append(" order by \"NON_UNIQUE\",\"TYPE\",\"INDEX_NAME\",\"ORDINAL_POSITION\" ");

		if (metaStmt.execute(buf.toString())) {
			return metaStmt.getResultSet();
		} else {
			return null;
		}
        }
	}

	/**
	 * Returns four as major JDBC version of the driver.
	 * 
	 * @return four as major version
	 */
	public int getJDBCMajorVersion() {
		if (debug != null)
			log("getDatabaseMajorVersion()");
		return 4;
	}

	/**
	 * Returns one as minor JDBC version of the driver.
	 * 
	 * @return one as minor version
	 */
	public int getJDBCMinorVersion() {
		if (debug != null)
			log("getDatabaseMinorVersion()");
		return 1;
	}

	/**
	 * Returns the server's setting, 0 (no limit) if the server provides none.
	 * 
	 * @return server setting or 0
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public int getMaxBinaryLiteralLength() throws SQLException {
		log("getMaxBinaryLiteralLength()");
		return getPropInt("maxBinaryLiteralLength", 0);
	}

	/**
	 * Returns the server's setting, 30 if the server provides none.
	 * 
	 * @return server setting or 30
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public int getMaxCatalogNameLength() throws SQLException {
		log("getMaxCatalogNameLength()");
		return getPropInt("maxCatalogNameLength", 30);
	}

	/**
	 * Returns the server's setting, 99 if the server provides none.
	 * 
	 * @return server setting or 99
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public int getMaxCharLiteralLength() throws SQLException {
		log("getMaxCharLiteralLength()");
		return getPropInt("maxCharLiteralLength", 99);
	}

	/**
	 * Returns the server's setting, 30 if the server provides none.
	 * 
	 * @return server setting or 30
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public int getMaxColumnNameLength() throws SQLException {
		log("getMaxColumnNameLength()");
		return getPropInt("maxColumnNameLength", 30);
	}

	/**
	 * Returns the server's setting, 1000 if the server provides none.
	 * 
	 * @return server setting or 1000
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public int getMaxColumnsInGroupBy() throws SQLException {
		log("getMaxColumnsInGroupBy():1000");
		return getPropInt("maxColumnsInGroupBy", 1000);
	}

	/**
	 * Returns the server's setting, 0 (no limit) if the server provides none.
	 * 
	 * @return server setting or 0
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public int getMaxColumnsInIndex() throws SQLException {
		log("getMaxColumnsInIndex()");
		return getPropInt("maxColumnsInIndex", 0);
	}

	/**
	 * Returns the server's setting, 1000 if the server provides none.
	 * 
	 * @return server setting or 1000
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public int getMaxColumnsInOrderBy() throws SQLException {
		log("getMaxColumnsInOrderBy()");
		return getPropInt("maxColumnsInOrderBy", 1000);
	}

	/**
	 * Returns the server's setting, 1000 if the server provides none.
	 * 
	 * @return server setting or 1000
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public int getMaxColumnsInSelect() throws SQLException {
		log("getMaxColumnsInSelect()");
		return getPropInt("maxColumnsInSelect", 1000);
	}

	/**
	 * Returns the server's setting, 1000 if the server provides none.
	 * 
	 * @return server setting or 1000
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public int getMaxColumnsInTable() throws SQLException {
		log("getMaxColumnsInTable()");
		return getPropInt("maxColumnsInTable", 1000);
	}

	/**
	 * Returns the server's setting, one if the server provides none.
	 * 
	 * @return server setting or one
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public int getMaxConnections() throws SQLException {
		log("getMaxConnections()");
		return getPropInt("maxConnections", 1);
	}

	/**
	 * Returns the server's setting, 0 (no limit) if the server provides none.
	 * 
	 * @return server setting or 0
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public int getMaxCursorNameLength() throws SQLException {
		log("getMaxCursorNameLength()");
		return getPropInt("maxCursorNameLength", 0);
	}

	/**
	 * Returns the server's setting, 0 (no limit) if the server provides none.
	 * 
	 * @return server setting or 0
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public int getMaxIndexLength() throws SQLException {
		log("getMaxIndexLength()");
		return getPropInt("maxIndexLength", 0);
	}

	/**
	 * Returns the server's setting, 30 if the server provides none.
	 * 
	 * @return server setting or 30
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public int getMaxProcedureNameLength() throws SQLException {
		log("getMaxProcedureNameLength()");
		return getPropInt("maxProcedureNameLength", 30);
	}

	/**
	 * Returns the server's setting, 32000 if the server provides none.
	 * 
	 * @return server setting or 32000
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public int getMaxRowSize() throws SQLException {
		log("getMaxRowSize()");
		return getPropInt("maxRowSize", 32000);
	}

	/**
	 * Returns the server's setting, 30 if the server provides none.
	 * 
	 * @return server setting or 30
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public int getMaxSchemaNameLength() throws SQLException {
		log("getMaxSchemaNameLength()");
		return getPropInt("maxSchemaNameLength", 30);
	}

	/**
	 * Returns the server's setting, 100000 if the server provides none.
	 * 
	 * @return server setting or 100000
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public int getMaxStatementLength() throws SQLException {
		log("getMaxStatementLength()");
		return getPropInt("maxStatementLength", 100000);
	}

	/**
	 * Returns the server's setting, 100 if the server provides none.
	 * 
	 * @return server setting or 100
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public int getMaxStatements() throws SQLException {
		log("getMaxStatements()");
		return getPropInt("maxStatements", 100);
	}

	/**
	 * Returns the server's setting, 30 if the server provides none.
	 * 
	 * @return server setting or 30
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public int getMaxTableNameLength() throws SQLException {
		log("getMaxTableNameLength()");
		return getPropInt("maxTableNameLength", 30);
	}

	/**
	 * Returns the server's setting, 0 (no limit) if the server provides none.
	 * 
	 * @return server setting or 0
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public int getMaxTablesInSelect() throws SQLException {
		log("getMaxTablesInSelect()");
		return getPropInt("maxTablesInSelect", 0);
	}

	/**
	 * Returns the server's setting, 30 if the server provides none.
	 * 
	 * @return server setting or 30
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public int getMaxUserNameLength() throws SQLException {
		log("getMaxUserNameLength()");
		return getPropInt("maxUserNameLength", 30);
	}

	/**
	 * Returns the server's setting, an empty string if the server provides
	 * none.
	 * 
	 * @return server setting or empty string
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public String getNumericFunctions() throws SQLException {
		log("getNumericFunctions()");
		return getPropString("numericFunctions", "");
	}

	/**
	 * Returns primary columns of the specified table.
	 * 
	 * @param catalog
	 *            catalog name or empty string
	 * @param schema
	 *            schema name pattern or empty string
	 * @param table
	 *            table name pattern or empty string
	 * @return result set with columns in each row
	 * @throws SQLException
	 *             using the database connection
	 */
	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
        synchronized (connection) {
		log("getPrimaryKeys(" + catalog + "," + schema + "," + table + ")");

	    if( connection.getActiveProtocolVersion() >= 14 && 0 == metadataSQL )
	    {
	    	return jdbcGetPrimaryKeys(catalog, schema, table);
	    }
	    else
	    {	    
            return getPrimaryKeysSql(catalog, schema, table);
	    }
        }
	}
	
	/**
	 * Three length-prefixed fields in the order catalog, schema, table, with -1 for null.
	 */
	private ResultSet jdbcGetPrimaryKeys(String catalog, String schema, String table) throws SQLException
	{
		ResultSet ret = null;
		
		ExecutionStatus status = new ExecutionStatus();
		
		ByteArrayOutputStream ba = new ByteArrayOutputStream();
        EXAOutputStream os = new EXAOutputStream(ba, connection);
		
        try
        {
			if( null == catalog )
			{
				os.writeInt(-1);
			}
			else
			{   
				os.writeInt(catalog.getBytes(connection.getEncoding()).length);
				os.write(catalog.getBytes(connection.getEncoding()));
			}

			if( null == schema )
			{
				os.writeInt(-1);
			}
			else
			{
				os.writeInt(schema.getBytes(connection.getEncoding()).length);
				os.write(schema.getBytes(connection.getEncoding()));
			}

			if( null == table )
			{
				os.writeInt(-1);
			}
			else
			{
				os.writeInt(table.getBytes(connection.getEncoding()).length);
				os.write(table.getBytes(connection.getEncoding()));
			}
		}
        catch (UnsupportedEncodingException e)
        {
			e.printStackTrace();
			throw new SQLException(e.getMessage());
		}
        catch (IOException e)
        {
			e.printStackTrace();
			throw new SQLException(e.getMessage());
		}
        
		EXAResult[] result = connection.communication_resultset(ba.toByteArray(), Protocol.CMD_JDBC_PRIMARY_KEYS, status, null);
		connection.metadataAcquired();
		
        if (result != null && result.length > 0) {
			if (result[0] instanceof EXASQLException) 
				throw ((EXASQLException) result[0]).getSQLExceptionIntern(connection);
			ret = (EXAResultSet) result[0];
        }
        else
        {
        	ret = null;
        }
        
		return ret;
	}
	
	private synchronized ResultSet getPrimaryKeysSql(String catalog,String schema, String table) throws SQLException
	{

		StringBuffer buf = new StringBuffer("select \"TABLE_CAT\",\"TABLE_SCHEM\",\"TABLE_NAME\",\"COLUMN_NAME\",\"KEY_SEQ\",\"PK_NAME\" from ");
		buf.append(sysSchema);
		buf.append(".");
		buf.append(PRIMARY_KEYS);

		Vector cond = new Vector();
		if (catalog != null)
			if ("".equals(catalog))
				cond.addElement(" \"TABLE_CAT\" is null ");
			else
				cond.addElement(" \"TABLE_CAT\" like '" + escapeLiteral(catalog) + "' ");
		if (schema != null)
			if ("".equals(schema))
				cond.addElement(" \"TABLE_SCHEM\" is null ");
			else
				cond.addElement(" \"TABLE_SCHEM\" like '" + escapeLiteral(schema) + "' ");
		if (table != null)
			if ("".equals(table))
				cond.addElement(" \"TABLE_NAME\" is null ");
			else
				cond.addElement(" \"TABLE_NAME\" like '" + escapeLiteral(table) + "' ");

		int condCount = cond.size();
		if (condCount > 0) {
			buf.append(" WHERE ");
			for (int i = 0; i < condCount; i++) {
				buf.append(cond.elementAt(i).toString());
				if (i < condCount - 1) {
					buf.append(" AND ");
				}
			}
		}
		buf.append(" order by ");
		buf.append("\"COLUMN_NAME\" ");

		if (metaStmt.execute(buf.toString())) {
			return metaStmt.getResultSet();
		} else {
			return null;
		}
	}

	/**
	 * Returns the specified procedure parameter and column descriptions.
	 * 
	 * @param catalog
	 *            catalog name or empty string.
	 * @param schemaPattern
	 *            schema name pattern or empty string.
	 * @param procedureNamePattern
	 *            procedure name or empty string.
	 * @param columnNamePattern
	 *            procedure column name or empty string.
	 * @return result set with columns in each row
	 * @throws SQLException
	 *             using the database connection
	 */
	public ResultSet getProcedureColumns(String catalog, String schemaPattern,String procedureNamePattern, String columnNamePattern)  throws SQLException 
	{
        synchronized (connection) {
		log("getProcedureColumns(" + catalog + ", " + schemaPattern + ", " + procedureNamePattern + ", " + columnNamePattern + ")");

	    if( connection.getActiveProtocolVersion() >= 14 && 0 == metadataSQL )
	    {
	    	return jdbcGetProcedureColumns(catalog, schemaPattern, procedureNamePattern, columnNamePattern);
	    }
	    else
	    {	    
        	return getProcedureColumnsSql(catalog, schemaPattern, procedureNamePattern, columnNamePattern);
	    }
        }
	}

	/**
	 * Four length-prefixed fields in the order catalog, schema pattern, procedure pattern, column
	 * pattern.
	 */
	private ResultSet jdbcGetProcedureColumns(String catalog,
			String schemaPattern, String procedureNamePattern,
			String columnNamePattern) throws SQLException
	{
		ResultSet ret = null;
		
		ExecutionStatus status = new ExecutionStatus();
		
		ByteArrayOutputStream ba = new ByteArrayOutputStream();
        EXAOutputStream os = new EXAOutputStream(ba, connection);
		
        try
        {
			if( null == catalog )
			{
				os.writeInt(-1);
			}
			else
			{   
				os.writeInt(catalog.getBytes(connection.getEncoding()).length);
				os.write(catalog.getBytes(connection.getEncoding()));
			}

			if( null == schemaPattern )
			{
				os.writeInt(-1);
			}
			else
			{
				os.writeInt(schemaPattern.getBytes(connection.getEncoding()).length);
				os.write(schemaPattern.getBytes(connection.getEncoding()));
			}
			
			if( null == procedureNamePattern )
			{
				os.writeInt(-1);
			}
			else
			{
				os.writeInt(procedureNamePattern.getBytes(connection.getEncoding()).length);
				os.write(procedureNamePattern.getBytes(connection.getEncoding()));
			}				

			if( null == columnNamePattern )
			{
				os.writeInt(-1);
			}
			else
			{
				os.writeInt(columnNamePattern.getBytes(connection.getEncoding()).length);
				os.write(columnNamePattern.getBytes(connection.getEncoding()));
			}				
		}
        catch (UnsupportedEncodingException e)
        {
			e.printStackTrace();
			throw new SQLException(e.getMessage());
		}
        catch (IOException e)
        {
			e.printStackTrace();
			throw new SQLException(e.getMessage());
		}
        
		EXAResult[] result = connection.communication_resultset(ba.toByteArray(), Protocol.CMD_JDBC_PROCEDURE_COLUMNS, status, null);
		connection.metadataAcquired();
		
        if (result != null && result.length > 0) {
			if (result[0] instanceof EXASQLException) 
				throw ((EXASQLException) result[0]).getSQLExceptionIntern(connection);
			ret = (EXAResultSet) result[0];
        }
        else
        {
        	ret = null;
        }
        
		return ret;
	}
	
	private synchronized ResultSet getProcedureColumnsSql(String catalog,String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException
	{
		// COLUMN_TYPE is filled from DATA_TYPE cast to smallint. Columns the sys schema does not
		// provide are returned as typed NULLs, so the result still has the column set and types
		// the caller expects.
		StringBuffer buf = new StringBuffer("select \"PROCEDURE_CAT\",\"PROCEDURE_SCHEM\",\"PROCEDURE_NAME\",\"COLUMN_NAME\",cast (\"DATA_TYPE\" as smallint) as \"COLUMN_TYPE\",\"DATA_TYPE\", cast (\"TYPE_NAME\" as varchar(128)) as \"TYPE_NAME\",  cast (\"PRECISION\" as int) as \"PRECISION\", cast (\"LENGTH\" as int) as \"LENGTH\", cast(\"SCALE\" as smallint) as \"SCALE\", cast (\"RADIX\" as smallint) as \"RADIX\", cast (\"NULLABLE\" as smallint) as \"NULLABLE\",\"REMARKS\",  cast (NULL as varchar(2000)) as \"COLUMN_DEF\", cast (NULL as int) as \"SQL_DATA_TYPE\", cast (NULL as int) as \"SQL_DATETIME_SUB\", cast (NULL as int) as \"CHAR_OCTET_LENGTH\", cast (NULL as int) as \"ORDINAL_POSITION\",  cast (NULL as varchar(3)) as \"IS_NULLABLE\", cast (NULL as varchar(128)) as \"SPECIFIC_NAME\" from ");
		buf.append(sysSchema);
		buf.append(".");
		buf.append(PROCEDURE_COLUMNS);

		Vector cond = new Vector();
		if (catalog != null)
			if ("".equals(catalog))
				cond.addElement(" \"PROCEDURE_CAT\" is null ");
			else
				cond.addElement(" \"PROCEDURE_CAT\" like '" + escapeLiteral(catalog) + "' ");
		if (schemaPattern != null)
			if ("".equals(schemaPattern))
				cond.addElement(" \"PROCEDURE_SCHEM\" is null ");
			else
				cond.addElement(" \"PROCEDURE_SCHEM\" like '" + escapeLiteral(schemaPattern)
						+ "' ");
		if (procedureNamePattern != null)
			if ("".equals(procedureNamePattern))
				cond.addElement(" \"PROCEDURE_NAME\" is null ");
			else
				cond.addElement(" \"PROCEDURE_NAME\" like '"
						+ escapeLiteral(procedureNamePattern) + "' ");
		if (columnNamePattern != null)
			if ("".equals(columnNamePattern))
				cond.addElement(" \"COLUMN_NAME\" is null ");
			else
				cond.addElement(" \"COLUMN_NAME\" like '" + escapeLiteral(columnNamePattern)
						+ "' ");

		int condCount = cond.size();
		if (condCount > 0) {
			buf.append(" WHERE ");
			for (int i = 0; i < condCount; i++) {
				buf.append(cond.elementAt(i).toString());
				if (i < condCount - 1) {
					buf.append(" AND ");
				}
			}
		}
		buf.append(" order by \"PROCEDURE_SCHEM\",\"PROCEDURE_NAME\" ");

		if (metaStmt.execute(buf.toString())) {
			return metaStmt.getResultSet();
		} else {
			return null;
		}

	}

	/**
	 * Returns the specified stored procedures and functions in a specified
	 * schema and catalog.
	 * 
	 * @param catalog
	 *            catalog name or empty string.
	 * @param schemaPattern
	 *            schema name pattern or empty string.
	 * @param procedureNamePattern
	 *            procedure name or empty string.
	 * @return result set with columns in each row
	 * @throws SQLException
	 *             using the database connection
	 */
	public ResultSet getProcedures(String catalog, String schemaPattern,String procedureNamePattern) throws SQLException
	{
		synchronized (connection) {
		log("getProcedures(" + catalog + ", " + schemaPattern + ", " + procedureNamePattern + ")");

	    if( connection.getActiveProtocolVersion() >= 14 && 0 == metadataSQL )
	    {
	    	return jdbcGetProcedures(catalog,schemaPattern,procedureNamePattern);
	    }
	    else
	    {	    
        	return getProceduresSql(catalog, schemaPattern, procedureNamePattern);
	    }
		}
	}

	/**
	 * Three length-prefixed fields in the order catalog, schema pattern, procedure pattern. It
	 * uses the same request code as jdbcGetFunctions.
	 */
	private ResultSet jdbcGetProcedures(String catalog, String schemaPattern,String procedureNamePattern) throws SQLException
	{
		ResultSet ret = null;
		
		ExecutionStatus status = new ExecutionStatus();
		
		ByteArrayOutputStream ba = new ByteArrayOutputStream();
        EXAOutputStream os = new EXAOutputStream(ba, connection);
		
        try
        {
			if( null == catalog )
			{
				os.writeInt(-1);
			}
			else
			{   
				os.writeInt(catalog.getBytes(connection.getEncoding()).length);
				os.write(catalog.getBytes(connection.getEncoding()));
			}

			if( null == schemaPattern )
			{
				os.writeInt(-1);
			}
			else
			{
				os.writeInt(schemaPattern.getBytes(connection.getEncoding()).length);
				os.write(schemaPattern.getBytes(connection.getEncoding()));
			}
			
			if( null == procedureNamePattern )
			{
				os.writeInt(-1);
			}
			else
			{
				os.writeInt(procedureNamePattern.getBytes(connection.getEncoding()).length);
				os.write(procedureNamePattern.getBytes(connection.getEncoding()));
			}				
		}
        catch (UnsupportedEncodingException e)
        {
			e.printStackTrace();
			throw new SQLException(e.getMessage());
		}
        catch (IOException e)
        {
			e.printStackTrace();
			throw new SQLException(e.getMessage());
		}
        
		EXAResult[] result = connection.communication_resultset(ba.toByteArray(), Protocol.CMD_JDBC_PROCEDURES, status, null);
		connection.metadataAcquired();
		
        if (result != null && result.length > 0) {
			if (result[0] instanceof EXASQLException) 
				throw ((EXASQLException) result[0]).getSQLExceptionIntern(connection);
			ret = (EXAResultSet) result[0];
        }
        else
        {
        	ret = null;
        }
        
		return ret;
	}
	
	private synchronized ResultSet getProceduresSql(String catalog, String schemaPattern,String procedureNamePattern) throws SQLException
	{
		// The parameter and result set counts are returned as the constant -1, and PROCEDURE_TYPE
		// as the constant 0, rather than being read from the sys schema.
		StringBuffer buf = new StringBuffer("select \"PROCEDURE_CAT\",\"PROCEDURE_SCHEM\",\"PROCEDURE_NAME\", cast(-1 as smallint) as \"NUM_INPUT_PARAMS\", cast(-1 as smallint) as \"NUM_OUTPUT_PARAMS\", cast(-1 as smallint) as \"NUM_RESULT_SETS\", cast (\"REMARKS\" as varchar(2000)) as \"REMARKS\", cast(0 as smallint) as \"PROCEDURE_TYPE\", \"PROCEDURE_NAME\" as \"SPECIFIC_NAME\" from ");
		buf.append(sysSchema);
		buf.append(".");
		buf.append(ALL_PROCEDURES);

		Vector cond = new Vector();
		if (catalog != null)
			if ("".equals(catalog))
				cond.addElement(" \"PROCEDURE_CAT\" is null ");
			else
				cond.addElement(" \"PROCEDURE_CAT\" like '" + escapeLiteral(catalog) + "' ");
		if (schemaPattern != null)
			if ("".equals(schemaPattern))
				cond.addElement(" \"PROCEDURE_SCHEM\" is null ");
			else
				cond.addElement(" \"PROCEDURE_SCHEM\" like '" + escapeLiteral(schemaPattern)
						+ "' ");
		if (procedureNamePattern != null)
			if ("".equals(procedureNamePattern))
				cond.addElement(" \"PROCEDURE_NAME\" is null ");
			else
				cond.addElement(" \"PROCEDURE_NAME\" like '"
						+ escapeLiteral(procedureNamePattern) + "' ");

		int condCount = cond.size();
		if (condCount > 0) {
			buf.append(" WHERE ");
			for (int i = 0; i < condCount; i++) {
				buf.append(cond.elementAt(i).toString());
				if (i < condCount - 1) {
					buf.append(" AND ");
				}
			}
		}
		buf.append(" order by ");
		buf.append("\"PROCEDURE_SCHEM\",\"PROCEDURE_NAME\" ");

		if (metaStmt.execute(buf.toString())) {
			return metaStmt.getResultSet();
		} else {
			return null;
		}
	}

	/**
	 * Returns the server's setting, PROCEDURE if the server provides none.
	 * 
	 * @return server setting or PROCEDURE
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public String getProcedureTerm() throws SQLException {
		log("getProcedureTerm()");
		return getPropString("procedureTerm", "PROCEDURE");
	}

	/**
	 * Returns the server's setting, 3 if the server provides none.
	 * 
	 * @return server setting or 3
	 * @throws SQLException
	 *             using the database connection
	 */
	public int getResultSetHoldability() throws SQLException {
		if (debug != null)
			log("getResultSetHoldability()");
		return getPropInt("resultSetHoldability", 3);
	}

	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        synchronized (connection) {
		log("getSchemas()");

	    if( connection.getActiveProtocolVersion() >= 14 && 0 == metadataSQL )
	    {
	    	return jdbcGetSchemas(catalog, schemaPattern);
	    }
	    else
	    {
		    return getSchemasSql(catalog, schemaPattern);
	    }
        }
	}

	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
		if (debug != null)
			log("supportsStoredFunctionsUsingCallSyntax()");
		return getPropBoolean("supportsStoredFunctionsUsingCallSyntax", false);
	}

	public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
		if (debug != null)
			log("autoCommitFailureClosesAllResultSets()");
		return getPropBoolean("autoCommitFailureClosesAllResultSets", false);
	}

	public ResultSet getClientInfoProperties() throws SQLException {
		if (debug != null)
			log("getClientInfoProperties()");
		
		EXAResultSet ers = connection.dialectFactory.createResultSet(debug);

		Column[] column = new Column[4];
		column[0] = new CharColumn(128);	//  NAME
		column[1] = new DecimalColumn(18,0);	//  MAX_LEN
		column[2] = new CharColumn(256);	//  DEFAULT_VALUE
		column[3] = new CharColumn(512);	//  DESCRIPTION
		
		ers.addColumn(column[0], "NAME");
		ers.addColumn(column[1], "MAX_LEN");
		ers.addColumn(column[2], "DEFAULT_VALUE");
		ers.addColumn(column[3], "DESCRIPTION");
		
		// This count must equal the number of property rows filled in below. The code fills 23
		// rows (indices 0 to 22), and resize must allocate at least that many rows before the
		// setters run.
		final int PROPERTY_COUNT = 23;
		
		ers.resize(PROPERTY_COUNT);

		int row = 0;
		
		column[0].setString(row, "autocommit");
		column[1].setInt(row, 1);
		column[2].setString(row, new Integer(1).toString());
		column[3].setString(row, "Right after the connection is established, setAutocommit is called by the driver. Values: 1 for autocommit true, 0 for autocommit false. ");
		
		row++;
		column[0].setString(row, "clientname");
		column[1].setInt(row, connection.getMaxIdentifierLen());
		column[2].setString(row, "Generic client");
		column[3].setString(row, "Specifies the name of the client app that uses Fenrovik JDBC. Is shown in the server log files. ");

		
		row++;
		column[0].setString(row, "clientversion");
		column[1].setInt(row, connection.getMaxIdentifierLen());
		column[2].setNull(row);
		column[3].setString(row, "Specifies the version of the client app that uses Fenrovik JDBC. Is shown in the server log files. ");
		
		row++;
		column[0].setString(row, "connecttimeout");
		// The maximum length of a numeric property is the digit count of Integer.MAX_VALUE, which
		// is 10, because the value is presented as a decimal string.
		column[1].setInt(row, new Integer(Integer.MAX_VALUE).toString().length());
		column[2].setString(row, new Integer(AbstractEXAConnection.defaultConnectTimeout).toString());
		column[3].setString(row, "A timeout in seconds that specifies the maximum time interval the driver will try to establish a connection on each node given in the connection string. ");

		row++;
		column[0].setString(row, "connectionPoolSize");
		column[1].setInt(row, new Integer(Integer.MAX_VALUE).toString().length());
		column[2].setString(row, new Integer(EXADriver.connectionPoolSize).toString());
		column[3].setString(row, "Specifies the size of the connection pool. This has effect on all connections in this instance of the VM and can be changed only once. ");

		row++;
		column[0].setString(row, "debug");
		column[1].setInt(row, 1);
		column[2].setString(row, new Integer(0).toString());
		column[3].setString(row, "The value 1 switches on the driver's log function. The driver then writes a log file named jdbc_timestamp.log for each established connection. ");
		
		row++;
		column[0].setString(row, "encryption");
		column[1].setInt(row, 1);
		column[2].setString(row, new Integer(1).toString());
		column[3].setString(row, "Tells the driver that he has to enable or disable encryption of the socket communications with the server. Default encryption is 1 (enabled).");
			
		row++;
		column[0].setString(row, "feedbackinterval");
		column[1].setInt(row, new Integer(Integer.MAX_VALUE).toString().length());
		column[2].setString(row, new Integer(EXAConnection.defaultFeedbackInterval).toString());
		column[3].setString(row, "Specifies the interval in seconds after that the server gives feedback to the client about a running query. ");
			
		row++;
		column[0].setString(row, "fetchsize");
		column[1].setInt(row, new Integer(Integer.MAX_VALUE).toString().length());
		column[2].setString(row, new Integer(AbstractEXAConnection._defaultFetchSize).toString());
		column[3].setString(row, "Fetch size in kilobytes for retrieving result sets. ");
				
		row++;
		column[0].setString(row, "kerberosconfig");
		column[1].setInt(row, 4096);
		column[2].setNull(row);
		column[3].setString(row, "Kerberos config file name and path (will set java.security.krb5.conf). ");
					
		row++;
		column[0].setString(row, "kerberosgssconfig");
		column[1].setInt(row, 4096);
		column[2].setNull(row);
		column[3].setString(row, "Kerberos GSS config file name and path (will set java.security.auth.login.config). ");
			
		row++;
					column[0].setString(row, "kerberoshostname");
					column[1].setInt(row, 255);
					column[2].setString(row, connection.getEXAServer());
					column[3].setString(row, "Kerberos host name. Default is the host of the " +
							"FENROVIK server where the connection will be made. If in the connection " +
							"string there are multiple hosts specified, the host chosen to connect "+
							"to will be used here, too. ");
		row++;
					column[0].setString(row, "kerberosrealm");
					column[1].setInt(row, 255);
					column[2].setNull(row);
					column[3].setString(row, "Kerberos realm. ");
		row++;
					column[0].setString(row, "kerberosservicename");
					column[1].setInt(row, connection.getMaxIdentifierLen());
					column[2].setString(row, "fenrovik");
					column[3].setString(row, "Kerberos service name. ");
		row++;
					column[0].setString(row, "kerberosusername");
					column[1].setInt(row, connection.getMaxIdentifierLen());
					column[2].setNull(row);
					column[3].setString(row, "Kerberos user name. ");
		row++;
					// A second row named "debug" describes the log directory. Consumers that key
					// these rows by NAME will see the name twice.
					column[0].setString(row, "debug");
					column[1].setInt(row, 4096);
					column[2].setNull(row);
					column[3].setString(row, "Defines the directory where the JDBC debug log files should be written to (in debug mode). ");
		row++;
			column[0].setString(row, "logintimeout");
		column[1].setInt(row, new Integer(Integer.MAX_VALUE).toString().length());
		column[2].setString(row, new Integer(0).toString());
		column[3].setString(row, "A timeout in seconds that specifies how long the driver will wait for the server "+
				"until the answer package for a connect request arrives. This timeout has effect " +
				"only after a socket connection to the server was already established. ");
		
		row++;
		column[0].setString(row, "metadataSQL");
		column[1].setInt(row, 1);
		column[2].setString(row, new Integer(0).toString());
		column[3].setString(row, "Used for parallel connections. The identifying token for the worker connection. ");
		
		row++;
		column[0].setString(row, "querytimeout");
		column[1].setInt(row, new Integer(Integer.MAX_VALUE).toString().length());
		column[2].setString(row, new Integer(0).toString());
		column[3].setString(row, "Sets the query timeout for statement execution. Default is 0 (unlimited). ");
		
		row++;
		column[0].setString(row, "schema");
		column[1].setInt(row, connection.getMaxIdentifierLen());
		column[2].setNull(row);
		column[3].setString(row, "If specified, the driver opens the schema right after the connection is established. ");
		
		row++;
		column[0].setString(row, "worker");
		column[1].setInt(row, 1);
		column[2].setString(row, new Integer(0).toString());
		column[3].setString(row, "Used for parallel connections. The value 1 tells the driver that a worker connection is to be made. ");
		
		row++;
		column[0].setString(row, "workertoken");
		// The digit count of Long.MAX_VALUE is 19, which allows a token in the long range.
		column[1].setInt(row, new Long(Long.MAX_VALUE).toString().length());
		column[2].setNull(row);
		column[3].setString(row, "Used for parallel connections. The identifying token for the worker connection. ");
		
		row++;
		column[0].setString(row, "superconnection");
		column[1].setInt(row, 1);
		column[2].setString(row, new Integer(0).toString());
		column[3].setString(row, "Enables the super connection mode if set to 1. Only the user sys set this attribute. Default is 0 (no super connection). ");
		
		
		return ers;
	}

	public ResultSet getFunctionColumns(String catalog, String schemaPattern,
			String functionNamePattern, String columnNamePattern)
			throws SQLException {
		// The method name for the exception is taken from the current stack frame, so it always
		// reports the name of the enclosing method.
		throw new NotImplemented(debug, new Exception().getStackTrace()[0]
				.getMethodName());
	}

	public ResultSet getPseudoColumns(String catalog, String schemaPattern,
			String tableNamePattern, String columnNamePattern)
			throws SQLException {
		throw new NotImplemented(debug, new Exception().getStackTrace()[0]
				.getMethodName());
	}

	public boolean generatedKeyAlwaysReturned() throws SQLException {
		log("generatedKeyAlwaysReturned() - false");

		return false;
	}

	/**
	 * Two length-prefixed fields in the order catalog, schema pattern.
	 */
	private ResultSet jdbcGetSchemas(String catalog, String schemaPattern) throws SQLException
	{
		ResultSet ret = null;
		
		ExecutionStatus status = new ExecutionStatus();
		
		ByteArrayOutputStream ba = new ByteArrayOutputStream();
        EXAOutputStream os = new EXAOutputStream(ba, connection);
		
        try
        {
			if( null == catalog )
			{
				os.writeInt(-1);
			}
			else
			{   
				os.writeInt(catalog.getBytes(connection.getEncoding()).length);
				os.write(catalog.getBytes(connection.getEncoding()));
			}

			if( null == schemaPattern )
			{
				os.writeInt(-1);
			}
			else
			{
				os.writeInt(schemaPattern.getBytes(connection.getEncoding()).length);
				os.write(schemaPattern.getBytes(connection.getEncoding()));
			}
			
		}
        catch (UnsupportedEncodingException e)
        {
			e.printStackTrace();
			throw new SQLException(e.getMessage());
		}
        catch (IOException e)
        {
			e.printStackTrace();
			throw new SQLException(e.getMessage());
		}
        
		EXAResult[] result = connection.communication_resultset(ba.toByteArray(), Protocol.CMD_JDBC_SCHEMAS, status, null);
		connection.metadataAcquired();
		
        if(result!=null && result.length > 0) 
        {
			if (result[0] instanceof EXASQLException) 
				throw ((EXASQLException) result[0]).getSQLExceptionIntern(connection);
			ret = (EXAResultSet) result[0];
        }
        else
        {
        	ret = null;
        }
        
		return ret;
	}

	/**
	 * Unlike the other *Sql filters, catalog is compared with '=' and an empty string is not
	 * mapped to "is null". An empty catalog therefore matches only rows whose catalog is literally
	 * empty.
	 */
	private synchronized ResultSet getSchemasSql(String catalog,String schemaPattern) throws SQLException {
		StringBuffer buf = new StringBuffer("select \"TABLE_SCHEM\",\"TABLE_CAT\" as \"TABLE_CATALOG\" from ");
		buf.append(sysSchema);
		buf.append(".");
		buf.append(ALL_SCHEMAS);
		buf.append(" ");

		// WHERE is added once when either filter is present, and "and" is inserted only when both
		// are present; the spaces keep the pieces separated.
		if (catalog!=null || schemaPattern!=null) {
			buf.append("where ");
		}

		if (catalog!=null) {
			buf.append(" ");
			buf.append("\"TABLE_CAT\"='"+escapeLiteral(catalog)+"' ");
			if (schemaPattern!=null) {
				buf.append("and ");
			}
		}

		if (schemaPattern!=null) {
			buf.append(" ");
			buf.append("\"TABLE_SCHEM\" like '"+escapeLiteral(schemaPattern)+"' ");
		}

		buf.append("order by \"TABLE_CATALOG\",\"TABLE_SCHEM\"");

		return metaStmt.executeQuery(buf.toString());
	}

	/**
	 * The no-argument form passes two nulls, which means no filtering on either the protocol or
	 * the SQL path.
	 */
	public ResultSet getSchemas() throws SQLException {
		log("getSchemas()");

		return getSchemas(null, null);
	}

	/**
	 * Returns the server's setting, SCHEMA if the server provides none.
	 * 
	 * @return server setting or SCHEMA
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public String getSchemaTerm() throws SQLException {
		log("getSchemaTerm()");
		return getPropString("schemaTerm", "SCHEMA");
	}

	/**
	 * Returns the server's setting, an empty string if the server provides
	 * none.
	 * 
	 * @return server setting or empty string
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public String getSearchStringEscape() throws SQLException {
		log("getSearchStringEscape()");
		return getPropString("searchStringEscape", "");
	}

	/**
	 * Returns the server's setting, an empty string if the server provides
	 * none.
	 * 
	 * @return server setting or empty string
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public String getSQLKeywords() throws SQLException {
		log("getSQLKeywords()");
		return getPropString("SQLKeywords", "");
	}

	/**
	 * Returns the server's SQL state type, 0 if the server provides none.
	 * 
	 * @return server setting or 0
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public int getSQLStateType() throws SQLException {
		if (debug != null)
			log("getSQLStateType()");
		return getPropInt("SQLStateType", 0);
	}

	/**
	 * Returns the server's list of string functions, an empty string if the
	 * server provides none.
	 * 
	 * @return server setting or empty string
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public String getStringFunctions() throws SQLException {
		log("getStringFunctions()");
		return getPropString("stringFunctions", "");
	}

	/**
	 * Returns an empty result set always.
	 * 
	 * @return an empty result set always
	 * @throws SQLException
	 */
	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException
	{
		if (debug != null)
			log("getSuperTables(" + catalog + "," + schemaPattern + ","	+ tableNamePattern + ")");
		EXAResultSet ers = connection.dialectFactory.createResultSet(debug);

		Column[] column = new Column[4];
		column[0] = new CharColumn(30);  // TABLE_CAT
		column[1] = new CharColumn(30);  // TABLE_SCHEM
		column[2] = new CharColumn(30);  // TABLE_NAME
		column[3] = new CharColumn(30);  // SUPERTABLE_NAME

		ers.addColumn(column[0], "TABLE_CAT");
		ers.addColumn(column[1], "TABLE_SCHEM");
		ers.addColumn(column[2], "TABLE_NAME");
		ers.addColumn(column[3], "SUPERTABLE_NAME");

		ers.resize(0);

		return ers;
	}

	/**
	 * Returns an empty result set always.
	 * 
	 * @return an empty result set always
	 * @throws SQLException
	 */
	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
		if (debug != null)
			log("getSuperTypes(" + catalog + "," + schemaPattern + "," + typeNamePattern + ")");
		EXAResultSet ers = connection.dialectFactory.createResultSet(debug);

		Column[] column = new Column[6];
		column[0] = new CharColumn(30); // TYPE_CAT
		column[1] = new CharColumn(30);	// TYPE_SCHEM
		column[2] = new CharColumn(30);	// TYPE_NAME
		column[3] = new CharColumn(30);	// SUPERTYPE_CAT
		column[4] = new CharColumn(30);	// SUPERTYPE_SCHEM
		column[5] = new CharColumn(30);	// SUPERTYPE_NAME

		ers.addColumn(column[0], "TYPE_CAT");
		ers.addColumn(column[1], "TYPE_SCHEM");
		ers.addColumn(column[2], "TYPE_NAME");
		ers.addColumn(column[3], "SUPERTYPE_CAT");
		ers.addColumn(column[4], "SUPERTYPE_SCHEM");
		ers.addColumn(column[5], "SUPERTYPE_NAME");

		ers.resize(0);
		return ers;
	}

	/**
	 * Returns the server's list of system functions, an empty string if the
	 * server provides none.
	 * 
	 * @return server setting or empty string
	 * @throws SQLException if the metadata cannot be read
	 */
	public String getSystemFunctions() throws SQLException {
		log("getSystemFunctions()");
		return getPropString("systemFunctions", "");
	}

	/**
	 * Returns tables privileges for specified tables.
	 * 
	 * @param catalog
	 *            catalog name or empty string
	 * @param schemaPattern
	 *            schema name pattern or empty string
	 * @param tableNamePattern
	 *            table name pattern
	 * @return result set with columns in each row
	 * @throws SQLException
	 *             using the database connection
	 */
	public ResultSet getTablePrivileges(String catalog, String schemaPattern,
			String tableNamePattern) throws SQLException {

        synchronized (connection) {
        	log("getTablePrivileges(" + catalog + "," + schemaPattern + ","	+ tableNamePattern + ")");
	    if( connection.getActiveProtocolVersion() >= 14 && 0 == metadataSQL )
	    {
	    	return jdbcGetTablePrivileges(catalog,schemaPattern,tableNamePattern);
	    }
	    else
	    {	    
	    	return getTablePrivilegesSql(catalog,schemaPattern,tableNamePattern);
	    }
        }
        
	}

	/**
	 * Three length-prefixed fields in the order catalog, schema pattern, table pattern.
	 */
	private ResultSet jdbcGetTablePrivileges(String catalog, String schemaPattern,
			String tableNamePattern) throws SQLException
	{
		ResultSet ret = null;
		
		ExecutionStatus status = new ExecutionStatus();
		
		ByteArrayOutputStream ba = new ByteArrayOutputStream();
        EXAOutputStream os = new EXAOutputStream(ba, connection);
		
        try
        {
			if( null == catalog )
			{
				os.writeInt(-1);
			}
			else
			{   
				os.writeInt(catalog.getBytes(connection.getEncoding()).length);
				os.write(catalog.getBytes(connection.getEncoding()));
			}

			if( null == schemaPattern )
			{
				os.writeInt(-1);
			}
			else
			{
				os.writeInt(schemaPattern.getBytes(connection.getEncoding()).length);
				os.write(schemaPattern.getBytes(connection.getEncoding()));
			}

			if( null == tableNamePattern )
			{
				os.writeInt(-1);
			}
			else
			{
				os.writeInt(tableNamePattern.getBytes(connection.getEncoding()).length);
				os.write(tableNamePattern.getBytes(connection.getEncoding()));
			}
			
		}
        catch (UnsupportedEncodingException e)
        {
			e.printStackTrace();
			throw new SQLException(e.getMessage());
		}
        catch (IOException e)
        {
			e.printStackTrace();
			throw new SQLException(e.getMessage());
		}
        
		EXAResult[] result = connection.communication_resultset(ba.toByteArray(), Protocol.CMD_JDBC_TABLE_PRIVILEGES, status, null);
		connection.metadataAcquired();
		
        if (result != null && result.length > 0) {
			if (result[0] instanceof EXASQLException) 
				throw ((EXASQLException) result[0]).getSQLExceptionIntern(connection);
			ret = (EXAResultSet) result[0];
        }
        else
        {
        	ret = null;
        }
        
		return ret;
	}
	
	private synchronized ResultSet getTablePrivilegesSql(String catalog,String schemaPattern, String tableNamePattern) throws SQLException
	{
		// decode maps IS_GRANTABLE true to 'YES' and false to 'NO'; any other value, including
		// null, comes back as null.
		StringBuffer buf = new StringBuffer("select \"TABLE_CAT\",\"TABLE_SCHEM\",\"TABLE_NAME\",\"GRANTOR\",\"GRANTEE\",\"PRIVILEGE\",decode(\"IS_GRANTABLE\",true,'YES',false,'NO') as \"IS_GRANTABLE\" from ");
		buf.append(sysSchema);
		buf.append(".");
		buf.append(TABLE_PRIVILEGES);

		Vector cond = new Vector();
		if (catalog != null)
			if ("".equals(catalog))
				cond.addElement(" \"TABLE_CAT\" is null ");
			else
				cond.addElement(" \"TABLE_CAT\" like '" + escapeLiteral(catalog) + "' ");
		if (schemaPattern != null)
			if ("".equals(schemaPattern))
				cond.addElement(" \"TABLE_SCHEM\" is null ");
			else
				cond.addElement(" \"TABLE_SCHEM\" like '" + escapeLiteral(schemaPattern)
						+ "' ");
		if (tableNamePattern != null)
			if ("".equals(tableNamePattern))
				cond.addElement(" \"TABLE_NAME\" is null ");
			else
				cond.addElement(" \"TABLE_NAME\" like '" + escapeLiteral(tableNamePattern)
						+ "' ");

		int condCount = cond.size();
		if (condCount > 0) {
			buf.append(" WHERE ");
			for (int i = 0; i < condCount; i++) {
				buf.append(cond.elementAt(i).toString());
				if (i < condCount - 1) {
					buf.append(" AND ");
				}
			}
		}
		buf.append(" order by ");
		buf.append("\"TABLE_CAT\", \"TABLE_SCHEM\",\"TABLE_NAME\",\"PRIVILEGE\",\"GRANTOR\" nulls first,\"GRANTEE\" nulls first ");

		if (metaStmt.execute(buf.toString())) {
			return metaStmt.getResultSet();
		} else {
			return null;
		}
	}

	/**
	 * Returns description of tables in specified schema.
	 * 
	 * @param catalog
	 *            catalog name or empty string
	 * @param schemaPattern
	 *            schema name pattern or empty string
	 * @param tableNamePattern
	 *            table name pattern or empty string
	 * @param types
	 *            types of tables to get (list of types) or null
	 */
	public ResultSet getTables(String catalog, String schemaPattern,String tableNamePattern, String[] types) throws SQLException
	{
        synchronized (connection) {

           // Builds a comma-separated copy of the types for logging only; a null array is logged
           // as the text "null".
           String s = "";
           if (null == types) {
	            s = "null";
	        }
	        else {
	            for (int i=0; i<types.length; i++) {
	                s += types[i];
	                if (i < types.length-1)
	                	s += ",";
	            }
	        }
        log("getTables(" + catalog + ", " + schemaPattern + ", "+tableNamePattern + ", " + s + ")");

        if( connection.getActiveProtocolVersion() >= 14 && 0 == metadataSQL )
	    {
	    	return jdbcGetTables(catalog, schemaPattern, tableNamePattern, types);
	    }
	    else
	    {
        	return getTablesSql(catalog, schemaPattern, tableNamePattern, types);
	    }
        }
	}

	/**
	 * Table types are sent as one length-prefixed entry per element with no count in front of
	 * them. A null array is sent as a single -1, and an empty array sends nothing at all. A null
	 * element in the array throws NullPointerException.
	 */
	private ResultSet jdbcGetTables(String catalog, String schemaPattern,
			String tableNamePattern, String[] types) throws SQLException
	{
		ResultSet ret = null;
		
		ExecutionStatus status = new ExecutionStatus();
		
		ByteArrayOutputStream ba = new ByteArrayOutputStream();
        EXAOutputStream os = new EXAOutputStream(ba, connection);
		
        try
        {
			if( null == catalog )
			{
				os.writeInt(-1);
			}
			else
			{   
				os.writeInt(catalog.getBytes(connection.getEncoding()).length);
				os.write(catalog.getBytes(connection.getEncoding()));
			}

			if( null == schemaPattern )
			{
				os.writeInt(-1);
			}
			else
			{
				os.writeInt(schemaPattern.getBytes(connection.getEncoding()).length);
				os.write(schemaPattern.getBytes(connection.getEncoding()));
			}

			if( null == tableNamePattern )
			{
				os.writeInt(-1);
			}
			else
			{
				os.writeInt(tableNamePattern.getBytes(connection.getEncoding()).length);
				os.write(tableNamePattern.getBytes(connection.getEncoding()));
			}
			
			if( null == types )
			{
				os.writeInt(-1);
			}
			else
			{
				for(int i=0;i<types.length;++i)
				{
					os.writeInt(types[i].getBytes(connection.getEncoding()).length);
					os.write(types[i].getBytes(connection.getEncoding()));
				}
			}
		}
        catch (UnsupportedEncodingException e)
        {
			e.printStackTrace();
			throw new SQLException(e.getMessage());
		}
        catch (IOException e)
        {
			e.printStackTrace();
			throw new SQLException(e.getMessage());
		}
        
		EXAResult[] result = connection.communication_resultset(ba.toByteArray(), Protocol.CMD_JDBC_TABLES, status, null);
		connection.metadataAcquired();
		
        if (result != null && result.length > 0) {
			if (result[0] instanceof EXASQLException) 
				throw ((EXASQLException) result[0]).getSQLExceptionIntern(connection);
			ret = (EXAResultSet) result[0];
        }
        else
        {
        	ret = null;
        }
        
		return ret;
	}
	
	private synchronized ResultSet getTablesSql(String catalog, String schemaPattern,String tableNamePattern, String[] types) throws SQLException {

		if (debug != null) {
			StringBuffer buf = new StringBuffer("getTables(");
			buf.append(catalog);
			buf.append(",");
			buf.append(schemaPattern);
			buf.append(",");
			buf.append(tableNamePattern);
			buf.append(",[");
			if (types != null)
				for (int i = 0; i < types.length; i++) {
					buf.append(types[i]);
					buf.append(",");
				}
			buf.append("])");
			log(buf.toString());
		}

		StringBuffer buf = new StringBuffer("select \"TABLE_CAT\",\"TABLE_SCHEM\",\"TABLE_NAME\",\"TABLE_TYPE\",\"REMARKS\",\"TYPE_CAT\",\"TYPE_SCHEM\",\"TYPE_NAME\",\"SELF_REFERENCING_COL_NAME\",\"REF_GENERATION\" from ");
		buf.append(sysSchema);
		buf.append(".");
		buf.append(ALL_TABLES);

		Vector cond = new Vector();
		if (catalog != null)
			if ("".equals(catalog))
				cond.addElement(" \"TABLE_CAT\" is null ");
			else
				cond.addElement(" \"TABLE_CAT\" like '" + escapeLiteral(catalog) + "' ");
		if (schemaPattern != null)
			if ("".equals(schemaPattern))
				cond.addElement(" \"TABLE_SCHEM\" is null ");
			else
				cond.addElement(" \"TABLE_SCHEM\" like '" + escapeLiteral(schemaPattern)
						+ "' ");
		if (tableNamePattern != null)
			if ("".equals(tableNamePattern))
				cond.addElement(" \"TABLE_NAME\" is null ");
			else
				cond.addElement(" \"TABLE_NAME\" like '" + escapeLiteral(tableNamePattern)
						+ "' ");

		// A null or empty types array adds no type filter, so all table types are returned. Each
		// type is quoted and has its quotes doubled, for example {"TABLE","VIEW"} becomes
		// "TABLE_TYPE in ('TABLE','VIEW')".
		if (types != null && types.length>0) {
			StringBuffer typesBuf = new StringBuffer(" \"TABLE_TYPE\" in (");
			for (int i=0; i<types.length; i++) {
				typesBuf.append("'");
				typesBuf.append(escapeLiteral(types[i]));
				typesBuf.append("'");
				if (i<(types.length-1)) {
					typesBuf.append(',');
				}
			}
			typesBuf.append(") ");

			cond.addElement(typesBuf.toString());
		}

		int condCount = cond.size();
		if (condCount > 0) {
			buf.append(" WHERE ");
			for (int i = 0; i < condCount; i++) {
				buf.append(cond.elementAt(i).toString());
				if (i < condCount - 1) {
					buf.append(" AND ");
				}
			}
		}
		buf.append(" order by ");
		buf.append("\"TABLE_TYPE\",\"TABLE_SCHEM\",\"TABLE_NAME\" ");

		if (metaStmt.execute(buf.toString())) {
			return metaStmt.getResultSet();
		} else {
			return null;
		}
	}

	/**
	 * Returns available table types.
	 * 
	 * @return result set with available table types
	 * @throws SQLException
	 *             using the database connection
	 */
	public ResultSet getTableTypes() throws SQLException {
        synchronized (connection) {
		log("getTableTypes()");
	    if( connection.getActiveProtocolVersion() >= 14 && 0 == metadataSQL )
	    {
	    	return jdbcGetTableTypes();
	    }	
	    else
	    {	    
	    	return getTableTypesSql();
	   	}
        }
	}
	
	private ResultSet jdbcGetTableTypes() throws SQLException
	{
		ResultSet ret = null;
			
		ExecutionStatus status = new ExecutionStatus();
			
		// This request has no arguments, so an empty byte array is sent as the body.
		EXAResult[] result = connection.communication_resultset(new byte[0], Protocol.CMD_JDBC_TABLE_TYPES, status, null);
		connection.metadataAcquired();
			
	    if (result != null && result.length > 0) {
			if (result[0] instanceof EXASQLException) 
				throw ((EXASQLException) result[0]).getSQLExceptionIntern(connection);
			ret = (EXAResultSet) result[0];
	    }
	    else
	    {
	        ret = null;
	    }
	        
		 return ret;
	}
	
	/**
	 * Any SQLException from the sys schema query is swallowed, and a fixed list of the three types
	 * TABLE, VIEW and SYSTEM_TABLE is returned instead, so this method never fails because of the
	 * query.
	 */
	protected ResultSet getTableTypesSql() throws SQLException
	{
		ResultSet rs = null;

		try {
			StringBuffer buf = new StringBuffer("select \"TABLE_TYPE\" from ");
			buf.append(sysSchema);
			buf.append(".TABLE_TYPES order by \"TABLE_TYPE\"");

			if (metaStmt.execute(buf.toString()))
				rs = metaStmt.getResultSet();
		} catch (SQLException e) {
		}

		if (null == rs) {
			rs = connection.dialectFactory.createResultSet("TABLE_TYPE", tableTypes, debug);
		}

		return rs;
	}

	/**
	 * Returns the server's list of time and date functions, an empty string
	 * if the server provides none.
	 * 
	 * @return server setting or empty string
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public String getTimeDateFunctions() throws SQLException {
		log("getTimeDateFunctions()");
		return getPropString("timeDateFunctions", "");
	}

	/**
	 * Returns available datatypes and their sql attributes.
	 * 
	 * @return result set with available datatypes and their sql attributes
	 * @throws SQLException
	 *             using the database connection
	 */
	public ResultSet getTypeInfo() throws SQLException {
        synchronized (connection) {
		log("getTypeInfo()");
	    if( connection.getActiveProtocolVersion() >= 14 && 0 == metadataSQL )
	    {
	    	return jdbcGetTypeInfo();
	    }
	    else
	    {
	        return getTypeInfoSql();
	    }
        }
	}
	
	private ResultSet jdbcGetTypeInfo() throws SQLException
	{
		ResultSet ret = null;
		
		ExecutionStatus status = new ExecutionStatus();
		
		// This request has no arguments, so an empty byte array is sent as the body.
		EXAResult[] result = connection.communication_resultset(new byte[0], Protocol.CMD_JDBC_TYPE_INFO, status, null);
		connection.metadataAcquired();
		
        if (result != null && result.length > 0) {
			if (result[0] instanceof EXASQLException) 
				throw ((EXASQLException) result[0]).getSQLExceptionIntern(connection);
			ret = (EXAResultSet) result[0];
        }
        else
        {
        	ret = null;
        }
        
		return ret;
	}
	
	/**
	 * Unlike getTableTypesSql, this fallback has no built-in list; a missing result set is turned
	 * into an SQLException.
	 */
	protected ResultSet getTypeInfoSql() throws SQLException
	{
		ResultSet rs = null;

		StringBuffer typeInfoSQL = new StringBuffer("SELECT ");

		typeInfoSQL.append("\"TYPE_NAME\",");
		typeInfoSQL.append("case \"DATA_TYPE\" when -7 then 16 else \"DATA_TYPE\" end as \"DATA_TYPE\",");
		typeInfoSQL.append("\"PRECISION\",");
		typeInfoSQL.append("\"LITERAL_PREFIX\",");
		typeInfoSQL.append("\"LITERAL_SUFFIX\",");
		typeInfoSQL.append("\"CREATE_PARAMS\",");
		// A boolean NULLABLE is mapped to the JDBC codes 0 and 1; any other value, including null,
		// yields null.
		typeInfoSQL.append("cast (case \"NULLABLE\" when false then 0 when true then 1 end as smallint) as \"NULLABLE\",");
		typeInfoSQL.append("\"CASE_SENSITIVE\",");
		typeInfoSQL.append("\"SEARCHABLE\",");
		typeInfoSQL.append("\"UNSIGNED_ATTRIBUTE\",");
		typeInfoSQL.append("\"FIXED_PREC_SCALE\",");
		typeInfoSQL.append("\"AUTO_INCREMENT\",");
		typeInfoSQL.append("\"LOCAL_TYPE_NAME\",");
		typeInfoSQL.append("cast (\"MINIMUM_SCALE\" as smallint) as \"MINIMUM_SCALE\",");
		typeInfoSQL.append("cast (\"MAXIMUM_SCALE\" as smallint) as \"MAXIMUM_SCALE\",");
		typeInfoSQL.append("\"SQL_DATA_TYPE\",");
		typeInfoSQL.append("\"SQL_DATETIME_SUB\",");
		typeInfoSQL.append("\"NUM_PREC_RADIX\" ");

		typeInfoSQL.append("FROM ");
		typeInfoSQL.append(sysSchema);
		typeInfoSQL.append(".SQL_TYPES ORDER BY \"DATA_TYPE\"");

		if (metaStmt.execute(typeInfoSQL.toString()))
			rs = metaStmt.getResultSet();

		if (null == rs)
			throw new SQLException(Translator.Failed_to_get_types_info_from_server());

		return rs;
	}

	/**
	 * Generate an empty result set.
	 * 
	 * @param catalog
	 *            catalog name or empty string
	 * @param schemaPattern
	 *            schema name pattern or empty string
	 * @param typeNamePattern
	 *            type name pattern or empty string
	 * @param types
	 *            null or a list of data types to include in result set
	 * @return empty result set
	 * @throws SQLException
	 */
	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
		log("getUDTs(" + catalog + "," + schemaPattern + "," + typeNamePattern
				+ ")");

		EXAResultSet ers = connection.dialectFactory.createResultSet(debug);

		Column[] column = new Column[7];
		column[0] = new CharColumn(30);	// "TYPE_CAT"
		column[1] = new CharColumn(30);	// "TYPE_SCHEM"
		column[2] = new CharColumn(30);	// "TYPE_NAME"
		column[3] = new CharColumn(30);	// "CLASS_NAME"
		column[4] = new DecimalColumn(18,0);	// "DATA_TYPE"
		column[5] = new CharColumn(30);	// "REMARKS"
		column[6] = new DecimalColumn(18,0);	// "BASE_TYPE"

		ers.addColumn(column[0], "TYPE_CAT");
		ers.addColumn(column[1], "TYPE_SCHEM");
		ers.addColumn(column[2], "TYPE_NAME");
		ers.addColumn(column[3], "CLASS_NAME");
		ers.addColumn(column[4], "DATA_TYPE");
		ers.addColumn(column[5], "REMARKS");
		ers.addColumn(column[6], "BASE_TYPE");

		ers.resize(0);
		return ers;
	}

	/**
	 * Returns url passed by the user when establishing the connection.
	 * 
	 * @return url passed by the user when establishing the connection
	 */
	public String getURL() {
		String ret = connection.getURL();
		log("getURL():" + ret);
		return ret;
	}

	/**
	 * Returns user name that has established the connection.
	 * 
	 * @return user name that has established the connection
	 */
	public String getUserName() {
		log("getUserName():" + connection.getUser());
		return connection.getUser();
	}

	/**
	 * Generate an empty result set.
	 * 
	 * @param catalog
	 *            catalog name or empty string.
	 * @param schema
	 *            schema name pattern or null
	 * @param table
	 *            table name pattern or empty string.
	 * @return empty result set
	 * @throws SQLException
	 */
	public ResultSet getVersionColumns(String catalog, String schema,
			String table) throws SQLException {
		log("getVersionColumns(" + catalog + "," + schema + "," + table + ")");

		EXAResultSet ers = connection.dialectFactory.createResultSet(debug);

		Column[] column = new Column[8];
		column[0] = new DecimalColumn(18,0);		// "SCOPE"
		column[1] = new CharColumn(30);		        // "COLUMN_NAME"
		column[2] = new DecimalColumn(18,0);		// "DATA_TYPE"
		column[3] = new CharColumn(30);		        // "TYPE_NAME"
		column[4] = new DecimalColumn(18,0);		// "COLUMN_SIZE"
		column[5] = new DecimalColumn(18,0);		// "BUFFER_LENGTH"
		column[6] = new DecimalColumn(18,0);		// "DECIMAL_DIGITS"
		column[7] = new DecimalColumn(18,0);		// "PSEUDO_COLUMN"

		ers.addColumn(column[0], "SCOPE");
		ers.addColumn(column[1], "COLUMN_NAME");
		ers.addColumn(column[2], "DATA_TYPE");
		ers.addColumn(column[3], "TYPE_NAME");
		ers.addColumn(column[4], "COLUMN_SIZE");
		ers.addColumn(column[5], "BUFFER_LENGTH");
		ers.addColumn(column[6], "DECIMAL_DIGITS");
		ers.addColumn(column[7], "PSEUDO_COLUMN");

		ers.resize(0);
		return ers;
	}

	/**
	 * Always returns false.
	 * 
	 * @param type
	 *            type of the result set (e.g. FORWARD_ONLY)
	 * @return false
	 */
	public boolean insertsAreDetected(int type) {
		log("insertsAreDetected(" + type + "):false");
		return false;
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean isCatalogAtStart() throws SQLException {
		log("isCatalogAtStart()");
		return getPropBoolean("isCatalogAtStart", false);
	}

	/**
	 * Returns the server's setting, true if the server provides none.
	 * 
	 * @return server setting or true
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean isReadOnly() throws SQLException {
		log("isReadOnly()");
		return getPropBoolean("isReadOnly", true);
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean locatorsUpdateCopy() throws SQLException {
		if (debug != null)
			log("locatorsUpdateCopy()");
		return getPropBoolean("locatorsUpdateCopy", false);
	}

	/**
	 * @return server setting, true if the server provides none.
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean nullPlusNonNullIsNull() throws SQLException {
		log("nullPlusNonNullIsNull()");
		return getPropBoolean("nullPlusNonNullIsNull", true);
	}

	/**
	 * @return server setting, false if the server provides none.
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean nullsAreSortedAtEnd() throws SQLException {
		log("nullsAreSortedAtEnd()");
		return getPropBoolean("nullsAreSortedAtEnd", false);
	}

	/**
	 * @return server setting, false if the server provides none.
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean nullsAreSortedAtStart() throws SQLException {
		log("nullsAreSortedAtStart()");
		return getPropBoolean("nullsAreSortedAtStart", false);
	}

	/**
	 * @return server setting, false if the server provides none.
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean nullsAreSortedHigh() throws SQLException {
		log("nullsAreSortedHigh()");
		return getPropBoolean("nullsAreSortedHigh", false);
	}

	/**
	 * @return server setting, true if the server provides none.
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean nullsAreSortedLow() throws SQLException {
		log("nullsAreSortedLow()");
		return getPropBoolean("nullsAreSortedLow", true);
	}

	/**
	 * Always returns false.
	 * 
	 * @param type
	 *            type of the result set (e.g. FORWARD_ONLY)
	 * @return false
	 */
	public boolean othersDeletesAreVisible(int type) {
		log("othersDeletesAreVisible(" + type + "):false");

		return false;
	}

	/**
	 * Always returns false.
	 * 
	 * @param type
	 *            type of the result set (e.g. FORWARD_ONLY)
	 * @return false
	 */
	public boolean othersInsertsAreVisible(int type) {
		log("othersInsertsAreVisible(" + type + "):false");

		return false;
	}

	/**
	 * Always returns false.
	 * 
	 * @param type
	 *            type of the result set (e.g. FORWARD_ONLY)
	 * @return false
	 */
	public boolean othersUpdatesAreVisible(int type) {
		log("othersUpdatesAreVisible(" + type + "):false");

		return false;
	}

	/**
	 * Always returns false.
	 * 
	 * @param type
	 *            type of the result set (e.g. FORWARD_ONLY)
	 * @return false
	 */
	public boolean ownDeletesAreVisible(int type) {
		log("ownDeletesAreVisible(" + type + "):false");

		return false;
	}

	/**
	 * Always returns false.
	 * 
	 * @param type
	 *            type of the result set (e.g. FORWARD_ONLY)
	 * @return false
	 */
	public boolean ownInsertsAreVisible(int type) {
		log("ownInsertsAreVisible(" + type + "):false");

		return false;
	}

	/**
	 * Always returns false.
	 * 
	 * @param type
	 *            type of the result set (e.g. FORWARD_ONLY)
	 * @return false
	 */
	public boolean ownUpdatesAreVisible(int type) {
		log("ownUpdatesAreVisible(" + type + "):false");

		return false;
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean storesLowerCaseIdentifiers() throws SQLException {
		log("storesLowerCaseIdentifiers()");
		return getPropBoolean("storesLowerCaseIdentifiers", false);
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
		log("storesLowerCaseQuotedIdentifiers()");
		return getPropBoolean("storesLowerCaseQuotedIdentifiers", false);
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean storesMixedCaseIdentifiers() throws SQLException {
		log("storesMixedCaseIdentifiers()");
		return getPropBoolean("storesMixedCaseIdentifiers", false);
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
		log("storesMixedCaseQuotedIdentifiers()");
		return getPropBoolean("storesMixedCaseQuotedIdentifiers", false);
	}

	/**
	 * Returns the server's setting, true if the server provides none.
	 * 
	 * @return server setting or true
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean storesUpperCaseIdentifiers() throws SQLException {
		log("storesUpperCaseIdentifiers()");
		return getPropBoolean("storesUpperCaseIdentifiers", true);
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
		log("storesUpperCaseQuotedIdentifiers()");
		return getPropBoolean("storesUpperCaseQuotedIdentifiers", false);
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsAlterTableWithAddColumn() throws SQLException {
		log("supportsAlterTableWithAddColumn()");
		return getPropBoolean("supportsAlterTableWithAddColumn", false);
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsAlterTableWithDropColumn() throws SQLException {
		log("supportsAlterTableWithDropColumn()");
		return getPropBoolean("supportsAlterTableWithDropColumn", false);
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsANSI92EntryLevelSQL() throws SQLException {
		if (debug != null)
			log("supportsANSI92EntryLevelSQL()");
		return getPropBoolean("supportsANSI92EntryLevelSQL", false);
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsANSI92FullSQL() throws SQLException {
		if (debug != null)
			log("supportsANSI92FullSQL()");
		return getPropBoolean("supportsANSI92FullSQL", false);
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsANSI92IntermediateSQL() throws SQLException {
		if (debug != null)
			log("supportsANSI92IntermediateSQL()");
		return getPropBoolean("supportsANSI92IntermediateSQL", false);
	}

	/**
	 * Returns the server's setting, true if the server provides none.
	 * 
	 * @return server setting or true
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsBatchUpdates() throws SQLException {
		if (debug != null)
			log("supportsBatchUpdates()");
		return getPropBoolean("supportsBatchUpdates", true);
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsCatalogsInDataManipulation() throws SQLException {
		if (debug != null)
			log("supportsCatalogsInDataManipulation()");
		return getPropBoolean("supportsCatalogsInDataManipulation", false);
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
		if (debug != null)
			log("supportsCatalogsInIndexDefinitions()");
		return getPropBoolean("supportsCatalogsInIndexDefinitions", false);
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
		if (debug != null)
			log("supportsCatalogsInPrivilegeDefinitions()");
		return getPropBoolean("supportsCatalogsInPrivilegeDefinitions", false);
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsCatalogsInProcedureCalls() throws SQLException {
		if (debug != null)
			log("supportsCatalogsInProcedureCalls()");
		return getPropBoolean("supportsCatalogsInProcedureCalls", false);
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsCatalogsInTableDefinitions() throws SQLException {
		if (debug != null)
			log("supportsCatalogsInTableDefinitions()");
		return getPropBoolean("supportsCatalogsInTableDefinitions", false);
	}

	/**
	 * Returns the server's setting, true if the server provides none.
	 * 
	 * @return server setting or true
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsColumnAliasing() throws SQLException {
		if (debug != null)
			log("supportsColumnAliasing()");
		return getPropBoolean("supportsColumnAliasing", true);
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsConvert() throws SQLException {
		if (debug != null)
			log("supportsConvert()");
		return getPropBoolean("supportsConvert", false);
	}

	/**
	 * Returns false always.
	 * 
	 * @return false always
	 */
	public boolean supportsConvert(int fromType, int toType) {
		if (debug != null)
			log("supportsConvert(" + fromType + "," + toType + "):false");

		return false;
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsCoreSQLGrammar() throws SQLException {
		if (debug != null)
			log("supportsCoreSQLGrammar()");
		return getPropBoolean("supportsCoreSQLGrammar", false);
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsCorrelatedSubqueries() throws SQLException {
		if (debug != null)
			log("supportsCorrelatedSubqueries()");
		return getPropBoolean("supportsCorrelatedSubqueries", false);
	}

	/**
	 * Returns the server's setting, true if the server provides none.
	 * 
	 * @return server setting or true
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsDataDefinitionAndDataManipulationTransactions()
			throws SQLException {
		if (debug != null)
			log("supportsDataDefinitionAndDataManipulationTransactions()");
		return getPropBoolean("supportsDataDefinitionAndDataManipulationTransactions", true);
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsDataManipulationTransactionsOnly()
			throws SQLException {
		if (debug != null)
			log("supportsDataManipulationTransactionsOnly()");
		return getPropBoolean("supportsDataManipulationTransactionsOnly", false);
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsDifferentTableCorrelationNames() throws SQLException {
		if (debug != null)
			log("supportsDifferentTableCorrelationNames()");
		return getPropBoolean("supportsDifferentTableCorrelationNames", false);
	}

	/**
	 * Returns the server's setting, true if the server provides none.
	 * 
	 * @return server setting or true
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsExpressionsInOrderBy() throws SQLException {
		if (debug != null)
			log("supportsExpressionsInOrderBy()");
		return getPropBoolean("supportsExpressionsInOrderBy", true);
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsExtendedSQLGrammar() throws SQLException {
		if (debug != null)
			log("supportsExtendedSQLGrammar()");
		return getPropBoolean("supportsExtendedSQLGrammar", false);
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsFullOuterJoins() throws SQLException {
		if (debug != null)
			log("supportsFullOuterJoins()");
		return getPropBoolean("supportsFullOuterJoins", false);
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsGetGeneratedKeys() throws SQLException {
		if (debug != null)
			log("supportsGetGeneratedKeys()");
		return getPropBoolean("supportsGetGeneratedKeys", false);
	}

	/**
	 * Returns the server's setting, true if the server provides none.
	 * 
	 * @return server setting or true
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsGroupBy() throws SQLException {
		if (debug != null)
			log("supportsGroupBy()");
		return getPropBoolean("supportsGroupBy", true);
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsGroupByBeyondSelect() throws SQLException {
		if (debug != null)
			log("supportsGroupByBeyondSelect()");
		return getPropBoolean("supportsGroupByBeyondSelect", false);
	}

	/**
	 * Returns the server's setting, true if the server provides none.
	 * 
	 * @return server setting or true
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsGroupByUnrelated() throws SQLException {
		if (debug != null)
			log("supportsGroupByUnrelated()");
		return getPropBoolean("supportsGroupByUnrelated", true);
	}

	/**
	 * Always returns false.
	 * 
	 * @return false
	 */
	public boolean supportsIntegrityEnhancementFacility() {
		if (debug != null)
			log("supportsIntegrityEnhancementFacility()");
		return false;
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsLikeEscapeClause() throws SQLException {
		if (debug != null)
			log("supportsLikeEscapeClause()");
		return getPropBoolean("supportsLikeEscapeClause", false);
	}

	/**
	 * Returns the server's setting, true if the server provides none.
	 * 
	 * @return server setting or true
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsLimitedOuterJoins() throws SQLException {
		if (debug != null)
			log("supportsLimitedOuterJoins()");
		return getPropBoolean("supportsLimitedOuterJoins", true);
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsMinimumSQLGrammar() throws SQLException {
		if (debug != null)
			log("supportsMinimumSQLGrammar()");
		return getPropBoolean("supportsMinimumSQLGrammar", false);
	}

	/**
	 * Returns the server's setting, true if the server provides none.
	 * 
	 * @return server setting or true
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsMixedCaseIdentifiers() throws SQLException {
		if (debug != null)
			log("supportsMixedCaseIdentifiers()");
		return getPropBoolean("supportsMixedCaseIdentifiers", true);
	}

	/**
	 * Returns the server's setting, true if the server provides none.
	 * 
	 * @return server setting or true
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
		if (debug != null)
			log("supportsMixedCaseQuotedIdentifiers()");
		return getPropBoolean("supportsMixedCaseQuotedIdentifiers", true);
	}

	/**
	 * Returns the server's setting, true if the server provides none.
	 * 
	 * @return server setting or true
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsMultipleResultSets() throws SQLException {
		if (debug != null)
			log("supportsMultipleResultSets()");
		return getPropBoolean("supportsMultipleResultSets", true);
	}

	/**
	 * Returns the server's setting, true if the server provides none.
	 * 
	 * @return server setting or true
	 */
	public boolean supportsMultipleOpenResults() throws SQLException {
		if (debug != null)
			log("supportsMultipleOpenResults()");
		return getPropBoolean("supportsMultipleOpenResults", true);
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsMultipleTransactions() throws SQLException {
		if (debug != null)
			log("supportsMultipleTransactions()");
		return getPropBoolean("supportsMultipleTransactions", false);
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsNamedParameters() throws SQLException {
		if (debug != null)
			log("supportsNamedParameters()");
		return getPropBoolean("supportsNamedParameters", false);
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsNonNullableColumns() throws SQLException {
		if (debug != null)
			log("supportsNonNullableColumns()");
		return getPropBoolean("supportsNonNullableColumns", false);
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
		if (debug != null)
			log("supportsOpenCursorsAcrossCommit()");
		return getPropBoolean("supportsOpenCursorsAcrossCommit", false);
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
		if (debug != null)
			log("supportsOpenCursorsAcrossRollback()");
		return getPropBoolean("supportsOpenCursorsAcrossRollback", false);
	}

	/**
	 * Returns the server's setting, true if the server provides none.
	 * 
	 * @return server setting or true
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
		if (debug != null)
			log("supportsOpenStatementsAcrossCommit()");
		return getPropBoolean("supportsOpenStatementsAcrossCommit", true);
	}

	/**
	 * Returns the server's setting, true if the server provides none.
	 * 
	 * @return server setting or true
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
		if (debug != null)
			log("supportsOpenStatementsAcrossRollback()");
		return getPropBoolean("supportsOpenStatementsAcrossRollback", true);
	}

	/**
	 * Returns the server's setting, true if the server provides none.
	 * 
	 * @return server setting or true
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsOrderByUnrelated() throws SQLException {
		if (debug != null)
			log("supportsOrderByUnrelated()");
		return getPropBoolean("supportsOrderByUnrelated", true);
	}

	/**
	 * Returns the server's setting, true if the server provides none.
	 * 
	 * @return server setting or true
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsOuterJoins() throws SQLException {
		if (debug != null)
			log("supportsOuterJoins()");
		return getPropBoolean("supportsOuterJoins", true);
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 */
	public boolean supportsPositionedDelete() throws SQLException {
		if (debug != null)
			log("supportsPositionedDelete()");
		return getPropBoolean("supportsPositionedDelete", false);
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 */
	public boolean supportsPositionedUpdate() throws SQLException {
		if (debug != null)
			log("supportsPositionedUpdate()");
		return getPropBoolean("supportsPositionedUpdate", false);
	}

	/**
	 * Returns true for CONCUR_READ_ONLY on TYPE_FORWARD_ONLY,
	 * TYPE_SCROLL_INSENSITIVE and TYPE_SCROLL_SENSITIVE result sets.
	 * 
	 * @param type
	 *            type of the result set (e.g. FORWARD_ONLY)
	 * @param concurrency
	 *            concurrency of the result set (UPDATABLE etc.)
	 * @return true for a known type and READ_ONLY, false otherwise
	 */
	public boolean supportsResultSetConcurrency(int type, int concurrency) {
		if (debug != null)
			log("supportsResultSetConcurrency(" + type + "," + concurrency + "):false");

		// Only CONCUR_READ_ONLY on one of the three standard result set types yields true. Any
		// other type or concurrency value falls through and yields false.
		boolean ret = false;

		switch (type) {
		case ResultSet.TYPE_FORWARD_ONLY:
		case ResultSet.TYPE_SCROLL_INSENSITIVE:
		case ResultSet.TYPE_SCROLL_SENSITIVE:
			switch (concurrency) {
			case ResultSet.CONCUR_READ_ONLY:
				ret = true;
				break;
			case ResultSet.CONCUR_UPDATABLE:
				ret = false;
				break;
			}
			break;
		}

		return ret;
	}

	/**
	 * Returns true when the given holdability equals the server's setting,
	 * which is 3 if the server provides none.
	 * 
	 * @return true when the holdability matches, false otherwise
	 * @throws SQLException
	 *             using the database connection
	 */
	public boolean supportsResultSetHoldability(int holdability) throws SQLException {
		if (debug != null)
			log("supportsResultSetHoldability(" + holdability + "): false");
		// The server property holds a single holdability value, so only an exact match returns
		// true.
		return getPropInt("supportedResultSetHoldability", 3) == holdability;
	}

	/**
	 * Returns true if specified type equals the result set type supported by
	 * the server, which is TYPE_SCROLL_INSENSITIVE if the server provides
	 * none.
	 * 
	 * @param type
	 *            type of the result set
	 * @return true if supported
	 * @throws SQLException
	 *             using the database connection
	 */
	public boolean supportsResultSetType(int type) throws SQLException {
		if (debug != null)
			log("supportsResultSetType(" + type + ")");
		// The server property holds a single result set type, so only an exact match returns true.
		// By default only TYPE_SCROLL_INSENSITIVE qualifies.
		return getPropInt("supportedResultSetTypes", ResultSet.TYPE_SCROLL_INSENSITIVE) == type;
	}

	public boolean supportsSavepoints() throws SQLException {
		if (debug != null)
			log("supportsSavepoints(): false");
		return getPropBoolean("supportsSavepoints", false);
	}

	/**
	 * Returns the server's setting, true if the server provides none.
	 * 
	 * @return server setting or true
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsSchemasInDataManipulation() throws SQLException {
		if (debug != null)
			log("supportsSchemasInDataManipulation()");
		return getPropBoolean("supportsSchemasInDataManipulation", true);
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsSchemasInIndexDefinitions() throws SQLException {
		if (debug != null)
			log("supportsSchemasInIndexDefinitions()");
		return getPropBoolean("supportsSchemasInIndexDefinitions", false);
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
		if (debug != null)
			log("supportsSchemasInPrivilegeDefinitions()");
		return getPropBoolean("supportsSchemasInPrivilegeDefinitions", false);
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsSchemasInProcedureCalls() throws SQLException {
		if (debug != null)
			log("supportsSchemasInProcedureCalls()");
		return getPropBoolean("supportsSchemasInProcedureCalls", false);
	}

	/**
	 * Returns the server's setting, true if the server provides none.
	 * 
	 * @return server setting or true
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsSchemasInTableDefinitions() throws SQLException {
		if (debug != null)
			log("supportsSchemasInTableDefinitions()");
		return getPropBoolean("supportsSchemasInTableDefinitions", true);
	}

	/**
	 * 
	 * @return server setting, false if the server provides none.
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsSelectForUpdate() throws SQLException {
		if (debug != null)
			log("supportsSelectForUpdate()");
		return getPropBoolean("supportsSelectForUpdate", false);
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsStatementPooling() throws SQLException {
		if (debug != null)
			log("supportsStatementPooling()");
		return getPropBoolean("supportsStatementPooling", false);
	}

	/**
	 * Returns RowIdLifetime.ROWID_UNSUPPORTED always.
	 * 
	 * @return RowIdLifetime.ROWID_UNSUPPORTED always
	 */
	public RowIdLifetime getRowIdLifetime() throws SQLException {
		return RowIdLifetime.ROWID_UNSUPPORTED;
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsStoredProcedures() throws SQLException {
		if (debug != null)
			log("supportsStoredProcedures()");
		return getPropBoolean("supportsStoredProcedures", false);
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsSubqueriesInComparisons() throws SQLException {
		if (debug != null)
			log("supportsSubqueriesInComparisons()");
		return getPropBoolean("supportsSubqueriesInComparisons", false);
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsSubqueriesInExists() throws SQLException {
		if (debug != null)
			log("supportsSubqueriesInExists()");
		return getPropBoolean("supportsSubqueriesInExists", false);
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsSubqueriesInIns() throws SQLException {
		if (debug != null)
			log("supportsSubqueriesInIns()");
		return getPropBoolean("supportsSubqueriesInIns", false);
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsSubqueriesInQuantifieds() throws SQLException {
		if (debug != null)
			log("supportsSubqueriesInQuantifieds()");
		return getPropBoolean("supportsSubqueriesInQuantifieds", false);
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsTableCorrelationNames() throws SQLException {
		if (debug != null)
			log("supportsTableCorrelationNames()");
		return getPropBoolean("supportsTableCorrelationNames", false);
	}

	/**
	 * Returns true when the transaction level equals to
	 * TRANSACTION_SERIALIZABLE, false otherwise.
	 * 
	 * @param level
	 *            JDBC transaction isolation level
	 * @return true when the level given is TRANSACTION_SERIALIZABLE
	 */
	public boolean supportsTransactionIsolationLevel(int level) {
		if (debug != null)
			log("supportsTransactionIsolationLevel(" + level + "):" + (level == Connection.TRANSACTION_SERIALIZABLE));

		// SERIALIZABLE is the only level reported as supported, matching the default returned by
		// getDefaultTransactionIsolation.
		return level == Connection.TRANSACTION_SERIALIZABLE;
	}

	/**
	 * Returns the server's setting, true if the server provides none.
	 * 
	 * @return server setting or true
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsTransactions() throws SQLException {
		if (debug != null)
			log("supportsTransactions()");
		return getPropBoolean("supportsTransactions", true);
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsUnion() throws SQLException {
		if (debug != null)
			log("supportsUnion()");
		return getPropBoolean("supportsUnion", false);
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean supportsUnionAll() throws SQLException {
		if (debug != null)
			log("supportsUnionAll()");
		return getPropBoolean("supportsUnionAll", false);
	}

	/**
	 * Always returns false.
	 * 
	 * @param type
	 *            type of the result set (e.g. FORWARD_ONLY)
	 * @return false
	 */
	public boolean updatesAreDetected(int type) {
		if (debug != null)
			log("updatesAreDetected("+type+"):false");
		
		return false;
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean usesLocalFilePerTable() throws SQLException {
		if (debug != null)
			log("usesLocalFilePerTable()");
		return getPropBoolean("usesLocalFilePerTable", false);
	}

	/**
	 * Returns the server's setting, false if the server provides none.
	 * 
	 * @return server setting or false
	 * @throws SQLException
	 *             if the metadata cannot be read
	 */
	public boolean usesLocalFiles() throws SQLException {
		if (debug != null)
			log("usesLocalFiles()");
		return getPropBoolean("usesLocalFiles", false);
	}

	/**
	 * Returns the name of the database.
	 * 
	 * @return database name
	 * @throws SQLException
	 */
	public String getDatabaseName() throws SQLException {
		log("getDatabaseName()");
		if (null != databaseName)
		{
			return databaseName;
		}
		else
		{
			return getPropString("databaseName", "");
		}
	}

	private void initializeMetadata() throws SQLException {
        // Initialization locks the connection because it runs its own statement on that connection
        // and must not interleave with other metadata requests sent over the same connection.
        synchronized (connection) {
	    
		log("initializeMetadata(): start");
		EXAStatement stmt = null;
		try {
			stmt = (EXAStatement) connection.createStatement();
			try {
			    // The branch test uses the temporary statement's protocol version and the same
			    // metadataSQL switch as the public lookups, so the initialization and the later
			    // per-key lookups always take the same route.
			    if( stmt.getActiveProtocolVersion() >= 14 && 0 == metadataSQL )
			    {
			    	// On the metadata protocol path both the command list and the static
			    	// properties come from dedicated statement calls instead of the two sys schema
			    	// queries below, so the two branches must leave sqlCommands, plsqlCommands and
			    	// staticProps in the same state.
			    	readSQLCommands((EXAResultSet) stmt.GetCommands());
			    	readStaticProps(stmt.GetDbMetadata(null, "true"));
			    }
			    else
			    {
				
					StringBuffer commandsBuf = new StringBuffer("select \"COMMAND\",\"IS_PLSQL\" from ");
					commandsBuf.append(sysSchema);
					commandsBuf.append(".");
					commandsBuf.append("SQL_COMMANDS");
					commandsBuf.append(" order by \"COMMAND\"");
		
					StringBuffer propsBuf = new StringBuffer("select \"NAME\",\"VALUE\" from ");
					propsBuf.append(sysSchema);
					propsBuf.append(".");
					propsBuf.append(DB_METADATA);
					propsBuf.append(" where \"STATIC\"=true");
		
					// Do both selects in one roundtrip
					log("createStatement to initialize metadata");
					stmt.addBatch(commandsBuf.toString());
					stmt.addBatch(propsBuf.toString());
					// Both selects go to the server as one batch, so the first result set holds
					// the commands and the second holds the static properties; readSQLCommands
					// must run before getMoreResults moves the statement past the first result.
					stmt.executeBatch();
					readSQLCommands((EXAResultSet) stmt.getResultSet());
		
					// A batch that yields only one result set is treated as a failure rather than
					// leaving staticProps null, because getPropBoolean, getPropString and
					// getPropInt dereference staticProps right after calling this method.
					if (!stmt.getMoreResults())
						throw new SQLException(Translator.Expected_2nd_resultset_unavailable());
					readStaticProps(stmt.getResultSet());
			    }
			} finally {
				// The temporary statement is closed in the finally block even when reading fails,
				// so a failed initialization does not leave an extra open statement on the
				// connection.
				stmt.close();
			}
		} catch (ConnectionException e) { 
			log("failed to fetch static metadata from EXA: " + e.toString());
			throw e;
		} catch (SQLException e) {
			log("failed to fetch static metadata from EXA: " + e.toString());
			throw e;
		}
		log("initializeMetadata(): end (success)");
        }
	}

	/**
	 * Splits the server's command list into plain SQL and PL/SQL commands. Rows with a null or
	 * empty command are skipped, so neither list ever holds an empty entry. When rs is null both
	 * lists stay null and the next getSQLCommands or getPLSQLCommands call tries to initialize
	 * again.
	 */
	private void readSQLCommands(EXAResultSet rs) throws SQLException {
		log("readSQLCommands()");
		if (null != rs) {
			sqlCommands = new Vector();
			plsqlCommands = new Vector();
			rs.first();
			// The loop walks by row count and advances with next() at the end of each pass, so the
			// cursor must start on the first row; the call to first() above sets that up.
			for (int i = 0; i < rs.getNumberOfRows(); i++) {
				String command = rs.getString(1); 
				boolean isPlsql = rs.getBoolean(2);
				if((null != command) && (command.length() > 0))
				{
					if(isPlsql)
					{
						plsqlCommands.addElement(command);
					}
					else
					{
						sqlCommands.addElement(command);
					}
				}
				rs.next();
			}
		}
	}

	/**
	 * Caches every static name/value pair the server sends. A null value is stored as an empty
	 * string, so a cached key never maps to null and the getProp* helpers never query the server
	 * for a key the cache already holds. If rs is null, staticProps stays null.
	 */
	private void readStaticProps(ResultSet rs) throws SQLException {
		if (null != rs) {
			rs.first();
			staticProps = new HashMap();
			// An empty result still leaves staticProps as an empty map rather than null, so the
			// getProp* helpers do not initialize again on every call.
			if (!rs.isAfterLast()) {
				do {
					String key = rs.getString(1);
					String value = rs.getString(2);
					if (null == value)
						value = "";
					log("Received static DB metainfo: " + key + "=" + value);
					staticProps.put(key, value);
				} while (rs.next());
			}
		}
	}

	/**
	 * Get SQL commands from server 
	 * 
	 * @return Vector commands
	 */
	public Vector getSQLCommands() {
		// Returns null, rather than throwing, when initialization fails. The failure is only
		// logged, and the next call tries again because sqlCommands is still null.
		if (null == sqlCommands) {
			log("getSQLCommands: Need metadata.");
			try {
				initializeMetadata();
			} catch (Exception e) {
				log("Metadata not initialized: " + e.toString());
				return null;
			}
			log("Metadata initialized.");
		}
		return sqlCommands;
	}

	/**
	 * Get PL/SQL commands from server 
	 * 
	 * @return Vector commands
	 */
	public Vector getPLSQLCommands() {
		// Returns null, rather than throwing, when initialization fails. The next call tries again
		// because plsqlCommands is still null.
		if (null == plsqlCommands) {
			log("getPLSQLCommands: Need metadata.");
			try {
				initializeMetadata();
			} catch (Exception e) {
				log("Metadata not initialized: " + e.toString());
				return null;
			}
			log("Metadata initialized.");
		}
		return plsqlCommands;
	}

	/**
	 * Only delegates to the superclass; this object's statement is not closed here.
	 */
	protected void finalize() throws Throwable {
		super.finalize();
	}

}
