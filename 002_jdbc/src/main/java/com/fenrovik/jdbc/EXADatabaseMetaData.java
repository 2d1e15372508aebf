/*
 * Implements JDBC DatabaseMetaData for one connection. Catalog queries that have two paths choose
 * one on every call. With an active protocol version of 14 or higher and metadataSQL 0, they send
 * a binary request of length-prefixed strings plus a command code through
 * connection.communication_resultset. Otherwise they run SQL against tables in the "$ODBCJDBC"
 * schema on the shared statement metaStmt. Scalar properties come first from the staticProps
 * cache, which initializeMetadata loads on first need together with the SQL command lists, then
 * from getProp's per-name lookup, then from the caller's default. Several methods instead return
 * result sets built locally, with fixed columns and either no rows or a fixed set of rows.
 */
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
 * Extends ServerCommunication, which supplies the connection, debug and log members used
 * throughout. An instance is bound to the connection passed to its constructor and reuses one
 * Statement for every SQL-path query it runs.
 */
public class EXADatabaseMetaData extends ServerCommunication implements DatabaseMetaData {

   //JDBC 4
   @Override
   public boolean isWrapperFor(Class<?> iface) throws SQLException {
      // True when iface is this object's runtime class or any supertype of it, such as
      // DatabaseMetaData or Wrapper. No wrapped delegate is consulted, because this object wraps
      // nothing.
      return iface.isAssignableFrom(getClass());
   }

   @Override
   public <T> T unwrap(Class<T> iface) throws SQLException {
      // Unwrapping returns this object itself, cast to the requested type. Any type that the
      // runtime class neither is nor extends or implements raises SQLException naming that type.
      if (iface.isAssignableFrom(getClass())) {
         return iface.cast(this);
      }
      throw new SQLException("Cannot unwrap to " + iface.getName());
   }

	/* Tablenames for metadata query */
	private static final String DB_METADATA = "DB_METADATA";
	/**
	 * Each table-name constant is appended after METADATA_SCHEMA and a dot to form the qualified
	 * table of an SQL-path query. For example, getTablesSql reads from "$ODBCJDBC".ALL_TABLES.
	 */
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
	 * Prefixed to every SQL text this class builds, in getProp, in initializeMetadata and in each
	 * SQL-path catalog query. The trailing space keeps it apart from the select keyword that
	 * follows it.
	 */
	private static final String SNAPSHOT_EXECUTION = "/*snapshot execution*/ ";

   private String TRANSFERLINKS = "DW_TRANSFER_LINKS";
   /**
    * Kept with its double quotes so that the generated SQL uses the schema as a quoted identifier,
    * which preserves its exact spelling including the dollar sign.
    */
   private static final String METADATA_SCHEMA = "\"$ODBCJDBC\"";
   /**
    * Fallback rows for getTableTypesSql. They are used only when its SQL query throws or yields no
    * result set.
    */
   private static final String[] tableTypes = { "TABLE", "VIEW", "SYSTEM_TABLE" };

   /**
    * A HashMap to store some static metadata info. The keys are the names of the properties, values are returned as is
    * from the server without converting the type.
    */
   private HashMap staticProps = null;

   /**
    * We use this statement for executing our calls used for metadata lookup.
    **/
   private Statement metaStmt;

   /**
    * Contains a Vector with all SQL commands.
    **/
   private Vector sqlCommands;
   /**
    * Holds the commands whose IS_PLSQL flag is true; sqlCommands holds the rest. Both stay null
    * until readSQLCommands receives a non-null result set, and that null is what getSQLCommands
    * and getPLSQLCommands test to decide whether to load.
    */
   private Vector plsqlCommands;

   /**
    * Buffered from the connection at construction. If the connection gave null, getDatabaseName
    * asks for the property on every call, because the fetched value is never stored here.
    */
   private String databaseName;
   /**
    * Filled at construction, or else on the first call to getDatabaseProductVersion or
    * getDatabaseProductVersionInt, and reused from then on.
    */
   private String databaseProductVersion;
   /**
    * Cached result of getDatabaseProductVersionInt. 0 means not yet computed, so a version string
    * that yields 0 is parsed again on every call.
    */
   private int databaseProductVersionInt;
   private int databaseSVNRevision;
   /**
    * Buffered like databaseName and never written after the constructor, so a null here makes
    * every getDatabaseProductName call query the property.
    */
   private String databaseProductName;

   /**
    * The constructor normalizes this to 0 or 1. Any non-zero value forces every catalog method
    * that has two paths onto the SQL path, and makes getProp query the DB_METADATA table instead
    * of sending a binary request.
    */
   private int metadataSQL = 0;

	/*-----------------------------------*/
	/*	Public methods of the interface  */
	/*-----------------------------------*/

	/**
	 * Constructor
	 * @param connection_ Connection to propagate to this MetaData
	 * @param debug_ Debuglog to propagate to this MetaData
	 * @throws SQLException
	 */
	EXADatabaseMetaData(EXAConnection connection_, DebugLog debug_) throws SQLException {
		// The superclass stores connection_ and debug_ as the connection and log members used
		// below, so createStatement and getParameter can only follow this call.
		super(debug_, "EXADatabaseMetadata", connection_);
      TRANSFERLINKS = "EXA_TRANSFER_LINKS";
		log("createStatement to get metadata");
      // One Statement serves all SQL-path queries of this object. Under the JDBC Statement
      // contract, each new execute on it closes the result set of the previous one. A caller
      // should therefore finish with one SQL-path result before requesting the next, including a
      // getProp lookup on the SQL path.
      metaStmt = connection.createStatement();

      try {
         // If getParameter yields null or a non-numeric text, parseInt throws
         // NumberFormatException. The exception is ignored, which leaves metadataSQL at its
         // initial 0.
         this.metadataSQL = Integer.parseInt(connection.getParameter("metadataSQL"));
      } catch (NumberFormatException nfe) {
      }
      // Collapses every other number to 1, so "5" and "-1" both become 1. Later checks of
      // metadataSQL == 0 therefore see only two states.
      if (this.metadataSQL != 0) {
         this.metadataSQL = 1;
      }

      // buffer the values the connection already knows
      databaseProductName = connection.GetDatabaseProductName();
      databaseName = connection.GetDatabaseName();
      // Unlike the other two buffered fields, this one is also filled lazily later if the
      // connection returns null here.
      databaseProductVersion = connection.GetDatabaseProductVersion();
   }

	/**
	 * Doubles single quotes so the value can be embedded in an SQL string literal.
	 * @param value Value to escape, may be null
	 * @return The escaped value, or null if value is null
	 */
	private static String escapeLiteral(String value) {
		// A null value stays null. Every caller in this class tests its argument for null before
		// it builds a literal with it.
		if (value == null) {
			return null;
		}
		// Only single quotes are doubled. The LIKE wildcards % and _ pass through unchanged and
		// keep their pattern meaning. Example: O'Brien% becomes O''Brien%, which inside '...' the
		// server reads back as O'Brien%.
		return value.replace("'", "''");
	}

	/**
	 * Get property from the DB_METADATA table for this session.
	 * @param name Name of the property to get
	 * @return Value of the property as String
	 * @throws SQLException
	 */
	private String getProp(String name) throws SQLException {
      // Stays null when the server sends no result array or an empty one, and when the SQL path
      // finds no row. The getProp* callers treat null as "use the default".
      String value = null;
      // Uses the same path test as the catalog methods: a binary request for protocol 14 or higher
      // with metadataSQL 0, and an SQL query otherwise.
      if (connection.getActiveProtocolVersion() >= 14 && metadataSQL == 0)
      {
         com.fenrovik.jdbc.ExecutionStatus execStatus = new ExecutionStatus();
         ByteArrayOutputStream bas = new ByteArrayOutputStream();
		   EXAOutputStream os = new EXAOutputStream(bas,connection);
		   try {
			   // The request body has three length-prefixed string fields, and the property name
			   // goes in the first. A null string is encoded as the length -1 with no bytes after
			   // it.
			   if(null == name) {
				   os.writeInt(-1);
			   } else {
				   // The length is the byte count in the connection's encoding, not the char
				   // count. A multi-byte name therefore gets a prefix that matches the bytes
				   // written after it.
				   os.writeInt(name.getBytes(connection.getEncoding()).length);
				   os.write(name.getBytes(connection.getEncoding()));
			   }
            // The second and third fields are always sent as null, that is, as -1 with no bytes.
            os.writeInt(-1);
            os.writeInt(-1);
		   }
		   catch(UnsupportedEncodingException e) {
         // Encoding and stream failures are both turned into an SQLException that carries only the
         // message, after the stack trace is printed to standard error.
         e.printStackTrace();
         throw new SQLException(e.getMessage());
		   }
		   catch(IOException e) {
         e.printStackTrace();
         throw new SQLException(e.getMessage());
		   }

		   // Sends the body with command code 122. The reply is an array whose first element is
		   // either a server error or the result set.
		   EXAResult[] results = connection.communication_resultset(bas.toByteArray(),
			   (byte)122, execStatus, null);
         // Called right after the exchange and before the reply is inspected, so it runs whether
         // the server answered with data or with an error.
         connection.metadataAcquired();

		   if (results != null && results.length > 0) {
			   // A server error arrives as an EXASQLException element. It is converted with this
			   // connection and thrown rather than returned.
			   if(results[0] instanceof EXASQLException) {
				   throw ((EXASQLException)results[0]).getSQLExceptionIntern(this.connection);
			   }
			   else {
				   EXAResultSet rs = (EXAResultSet)results[0];

                  // check to be sure we got something from the server and set an
                  // appropriate value to be used by the caller
                  if ( (long) 0 < rs.getNumberOfRows() ) {
                     rs.first();
                     if (!rs.isAfterLast()) {
                        value = rs.getString(1);
                              // SQL NULL is mapped to "" so the caller can tell "present but
                              // empty" from "not found". getPropBoolean then yields false,
                              // getPropInt its default, and getPropString "".
                              if(null == value) {
                                 value = "";
                              }
                     }
                     else {
                        log("Failed to retrieve DB metainfo \"" + name + "\"");
                     }
                  }
                  else { // or an exception, if got NO property
                     SQLException e = new SQLException("Property not found: " + name, "HY000", -1);
                     throw e;
                  }
			   }
		   } // else no results, we leave 'value' as it is - null
      } else {
         // SQL path: selects the one DB_METADATA row with this NAME. Unlike the binary path, a
         // missing row leaves value null instead of throwing, so the caller's default applies.
         StringBuffer sql = new StringBuffer(SNAPSHOT_EXECUTION + "select \"VALUE\" from ");
         sql.append(METADATA_SCHEMA);
         sql.append(".");
         sql.append(DB_METADATA);
         sql.append(" where \"NAME\"='");
         sql.append(name);
         sql.append("'");
         // execute returns false when the statement produces no result set, and value then stays
         // null.
         if(metaStmt.execute(sql.toString())) {
            ResultSet rs = metaStmt.getResultSet();
                  rs.first();
                  if (!rs.isAfterLast()) {
                     value = rs.getString(1);
                           if(null == value) {
                              value = "";
                           }
                  }
                  else {
                     log("Failed to retrieve DB metainfo \"" + name + "\"");
                  }
         }
      }

      return value;
	}

	/**
	 * First checks, whether the properties read from EXA for this session are already available here. If not, they are
    * read. The obtained value is converted to a boolean value if needed.
	 * @param name Name of the property to get
	 * @param defaultValue Default value if property not found
	 * @return Value of the property as a boolean
	 * @throws SQLException
	 */
   private boolean getPropBoolean(String name, boolean defaultValue) throws SQLException {
      boolean result = false;
		String value = null;

      // initialize the DB metainfo if this was not already done
      if (staticProps == null) {
         log("getPropBoolean: Need metadata.");
         // If loading throws, staticProps stays null and the exception leaves this method, so the
         // next property call tries to load again.
         initializeMetadata();
         log("Metadata initialized.");
      }

      // try to get the result from a static prop
		value = (String)staticProps.get(name);

		// On a cache miss the lookup goes to the server. The answer is not added to staticProps,
		// so every later call for the same name asks again.
		if(value == null) {
			value = getProp(name);
        }
        else {
			log("Returning cached DB metainfo " + name + "=" + value);
        }

      // The default covers only a null value. A stored NULL that became "" is not null and does
      // not reach this branch.
      if (value == null) {
         result = defaultValue;
			log("Returning defaultvalue for DB metainfo " + name + "=" + result);
      }
      else {
      // Only the exact text "1" counts as true; "0", "", "true" and "yes" all give false. Example:
      // supportsGroupBy=1 in the cache gives true, while a stored NULL (cached as "") gives false,
      // not the default.
      result = ("1".equals(value));
      }

      return result;
    }

	/**
	 * First checks, whether the properties read from EXA for this session are already available here. If not, they are
    * read. The obtained value is converted to a string value if needed.
	 * @param name Name of the property to get
	 * @param defaultValue Default value if property not found
	 * @return Value of the property as a string
	 * @throws SQLException
	 */
   private String getPropString(String name, String defaultValue) throws SQLException {
      String value = null;

      // initialize the DB metainfo if this was not already done
      if (staticProps == null) {
         log("getPropString: Need metadata.");
         // Uses the same lazy load as getPropBoolean: a failure propagates and leaves the cache
         // unloaded for the next attempt.
         initializeMetadata();
         log("Metadata initialized.");
      }

      // try to get the result from a static prop
      value = (String)staticProps.get(name);

      if(value == null) {
         // A value fetched here is returned but not cached.
         value = getProp(name);
        }
        else {
			log("Returning cached DB metainfo " + name + "=" + value);
        }

      // Only null triggers the default. A cached or fetched "" comes back as "". For example, a
      // NULL value for identifierQuoteString gives "" rather than the double-quote default.
      if(value == null) {
         value = defaultValue;
			log("Returning defaultvalue for DB metainfo " + name + "=" + value);
         }

      return value;
    }

	/**
	 * First checks, whether the properties read from EXA for this session are already available here. If not, they are
    * read. The obtained value is converted to an int value if possible, the default if not.
	 * @param name Name of the property to get
	 * @param defaultValue Default value if property not found
	 * @return Value of the property as an int value
	 * @throws SQLException
	 */
   private int getPropInt(String name, int defaultValue) throws SQLException {
      // Starts at the default, so a missing value and an unparsable one both end up returning it.
      int result = defaultValue;
		String value = null;

      // initialize the DB metainfo if this was not already done
      if (null == staticProps) {
         log("getPropIn: Need metadata.");
         // Loading failures propagate from here just as in the boolean and string getters.
         initializeMetadata();
         log("Metadata initialized.");
      }

      // try to get the result from a static prop
		value = (String)staticProps.get(name);

		if(value == null) {
			value = getProp(name);
        }
        else {
			log("Returning cached DB metainfo " + name + "=" + value);
        }

      if (value != null) {
         try {
            // Integer.parseInt accepts only an optional sign followed by decimal digits. "30"
            // gives 30, while "" (a stored NULL), " 30" and "30.0" all throw and keep the default.
            result = Integer.parseInt(value);
         } catch (NumberFormatException nfe) {
            // the default value is kept
            log("Returning defaultvalue for DB metainfo after NumberFormatException in parseInt()" + name + "=" + result);
         }
      }
      else {
			log("Returning defaultvalue for DB metainfo " + name + "=" + result);
      }
      return result;
    }

	/*-----------------------------------------------------*/
	/*	Methods of the interface implemented via getProp() */
	/*-----------------------------------------------------*/

	/**
	 * If EXA is protocol version 14 or higher, getProcedures requests the metadata directly from the server.
	 * Otherwise it uses an SQL statement.
	 */
	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
		// Holds the connection's monitor for the whole request, so this call does not interleave
		// with other code that synchronizes on the same connection.
		synchronized (connection)
		{
			log("getProcedures(" + catalog + ", " + schemaPattern + ", " + procedureNamePattern + ")");
         // The protocol version is read on every call, so together with metadataSQL it decides the
         // path per request rather than once per object.
         if (connection.getActiveProtocolVersion() >= 14 && metadataSQL == 0)
				return jdbcGetProcedures(catalog, schemaPattern, procedureNamePattern);

			// Reached for protocols below 14, or for any protocol when metadataSQL is 1.
			return getProceduresSql(catalog, schemaPattern, procedureNamePattern);
		}
	}

	/**
	 * Simple method that binds the variables and then requests the procedures directly from the server.
	 * @param catalog
	 * @param schemaPattern
	 * @param procedureNamePattern
	 * @return ResultSet for the statement that would be executed for getProcedures when using plain SQL.
	 * @throws SQLException
	 */
	private ResultSet jdbcGetProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
	     
	   // Builds the body from catalog, schema pattern and name pattern, in that order. Each is an
	   // int length plus encoded bytes, or -1 for null. Example: catalog null, schema "S1" and
	   // name null give -1, then 2 followed by two bytes, then -1.
	   com.fenrovik.jdbc.ExecutionStatus execStatus = new ExecutionStatus();
	   ByteArrayOutputStream bas = new ByteArrayOutputStream();
	   EXAOutputStream os = new EXAOutputStream(bas,connection);

	   try {
	      // An empty string is sent as length 0 with no bytes, which keeps it distinct from null
	      // on the wire.
	      if(null == catalog) {
            os.writeInt(-1);
	      } else {
            os.writeInt(catalog.getBytes(connection.getEncoding()).length);
            os.write(catalog.getBytes(connection.getEncoding()));
	      }

	      if(null == schemaPattern) {
            os.writeInt(-1);
	      } else {
            os.writeInt(schemaPattern.getBytes(connection.getEncoding()).length);
            os.write(schemaPattern.getBytes(connection.getEncoding()));
	      }

	      if(null == procedureNamePattern) {
            os.writeInt(-1);
	      } else {
            os.writeInt(procedureNamePattern.getBytes(connection.getEncoding()).length);
            os.write(procedureNamePattern.getBytes(connection.getEncoding()));
	      }
	   }
	   catch(UnsupportedEncodingException e) {
	      // Encoding and stream errors are reported as SQLException carrying only the original
	      // message.
	      e.printStackTrace();
	      throw new SQLException(e.getMessage());
	   }
	   catch(IOException e) {
	      e.printStackTrace();
	      throw new SQLException(e.getMessage());
	   }

	   // Command code 65 is sent with the three fields.
	   EXAResult[] results = connection.communication_resultset(bas.toByteArray(),
	      (byte)65, execStatus, null);
	   // Runs before the reply is inspected, as in every binary request here.
	   connection.metadataAcquired();

	   // Returns the server's result set as delivered, throws the converted server error, or
	   // returns null when the reply array is null or empty.
	   if (results != null && results.length > 0) {
	      if(results[0] instanceof EXASQLException) {
	         throw ((EXASQLException)results[0]).getSQLExceptionIntern(this.connection);
	      }
	      else {
	         return ((EXAResultSet)results[0]);
	      }
	   }
	   return null;	
	}

	/**
	 * Bind the variables and return the Resultset for the statement to perform a getProcedures when using plain SQL.
	 * @param catalog
	 * @param schemaPattern
	 * @param procedureNamePattern
	 * @return ResultSet for the statement that would be executed for getProcedures when using plain SQL.
	 * @throws SQLException
	 */	
	private synchronized ResultSet getProceduresSql(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException
	{
      // NUM_INPUT_PARAMS, NUM_OUTPUT_PARAMS and NUM_RESULT_SETS are fixed at -1, and
      // PROCEDURE_TYPE at 0, which DatabaseMetaData names procedureResultUnknown. SPECIFIC_NAME
      // repeats PROCEDURE_NAME, so none of these columns carries per-procedure data.
      StringBuffer sql = new StringBuffer(SNAPSHOT_EXECUTION + "select \"PROCEDURE_CAT\",\"PROCEDURE_SCHEM\",\"PROCEDURE_NAME\", cast(-1 as smallint) as \"NUM_INPUT_PARAMS\", cast(-1 as smallint) as \"NUM_OUTPUT_PARAMS\", cast(-1 as smallint) as \"NUM_RESULT_SETS\", cast (\"REMARKS\" as varchar(2000)) as \"REMARKS\", cast(0 as smallint) as \"PROCEDURE_TYPE\", \"PROCEDURE_NAME\" as \"SPECIFIC_NAME\" from ");
      sql.append(METADATA_SCHEMA);
      sql.append(".");
		sql.append(ALL_PROCEDURES);

		// Collects one condition for each non-null argument. "" means match NULL, and any other
		// value becomes a LIKE pattern with its quotes doubled. A null argument adds no condition.
		Vector wheres = new Vector();
      if(catalog != null) {
         if("".equals(catalog)) {
            wheres.addElement(" \"PROCEDURE_CAT\" is null ");
         } else {
            // Example: catalog "C%" adds the condition "PROCEDURE_CAT" like 'C%', which matches
            // every catalog starting with C.
            wheres.addElement(" \"PROCEDURE_CAT\" like '" + escapeLiteral(catalog) + "' ");
         }
      }

      if(schemaPattern != null) {
         if("".equals(schemaPattern)) {
            wheres.addElement(" \"PROCEDURE_SCHEM\" is null ");
         } else {
            wheres.addElement(" \"PROCEDURE_SCHEM\" like '" + escapeLiteral(schemaPattern) + "' ");
         }
      }

      if(procedureNamePattern != null) {
         if("".equals(procedureNamePattern)) {
            wheres.addElement(" \"PROCEDURE_NAME\" is null ");
         } else {
            wheres.addElement(" \"PROCEDURE_NAME\" like '" + escapeLiteral(procedureNamePattern) + "' ");
         }
      }

		// Joins the conditions with AND, and emits no WHERE when there are none, so three null
		// arguments list every procedure. Two conditions give " WHERE  c1  AND  c2 ".
		int numWhere = wheres.size();
		if (numWhere > 0) {
			sql.append(" WHERE ");
			for (int i = 0; i < numWhere; i++) {
				sql.append(wheres.elementAt(i).toString());
				if (i < numWhere - 1) {
					sql.append(" AND ");
				}
			}
		}
		// Sorted by schema, then name. PROCEDURE_CAT takes no part in the sort.
		sql.append(" order by \"PROCEDURE_SCHEM\",\"PROCEDURE_NAME\" ");

		// Returns metaStmt's current result set, or null if execute reports that no result set was
		// produced.
		if(metaStmt.execute(sql.toString())) {
			ResultSet rs = metaStmt.getResultSet();
			return rs;
		}
		return null;
	}

	/**
	 * If EXA is protocol version 14 or higher, getProcedureColumns requests the metadata directly from the server.
	 * Otherwise it uses an SQL statement.
	 */
	public ResultSet getProcedureColumns(String catalog, String schemaPattern,
			String procedureNamePattern, String columnNamePattern) throws SQLException
	{
		// Same lock and path choice as getProcedures, with a fourth filter for column names.
		synchronized (connection)
		{
			log("getProcedureColumns(" + catalog + ", " + schemaPattern + ", " + procedureNamePattern + ", " + columnNamePattern + ")");

         if (connection.getActiveProtocolVersion() >= 14 && metadataSQL == 0)
				return jdbcGetProcedureColumns(catalog, schemaPattern, procedureNamePattern, columnNamePattern);

			return getProcedureColumnsSql(catalog, schemaPattern, procedureNamePattern, columnNamePattern);
		}
	}

	/**
	 * Simple method that binds the variables and then requests the procedure columns directly from the server.
	 * @param catalog
	 * @param schemaPattern
	 * @param procedureNamePattern
	 * @param columnNamePattern
	 * @return ResultSet for the statement that would be executed for getProcedureColumns when using plain SQL.
	 * @throws SQLException
	 */	
	private ResultSet jdbcGetProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException 
	{    
		// The body holds four fields in the order catalog, schema pattern, procedure pattern and
		// column pattern, each a length plus encoded bytes or -1 for null. It is sent with command
		// code 64.
		com.fenrovik.jdbc.ExecutionStatus execStatus = new ExecutionStatus();
		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		EXAOutputStream os = new EXAOutputStream(bas,connection);
        
	      try {
	         if(null == catalog) {
               os.writeInt(-1);
	         } else {
               os.writeInt(catalog.getBytes(connection.getEncoding()).length);
               os.write(catalog.getBytes(connection.getEncoding()));
	         }

	         if(null == schemaPattern) {
               os.writeInt(-1);
	         } else {
               os.writeInt(schemaPattern.getBytes(connection.getEncoding()).length);
               os.write(schemaPattern.getBytes(connection.getEncoding()));
	         }

	         if(null == procedureNamePattern) {
               os.writeInt(-1);
	         } else {
               os.writeInt(procedureNamePattern.getBytes(connection.getEncoding()).length);
               os.write(procedureNamePattern.getBytes(connection.getEncoding()));
	         }

	         if(null == columnNamePattern) {
               os.writeInt(-1);
	         } else {
               os.writeInt(columnNamePattern.getBytes(connection.getEncoding()).length);
               os.write(columnNamePattern.getBytes(connection.getEncoding()));
	         }
	      }
	      catch(UnsupportedEncodingException e) {
	         e.printStackTrace();
	         throw new SQLException(e.getMessage());
	      }
	      catch(IOException e) {
	         e.printStackTrace();
	         throw new SQLException(e.getMessage());
	      }

		// The reply is handled as in the other binary requests: an error element is thrown, a
		// result set is returned, and an empty reply gives null.
		EXAResult[] results = connection.communication_resultset(bas.toByteArray(),
			(byte)64, execStatus, null);
		connection.metadataAcquired();
		
		if (results != null && results.length > 0) {
			if(results[0] instanceof EXASQLException) {
				throw ((EXASQLException)results[0]).getSQLExceptionIntern(this.connection);
			}
			else {
				return ((EXAResultSet)results[0]);
			}
		}
		return null;
	}

	/**
	 * Bind the variables and return the Resultset for the statement to perform a getProcedureColumns when using plain SQL.
	 * @param catalog
	 * @param schemaPattern
	 * @param procedureNamePattern
	 * @param columnNamePattern
	 * @return ResultSet for the statement that would be executed for getProcedureColumns when using plain SQL.
	 * @throws SQLException
	 */	
	private synchronized ResultSet getProcedureColumnsSql(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException
	{
      // Many JDBC columns are filled with typed NULL casts: COLUMN_DEF, SQL_DATA_TYPE,
      // SQL_DATETIME_SUB, CHAR_OCTET_LENGTH, ORDINAL_POSITION, IS_NULLABLE and SPECIFIC_NAME. Each
      // cast gives its column a definite SQL type even though every row holds NULL.
      StringBuffer sql = new StringBuffer(SNAPSHOT_EXECUTION + "select \"PROCEDURE_CAT\",\"PROCEDURE_SCHEM\",\"PROCEDURE_NAME\",\"COLUMN_NAME\",cast (\"DATA_TYPE\" as smallint) as \"COLUMN_TYPE\",\"DATA_TYPE\", cast (\"TYPE_NAME\" as varchar(128)) as \"TYPE_NAME\", "
			+ " cast (\"PRECISION\" as int) as \"PRECISION\", cast (\"LENGTH\" as int) as \"LENGTH\", cast(\"SCALE\" as smallint) as \"SCALE\", cast (\"RADIX\" as smallint) as \"RADIX\", cast (\"NULLABLE\" as smallint) as \"NULLABLE\","
			+ "\"REMARKS\", "
			+ " cast (NULL as varchar(2000)) as \"COLUMN_DEF\", cast (NULL as int) as \"SQL_DATA_TYPE\", cast (NULL as int) as \"SQL_DATETIME_SUB\","
			+ " cast (NULL as int) as \"CHAR_OCTET_LENGTH\", cast (NULL as int) as \"ORDINAL_POSITION\", "
			+ " cast (NULL as varchar(3)) as \"IS_NULLABLE\", cast (NULL as varchar(128)) as \"SPECIFIC_NAME\" from ");
      sql.append(METADATA_SCHEMA);
      sql.append(".");
		sql.append(PROCEDURE_COLUMNS);

      // Same filter rules as getProceduresSql, plus a fourth condition on COLUMN_NAME. Four null
      // arguments return every parameter row of every procedure.
      Vector wheres = new Vector();
      if(catalog != null) {
         if("".equals(catalog)) {
            wheres.addElement(" \"PROCEDURE_CAT\" is null ");
         } else {
            wheres.addElement(" \"PROCEDURE_CAT\" like '" + escapeLiteral(catalog) + "' ");
         }
      }

      if(schemaPattern != null) {
         if("".equals(schemaPattern)) {
            wheres.addElement(" \"PROCEDURE_SCHEM\" is null ");
         } else {
            wheres.addElement(" \"PROCEDURE_SCHEM\" like '" + escapeLiteral(schemaPattern) + "' ");
         }
      }

      if(procedureNamePattern != null) {
         if("".equals(procedureNamePattern)) {
            wheres.addElement(" \"PROCEDURE_NAME\" is null ");
         } else {
            wheres.addElement(" \"PROCEDURE_NAME\" like '" + escapeLiteral(procedureNamePattern) + "' ");
         }
      }

      if(columnNamePattern != null) {
         if("".equals(columnNamePattern)) {
            wheres.addElement(" \"COLUMN_NAME\" is null ");
         } else {
            wheres.addElement(" \"COLUMN_NAME\" like '" + escapeLiteral(columnNamePattern) + "' ");
         }
      }

      int numWhere = wheres.size();
		if (numWhere > 0) {
			sql.append(" WHERE ");
			for (int i = 0; i < numWhere; i++) {
				sql.append(wheres.elementAt(i).toString());
				if (i < numWhere - 1) {
					sql.append(" AND ");
				}
			}
		}
      // Sorted by schema and procedure only. Rows with equal keys, such as the columns of one
      // procedure, come in whatever order the server yields.
      sql.append(" order by \"PROCEDURE_SCHEM\",\"PROCEDURE_NAME\" ");

      if(metaStmt.execute(sql.toString())) {
         ResultSet rs = metaStmt.getResultSet();
         return rs;
      }
      return null;
	}

	/**
	 * If EXA is protocol version 14 or higher, getTables requests the metadata directly from the server.
	 * Otherwise it uses an SQL statement.
	 */
	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException
	{
		synchronized (connection)
		{
			// Builds a comma-joined copy of types for the log line only: {"TABLE","VIEW"} gives
			// "TABLE,VIEW" and null gives "null". The array itself is passed on unchanged.
			String ts = "";
			if (null == types)
				ts = "null";
			else
				for (int i=0; i<types.length; i++)
				{
					ts += types[i];
					if (i < types.length-1) ts += ","; 
				}

			log("getTables(" + catalog + ", " + schemaPattern + ", " + tableNamePattern + ", " + ts + ")");

         if (connection.getActiveProtocolVersion() >= 14 && metadataSQL == 0)
				return jdbcGetTables(catalog, schemaPattern, tableNamePattern, types);

			return getTablesSql(catalog, schemaPattern, tableNamePattern, types);
		}
	}

	/**
	 * Simple method that binds the variables and then requests the tables directly from the server.
	 * @param catalog
	 * @param schemaPattern
	 * @param tableNamePattern
	 * @param types
	 * @return ResultSet for the statement that would be executed for getTables when using plain SQL.
	 * @throws SQLException
	 */
	private ResultSet jdbcGetTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException 
	{    
		// The body holds catalog, schema pattern and table pattern as length-prefixed strings or
		// -1, followed by the type names. It is sent with command code 68.
		com.fenrovik.jdbc.ExecutionStatus execStatus = new ExecutionStatus();
		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		EXAOutputStream os = new EXAOutputStream(bas,connection);
        
	      try {
	         if(null == catalog) {
               os.writeInt(-1);
	         } else {
               os.writeInt(catalog.getBytes(connection.getEncoding()).length);
               os.write(catalog.getBytes(connection.getEncoding()));
	         }

	         if(null == schemaPattern) {
               os.writeInt(-1);
	         } else {
               os.writeInt(schemaPattern.getBytes(connection.getEncoding()).length);
               os.write(schemaPattern.getBytes(connection.getEncoding()));
	         }

	         if(null == tableNamePattern) {
               os.writeInt(-1);
	         } else {
               os.writeInt(tableNamePattern.getBytes(connection.getEncoding()).length);
               os.write(tableNamePattern.getBytes(connection.getEncoding()));
	         }

	         // The type names are written as a run of length-prefixed strings with no count in
	         // front of them. Null sends a single -1, and an empty array writes nothing, so the
	         // body then ends right after the table pattern.
	         if(null == types) {
               os.writeInt(-1);
	         } else {
	            for (int i=0; i<types.length; ++i)
	            {
                  os.writeInt(types[i].getBytes(connection.getEncoding()).length);
                  os.write(types[i].getBytes(connection.getEncoding()));
	            }
	         }
	      }
	      catch(UnsupportedEncodingException e) {
	         e.printStackTrace();
	         throw new SQLException(e.getMessage());
	      }
	      catch(IOException e) {
	         e.printStackTrace();
	         throw new SQLException(e.getMessage());
	      }

		// The reply is handled as in every binary request: an error is thrown, a result set is
		// returned, and an empty reply gives null.
		EXAResult[] results = connection.communication_resultset(bas.toByteArray(),
			(byte)68, execStatus, null);
		connection.metadataAcquired();
		
		if (results != null && results.length > 0) {
			if(results[0] instanceof EXASQLException) {
				throw ((EXASQLException)results[0]).getSQLExceptionIntern(this.connection);
			}
			else {
				return ((EXAResultSet)results[0]);
			}
		}
		return null;
	}

	/**
	 * Bind the variables and return the Resultset for the statement to perform a getTables when using plain SQL.
	 * @param catalog
	 * @param schemaPattern
	 * @param tableNamePattern
	 * @param types
	 * @return ResultSet for the statement that would be executed for getTables when using plain SQL.
	 * @throws SQLException
	 */	
	private synchronized ResultSet getTablesSql(String catalog, String schemaPattern,
			String tableNamePattern, String[] types) throws SQLException {
		// This logging is done only when a debug log exists. Every type gets a trailing comma, for
		// example getTables(null,S,T,[TABLE,VIEW,]).
		if (debug != null) {
			StringBuffer call = new StringBuffer("getTables(");
			call.append(catalog);
			call.append(",");
			call.append(schemaPattern);
			call.append(",");
			call.append(tableNamePattern);
			call.append(",[");
			if (types != null)
			{
				for (int i = 0; i < types.length; i++) {
					call.append(types[i]);
					call.append(",");
				}
			}
			call.append("])");
			log(call.toString());
		}

      // All ten standard getTables columns are read directly from ALL_TABLES without conversion.
      StringBuffer sql = new StringBuffer(SNAPSHOT_EXECUTION + "select \"TABLE_CAT\",\"TABLE_SCHEM\",\"TABLE_NAME\",\"TABLE_TYPE\",\"REMARKS\",\"TYPE_CAT\",\"TYPE_SCHEM\",\"TYPE_NAME\","
			+ "\"SELF_REFERENCING_COL_NAME\",\"REF_GENERATION\" from ");
      sql.append(METADATA_SCHEMA);
      sql.append(".");
		sql.append(ALL_TABLES);

		Vector wheres = new Vector();
      // A catalog, schema or table argument of "" matches rows whose column is NULL, and null
      // applies no filter at all.
      if(catalog != null) {
         if("".equals(catalog)) {
            wheres.addElement(" \"TABLE_CAT\" is null ");
         } else {
            wheres.addElement(" \"TABLE_CAT\" like '" + escapeLiteral(catalog) + "' ");
         }
      }

      if(schemaPattern != null) {
         if("".equals(schemaPattern)) {
            wheres.addElement(" \"TABLE_SCHEM\" is null ");
         } else {
            wheres.addElement(" \"TABLE_SCHEM\" like '" + escapeLiteral(schemaPattern) + "' ");
         }
      }

      if(tableNamePattern != null) {
         if("".equals(tableNamePattern)) {
            wheres.addElement(" \"TABLE_NAME\" is null ");
         } else {
            wheres.addElement(" \"TABLE_NAME\" like '" + escapeLiteral(tableNamePattern) + "' ");
         }
      }

		// The types become an IN list of quoted literals with their quotes doubled. Null or an
		// empty array adds no type filter. Example: {"TABLE","VIEW"} gives "TABLE_TYPE" in
		// ('TABLE','VIEW').
		if ((types != null) && (types.length > 0)) {
			StringBuffer tp = new StringBuffer(" \"TABLE_TYPE\" in (");
			for (int i = 0; i < types.length; i++) {
				tp.append("'");
				tp.append(escapeLiteral(types[i]));
				tp.append("'");
				if (i < types.length - 1) {
					tp.append(',');
				}
			}
			tp.append(") ");
			wheres.addElement(tp.toString());
		}
		int numWhere = wheres.size();
		if (numWhere > 0) {
			sql.append(" WHERE ");
			for (int i = 0; i < numWhere; i++) {
				sql.append(wheres.elementAt(i).toString());
				if (i < numWhere - 1) {
					sql.append(" AND ");
				}
			}
		}
		// Sorted by type first, then by schema and name.
		sql.append(" order by \"TABLE_TYPE\",\"TABLE_SCHEM\",\"TABLE_NAME\" ");

      if(metaStmt.execute(sql.toString())) {
         ResultSet rs = metaStmt.getResultSet();
         return rs;
      }
      return null;
	}

	/**
	 * If EXA is protocol version 14 or higher, getSchemas requests the metadata directly from the server.
	 * Otherwise it uses an SQL statement.
	 */
	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException
	{
		synchronized (connection)
		{
			log("getSchemas()");

         // Schemas use the same path choice as the other dual-path catalog methods.
         if (connection.getActiveProtocolVersion() >= 14 && metadataSQL == 0)
				return jdbcGetSchemas(catalog, schemaPattern);

			return getSchemasSql(catalog, schemaPattern);
		}
	}

	/**
	 * Return the Resultset for the statement to perform a getSchemas when using plain SQL.
	 * @return ResultSet for the statement that would be executed for getSchemas using plain SQL.
	 * @throws SQLException
	 */	
	private synchronized ResultSet getSchemasSql(String catalog, String schemaPattern) throws SQLException {
      // TABLE_CAT is renamed TABLE_CATALOG, and the ORDER BY below refers to that alias.
      StringBuffer sql = new StringBuffer(SNAPSHOT_EXECUTION + "select \"TABLE_SCHEM\",\"TABLE_CAT\" as \"TABLE_CATALOG\" from ");
      sql.append(METADATA_SCHEMA);
      sql.append(".ALL_SCHEMAS ");

		// Unlike the other SQL builders, this one matches the catalog with = instead of LIKE and
		// gives "" no is-null mapping. schemaPattern is still applied with LIKE.
		if ((null != catalog) || (null != schemaPattern))
			sql.append("where ");

		if (null != catalog) 
		{
			sql.append(" \"TABLE_CAT\"='"+escapeLiteral(catalog)+"' ");
			// The "and" joiner is added only when both filters are present. Example: catalog C and
			// pattern S% give where  "TABLE_CAT"='C' and  "TABLE_SCHEM" like 'S%' .
			if (null != schemaPattern)
				sql.append("and ");
		}

		if (null != schemaPattern) 
		{
			sql.append(" \"TABLE_SCHEM\" like '"+escapeLiteral(schemaPattern)+"' ");
		}

		sql.append("order by \"TABLE_CATALOG\",\"TABLE_SCHEM\"");
		// executeQuery is used here, so per JDBC a statement that yields no result set raises
		// SQLException instead of returning null.
		return metaStmt.executeQuery(sql.toString());
	}

	/**
	 * Simple method that binds the variables and then requests the schemas directly from the server.
	 * @return ResultSet for the statement that would be executed for getSchemas using plain SQL.
	 * @throws SQLException
	 */
	private ResultSet jdbcGetSchemas(String catalog, String schemaPattern) throws SQLException {
       
		// The body holds two fields, catalog then schema pattern, each a length plus bytes or -1.
		// It is sent with command code 66.
		com.fenrovik.jdbc.ExecutionStatus execStatus = new ExecutionStatus();
		ByteArrayOutputStream bas = new ByteArrayOutputStream();
        EXAOutputStream os = new EXAOutputStream(bas,connection);

		try{
			if(null == catalog) {
				os.writeInt(-1);
			}
			else {
				os.writeInt(catalog.getBytes(connection.getEncoding()).length);
				os.write(catalog.getBytes(connection.getEncoding()));
			}

			if(null == schemaPattern) {
				os.writeInt(-1);
			}
			else {
				os.writeInt(schemaPattern.getBytes(connection.getEncoding()).length);
				os.write(schemaPattern.getBytes(connection.getEncoding()));
			}
		}
        catch(UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new SQLException(e.getMessage());
        }
        catch(IOException e) {
            e.printStackTrace();
            throw new SQLException(e.getMessage());
        }

		// The reply is handled as in the other binary requests.
		EXAResult[] results = connection.communication_resultset(bas.toByteArray(),
				(byte)66, execStatus, null);
		connection.metadataAcquired();

		if (results != null && results.length > 0) {
			if(results[0] instanceof EXASQLException) {
				throw ((EXASQLException)results[0]).getSQLExceptionIntern(this.connection);
			}
			else {
				return ((EXAResultSet)results[0]);
			}
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getSchemas()
	 */
	public ResultSet getSchemas() throws SQLException {
		log("getSchemas()");
		// Both filters are null, so either path returns every schema.
		return getSchemas(null, null);
	}

	/**
	 * If EXA is protocol version 14 or higher, getTableTypes requests the metadata directly from the server.
	 * Otherwise an SQL statement is used, falling back to a static list.
	 */
	public ResultSet getTableTypes() throws SQLException
	{
		synchronized (connection)
		{
			log("getTableTypes()");

         // Both paths take no arguments. Only the SQL path has a fallback list.
         if (connection.getActiveProtocolVersion() >= 14 && metadataSQL == 0)
				return jdbcGetTableTypes();

			return getTableTypesSql();
		}
	}

	/**
	 * Simple method that requests the table types directly from the server.
	 * @return ResultSet for the statement that would be executed for getTableTypes when using plain SQL.
	 * @throws SQLException
	 */
	private ResultSet jdbcGetTableTypes() throws SQLException 
	{    
		// There is nothing to bind, so an empty body is sent with command code 69.
		com.fenrovik.jdbc.ExecutionStatus execStatus = new ExecutionStatus();

		EXAResult[] results = connection.communication_resultset(new byte[0],
				(byte)69, execStatus, null);
		connection.metadataAcquired();

		if (results != null && results.length > 0) {
			if(results[0] instanceof EXASQLException) {
				throw ((EXASQLException)results[0]).getSQLExceptionIntern(this.connection);
			}
			else {
				return ((EXAResultSet)results[0]);
			}
		}
		return null;	
	}

	/**
	 * Return the Resultset for the statement to perform a getTableTypes when using plain SQL.
	 * @return ResultSet for the statement that would be executed for getTableTypes when using plain SQL.
	 * @throws SQLException
	 */	
	protected ResultSet getTableTypesSql() throws SQLException{
		// Stays null if the query throws or yields no result set, and that null triggers the fixed
		// fallback below.
		ResultSet rs = null;
		try
		{
         StringBuffer sql = new StringBuffer(SNAPSHOT_EXECUTION + "select \"TABLE_TYPE\" from ");
         sql.append(METADATA_SCHEMA);
         sql.append(".TABLE_TYPES order by \"TABLE_TYPE\"");
         if(metaStmt.execute(sql.toString())) {
            rs = metaStmt.getResultSet();
         }
		}
		catch (SQLException se) 
		{
			// fall back to the static list below
		}
		if (null == rs)
		{
			// The fallback result set is built from tableTypes under the column name TABLE_TYPE:
			// TABLE, VIEW and SYSTEM_TABLE.
			rs = connection.dialectFactory.createResultSet("TABLE_TYPE",tableTypes,debug);
		}

		return rs;
	}

	/**
	 * If EXA is protocol version 14 or higher, getTypeInfo requests the metadata directly from the server.
	 * Otherwise an SQL statement is used.
	 */
	public ResultSet getTypeInfo() throws SQLException
	{
		synchronized (connection)
		{
			log("getTypeInfo()");

         // Type info uses the same path choice as the other dual-path methods.
         if (connection.getActiveProtocolVersion() >= 14 && metadataSQL == 0)
				return jdbcGetTypeInfo();

			return getTypeInfoSql();
		}
	}

	/**
	 * Simple method that requests the type info directly from the server.
	 * @return ResultSet for the statement that would be executed for getTypeInfo when using plain SQL.
	 * @throws SQLException
	 */
	private ResultSet jdbcGetTypeInfo() throws SQLException 
	{    
		// Sends an empty body with command code 70.
		com.fenrovik.jdbc.ExecutionStatus execStatus = new ExecutionStatus();

		EXAResult[] results = connection.communication_resultset(new byte[0],
				(byte)70, execStatus, null);
		connection.metadataAcquired();

		if (results != null && results.length > 0) {
			if(results[0] instanceof EXASQLException) {
				throw ((EXASQLException)results[0]).getSQLExceptionIntern(this.connection);
			}
			else {
				return ((EXAResultSet)results[0]);
			}
		}
		return null;	
	}

	/**
	 * Do what's needed for getTypeInfo when using plain SQL. Used if protocol version is below 14.
	 * @return ResultSet for the statement that would be executed for getTypeInfo when using plain SQL.
	 * @throws SQLException
	 */	
	protected ResultSet getTypeInfoSql() throws SQLException{
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer(SNAPSHOT_EXECUTION + "SELECT ");
		sql.append("\"TYPE_NAME\",");
		// Maps -7 to 16, that is java.sql.Types.BIT to Types.BOOLEAN. Every other DATA_TYPE passes
		// unchanged.
		sql.append("case \"DATA_TYPE\" when -7 then 16 else \"DATA_TYPE\" end as \"DATA_TYPE\",");
		sql.append("\"PRECISION\",");
		sql.append("\"LITERAL_PREFIX\",");
		sql.append("\"LITERAL_SUFFIX\",");
		sql.append("\"CREATE_PARAMS\",");
		// The boolean NULLABLE becomes the smallint 0 or 1, the values of
		// DatabaseMetaData.typeNoNulls and typeNullable. A NULL stays NULL, since the case has no
		// else branch.
		sql.append("cast (case \"NULLABLE\" when false then 0 when true then 1 end as smallint) as \"NULLABLE\",");
		sql.append("\"CASE_SENSITIVE\",");
		sql.append("\"SEARCHABLE\",");
		sql.append("\"UNSIGNED_ATTRIBUTE\",");
		sql.append("\"FIXED_PREC_SCALE\",");
		sql.append("\"AUTO_INCREMENT\",");
		sql.append("\"LOCAL_TYPE_NAME\",");
		// The scale bounds are cast to smallint.
		sql.append("cast (\"MINIMUM_SCALE\" as smallint) as \"MINIMUM_SCALE\",");
		sql.append("cast (\"MAXIMUM_SCALE\" as smallint) as \"MAXIMUM_SCALE\",");
		sql.append("\"SQL_DATA_TYPE\",");
		sql.append("\"SQL_DATETIME_SUB\",");
		sql.append("\"NUM_PREC_RADIX\" ");
		sql.append("FROM ");
      sql.append(METADATA_SCHEMA);
      // Sorted by DATA_TYPE, as the JDBC getTypeInfo contract asks.
      sql.append(".SQL_TYPES ORDER BY \"DATA_TYPE\"");

      if(metaStmt.execute(sql.toString())) {
         rs = metaStmt.getResultSet();
      }
      // Unlike the other SQL paths, a missing result set here raises SQLException with a
      // translated message instead of returning null.
      if(null == rs) {
         throw new SQLException(Translator.Failed_to_get_types_info_from_server());
      }

      return rs;
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getColumnPrivileges(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	public ResultSet getColumnPrivileges(String catalog, String schema,
			String table, String columnNamePattern) throws SQLException {

		synchronized (connection)
		{
			log("EXAResultSet.jdbcGetColumnPrivileges(" + catalog + ", " + schema + ", " + table + ", " + columnNamePattern + ")");

         // Column privileges use the same lock and path choice as the other dual-path methods.
         if (connection.getActiveProtocolVersion() >= 14 && metadataSQL == 0)
				return jdbcGetColumnPrivileges(catalog, schema, table, columnNamePattern);

			return getColumnPrivilegesSql(catalog, schema, table, columnNamePattern);
		}
	}

	/**
	 * Simple method that binds the variables and then requests the column privileges directly from the server.
	 * @param catalog
	 * @param schema
	 * @param table
	 * @param columnNamePattern
	 * @return ResultSet for the statement that would be executed for getColumnPrivileges when using plain SQL.
	 * @throws SQLException
	 */
	private ResultSet jdbcGetColumnPrivileges(String catalog, String schema,
			String table, String columnNamePattern) throws SQLException {
		// The body holds catalog, schema, table and column pattern, in that order, as
		// length-prefixed strings or -1. It is sent with command code 62.
		com.fenrovik.jdbc.ExecutionStatus execStatus = new ExecutionStatus();
		ByteArrayOutputStream bas = new ByteArrayOutputStream();
        EXAOutputStream os = new EXAOutputStream(bas,connection);

		try{
			if(null == catalog) {
				os.writeInt(-1);
			}
			else {
				os.writeInt(catalog.getBytes(connection.getEncoding()).length);
				os.write(catalog.getBytes(connection.getEncoding()));
			}

			if(null == schema) {
				os.writeInt(-1);
			}
			else {
				os.writeInt(schema.getBytes(connection.getEncoding()).length);
				os.write(schema.getBytes(connection.getEncoding()));
			}

			if(null == table) {
				os.writeInt(-1);
			}
			else {
				os.writeInt(table.getBytes(connection.getEncoding()).length);
				os.write(table.getBytes(connection.getEncoding()));
			}

			if(null == columnNamePattern) {
				os.writeInt(-1);
			}
			else {
				os.writeInt(columnNamePattern.getBytes(connection.getEncoding()).length);
				os.write(columnNamePattern.getBytes(connection.getEncoding()));
			}
		}
		catch(UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new SQLException(e.getMessage());
		}
		catch(IOException e) {
			e.printStackTrace();
			throw new SQLException(e.getMessage());
		}

		// The reply is handled as in the other binary requests.
		EXAResult[] results = connection.communication_resultset(bas.toByteArray(),
				(byte)62, execStatus,null);
		connection.metadataAcquired();
        
		if (results != null && results.length > 0) {
			if(results[0] instanceof EXASQLException) {
				throw ((EXASQLException)results[0]).getSQLExceptionIntern(this.connection);
			}
			else {
				return ((EXAResultSet)results[0]);
			}
		}
		return null;
	}

	/**
	 * Bind the variables and return the Resultset for the statement to perform a getColumnPrivileges when using plain SQL.
	 * @param catalog
	 * @param schema
	 * @param table
	 * @param columnNamePattern
	 * @return ResultSet for the statement that would be executed for getColumnPrivileges using plain SQL.
	 * @throws SQLException
	 */	
	private synchronized ResultSet getColumnPrivilegesSql(String catalog, String schema,
			String table, String columnNamePattern) throws SQLException {
      // IS_GRANTABLE is turned from a boolean into 'YES' or 'NO', and a NULL stays NULL through
      // the else branch.
      StringBuffer sql = new StringBuffer(SNAPSHOT_EXECUTION + "select \"TABLE_CAT\",\"TABLE_SCHEM\",\"TABLE_NAME\",\"COLUMN_NAME\",\"GRANTOR\",\"GRANTEE\",\"PRIVILEGE\", case "
			+ "\"IS_GRANTABLE\" when false then 'NO' when true then 'YES' else null end as \"IS_GRANTABLE\" from ");
      sql.append(METADATA_SCHEMA);
      sql.append(".");
		sql.append(COLUMN_PRIVILEGES);

		// schema and table are matched with LIKE as well, so any % or _ in them acts as a wildcard
		// even though they are not named as patterns.
		Vector wheres = new Vector();
      if (catalog != null) {
         if ("".equals(catalog)) {
            wheres.addElement(" \"TABLE_CAT\" is null ");
         }
         else {
            wheres.addElement(" \"TABLE_CAT\" like '" + escapeLiteral(catalog) + "' ");
         }
      }

      if (schema != null) {
         if ("".equals(schema)) {
            wheres.addElement(" \"TABLE_SCHEM\" is null ");
         }
         else {
            wheres.addElement(" \"TABLE_SCHEM\" like '" + escapeLiteral(schema) + "' ");
         }
      }

      if (table != null) {
         if ("".equals(table)) {
            wheres.addElement(" \"TABLE_NAME\" is null ");
         }
         else {
            wheres.addElement(" \"TABLE_NAME\" like '" + escapeLiteral(table) + "' ");
         }
      }

      if (columnNamePattern != null) {
         if ("".equals(columnNamePattern)) {
            wheres.addElement(" \"COLUMN_NAME\" is null ");
         }
         else {
            wheres.addElement(" \"COLUMN_NAME\" like '" + escapeLiteral(columnNamePattern) + "' ");
         }
      }

      int numWhere = wheres.size();
		if (numWhere > 0) {
			sql.append(" WHERE ");
			for (int i = 0; i < numWhere; i++) {
				sql.append(wheres.elementAt(i).toString());
				if (i < numWhere - 1) {
					sql.append(" AND ");
				}
			}
		}
		// Sorted starting at COLUMN_NAME, with NULL GRANTOR and GRANTEE values placed before the
		// others.
		sql.append(" order by \"COLUMN_NAME\",\"PRIVILEGE\",\"GRANTOR\" nulls first,\"GRANTEE\" nulls first");

      if(metaStmt.execute(sql.toString())) {
         ResultSet rs = metaStmt.getResultSet();
         return rs;
      }
      return null;
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getTablePrivileges(java.lang.String, java.lang.String, java.lang.String)
	 */
	public ResultSet getTablePrivileges(String catalog, String schemaPattern,
			String tableNamePattern) throws SQLException {

		synchronized (connection)
		{
			log("getTablePrivileges(" + catalog + "," + schemaPattern + "," + tableNamePattern + ")");

         // Table privileges use the same lock and path choice as the other dual-path methods.
         if (connection.getActiveProtocolVersion() >= 14 && metadataSQL == 0)
				return jdbcGetTablePrivileges(catalog, schemaPattern, tableNamePattern);

			return getTablePrivilegesSql(catalog, schemaPattern, tableNamePattern);
		}
	}

	/**
	 * Simple method that binds the variables and then requests the table privileges directly from the server.
	 * @param catalog
	 * @param schemaPattern
	 * @param tableNamePattern
	 * @return ResultSet for the statement that would be executed for getTablePrivileges when using plain SQL.
	 * @throws SQLException
	 */
	private ResultSet jdbcGetTablePrivileges(String catalog,
			String schemaPattern, String tableNamePattern) throws SQLException {
		// The body holds three fields, catalog, schema pattern and table pattern. It is sent with
		// command code 67.
		com.fenrovik.jdbc.ExecutionStatus execStatus = new ExecutionStatus();
		ByteArrayOutputStream bas = new ByteArrayOutputStream();
        EXAOutputStream os = new EXAOutputStream(bas,connection);

		try{
			if(null == catalog) {
				os.writeInt(-1);
			}
			else {
				os.writeInt(catalog.getBytes(connection.getEncoding()).length);
				os.write(catalog.getBytes(connection.getEncoding()));
			}

			if(null == schemaPattern) {
				os.writeInt(-1);
			}
			else {
				os.writeInt(schemaPattern.getBytes(connection.getEncoding()).length);
				os.write(schemaPattern.getBytes(connection.getEncoding()));
			}

			if(null == tableNamePattern) {
				os.writeInt(-1);
			}
			else {
				os.writeInt(tableNamePattern.getBytes(connection.getEncoding()).length);
				os.write(tableNamePattern.getBytes(connection.getEncoding()));
			}
		}
		catch(UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new SQLException(e.getMessage());
		}
		catch(IOException e) {
			e.printStackTrace();
			throw new SQLException(e.getMessage());
		}

		// The reply is handled as in the other binary requests.
		EXAResult[] results = connection.communication_resultset(bas.toByteArray(),
				(byte)67, execStatus,null);
		connection.metadataAcquired();

		if (results != null && results.length > 0) {
			if(results[0] instanceof EXASQLException) {
				throw ((EXASQLException)results[0]).getSQLExceptionIntern(this.connection);
			}
			else {
				return ((EXAResultSet)results[0]);
			}
		}
		return null;
	}

	/**
	 * Bind the variables and return the Resultset for the statement to perform a getTablePrivileges when using plain SQL.
	 * @param schemaPattern
	 * @param tableNamePattern
	 * @return ResultSet for the statement that would be executed for getTablePrivileges using plain SQL.
	 * @throws SQLException
	 */	
	private synchronized ResultSet getTablePrivilegesSql(String catalog,
			String schemaPattern, String tableNamePattern) throws SQLException {
      // decode maps the boolean IS_GRANTABLE to 'YES' for true and 'NO' for false.
      StringBuffer sql = new StringBuffer(SNAPSHOT_EXECUTION + "select \"TABLE_CAT\",\"TABLE_SCHEM\",\"TABLE_NAME\",\"GRANTOR\",\"GRANTEE\",\"PRIVILEGE\",decode(\"IS_GRANTABLE\",true,'YES',false,'NO') as \"IS_GRANTABLE\" from ");
      sql.append(METADATA_SCHEMA);
      sql.append(".");
		sql.append(TABLE_PRIVILEGES);

		Vector wheres = new Vector();
      if (catalog != null) {
         if ("".equals(catalog)) {
            wheres.addElement(" \"TABLE_CAT\" is null ");
         }
         else {
            wheres.addElement(" \"TABLE_CAT\" like '" + escapeLiteral(catalog) + "' ");
         }
      }

      if (schemaPattern != null) {
         if ("".equals(schemaPattern)) {
            wheres.addElement(" \"TABLE_SCHEM\" is null ");
         }
         else {
            wheres.addElement(" \"TABLE_SCHEM\" like '" + escapeLiteral(schemaPattern) + "' ");
         }
      }

      if (tableNamePattern != null) {
         if ("".equals(tableNamePattern)) {
            wheres.addElement(" \"TABLE_NAME\" is null ");
         }
         else {
            wheres.addElement(" \"TABLE_NAME\" like '" + escapeLiteral(tableNamePattern) + "' ");
         }
      }

      int numWhere = wheres.size();
		if (numWhere > 0) {
			sql.append(" WHERE ");
			for (int i = 0; i < numWhere; i++) {
				sql.append(wheres.elementAt(i).toString());
				if (i < numWhere - 1) {
					sql.append(" AND ");
				}
			}
		}
		// Sorted by catalog, schema, table and privilege, with NULL grantors and grantees first.
		sql.append(" order by \"TABLE_CAT\", \"TABLE_SCHEM\",\"TABLE_NAME\",\"PRIVILEGE\",\"GRANTOR\" nulls first,\"GRANTEE\" nulls first ");

      if(metaStmt.execute(sql.toString())) {
         ResultSet rs = metaStmt.getResultSet();
         return rs;
      }
      return null;
	}

	/**
	 * If EXA is protocol version 14 or higher, getColumns requests the metadata directly from the server.
	 * Otherwise it uses an SQL statement.
	 */
	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException
	{
		synchronized (connection)
		{
			log("EXAResultSet.jdbcGetColumns(" + catalog + ", " + schemaPattern + ", " + tableNamePattern + ", " + columnNamePattern + ")");

         // Columns use the same path choice. getColumnsSql below also varies its SQL with the
         // protocol version.
         if (connection.getActiveProtocolVersion() >= 14 && metadataSQL == 0)
				return jdbcGetColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern);

			return getColumnsSql(catalog, schemaPattern, tableNamePattern, columnNamePattern);
		}
	}

	/**
	 * Simple method that binds the variables and then requests the columns directly from the server.
	 * @param catalog
	 * @param schemaPattern
	 * @param tablePattern
	 * @param columnsPattern
	 * @return ResultSet for the statement that would be executed for getColumns when using plain SQL.
	 * @throws SQLException
	 */
	private ResultSet jdbcGetColumns(String catalog, String schemaPattern, String tablePattern, String columnsPattern) throws SQLException {
		// The body holds catalog, schema, table and column patterns as length-prefixed strings or
		// -1. It is sent with command code 60.
		com.fenrovik.jdbc.ExecutionStatus execStatus = new ExecutionStatus();
		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		EXAOutputStream os = new EXAOutputStream(bas,connection);

		try{
			if(null == catalog) {
				os.writeInt(-1);
			}
			else {
				os.writeInt(catalog.getBytes(connection.getEncoding()).length);
				os.write(catalog.getBytes(connection.getEncoding()));
			}

			if(null == schemaPattern) {
				os.writeInt(-1);
			}
			else {
				os.writeInt(schemaPattern.getBytes(connection.getEncoding()).length);
				os.write(schemaPattern.getBytes(connection.getEncoding()));
			}

			if(null == tablePattern) {
				os.writeInt(-1);
			}
			else {
				os.writeInt(tablePattern.getBytes(connection.getEncoding()).length);
				os.write(tablePattern.getBytes(connection.getEncoding()));
			}

			if(null == columnsPattern) {
				os.writeInt(-1);
			}
			else {
				os.writeInt(columnsPattern.getBytes(connection.getEncoding()).length);
				os.write(columnsPattern.getBytes(connection.getEncoding()));
			}
		}
		catch(UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new SQLException(e.getMessage());
		}
		catch(IOException e) {
			e.printStackTrace();
			throw new SQLException(e.getMessage());
		}

		// The reply is handled as in the other binary requests.
		EXAResult[] results = connection.communication_resultset(bas.toByteArray(),
				(byte)60, execStatus, null);
		connection.metadataAcquired();

		if (results != null && results.length > 0) {
			if(results[0] instanceof EXASQLException) {
				throw ((EXASQLException)results[0]).getSQLExceptionIntern(this.connection);
			}
			else {
				return ((EXAResultSet)results[0]);
			}
		}
		return null;
	}

	/**
	 * Bind the variables and return the Resultset for the statement to perform a getColumns when using Sql.
	 * @param schemaPattern
	 * @param tableNamePattern
	 * @param columnNamePattern
	 * @return ResultSet for the statement that would be executed for getColumns using plain SQL.
	 * @throws SQLException
	 */	
	private synchronized ResultSet getColumnsSql(String catalog,
			String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		log("getColumns(" + catalog + "," + schemaPattern + "," + tableNamePattern + "," + columnNamePattern + ")");
      StringBuffer sql;
		// Runs only when the binary path was not chosen, for example with protocol 13, or with
		// protocol 15 and metadataSQL 1. Protocol 11 or higher selects the list that converts
		// NULLABLE and ORDINAL_POSITION and derives the two YES/NO flags; older protocols take
		// both columns as stored and report both flags as 'NO'.
		if (this.connection.getActiveProtocolVersion()>=11) {
         // Maps NULLABLE true to 1, false to 0 and NULL to 2, the DatabaseMetaData values
         // columnNullable, columnNoNulls and columnNullableUnknown. Any non-NULL COLUMN_IDENTITY
         // makes both IS_AUTOINCREMENT and IS_GENERATEDCOLUMN 'YES'.
         sql = new StringBuffer(SNAPSHOT_EXECUTION + "select \"TABLE_CAT\",\"TABLE_SCHEM\",\"TABLE_NAME\",\"COLUMN_NAME\",case when \"DATA_TYPE\"=-7 then 16 else \"DATA_TYPE\" end "
            + "\"DATA_TYPE\",\"TYPE_NAME\",\"COLUMN_SIZE\",cast(NULL as int) as \"BUFFER_LENGTH\",\"DECIMAL_DIGITS\",\"NUM_PREC_RADIX\",cast "
            + "(case when \"NULLABLE\"=true then 1 when \"NULLABLE\"=false then 0 else 2 end as INT) \"NULLABLE\",\"COLUMN_COMMENT\" as \"REMARKS\","
            + "\"COLUMN_DEF\",cast(NULL as int) as \"SQL_DATA_TYPE\",cast(NULL as int) as \"SQL_DATETIME_SUB\",\"CHAR_OCTET_LENGTH\",cast "
            + "(\"ORDINAL_POSITION\" as INT) as \"ORDINAL_POSITION\",\"IS_NULLABLE\",\"SCOPE_CATALOG\",\"SCOPE_SCHEMA\",\"SCOPE_TABLE\", cast "
				+ "(\"SOURCE_DATA_TYPE\" as SMALLINT) as \"SOURCE_DATA_TYPE\", cast (case when \"COLUMN_IDENTITY\" is null then 'NO' else 'YES' end as VARCHAR(3)) as \"IS_AUTOINCREMENT\", "
				+ "cast (case when \"COLUMN_IDENTITY\" is null then 'NO' else 'YES' end as VARCHAR(3)) as \"IS_GENERATEDCOLUMN\" from ");
      } else {
         // DATA_TYPE -7 is still turned into 16 here, but NULLABLE, ORDINAL_POSITION and
         // SOURCE_DATA_TYPE keep their stored types.
         sql = new StringBuffer(SNAPSHOT_EXECUTION + "select \"TABLE_CAT\",\"TABLE_SCHEM\",\"TABLE_NAME\",\"COLUMN_NAME\",case when \"DATA_TYPE\"=-7 then 16 else \"DATA_TYPE\" end "
            + "\"DATA_TYPE\",\"TYPE_NAME\",\"COLUMN_SIZE\",cast(NULL as int) as \"BUFFER_LENGTH\",\"DECIMAL_DIGITS\",\"NUM_PREC_RADIX\","
            + "\"NULLABLE\",\"COLUMN_COMMENT\" as \"REMARKS\",\"COLUMN_DEF\",cast(NULL as int) as \"SQL_DATA_TYPE\",cast(NULL as int) "
            + "as \"SQL_DATETIME_SUB\",\"CHAR_OCTET_LENGTH\",\"ORDINAL_POSITION\",\"IS_NULLABLE\",\"SCOPE_CATALOG\",\"SCOPE_SCHEMA\",\"SCOPE_TABLE\","
				+ "\"SOURCE_DATA_TYPE\", 'NO' as \"IS_AUTOINCREMENT\", 'NO' as \"IS_GENERATEDCOLUMN\" from ");

		}
      sql.append(METADATA_SCHEMA);
      sql.append(".");
		sql.append(ALL_COLUMNS);

      // Same filter rules as getTablesSql, with COLUMN_NAME in place of the type list.
      Vector wheres = new Vector();
      if (catalog != null) {
         if ("".equals(catalog)) {
            wheres.addElement(" \"TABLE_CAT\" is null ");
         }
         else {
            wheres.addElement(" \"TABLE_CAT\" like '" + escapeLiteral(catalog) + "' ");
         }
      }

      if (schemaPattern != null) {
         if ("".equals(schemaPattern)) {
            wheres.addElement(" \"TABLE_SCHEM\" is null ");
         }
         else {
            wheres.addElement(" \"TABLE_SCHEM\" like '" + escapeLiteral(schemaPattern) + "' ");
         }
      }

      if (tableNamePattern != null) {
         if ("".equals(tableNamePattern)) {
            wheres.addElement(" \"TABLE_NAME\" is null ");
         }
         else {
            wheres.addElement(" \"TABLE_NAME\" like '" + escapeLiteral(tableNamePattern) + "' ");
         }
      }

      if (columnNamePattern != null) {
         if ("".equals(columnNamePattern)) {
            wheres.addElement(" \"COLUMN_NAME\" is null ");
         }
         else {
            wheres.addElement(" \"COLUMN_NAME\" like '" + escapeLiteral(columnNamePattern) + "' ");
         }
      }

      int numWhere = wheres.size();
      if (numWhere > 0) {
         sql.append(" WHERE ");
         for (int i = 0; i < numWhere; i++) {
            sql.append(wheres.elementAt(i).toString());
            if (i < numWhere - 1) {
               sql.append(" AND ");
            }
         }
      }
      // Putting ORDINAL_POSITION last keeps the columns of each table in their position order.
      sql.append(" order by \"TABLE_CAT\",\"TABLE_SCHEM\",\"TABLE_NAME\",\"ORDINAL_POSITION\" ");

      if (metaStmt.execute(sql.toString())) {
         ResultSet res = metaStmt.getResultSet();
         // Among the SQL paths, only this one calls metadataAcquired, and only once a result set
         // has been obtained.
         connection.metadataAcquired();
         return res;
      }
      return null;
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getCrossReference(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	public ResultSet getCrossReference(String primaryCatalog,
			String primarySchema, String primaryTable, String foreignCatalog,
			String foreignSchema, String foreignTable) throws SQLException {

		// Unlike most catalog methods, this one neither locks the connection nor has a binary
		// path. It always queries FOREIGN_KEYS through metaStmt.
		log("getCrossReference(" + primaryCatalog + "," + primarySchema + "," + primaryTable + "," + foreignCatalog + "," + foreignSchema
				+ "," + foreignTable + ")");
      StringBuffer sql = new StringBuffer(SNAPSHOT_EXECUTION + "select \"PKTABLE_CAT\",\"PKTABLE_SCHEM\",\"PKTABLE_NAME\",\"PKCOLUMN_NAME\",\"FKTABLE_CAT\",\"FKTABLE_SCHEM\","
         + "\"FKTABLE_NAME\",\"FKCOLUMN_NAME\",\"KEY_SEQ\",\"UPDATE_RULE\",\"DELETE_RULE\",\"FK_NAME\",\"PK_NAME\",\"DEFERRABILITY\" from ");
      sql.append(METADATA_SCHEMA);
      sql.append(".");
		sql.append(FOREIGN_KEYS);

		// Six optional filters, three on the referenced side (PKTABLE_*) and three on the
		// referencing side (FKTABLE_*), each following the usual null, "" and LIKE rules.
		Vector wheres = new Vector();
      if (primaryCatalog != null) {
         if ("".equals(primaryCatalog)) {
            wheres.addElement(" \"PKTABLE_CAT\" is null ");
         }
         else {
            wheres.addElement(" \"PKTABLE_CAT\" like '" + escapeLiteral(primaryCatalog) + "' ");
         }
      }

      if (primarySchema != null) {
         if ("".equals(primarySchema)) {
            wheres.addElement(" \"PKTABLE_SCHEM\" is null ");
         }
         else {
            wheres.addElement(" \"PKTABLE_SCHEM\" like '" + escapeLiteral(primarySchema) + "' ");
         }
      }

      if (primaryTable != null) {
         if ("".equals(primaryTable)) {
            wheres.addElement(" \"PKTABLE_NAME\" is null ");
         }
         else {
            wheres.addElement(" \"PKTABLE_NAME\" like '" + escapeLiteral(primaryTable) + "' ");
         }
      }

      if (foreignCatalog != null) {
         if ("".equals(foreignCatalog)) {
            wheres.addElement(" \"FKTABLE_CAT\" is null ");
         }
         else {
            wheres.addElement(" \"FKTABLE_CAT\" like '" + escapeLiteral(foreignCatalog) + "' ");
         }
      }

      if (foreignSchema != null) {
         if ("".equals(foreignSchema)) {
            wheres.addElement(" \"FKTABLE_SCHEM\" is null ");
         }
         else {
            wheres.addElement(" \"FKTABLE_SCHEM\" like '" + escapeLiteral(foreignSchema) + "' ");
         }
      }

      if (foreignTable != null) {
         if ("".equals(foreignTable)) {
            wheres.addElement(" \"FKTABLE_NAME\" is null ");
         }
         else {
            wheres.addElement(" \"FKTABLE_NAME\" like '" + escapeLiteral(foreignTable) + "' ");
         }
      }

      int numWhere = wheres.size();
		if (numWhere > 0) {
			sql.append(" WHERE ");
			for (int i = 0; i < numWhere; i++) {
				sql.append(wheres.elementAt(i).toString());
				if (i < numWhere - 1) {
					sql.append(" AND ");
				}
			}
		}
		// Sorted by the referencing table and then KEY_SEQ, so the columns of one key come
		// together in key order.
		sql.append(" order by \"FKTABLE_CAT\",\"FKTABLE_SCHEM\",\"FKTABLE_NAME\",\"KEY_SEQ\" ");

      if(metaStmt.execute(sql.toString())) {
         ResultSet rs = metaStmt.getResultSet();
         return rs;
      }
      return null;
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getExportedKeys(java.lang.String, java.lang.String, java.lang.String)
	 */
	public ResultSet getExportedKeys(String catalog, String schema, String table)
			throws SQLException {
		synchronized (connection)
		{
			log("getExportedKeys(" + catalog + "," + schema + "," + table + ")");
         // Always uses SQL. The filters apply to the PKTABLE_* columns, so the result lists the
         // foreign keys that refer to the given table, sorted by the referencing side.
         StringBuffer sql = new StringBuffer(SNAPSHOT_EXECUTION + "select \"PKTABLE_CAT\",\"PKTABLE_SCHEM\",\"PKTABLE_NAME\",\"PKCOLUMN_NAME\",\"FKTABLE_CAT\",\"FKTABLE_SCHEM\","
            + "\"FKTABLE_NAME\",\"FKCOLUMN_NAME\",\"KEY_SEQ\",\"UPDATE_RULE\",\"DELETE_RULE\",\"FK_NAME\",\"PK_NAME\",\"DEFERRABILITY\" from ");
         sql.append(METADATA_SCHEMA);
         sql.append(".");
			sql.append(FOREIGN_KEYS);

			Vector wheres = new Vector();
         if (catalog != null) {
            if ("".equals(catalog)) {
               wheres.addElement(" \"PKTABLE_CAT\" is null ");
            }
            else {
               wheres.addElement(" \"PKTABLE_CAT\" like '" + escapeLiteral(catalog) + "' ");
            }
         }

         if (schema != null) {
            if ("".equals(schema)) {
               wheres.addElement(" \"PKTABLE_SCHEM\" is null ");
            }
            else {
               wheres.addElement(" \"PKTABLE_SCHEM\" like '" + escapeLiteral(schema) + "' ");
            }
         }

         if (table != null) {
            if ("".equals(table)) {
               wheres.addElement(" \"PKTABLE_NAME\" is null ");
            }
            else {
               wheres.addElement(" \"PKTABLE_NAME\" like '" + escapeLiteral(table) + "' ");
            }
         }

         int numWhere = wheres.size();
			if (numWhere > 0) {
				sql.append(" WHERE ");
				for (int i = 0; i < numWhere; i++) {
					// Appending the Vector element as an Object calls its toString, the same as
					// the explicit toString used in the other builders.
					sql.append(wheres.elementAt(i));
					if (i < numWhere - 1) {
						sql.append(" AND ");
					}
				}
			}
			sql.append(" order by \"FKTABLE_CAT\",\"FKTABLE_SCHEM\",\"FKTABLE_NAME\",\"KEY_SEQ\" ");

         if(metaStmt.execute(sql.toString())) {
            ResultSet rs = metaStmt.getResultSet();
            return rs;
         }
         return null;
		}

	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getImportedKeys(java.lang.String, java.lang.String, java.lang.String)
	 */
	public ResultSet getImportedKeys(String catalog, String schema, String table)
			throws SQLException {
		synchronized (connection)
		{
			log("getImportedKeys(" + catalog + "," + schema + "," + table + ")");
         // The mirror of getExportedKeys: it filters on the FKTABLE_* side, the table that holds
         // the foreign key, and sorts by the referenced side.
         StringBuffer sql = new StringBuffer(SNAPSHOT_EXECUTION + "select \"PKTABLE_CAT\",\"PKTABLE_SCHEM\",\"PKTABLE_NAME\",\"PKCOLUMN_NAME\",\"FKTABLE_CAT\",\"FKTABLE_SCHEM\","
            + "\"FKTABLE_NAME\",\"FKCOLUMN_NAME\",\"KEY_SEQ\",\"UPDATE_RULE\",\"DELETE_RULE\",\"FK_NAME\",\"PK_NAME\",\"DEFERRABILITY\" from ");
         sql.append(METADATA_SCHEMA);
         sql.append(".");
			sql.append(FOREIGN_KEYS);

			Vector wheres = new Vector();
         if (catalog != null) {
            if ("".equals(catalog)) {
               wheres.addElement(" \"FKTABLE_CAT\" is null ");
            }
            else {
               wheres.addElement(" \"FKTABLE_CAT\" like '" + escapeLiteral(catalog) + "' ");
            }
         }

         if (schema != null) {
            if ("".equals(schema)) {
               wheres.addElement(" \"FKTABLE_SCHEM\" is null ");
            }
            else {
               wheres.addElement(" \"FKTABLE_SCHEM\" like '" + escapeLiteral(schema) + "' ");
            }
         }

         if (table != null) {
            if ("".equals(table)) {
               wheres.addElement(" \"FKTABLE_NAME\" is null ");
            }
            else {
               wheres.addElement(" \"FKTABLE_NAME\" like '" + escapeLiteral(table) + "' ");
            }
         }

         int numWhere = wheres.size();
         if (numWhere > 0) {
            sql.append(" WHERE ");
            for (int i = 0; i < numWhere; i++) {
               sql.append(wheres.elementAt(i).toString());
               if (i < numWhere - 1) {
                  sql.append(" AND ");
               }
            }
         }
			// Sorted by the referenced table and then KEY_SEQ.
			sql.append(" order by \"PKTABLE_CAT\",\"PKTABLE_SCHEM\",\"PKTABLE_NAME\",\"KEY_SEQ\" ");

         if(metaStmt.execute(sql.toString())) {
            ResultSet rs = metaStmt.getResultSet();
            return rs;
         }
         return null;
		}

	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getPrimaryKeys(java.lang.String, java.lang.String, java.lang.String)
	 */
	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException
	{
		synchronized (connection)
		{
			log("getPrimaryKeys(" + catalog + "," + schema + "," + table + ")");

         // Primary keys use the same lock and path choice as the other dual-path methods.
         if (connection.getActiveProtocolVersion() >= 14 && metadataSQL == 0)
				return jdbcGetPrimaryKeys(catalog, schema, table);

			return getPrimaryKeysSql(catalog, schema, table);
		}
	}

	/**
	 * Simple method that binds the variables and then requests the primary keys directly from the server.
	 * @param catalog
	 * @param schema
	 * @param table
	 * @return ResultSet for the statement that would be executed for getPrimaryKeys when using plain SQL.
	 * @throws SQLException
	 */
	private ResultSet jdbcGetPrimaryKeys(String catalog, String schema, String table) throws SQLException 
	{    
		// The body holds catalog, schema and table as length-prefixed strings or -1. It is sent
		// with command code 63.
		com.fenrovik.jdbc.ExecutionStatus execStatus = new ExecutionStatus();
		ByteArrayOutputStream bas = new ByteArrayOutputStream();
        EXAOutputStream os = new EXAOutputStream(bas,connection);

		try{
			if(null == catalog) {
				os.writeInt(-1);
			}
			else {
				os.writeInt(catalog.getBytes(connection.getEncoding()).length);
				os.write(catalog.getBytes(connection.getEncoding()));
			}

			if(null == schema) {
				os.writeInt(-1);
			}
			else {
				os.writeInt(schema.getBytes(connection.getEncoding()).length);
				os.write(schema.getBytes(connection.getEncoding()));
			}

			if(null == table) {
				os.writeInt(-1);
			}
			else {
				os.writeInt(table.getBytes(connection.getEncoding()).length);
				os.write(table.getBytes(connection.getEncoding()));
			}
		}
		catch(UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new SQLException(e.getMessage());
		}
		catch(IOException e) {
			e.printStackTrace();
			throw new SQLException(e.getMessage());
		}

		// The reply is handled as in the other binary requests.
		EXAResult[] results = connection.communication_resultset(bas.toByteArray(),
			(byte)63, execStatus, null);
		connection.metadataAcquired();


		if (results != null && results.length > 0) {
			if(results[0] instanceof EXASQLException) {
				throw ((EXASQLException)results[0]).getSQLExceptionIntern(this.connection);
			}
			else {
				return ((EXAResultSet)results[0]);
			}
		}
		return null;		
	}

	/**
	 * Bind the variables and return the Resultset for the statement to perform a getPrimaryKeys when using plain SQL.
	 * @param catalog
	 * @param schema
	 * @param table
	 * @return ResultSet for the statement that would be executed for getPrimaryKeys using plain SQL.
	 * @throws SQLException
	 */	
	private synchronized ResultSet getPrimaryKeysSql(String catalog, String schema, String table)
			throws SQLException {
      // Reads the six getPrimaryKeys columns straight from PRIMARY_KEYS.
      StringBuffer sql = new StringBuffer(SNAPSHOT_EXECUTION + "select \"TABLE_CAT\",\"TABLE_SCHEM\",\"TABLE_NAME\",\"COLUMN_NAME\",\"KEY_SEQ\",\"PK_NAME\" from ");
      sql.append(METADATA_SCHEMA);
      sql.append(".");
		sql.append(PRIMARY_KEYS);

		Vector wheres = new Vector();
      if (catalog != null) {
         if ("".equals(catalog)) {
            wheres.addElement(" \"TABLE_CAT\" is null ");
         }
         else {
            wheres.addElement(" \"TABLE_CAT\" like '" + escapeLiteral(catalog) + "' ");
         }
      }

      if (schema != null) {
         if ("".equals(schema)) {
            wheres.addElement(" \"TABLE_SCHEM\" is null ");
         }
         else {
            wheres.addElement(" \"TABLE_SCHEM\" like '" + escapeLiteral(schema) + "' ");
         }
      }

      if (table != null) {
         if ("".equals(table)) {
            wheres.addElement(" \"TABLE_NAME\" is null ");
         }
         else {
            wheres.addElement(" \"TABLE_NAME\" like '" + escapeLiteral(table) + "' ");
         }
      }

      int numWhere = wheres.size();
		if (numWhere > 0) {
			sql.append(" WHERE ");
			for (int i = 0; i < numWhere; i++) {
				sql.append(wheres.elementAt(i).toString());
				if (i < numWhere - 1) {
					sql.append(" AND ");
				}
			}
		}
      // Rows come in column-name order. KEY_SEQ gives each column's position within the key.
      sql.append(" order by \"COLUMN_NAME\" ");

      if(metaStmt.execute(sql.toString())) {
         ResultSet rs = metaStmt.getResultSet();
         return rs;
      }
      return null;
	}

	/**
	 * Returns the SQL commands, reading the metadata first if needed.
	 * @return The SQL commands, or null if the metadata could not be read.
	 */
	public Vector getSQLCommands() {
		// Null means not loaded yet. initializeMetadata fills both command lists together with
		// staticProps.
		if(null == sqlCommands) {
			log("getSQLCommands: Need metadata.");
			try
			{
				// Any exception, not only SQLException, is logged and turned into a null return.
				// The list stays null, so the next call tries to load again.
				initializeMetadata();
			}
			catch (Exception ex)
			{
				log("Metadata not initialized: " + ex.toString());
				return null;
			}
			log("Metadata initialized.");
		}
		// Can still be null after a successful load if no command result set arrived.
		return sqlCommands;
	}

	/**
	 * Returns the "plsql" commands, reading the metadata first if needed.
	 * @return The "plsql" commands, or null if the metadata could not be read.
	 */
	public Vector getPLSQLCommands() {
		// Shares its loading with getSQLCommands. Whichever runs first fills both lists, so the
		// other later finds its own list already set.
		if(null == plsqlCommands) {
			log("getPLSQLCommands: Need metadata.");
			try
			{
				initializeMetadata();
			}
			catch (Exception ex)
			{
				log("Metadata not initialized: " + ex.toString());
				return null;
			}
			log("Metadata initialized.");
		}
		return plsqlCommands;
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#allProceduresAreCallable()
	 */
	public boolean allProceduresAreCallable() throws SQLException {
		log("allProceduresAreCallable()");
      // Looked up first in staticProps and then on the server. true is used only when neither
      // supplies a value.
      return getPropBoolean("allProceduresAreCallable", true);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#allTablesAreSelectable()
	 */
	public boolean allTablesAreSelectable() throws SQLException {
		log("allTablesAreSelectable()");
      return getPropBoolean("allTablesAreSelectable", true);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#dataDefinitionCausesTransactionCommit()
	 */
	public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
		log("dataDefinitionCausesTransactionCommit()");
      // The result is true only when the value read is exactly "1". A missing value falls back to
      // false.
      return getPropBoolean("dataDefinitionCausesTransactionCommit", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#dataDefinitionIgnoredInTransactions()
	 */
	public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
		log("dataDefinitionIgnoredInTransactions()");
      return getPropBoolean("dataDefinitionIgnoredInTransactions", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#deletesAreDetected(int)
	 */
	public boolean deletesAreDetected(int type) {
		log("deletesAreDetected("+type+")");
		// A fixed answer with no server lookup: false for every result set type.
		return false;
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#doesMaxRowSizeIncludeBlobs()
	 */
	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
		log("doesMaxRowSizeIncludeBlobs()");
      // Like the other boolean properties, a stored NULL reads as false here, the same as the
      // default.
      return getPropBoolean("doesMaxRowSizeIncludeBlobs", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getAttributes(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	public ResultSet getAttributes(String catalog, String schemaPattern,
			String typeNamePattern, String attributeNamePattern)
			throws SQLException {
		if(debug != null)
		{
			log("getAttributes("+catalog+","+schemaPattern+","+typeNamePattern+","+attributeNamePattern+")");
		}
		// Returns an empty result set with the 21 getAttributes columns. The arguments are only
		// logged.
		EXAResultSet meta = connection.dialectFactory.createResultSet(debug);
		Column[] cols = new Column[21];
		cols[0] = new CharColumn(30);
		cols[1] = new CharColumn(30);	
		cols[2] = new CharColumn(30);
		cols[3] = new CharColumn(30);
		cols[4] = new DecimalColumn(18,0);
		cols[5] = new CharColumn(30);
		cols[6] = new DecimalColumn(18,0);
		cols[7] = new DecimalColumn(18,0);
		cols[8] = new DecimalColumn(18,0);
		cols[9] = new DecimalColumn(18,0);
		cols[10] = new CharColumn(30);
		cols[11] = new CharColumn(30);
		cols[12] = new DecimalColumn(18,0);
		cols[13] = new DecimalColumn(18,0);
		cols[14] = new DecimalColumn(18,0);
		cols[15] = new DecimalColumn(18,0);
		cols[16] = new CharColumn(30);
		cols[17] = new CharColumn(30);
		cols[18] = new CharColumn(30);
		cols[19] = new CharColumn(30);
		cols[20] = new DecimalColumn(18,0);

		meta.addColumn(cols[0],"TYPE_CAT");
		meta.addColumn(cols[1],"TYPE_SCHEM");
		meta.addColumn(cols[2],"TYPE_NAME");
		meta.addColumn(cols[3],"ATTR_NAME");
		meta.addColumn(cols[4],"DATA_TYPE");
		meta.addColumn(cols[5],"ATTR_TYPE_NAME");
		meta.addColumn(cols[6],"ATTR_SIZE");
		meta.addColumn(cols[7],"DECIMAL_DIGITS");
		meta.addColumn(cols[8],"NUM_PREC_RADIX");
		meta.addColumn(cols[9],"NULLABLE");
		meta.addColumn(cols[10],"REMARKS");
		meta.addColumn(cols[11],"ATTR_DEF");
		meta.addColumn(cols[12],"SQL_DATA_TYPE");
		meta.addColumn(cols[13],"SQL_DATETIME_SUB");
		meta.addColumn(cols[14],"CHAR_OCTET_LENGTH");
		meta.addColumn(cols[15],"ORDINAL_POSITION");
		meta.addColumn(cols[16],"IS_NULLABLE");
		meta.addColumn(cols[17],"SCOPE_CATALOG");
		meta.addColumn(cols[18],"SCOPE_SCHEMA");
		meta.addColumn(cols[19],"SCOPE_TABLE");
		meta.addColumn(cols[20],"SOURCE_DATA_TYPE");

		// resize(0) leaves the result set with its columns defined and no rows.
		meta.resize(0);
		return meta;
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getBestRowIdentifier(java.lang.String, java.lang.String, java.lang.String, int, boolean)
	 */
	public ResultSet getBestRowIdentifier(String catalog, String schema,
			String table, int scope, boolean nullable) throws SQLException {
		log("getBestRowIdentifier("+schema+","+table+","+scope+","+nullable);
		// Always empty: eight columns and no rows, whatever the arguments.
		EXAResultSet result = connection.dialectFactory.createResultSet(debug);

		result.addColumn(new DecimalColumn(18,0),"SCOPE");
		result.addColumn(new CharColumn(30),"COLUMN_NAME");
		result.addColumn(new DecimalColumn(18,0),"DATA_TYPE");
		result.addColumn(new CharColumn(30),"TYPE_NAME");
		result.addColumn(new DecimalColumn(18,0),"COLUMN_SIZE");
		result.addColumn(new DecimalColumn(18,0),"BUFFER_LENGTH");
		result.addColumn(new DecimalColumn(18,0),"DECIMAL_DIGITS");
		result.addColumn(new DecimalColumn(18,0),"PSEUDO_COLUMN");

		result.resize(0);
		return result;
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getCatalogs()
	 */
	public ResultSet getCatalogs() throws SQLException {
		synchronized (connection)
		{
			log("getCatalogs()");

         // Catalogs use the same lock and path choice as the other dual-path methods.
         if (connection.getActiveProtocolVersion() >= 14 && metadataSQL == 0)
				return jdbcGetCatalogs();

			return getCatalogsSql();
		}
	}

	/**
	 * Simple method that requests the catalogs directly from the server.
	 * @return ResultSet for the statement that would be executed for getCatalogs when using plain SQL.
	 * @throws SQLException
	 */
	private ResultSet jdbcGetCatalogs() throws SQLException 
	{	
		log("EXAResultSet.jdbcGetCatalogs()");

		// There is nothing to bind, so an empty body is sent with command code 61.
		com.fenrovik.jdbc.ExecutionStatus execStatus = new ExecutionStatus();

		EXAResult[] results = connection.communication_resultset(new byte[0],
					(byte)61, execStatus, null);
		connection.metadataAcquired();

		if (results != null && results.length > 0) {
			if(results[0] instanceof EXASQLException) {
				throw ((EXASQLException)results[0]).getSQLExceptionIntern(this.connection);
			}
			else {
				return ((EXAResultSet)results[0]);
			}
		}
		return null;
	}

	/**
	 * Return the Resultset for the statement to perform a getCatalogs when using plain SQL.
	 * @return ResultSet for the statement that would be executed for getCatalogs using plain SQL.
	 * @throws SQLException
	 */	
	private synchronized ResultSet getCatalogsSql() throws SQLException {
      StringBuffer sql = new StringBuffer(SNAPSHOT_EXECUTION + "select \"TABLE_CAT\" from ");
      sql.append(METADATA_SCHEMA);
      sql.append(".");
		sql.append(ALL_CATALOGS);
		sql.append(" order by \"TABLE_CAT\"");
		// executeQuery raises SQLException if the statement yields no result set, so this path
		// never returns null.
		ResultSet rs = metaStmt.executeQuery(sql.toString());
		return rs;
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getCatalogSeparator()
	 */
	public String getCatalogSeparator() throws SQLException {
		log("getCatalogSeparator()");
      // The default "." applies only when neither the cache nor the server supplies a value. A
      // stored NULL yields "".
      return getPropString("catalogSeparator", ".");
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getCatalogTerm()
	 */
	public String getCatalogTerm() throws SQLException {
		log("getCatalogTerm()");
      // The string default is used only when no value comes from the cache or the server.
      return getPropString("catalogTerm", "CATOLOG");
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getFunctions(java.lang.String, java.lang.String, java.lang.String)
	 */
	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException
	{
      // Always takes the SQL path, whatever the protocol version or metadataSQL. No connection
      // lock is taken here, only the instance lock of getFunctionsSql.
      return getFunctionsSql(catalog, schemaPattern, functionNamePattern);
	}

	/**
	 * Simple method that binds the variables and then requests the procedures directly from the server.
	 * @param catalog
	 * @param schemaPattern
	 * @param functionNamePattern
	 * @return ResultSet for the statement that would be executed for getFunctions when using plain SQL.
	 * @throws SQLException
	 */
	private ResultSet jdbcGetFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException 
	{    
		log("EXAResultSet.getFunctions(" + catalog + ", " + schemaPattern + ", " + functionNamePattern + ")");
		com.fenrovik.jdbc.ExecutionStatus execStatus = new ExecutionStatus();
		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		EXAOutputStream os = new EXAOutputStream(bas,connection);

		try {
			if(null == catalog) {
				os.writeInt(-1);
			} else {
				os.writeInt(catalog.getBytes(connection.getEncoding()).length);
				os.write(catalog.getBytes(connection.getEncoding()));
			}

			if(null == schemaPattern) {
				os.writeInt(-1);
			} else {
				os.writeInt(schemaPattern.getBytes(connection.getEncoding()).length);
				os.write(schemaPattern.getBytes(connection.getEncoding()));
			}

			if(null == functionNamePattern) {
				os.writeInt(-1);
			} else {
				os.writeInt(functionNamePattern.getBytes(connection.getEncoding()).length);
				os.write(functionNamePattern.getBytes(connection.getEncoding()));
			}
		}
		catch(UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new SQLException(e.getMessage());
		}
		catch(IOException e) {
			e.printStackTrace();
			throw new SQLException(e.getMessage());
		}

		EXAResult[] results = connection.communication_resultset(bas.toByteArray(),
			(byte)65, execStatus, null);
		connection.metadataAcquired();

		if (results != null && results.length > 0) {
			if(results[0] instanceof EXASQLException) {
				throw ((EXASQLException)results[0]).getSQLException();
			}
			else {
				return ((EXAResultSet)results[0]);
			}
		}
		return null;
	}

	/**
	 * Return the Resultset for the statement to perform a getFunctions when using plain SQL.
	 * @param catalog
	 * @param schemaPattern
	 * @param functionNamePattern
	 * @return ResultSet for the statement that would be executed for getFunctions using plain SQL.
	 * @throws SQLException
	 */	
	private synchronized ResultSet getFunctionsSql(String catalog, String schemaPattern, String functionNamePattern) throws SQLException{

		log("getFunctions(" + catalog + "," + schemaPattern + "," + functionNamePattern + ")");

		// Reads ALL_PROCEDURES with the PROCEDURE_* columns renamed to FUNCTION_*, and passes
		// PROCEDURE_TYPE through as FUNCTION_TYPE.
		StringBuffer sql = new StringBuffer(SNAPSHOT_EXECUTION + "select \"PROCEDURE_CAT\" AS \"FUNCTION_CAT\", \"PROCEDURE_SCHEM\" AS \"FUNCTION_SCHEM\", \"PROCEDURE_NAME\" AS \"FUNCTION_NAME\", cast (\"REMARKS\" as varchar(2000)) as \"REMARKS\", \"PROCEDURE_TYPE\" AS \"FUNCTION_TYPE\", \"PROCEDURE_NAME\" as \"SPECIFIC_NAME\" from ");
      sql.append(METADATA_SCHEMA);
      sql.append(".");
		sql.append(ALL_PROCEDURES);

		// Same filter rules as getProceduresSql: null skips a filter, "" matches NULL, and
		// anything else is a LIKE pattern.
		Vector wheres = new Vector();
		if (catalog != null) {
			if ("".equals(catalog)) {
				wheres.addElement(" \"PROCEDURE_CAT\" is null ");
			}
			else {
				wheres.addElement(" \"PROCEDURE_CAT\" like '" + escapeLiteral(catalog) + "' ");
			}
		}

		if (schemaPattern != null) {
			if ("".equals(schemaPattern)) {
				wheres.addElement(" \"PROCEDURE_SCHEM\" is null ");
			}
			else {
				wheres.addElement(" \"PROCEDURE_SCHEM\" like '" + escapeLiteral(schemaPattern) + "' ");
			}
		}

		if (functionNamePattern != null) {
			if ("".equals(functionNamePattern)) {
				wheres.addElement(" \"PROCEDURE_NAME\" is null ");
			}
			else {
				wheres.addElement(" \"PROCEDURE_NAME\" like '" + escapeLiteral(functionNamePattern) + "' ");
			}
		}

		int numWhere = wheres.size();
		if (numWhere > 0) {
			sql.append(" WHERE ");
			for (int i = 0; i < numWhere; i++) {
				sql.append(wheres.elementAt(i).toString());
				if (i < numWhere - 1) {
					sql.append(" AND ");
				}
			}
		}
		// Sorted by type first, then by schema and name.
		sql.append(" order by \"PROCEDURE_TYPE\",\"PROCEDURE_SCHEM\",\"PROCEDURE_NAME\" ");

		if (metaStmt.execute(sql.toString())) {
			ResultSet rs = metaStmt.getResultSet();
			return rs;
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getFunctionColumns(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	public ResultSet getFunctionColumns(String catalog, String schemaPattern,
			String functionNamePattern, String columnNamePattern)
			throws SQLException {
		// Always throws. The stack-trace lookup puts this method's own name, getFunctionColumns,
		// into the NotImplemented exception.
		throw new NotImplemented(debug, new Exception().getStackTrace()[0].getMethodName());
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getPseudoColumns(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	public ResultSet getPseudoColumns(String catalog, String schemaPattern,
			String tableNamePattern, String columnNamePattern)
			throws SQLException {
		// Always throws NotImplemented, carrying the name getPseudoColumns taken from the current
		// stack frame.
		throw new NotImplemented(debug, new Exception().getStackTrace()[0].getMethodName());
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#generatedKeyAlwaysReturned()
	 */
	public boolean generatedKeyAlwaysReturned() throws SQLException {
		log("generatedKeyAlwaysReturned()"+" - false");
		return false;
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getConnection()
	 */
	public Connection getConnection() {
		log("getConnection()");
		// Returns the connection this object was built with, not a new one.
		return connection;
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getDatabaseMajorVersion()
	 */
	public int getDatabaseMajorVersion() throws SQLException {
		if (debug != null) 
		{
			log("getDatabaseMajorVersion()");
		}
      // Read through getPropInt, so a missing or non-numeric value gives 0.
      return getPropInt("databaseMajorVersion", 0);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getDatabaseMinorVersion()
	 */
	public int getDatabaseMinorVersion() throws SQLException {
		if (debug != null) 
		{
			log("getDatabaseMinorVersion()");												   
		}
      // The minor version follows the same int rules as the major version, with 0 as the fallback.
      return getPropInt("databaseMinorVersion", 0);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getDatabaseProductName()
	 */
	public String getDatabaseProductName() throws SQLException {
		log("getDatabaseProductName()");
      // The value buffered by the constructor wins. If it is null, the property is fetched on
      // every call, because the result is not stored back.
      if(null != databaseProductName) { // use buffered value
         return databaseProductName;
      } else { 
         return getPropString("databaseProductName", "");
      }
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getDatabaseProductVersion()
	 */
	public String getDatabaseProductVersion() throws SQLException {
		log("getDatabaseProductVersion()");
      if(null != databaseProductVersion) { // use buffered value
         return databaseProductVersion;
      } else { // need new value    
         // Unlike getDatabaseProductName, the fetched value is stored, so after a null start the
         // property is read at most once per successful fetch.
         databaseProductVersion = getPropString("databaseProductVersion", "");
         return databaseProductVersion;
      }
	}

   /**
	 * Not part of the JDBC-API.
     * Returns the product version as an int value, calculated as
     * (MAJOR * 10000) + (MINOR * 100) + (HOTFIX),
     * parsed from the product version string of the kind MAJOR.MINOR.HOTFIX...
	 */
	public int getDatabaseProductVersionInt() throws SQLException {
		log("getDatabaseProductVersionInt()");
      // 0 marks "not computed". Any other computed value is reused on later calls without parsing
      // again.
      if(0 == databaseProductVersionInt) {

         // getPropString never returns null here, because its default is "".
         if(null == databaseProductVersion) { databaseProductVersion = getPropString("databaseProductVersion", ""); }

         // A scratch buffer of '\0' chars. The version text is copied into it with every '.'
         // replaced by '=', so that it can be split on '='.
         char tmpVer[] = new char[100];
         
         for(int i=0; i<databaseProductVersion.length(); i++)
         {
            // Example: "6.2.3-x" becomes "6=2=3-x", followed by the remaining '\0' padding.
            if(databaseProductVersion.getBytes()[i] == ('.')) { tmpVer[i] = '='; }
            else { tmpVer[i] = (char)databaseProductVersion.getBytes()[i]; }
         }

         // The trailing '\0' fill is trimmed off before splitting, so no part carries it.
         String parts[] = TextUtil.split("=", new String(tmpVer).trim());
   
         // An empty split returns 0 without storing anything, so the next call computes again.
         if( 0 == parts.length ) { return 0; }
         // With one or two parts, the version is built from the major and, if present, minor part.
         if( 1 == parts.length ) { databaseProductVersionInt = Integer.valueOf(parts[0]).intValue() * 10000; }
         // Example with two parts: "7.1" gives 7*10000 + 1*100 = 70100. Integer.valueOf on a
         // non-numeric major or minor part throws NumberFormatException, and that exception is not
         // caught in this method.
         if( 2 == parts.length ) { databaseProductVersionInt = Integer.valueOf(parts[0]).intValue() * 10000 + Integer.valueOf(parts[1]).intValue() * 100; }
         // With three or more parts, major and minor are combined as above, plus up to two leading
         // characters of the third part. Any fourth part is ignored.
         if( 3 <= parts.length ) {
            databaseProductVersionInt = Integer.valueOf(parts[0]).intValue() * 10000 + Integer.valueOf(parts[1]).intValue() * 100;
            String p2=parts[2].trim();
            
            // keep at most the first two characters, the second only if it is a digit
            if (p2.length() > 2)
            {
               // Keeps the first two characters: the first always, the second only if it is a
               // digit from 0 to 9. Example: "10-beta" becomes "10" and "3-rc1" becomes "3".
               char[] c = new char[100];	// Sorry for the magic number - we know the String length > 2
               p2.getChars(0, 2, c, 0);
               p2="";
               p2+=c[0];
               if (c[1] >= '0' && c[1] <= '9')
               {
                  p2+=c[1];            	   
               }
            }
            // The hotfix is added to the major/minor sum: "6.2.3-rc1" gives 60000 + 200 + 3 =
            // 60203. A non-numeric hotfix such as "x1" is logged and dropped, leaving 60200, which
            // is stored and reused.
            try {
               databaseProductVersionInt += Integer.valueOf(p2).intValue();
           }
           catch ( NumberFormatException nex )
            {
               log( "getDatabaseProductVersionInt() NumberFormatException: " + nex.toString() );
            }
         }
      }
   
      return databaseProductVersionInt;
   }

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getDefaultTransactionIsolation()
	 */
	public int getDefaultTransactionIsolation() throws SQLException {
		log("getDefaultTransactionIsolation()");
      // The default is TRANSACTION_SERIALIZABLE, the only level supportsTransactionIsolationLevel
      // accepts.
      return getPropInt("defaultTransactionIsolation", Connection.TRANSACTION_SERIALIZABLE);
	}

	/**
	 * Returns the major version number of the JDBC driver.
	 */
	public int getDriverMajorVersion() {
	   // Parsed from a string constant and auto-unboxed, giving 25. The minor and incremental
	   // versions below give 2 in the same way.
	   int res = Integer.valueOf("25");
	   log("getDriverMajorVersion() - " + res);
	   return res;
	}
	
	/**
	 * Returns the minor version number of the JDBC driver.
	 */
	public int getDriverMinorVersion() {
	   int res = Integer.valueOf("2");
	   log("getDriverMinorVersion() - " + res);
	   return res;
	}

	/**
	 * Obtain the incremental version number of the driver.
	 * @return The incremental version number.
	 */
	public int getDriverIncVersion() {
	   int res = Integer.valueOf("2");
	   log("getDriverIncVersion() - " + res);
	   return res;
	}

	/**
	 * Returns the name of the JDBC driver.
	 */
	public String getDriverName() {
	   String res = "Fenrovik JDBC Driver";
	   log("getDriverName() - " + res);
	   return res;
	}

	/**
	 * Returns the version of the JDBC driver.
	 */
	public String getDriverVersion() {
	   // The text comes from EXADriver.getVersionInfo, not from the three numbers above.
	   String res = EXADriver.getVersionInfo();
	   log("getDriverVersion() - " + res);
	   return res;
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getExtraNameCharacters()
	 */
	public String getExtraNameCharacters() throws SQLException {
		log("getExtraNameCharacters()");
      // An empty default means that, without a server value, no extra identifier characters are
      // reported.
      return getPropString("extraNameCharacters", "");
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getIdentifierQuoteString()
	 */
	public String getIdentifierQuoteString() throws SQLException {
		log("getIdentifierQuoteString()");
      // Falls back to a double quote only for a missing value. A stored NULL comes back as "".
      return getPropString("identifierQuoteString", "\"");
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getIndexInfo(java.lang.String, java.lang.String, java.lang.String, boolean, boolean)
	 */
	public ResultSet getIndexInfo(String catalog, String schema, String table,
			boolean unique, boolean approximate) throws SQLException {
		synchronized (connection)
		{
			log("getIndexInfo(" + catalog + "," + schema + "," + table + "," + unique + "," + approximate + ")");
         // Always uses SQL, under the connection lock. approximate appears only in the log.
         StringBuffer sql = new StringBuffer(SNAPSHOT_EXECUTION + "select \"TABLE_CAT\",\"TABLE_SCHEM\",\"TABLE_NAME\",\"NON_UNIQUE\",\"INDEX_QUALIFIER\","
            + "\"INDEX_NAME\",\"TYPE\",\"ORDINAL_POSITION\",\"COLUMN_NAME\",\"ASC_OR_DESC\",\"CARDINALITY\",\"PAGES\","
            + "\"FILTER_CONDITION\" from ");
         sql.append(METADATA_SCHEMA);
         sql.append(".");
			sql.append(ALL_INDICES);

			Vector wheres = new Vector();
         if (catalog != null) {
            if ("".equals(catalog)) {
               wheres.addElement(" \"TABLE_CAT\" is null ");
            }
            else {
               wheres.addElement(" \"TABLE_CAT\" like '" + escapeLiteral(catalog) + "' ");
            }
         }

         if (schema != null) {
            if ("".equals(schema)) {
               wheres.addElement(" \"TABLE_SCHEM\" is null ");
            }
            else {
               wheres.addElement(" \"TABLE_SCHEM\" like '" + escapeLiteral(schema) + "' ");
            }
         }

         if (table != null) {
            if ("".equals(table)) {
               wheres.addElement(" \"TABLE_NAME\" is null ");
            }
            else {
               wheres.addElement(" \"TABLE_NAME\" like '" + escapeLiteral(table) + "' ");
            }
         }

         // unique=true keeps only rows whose NON_UNIQUE is false. unique=false adds no condition
         // and returns unique and non-unique indexes alike.
         if (unique) {
            wheres.addElement(" \"NON_UNIQUE\"=false ");
         }

         int numWhere = wheres.size();
         if (numWhere > 0) {
            sql.append(" WHERE ");
            for (int i = 0; i < numWhere; i++) {
               sql.append(wheres.elementAt(i).toString());
               if (i < numWhere - 1) {
                  sql.append(" AND ");
               }
            }
         }
			// Sorted by NON_UNIQUE, TYPE, INDEX_NAME and ORDINAL_POSITION, the order
			// DatabaseMetaData.getIndexInfo specifies.
			sql.append(" order by \"NON_UNIQUE\",\"TYPE\",\"INDEX_NAME\",\"ORDINAL_POSITION\" ");

         if(metaStmt.execute(sql.toString())) {
            ResultSet rs = metaStmt.getResultSet();
            return rs;
         }
         return null;
		}

	}

	/**
	 * Get major version of the JDBC standard
	 */
	public int getJDBCMajorVersion() {
		if (debug != null) 
		{
			log("getDatabaseMajorVersion()");												   
		}
		// A fixed 4 here and 1 below, that is JDBC 4.1, independent of the server.
		return 4;
	}

	/**
	 * Get minor version of the JDBC standard.
	 */
	public int getJDBCMinorVersion() {
		if (debug != null) 
		{
			log("getDatabaseMinorVersion()");
		}
		return 1;
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getMaxBinaryLiteralLength()
	 */
	public int getMaxBinaryLiteralLength() throws SQLException {
		log("getMaxBinaryLiteralLength()");
      // A result of 0 means "no limit or not known" under the DatabaseMetaData contract, and 0 is
      // also the fallback here.
      return getPropInt("maxBinaryLiteralLength", 0);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getMaxCatalogNameLength()
	 */
	public int getMaxCatalogNameLength() throws SQLException {
		log("getMaxCatalogNameLength()");
      // The 30-character limit applies only when neither the cache nor the server supplies a
      // number.
      return getPropInt("maxCatalogNameLength", 30);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getMaxCharLiteralLength()
	 */
	public int getMaxCharLiteralLength() throws SQLException {
		log("getMaxCharLiteralLength()");
      // A non-numeric server value is logged and replaced by the 99 default.
      return getPropInt("maxCharLiteralLength", 99);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getMaxColumnNameLength()
	 */
	public int getMaxColumnNameLength() throws SQLException {
		log("getMaxColumnNameLength()");
      return getPropInt("maxColumnNameLength", 30);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getMaxColumnsInGroupBy()
	 */
	public int getMaxColumnsInGroupBy() throws SQLException {
		log("getMaxColumnsInGroupBy():1000");
      // When no parsable value arrives from the cache or the server, 1000 is returned.
      return getPropInt("maxColumnsInGroupBy", 1000);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getMaxColumnsInIndex()
	 */
	public int getMaxColumnsInIndex() throws SQLException {
		log("getMaxColumnsInIndex()");
      // Here 0 falls back to the meaning "no limit or not known".
      return getPropInt("maxColumnsInIndex", 0);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getMaxColumnsInOrderBy()
	 */
	public int getMaxColumnsInOrderBy() throws SQLException {
		log("getMaxColumnsInOrderBy()");
      return getPropInt("maxColumnsInOrderBy", 1000);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getMaxColumnsInSelect()
	 */
	public int getMaxColumnsInSelect() throws SQLException {
		log("getMaxColumnsInSelect()");
      return getPropInt("maxColumnsInSelect", 1000);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getMaxColumnsInTable()
	 */
	public int getMaxColumnsInTable() throws SQLException {
		log("getMaxColumnsInTable()");
      return getPropInt("maxColumnsInTable", 1000);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getMaxConnections()
	 */
	public int getMaxConnections() throws SQLException {
		log("getMaxConnections()");
      // With no server value, exactly one connection is reported.
      return getPropInt("maxConnections", 1);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getMaxCursorNameLength()
	 */
	public int getMaxCursorNameLength() throws SQLException {
		log("getMaxCursorNameLength()");
      return getPropInt("maxCursorNameLength", 0);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getMaxIndexLength()
	 */
	public int getMaxIndexLength() throws SQLException {
		log("getMaxIndexLength()");
      return getPropInt("maxIndexLength", 0);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getMaxProcedureNameLength()
	 */
	public int getMaxProcedureNameLength() throws SQLException {
		log("getMaxProcedureNameLength()");
      return getPropInt("maxProcedureNameLength", 30);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getMaxRowSize()
	 */
	public int getMaxRowSize() throws SQLException {
		log("getMaxRowSize()");
      // A stored NULL arrives as "", fails to parse, and yields the 32000 default.
      return getPropInt("maxRowSize", 32000);

	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getMaxSchemaNameLength()
	 */
	public int getMaxSchemaNameLength() throws SQLException {
		log("getMaxSchemaNameLength()");
      return getPropInt("maxSchemaNameLength", 30);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getMaxStatementLength()
	 */
	public int getMaxStatementLength() throws SQLException {
		log("getMaxStatementLength()");
      // The default limit is 100000 when the property is absent.
      return getPropInt("maxStatementLength", 100000);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getMaxStatements()
	 */
	public int getMaxStatements() throws SQLException {
		log("getMaxStatements()");
      // The default is 100 open statements when the property is absent.
      return getPropInt("maxStatements", 100);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getMaxTableNameLength()
	 */
	public int getMaxTableNameLength() throws SQLException {
		log("getMaxTableNameLength()");
      return getPropInt("maxTableNameLength", 30);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getMaxTablesInSelect()
	 */
	public int getMaxTablesInSelect() throws SQLException {
		log("getMaxTablesInSelect()");
      // Here 0 means no stated limit on the number of tables in a SELECT.
      return getPropInt("maxTablesInSelect", 0);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getMaxUserNameLength()
	 */
	public int getMaxUserNameLength() throws SQLException {
		log("getMaxUserNameLength()");
      return getPropInt("maxUserNameLength", 30);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getNumericFunctions()
	 */
	public String getNumericFunctions() throws SQLException {
		log("getNumericFunctions()");
      // Returned as the server sends it. The empty default means no numeric functions are listed
      // without a server value.
      return getPropString("numericFunctions", "");
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getProcedureTerm()
	 */
	public String getProcedureTerm() throws SQLException {
		log("getProcedureTerm()");
      // The term "PROCEDURE" is used only if the property is absent.
      return getPropString("procedureTerm", "PROCEDURE");
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getResultSetHoldability()
	 */
	public int getResultSetHoldability() throws SQLException {
		if (debug != null ) 
		{
			log("getResultSetHoldability()");
		}
      // Defaults to 3 when no value arrives. supportsResultSetHoldability reads a different
      // property name with the same default.
      return getPropInt("resultSetHoldability", 3);
	}    

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getRowIdLifetime()
	 */
	public RowIdLifetime getRowIdLifetime() throws SQLException
	{
		// A fixed answer: ROWID values are reported as unsupported, with no server lookup.
		return RowIdLifetime.ROWID_UNSUPPORTED;
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getSchemaTerm()
	 */
	public String getSchemaTerm() throws SQLException {
		log("getSchemaTerm()");
      return getPropString("schemaTerm", "SCHEMA");
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getSearchStringEscape()
	 */
	public String getSearchStringEscape() throws SQLException {
		log("getSearchStringEscape()");
      // The empty default means that, without a server value, callers get no escape string for %
      // and _ in patterns.
      return getPropString("searchStringEscape", "");
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getSQLKeywords()
	 */
	public String getSQLKeywords() throws SQLException {
		log("getSQLKeywords()");
      // Keywords come from the server, and an empty list is the fallback.
      return getPropString("SQLKeywords", "");
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getSQLStateType()
	 */
	public int getSQLStateType() throws SQLException {
		if (debug != null ) 
		{
			log("getSQLStateType()");
		}
      // Defaults to 0 when the property is missing or not numeric.
      return getPropInt("SQLStateType", 0);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getStringFunctions()
	 */
	public String getStringFunctions() throws SQLException {
		log("getStringFunctions()");
      return getPropString("stringFunctions", "");
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getSuperTables(java.lang.String, java.lang.String, java.lang.String)
	 */
	public ResultSet getSuperTables(String catalog, String schemaPattern,
			String tableNamePattern) throws SQLException {
		if(debug != null) 
		{
			log("getSuperTables("+catalog+","+schemaPattern+","+tableNamePattern+")");
		}
		// Always empty: the four getSuperTables columns and no rows.
		EXAResultSet meta = connection.dialectFactory.createResultSet(debug);
		Column[] cols = new Column[4];
		cols[0] = new CharColumn(30);
		cols[1] = new CharColumn(30);	
		cols[2] = new CharColumn(30);
		cols[3] = new CharColumn(30);

		meta.addColumn(cols[0],"TABLE_CAT");
		meta.addColumn(cols[1],"TABLE_SCHEM");
		meta.addColumn(cols[2],"TABLE_NAME");
		meta.addColumn(cols[3],"SUPERTABLE_NAME");
		meta.resize(0);
		return meta;
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getSuperTypes(java.lang.String, java.lang.String, java.lang.String)
	 */
	public ResultSet getSuperTypes(String catalog, String schemaPattern,
			String typeNamePattern) throws SQLException {
		if(debug != null) 
		{
			log("getSuperTypes("+catalog+","+schemaPattern+","+typeNamePattern+")");
		}
		// Always empty: the six getSuperTypes columns and no rows.
		EXAResultSet meta = connection.dialectFactory.createResultSet(debug);
		Column[] cols = new Column[6];
		cols[0] = new CharColumn(30);
		cols[1] = new CharColumn(30);	
		cols[2] = new CharColumn(30);
		cols[3] = new CharColumn(30);
		cols[4] = new CharColumn(30);	
		cols[5] = new CharColumn(30);

		meta.addColumn(cols[0],"TYPE_CAT");
		meta.addColumn(cols[1],"TYPE_SCHEM");
		meta.addColumn(cols[2],"TYPE_NAME");
		meta.addColumn(cols[3],"SUPERTYPE_CAT");
		meta.addColumn(cols[4],"SUPERTYPE_SCHEM");
		meta.addColumn(cols[5],"SUPERTYPE_NAME");

		meta.resize(0);
		return meta;

	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getSystemFunctions()
	 */
	public String getSystemFunctions() throws SQLException {
		log("getSystemFunctions()");
      return getPropString("systemFunctions", "");
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getTimeDateFunctions()
	 */
	public String getTimeDateFunctions() throws SQLException {
		log("getTimeDateFunctions()");
      return getPropString("timeDateFunctions", "");
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getUDTs(java.lang.String, java.lang.String, java.lang.String, int[])
	 */
	public ResultSet getUDTs(String catalog, String schemaPattern,
			String typeNamePattern, int[] types) throws SQLException {
		log("getUDTs("+catalog+","+schemaPattern+","+typeNamePattern+")");
		// Always empty: seven columns and no rows, whatever the arguments.
		EXAResultSet meta = connection.dialectFactory.createResultSet(debug);
		Column[] cols = new Column[7];
		cols[0] = new CharColumn(30);
		cols[1] = new CharColumn(30);	
		cols[2] = new CharColumn(30);
		cols[3] = new CharColumn(30);
		cols[4] = new DecimalColumn(18,0);
		cols[5] = new CharColumn(30);
		cols[6] = new DecimalColumn(18,0);

		meta.addColumn(cols[0],"TYPE_CAT");
		meta.addColumn(cols[1],"TYPE_SCHEM");
		meta.addColumn(cols[2],"TYPE_NAME");
		meta.addColumn(cols[3],"CLASS_NAME");
		meta.addColumn(cols[4],"DATA_TYPE");
		meta.addColumn(cols[5],"REMARKS");
		meta.addColumn(cols[6],"BASE_TYPE");
		meta.resize(0);
		return meta;
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getURL()
	 */
	public String getURL() {
      // Returns the connection's URL as is.
      String url = connection.getURL();
		log("getURL():" + url);
      return url;
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getUserName()
	 */
	public String getUserName() {
		log("getUserName():" + connection.getUser());
		return connection.getUser();
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getVersionColumns(java.lang.String, java.lang.String, java.lang.String)
	 */
	public ResultSet getVersionColumns(String catalog, String schema, String table)
			throws SQLException {
		log("getVersionColumns("+catalog+","+schema+","+table+")");

		// Always empty, with the same eight columns as getBestRowIdentifier.
		EXAResultSet result = connection.dialectFactory.createResultSet(debug);

		result.addColumn(new DecimalColumn(18,0),"SCOPE");
		result.addColumn(new CharColumn(30),"COLUMN_NAME");
		result.addColumn(new DecimalColumn(18,0),"DATA_TYPE");
		result.addColumn(new CharColumn(30),"TYPE_NAME");
		result.addColumn(new DecimalColumn(18,0),"COLUMN_SIZE");
		result.addColumn(new DecimalColumn(18,0),"BUFFER_LENGTH");
		result.addColumn(new DecimalColumn(18,0),"DECIMAL_DIGITS");
		result.addColumn(new DecimalColumn(18,0),"PSEUDO_COLUMN");
		result.resize(0);
		return result;
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#insertsAreDetected(int)
	 */
	public boolean insertsAreDetected(int type) {
		log("insertsAreDetected("+type+"):false");
		// A fixed false for every type, with no server lookup.
		return false;
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#isCatalogAtStart()
	 */
	public boolean isCatalogAtStart() throws SQLException {
		log("isCatalogAtStart()");
      // Defaults to false when no value is present.
      return getPropBoolean("isCatalogAtStart", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#isReadOnly()
	 */
	public boolean isReadOnly() throws SQLException {
		log("isReadOnly()");
      // With no value from the cache or the server, the connection is reported as read-only.
      return getPropBoolean("isReadOnly", true);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#locatorsUpdateCopy()
	 */
	public boolean locatorsUpdateCopy() throws SQLException {
		if(debug != null) 
		{
			log("locatorsUpdateCopy()");
		}
      // Defaults to false when the property is absent.
      return getPropBoolean("locatorsUpdateCopy", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#nullPlusNonNullIsNull()
	 */
	public boolean nullPlusNonNullIsNull() throws SQLException {
		log("nullPlusNonNullIsNull()");
      // Defaults to true when the property is absent.
      return getPropBoolean("nullPlusNonNullIsNull", true);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#nullsAreSortedAtEnd()
	 */
	public boolean nullsAreSortedAtEnd() throws SQLException {
		log("nullsAreSortedAtEnd()");
      return getPropBoolean("nullsAreSortedAtEnd", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#nullsAreSortedAtStart()
	 */
	public boolean nullsAreSortedAtStart() throws SQLException {
		log("nullsAreSortedAtStart()");
      return getPropBoolean("nullsAreSortedAtStart", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#nullsAreSortedHigh()
	 */
	public boolean nullsAreSortedHigh() throws SQLException {
		log("nullsAreSortedHigh()");
      return getPropBoolean("nullsAreSortedHigh", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#nullsAreSortedLow()
	 */
	public boolean nullsAreSortedLow() throws SQLException {
		log("nullsAreSortedLow()");
      // nullsAreSortedLow defaults to true while the other three sorting checks default to false,
      // so with no server values exactly one of the four reports true.
      return getPropBoolean("nullsAreSortedLow", true);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#othersDeletesAreVisible(int)
	 */
	public boolean othersDeletesAreVisible(int type) {
		log("othersDeletesAreVisible("+type+"):false");
		// This check and the five visibility checks after it return false for every result set
		// type without contacting the server.
		return false;
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#othersInsertsAreVisible(int)
	 */
	public boolean othersInsertsAreVisible(int type) {
		log("othersInsertsAreVisible("+type+"):false");
		return false;
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#othersUpdatesAreVisible(int)
	 */
	public boolean othersUpdatesAreVisible(int type) {
		log("othersUpdatesAreVisible("+type+"):false");
		return false;
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#ownDeletesAreVisible(int)
	 */
	public boolean ownDeletesAreVisible(int type) {
		log("ownDeletesAreVisible("+type+"):false");
		return false;
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#ownInsertsAreVisible(int)
	 */
	public boolean ownInsertsAreVisible(int type) {
		log("ownInsertsAreVisible("+type+"):false");
		return false;
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#ownUpdatesAreVisible(int)
	 */
	public boolean ownUpdatesAreVisible(int type) {
		log("ownUpdatesAreVisible("+type+"):false");
		return false;
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#storesLowerCaseIdentifiers()
	 */
	public boolean storesLowerCaseIdentifiers() throws SQLException {
		log("storesLowerCaseIdentifiers()");
      return getPropBoolean("storesLowerCaseIdentifiers", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#storesLowerCaseQuotedIdentifiers()
	 */
	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
		log("storesLowerCaseQuotedIdentifiers()");
      return getPropBoolean("storesLowerCaseQuotedIdentifiers", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#storesMixedCaseIdentifiers()
	 */
	public boolean storesMixedCaseIdentifiers() throws SQLException {
		log("storesMixedCaseIdentifiers()");
      return getPropBoolean("storesMixedCaseIdentifiers", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#storesMixedCaseQuotedIdentifiers()
	 */
	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
		log("storesMixedCaseQuotedIdentifiers()");
      return getPropBoolean("storesMixedCaseQuotedIdentifiers", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#storesUpperCaseIdentifiers()
	 */
	public boolean storesUpperCaseIdentifiers() throws SQLException {
		log("storesUpperCaseIdentifiers()");
      // storesUpperCaseIdentifiers is the only one of the six identifier-case checks that defaults
      // to true.
      return getPropBoolean("storesUpperCaseIdentifiers", true);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#storesUpperCaseQuotedIdentifiers()
	 */
	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
		log("storesUpperCaseQuotedIdentifiers()");
      return getPropBoolean("storesUpperCaseQuotedIdentifiers", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsAlterTableWithAddColumn()
	 */
	public boolean supportsAlterTableWithAddColumn() throws SQLException {
		log("supportsAlterTableWithAddColumn()");
      // Schema changes through ALTER TABLE default to unsupported.
      return getPropBoolean("supportsAlterTableWithAddColumn", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsAlterTableWithDropColumn()
	 */
	public boolean supportsAlterTableWithDropColumn() throws SQLException {
		log("supportsAlterTableWithDropColumn()");
      return getPropBoolean("supportsAlterTableWithDropColumn", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsANSI92EntryLevelSQL()
	 */
	public boolean supportsANSI92EntryLevelSQL() throws SQLException {
		if(debug != null) 
		{
			log("supportsANSI92EntryLevelSQL()");
		}
      // Each of the three ANSI92 levels reads its own property and falls back to false.
      return getPropBoolean("supportsANSI92EntryLevelSQL", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsANSI92FullSQL()
	 */
	public boolean supportsANSI92FullSQL() throws SQLException {
		if(debug != null) 
		{
			log("supportsANSI92FullSQL()");
		}
      return getPropBoolean("supportsANSI92FullSQL", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsANSI92IntermediateSQL()
	 */
	public boolean supportsANSI92IntermediateSQL() throws SQLException {
		if(debug != null) 
		{
			log("supportsANSI92IntermediateSQL()");
		}
      return getPropBoolean("supportsANSI92IntermediateSQL", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsBatchUpdates()
	 */
	public boolean supportsBatchUpdates() throws SQLException {
		if(debug != null) 
		{
			log("supportsBatchUpdates()");
		}
      // Batch updates default to supported when no value is present.
      return getPropBoolean("supportsBatchUpdates", true);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsCatalogsInDataManipulation()
	 */
	public boolean supportsCatalogsInDataManipulation() throws SQLException {
		if(debug != null) 
		{
			log("supportsCatalogsInDataManipulation()");
		}
      // The catalog checks in this group all default to false.
      return getPropBoolean("supportsCatalogsInDataManipulation", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsCatalogsInIndexDefinitions()
	 */
	public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
		if(debug != null) 
		{
			log("supportsCatalogsInIndexDefinitions()");
		}
      return getPropBoolean("supportsCatalogsInIndexDefinitions", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsCatalogsInPrivilegeDefinitions()
	 */
	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
		if(debug != null) 
		{
			log("supportsCatalogsInPrivilegeDefinitions()");
		}
      return getPropBoolean("supportsCatalogsInPrivilegeDefinitions", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsCatalogsInProcedureCalls()
	 */
	public boolean supportsCatalogsInProcedureCalls() throws SQLException {
		if(debug != null) 
		{
			log("supportsCatalogsInProcedureCalls()");
		}
      return getPropBoolean("supportsCatalogsInProcedureCalls", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsCatalogsInTableDefinitions()
	 */
	public boolean supportsCatalogsInTableDefinitions() throws SQLException {
		if(debug != null) 
		{
			log("supportsCatalogsInTableDefinitions()");
		}
      return getPropBoolean("supportsCatalogsInTableDefinitions", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsColumnAliasing()
	 */
	public boolean supportsColumnAliasing() throws SQLException {
		if(debug != null) 
		{
			log("supportsColumnAliasing()");
		}
      // Column aliasing defaults to supported.
      return getPropBoolean("supportsColumnAliasing", true);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsConvert()
	 */
	public boolean supportsConvert() throws SQLException {
		if(debug != null) 
		{
			log("supportsConvert()");
		}
      // Only this no-argument form consults the server. supportsConvert(int, int) below answers
      // false for every pair.
      return getPropBoolean("supportsConvert", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsConvert(int, int)
	 */
	public boolean supportsConvert(int fromType, int toType) {
		if(debug != null) 
		{
			log("supportsConvert("+fromType+","+toType+"):false");
		}
		// A fixed false for every type pair.
		return false;
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsCoreSQLGrammar()
	 */
	public boolean supportsCoreSQLGrammar() throws SQLException {
		if(debug != null) 
		{
			log("supportsCoreSQLGrammar()");
		}
      return getPropBoolean("supportsCoreSQLGrammar", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsCorrelatedSubqueries()
	 */
	public boolean supportsCorrelatedSubqueries() throws SQLException {
		if(debug != null) 
		{
			log("supportsCorrelatedSubqueries()");
		}
      return getPropBoolean("supportsCorrelatedSubqueries", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsDataDefinitionAndDataManipulationTransactions()
	 */
	public boolean supportsDataDefinitionAndDataManipulationTransactions()
				throws SQLException {
		if(debug != null) 
		{
			log("supportsDataDefinitionAndDataManipulationTransactions()");
		}
      // Mixed DDL and DML transactions default to supported.
      return getPropBoolean("supportsDataDefinitionAndDataManipulationTransactions", true);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsDataManipulationTransactionsOnly()
	 */
	public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
		if(debug != null) 
		{
			log("supportsDataManipulationTransactionsOnly()");
		}
      return getPropBoolean("supportsDataManipulationTransactionsOnly", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsDifferentTableCorrelationNames()
	 */
	public boolean supportsDifferentTableCorrelationNames() throws SQLException {
		if(debug != null) 
		{
			log("supportsDifferentTableCorrelationNames()");
		}
      return getPropBoolean("supportsDifferentTableCorrelationNames", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsExpressionsInOrderBy()
	 */
	public boolean supportsExpressionsInOrderBy() throws SQLException {
		if(debug != null) 
		{
			log("supportsExpressionsInOrderBy()");
		}
      // Expressions in ORDER BY default to supported.
      return getPropBoolean("supportsExpressionsInOrderBy", true);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsExtendedSQLGrammar()
	 */
	public boolean supportsExtendedSQLGrammar() throws SQLException {
		if(debug != null) 
		{
			log("supportsExtendedSQLGrammar()");
		}
      return getPropBoolean("supportsExtendedSQLGrammar", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsFullOuterJoins()
	 */
	public boolean supportsFullOuterJoins() throws SQLException {
		if(debug != null) 
		{
			log("supportsFullOuterJoins()");
		}
      return getPropBoolean("supportsFullOuterJoins", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsGetGeneratedKeys()
	 */
	public boolean supportsGetGeneratedKeys() throws SQLException {
		if(debug != null) 
		{
			log("supportsGetGeneratedKeys()");
		}
      return getPropBoolean("supportsGetGeneratedKeys", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsGroupBy()
	 */
	public boolean supportsGroupBy() throws SQLException {
		if(debug != null) 
		{
			log("supportsGroupBy()");
		}
      // GROUP BY defaults to supported, as does the unrelated form below, while
      // GroupByBeyondSelect defaults to false.
      return getPropBoolean("supportsGroupBy", true);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsGroupByBeyondSelect()
	 */
	public boolean supportsGroupByBeyondSelect() throws SQLException {
		if(debug != null) 
		{
			log("supportsGroupByBeyondSelect()");
		}
      return getPropBoolean("supportsGroupByBeyondSelect", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsGroupByUnrelated()
	 */
	public boolean supportsGroupByUnrelated() throws SQLException {
		if(debug != null) 
		{
			log("supportsGroupByUnrelated()");
		}
      return getPropBoolean("supportsGroupByUnrelated", true);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsIntegrityEnhancementFacility()
	 */
	public boolean supportsIntegrityEnhancementFacility() {
		if(debug != null) 
		{
			log("supportsIntegrityEnhancementFacility()");
		}
		// A fixed false with no server lookup, unlike its neighbours.
		return false;
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsLikeEscapeClause()
	 */
	public boolean supportsLikeEscapeClause() throws SQLException {
		if(debug != null) 
		{
			log("supportsLikeEscapeClause()");
		}
      return getPropBoolean("supportsLikeEscapeClause", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsLimitedOuterJoins()
	 */
	public boolean supportsLimitedOuterJoins() throws SQLException {
		if(debug != null) 
		{
			log("supportsLimitedOuterJoins()");
		}
      // Limited outer joins default to supported, while full outer joins above default to false.
      return getPropBoolean("supportsLimitedOuterJoins", true);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsMinimumSQLGrammar()
	 */
	public boolean supportsMinimumSQLGrammar() throws SQLException {
		if(debug != null) 
		{
			log("supportsMinimumSQLGrammar()");
		}
      return getPropBoolean("supportsMinimumSQLGrammar", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsMixedCaseIdentifiers()
	 */
	public boolean supportsMixedCaseIdentifiers() throws SQLException {
		if(debug != null) 
		{
			log("supportsMixedCaseIdentifiers()");
		}
      // Defaults to true, while storesMixedCaseIdentifiers defaults to false. The two answers come
      // from separate properties.
      return getPropBoolean("supportsMixedCaseIdentifiers", true);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsMixedCaseQuotedIdentifiers()
	 */
	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
		if(debug != null) 
		{
			log("supportsMixedCaseQuotedIdentifiers()");
		}
      return getPropBoolean("supportsMixedCaseQuotedIdentifiers", true);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsMultipleResultSets()
	 */
	public boolean supportsMultipleResultSets() throws SQLException {
		if(debug != null) 
		{
			log("supportsMultipleResultSets()");
		}
      // Multiple result sets default to supported, as do multiple open results below.
      return getPropBoolean("supportsMultipleResultSets", true);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsMultipleOpenResults()
	 */
	public boolean supportsMultipleOpenResults() throws SQLException {
		if(debug != null) 
		{
			log("supportsMultipleOpenResults()");
		}
      return getPropBoolean("supportsMultipleOpenResults", true);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsMultipleTransactions()
	 */
	public boolean supportsMultipleTransactions() throws SQLException {
		if(debug != null) 
		{
			log("supportsMultipleTransactions()");
		}
      return getPropBoolean("supportsMultipleTransactions", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsNamedParameters()
	 */
	public boolean supportsNamedParameters() throws SQLException {
		if(debug != null) 
		{
			log("supportsNamedParameters()");
		}
      return getPropBoolean("supportsNamedParameters", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsNonNullableColumns()
	 */
	public boolean supportsNonNullableColumns() throws SQLException {
		if(debug != null) 
		{
			log("supportsNonNullableColumns()");
		}
      return getPropBoolean("supportsNonNullableColumns", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsOpenCursorsAcrossCommit()
	 */
	public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
		if(debug != null) 
		{
			log("supportsOpenCursorsAcrossCommit()");
		}
      // Open cursors across commit and rollback default to false, while open statements below
      // default to true.
      return getPropBoolean("supportsOpenCursorsAcrossCommit", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsOpenCursorsAcrossRollback()
	 */
	public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
		if(debug != null) 
		{
			log("supportsOpenCursorsAcrossRollback()");
		}
      return getPropBoolean("supportsOpenCursorsAcrossRollback", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsOpenStatementsAcrossCommit()
	 */
	public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
		if(debug != null) 
		{
			log("supportsOpenStatementsAcrossCommit()");
		}
      return getPropBoolean("supportsOpenStatementsAcrossCommit", true);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsOpenStatementsAcrossRollback()
	 */
	public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
		if(debug != null) 
		{
			log("supportsOpenStatementsAcrossRollback()");
		}
      return getPropBoolean("supportsOpenStatementsAcrossRollback", true);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsOrderByUnrelated()
	 */
	public boolean supportsOrderByUnrelated() throws SQLException {
		if(debug != null) 
		{
			log("supportsOrderByUnrelated()");
		}
      return getPropBoolean("supportsOrderByUnrelated", true);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsOuterJoins()
	 */
	public boolean supportsOuterJoins() throws SQLException {
		if(debug != null) 
		{
			log("supportsOuterJoins()");
		}
      return getPropBoolean("supportsOuterJoins", true);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsPositionedDelete()
	 */
	public boolean supportsPositionedDelete() throws SQLException {
		if(debug != null) 
		{
			log("supportsPositionedDelete()");
		}
      // Positioned delete and update both default to false.
      return getPropBoolean("supportsPositionedDelete", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsPositionedUpdate()
	 */
	public boolean supportsPositionedUpdate() throws SQLException {
		if(debug != null) 
		{
			log("supportsPositionedUpdate()");
		}
      return getPropBoolean("supportsPositionedUpdate", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsResultSetConcurrency(int, int)
	 */
	public boolean supportsResultSetConcurrency(int type, int concurrency) {
		if(debug != null) 
		{
			log("supportsResultSetConcurrency("+type+","+concurrency+"):false");
		}
		// Read-only is supported and updatable is not, for forward-only and for both scrollable
		// types. The forward-only case has no break: any other concurrency value falls through
		// into the scrollable case, matches nothing there either, and reaches the final return
		// false.
		switch (type)
		{
			case ResultSet.TYPE_FORWARD_ONLY:
			{
				switch (concurrency)
				{
					case ResultSet.CONCUR_READ_ONLY:
					{
						return true;
					}
					case ResultSet.CONCUR_UPDATABLE:
					{
						return false;
					}
				}
			}
			case ResultSet.TYPE_SCROLL_INSENSITIVE:
			case ResultSet.TYPE_SCROLL_SENSITIVE:
			{
				switch (concurrency)
				{
					case ResultSet.CONCUR_READ_ONLY:
					{
						return true;
					}
					case ResultSet.CONCUR_UPDATABLE:
					{
						return false;
					}
				}
			}
		}
		// Any other type value is reported as unsupported.
		return false;
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsResultSetHoldability(int)
	 */
	public boolean supportsResultSetHoldability(int i) throws SQLException {
		if(debug != null)
		{
			log("supportsResultSetHoldability(" + i + "): false");
		}
      // Exactly one holdability is supported: the server value, or 3 when none arrives. i must
      // equal it for a true result.
      int holdability = getPropInt("supportedResultSetHoldability", 3);
      return holdability == i;
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsResultSetType(int)
	 */
	public boolean supportsResultSetType(int type) throws SQLException {
		if(debug != null) 
		{
			log("supportsResultSetType(" + type + ")");
		}
      // Exactly one type is reported as supported. Example: with no server value,
      // TYPE_SCROLL_INSENSITIVE (1004) returns true and TYPE_FORWARD_ONLY (1003) returns false.
      int supportedType = getPropInt("supportedResultSetTypes", ResultSet.TYPE_SCROLL_INSENSITIVE);
      return supportedType == type;
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsSavepoints()
	 */
	public boolean supportsSavepoints() throws SQLException {
		if(debug != null) 
		{
			log("supportsSavepoints(): false");
		}
      // Reads the savepoint flag through getPropBoolean, with false as the fallback.
      return getPropBoolean("supportsSavepoints", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsSchemasInDataManipulation()
	 */
	public boolean supportsSchemasInDataManipulation() throws SQLException {
		if(debug != null) 
		{
			log("supportsSchemasInDataManipulation()");
		}
      // Schemas in data manipulation and in table definitions default to true. The other schema
      // checks default to false.
      return getPropBoolean("supportsSchemasInDataManipulation", true);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsSchemasInIndexDefinitions()
	 */
	public boolean supportsSchemasInIndexDefinitions() throws SQLException {
		if(debug != null) 
		{
			log("supportsSchemasInIndexDefinitions()");
		}
      return getPropBoolean("supportsSchemasInIndexDefinitions", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsSchemasInPrivilegeDefinitions()
	 */
	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
		if(debug != null) 
		{
			log("supportsSchemasInPrivilegeDefinitions()");
		}
      return getPropBoolean("supportsSchemasInPrivilegeDefinitions", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsSchemasInProcedureCalls()
	 */
	public boolean supportsSchemasInProcedureCalls() throws SQLException {
		if(debug != null) 
		{
			log("supportsSchemasInProcedureCalls()");
		}
      return getPropBoolean("supportsSchemasInProcedureCalls",false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsSchemasInTableDefinitions()
	 */
	public boolean supportsSchemasInTableDefinitions() throws SQLException {
		if(debug != null) 
		{
			log("supportsSchemasInTableDefinitions()");
		}
      return getPropBoolean("supportsSchemasInTableDefinitions",true);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsSelectForUpdate()
	 */
	public boolean supportsSelectForUpdate() throws SQLException {
		if(debug != null) 
		{
			log("supportsSelectForUpdate()");
		}
      return getPropBoolean("supportsSelectForUpdate", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsStatementPooling()
	 */
	public boolean supportsStatementPooling() throws SQLException {
		if(debug != null) 
		{
			log("supportsStatementPooling()");
		}
      return getPropBoolean("supportsStatementPooling", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsStoredFunctionsUsingCallSyntax()
	 */
	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
		if(debug != null) 
		{
			log("supportsStoredFunctionsUsingCallSyntax()");
		}
      return getPropBoolean("supportsStoredFunctionsUsingCallSyntax", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#autoCommitFailureClosesAllResultSets()
	 */
	public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
		if(debug != null) 
		{
			log("autoCommitFailureClosesAllResultSets()");
		}
      return getPropBoolean("autoCommitFailureClosesAllResultSets", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getClientInfoProperties()
	 */
	public ResultSet getClientInfoProperties() throws SQLException {
		if(debug != null) 
		{
			log("getClientInfoProperties()");
		}
		// Builds a fixed table of connection properties locally. Apart from the values read from
		// the connection and driver objects, no server call is made.
		EXAResultSet meta = connection.dialectFactory.createResultSet(debug);
		Column[] cols = new Column[4];
		cols[0] = new CharColumn(128);
		cols[1] = new DecimalColumn(18,0);
		cols[2] = new CharColumn(256);
		cols[3] = new CharColumn(512);

		meta.addColumn(cols[0],"NAME");
		meta.addColumn(cols[1],"MAX_LEN");
		meta.addColumn(cols[2],"DEFAULT_VALUE");
		meta.addColumn(cols[3],"DESCRIPTION");
		// resize(23) sizes the table for exactly the rows filled below, indexed 0 to 22. Adding an
		// entry means raising this count as well.
		meta.resize(23);

		// row advances after each entry except the last, which is written at index 22.
		int row = 0;
		cols[0].setString(row, "autocommit");
		cols[1].setInt(row, 1);
		cols[2].setString(row, Integer.valueOf(1).toString());
		cols[3].setString(row, "Right after the connection is established, setAutocommit is called by the driver. Values: 1 for autocommit true, 0 for autocommit false. ");
		row++;

		cols[0].setString(row, "clientname");
		// MAX_LEN for name-like properties is the connection's maximum identifier length.
		cols[1].setInt(row, connection.getMaxIdentifierLen());
		cols[2].setString(row, "Generic client");
		cols[3].setString(row, "Specifies the name of the client app that uses Fenrovik JDBC. Is shown in the server log files. ");
		row++;

		cols[0].setString(row, "clientversion");
		cols[1].setInt(row, connection.getMaxIdentifierLen());
		cols[2].setNull(row);
		cols[3].setString(row, "Specifies the version of the client app that uses Fenrovik JDBC. Is shown in the server log files. ");
		row++;

		cols[0].setString(row, "hosttimeout");
		// MAX_LEN for integer-valued properties is the digit count of Integer.MAX_VALUE,
		// 2147483647, which is 10.
		cols[1].setInt(row, Integer.valueOf(Integer.MAX_VALUE).toString().length());
		cols[2].setString(row, Integer.valueOf(2000).toString());
		cols[3].setString(row, "A timeout in milliseconds that specifies the maximum time interval the driver will try to establish a connection on each node given in the connection string. ");
		row++;

		cols[0].setString(row, "connectionPoolSize");
		cols[1].setInt(row, Integer.valueOf(Integer.MAX_VALUE).toString().length());
		// The default is the driver's pool size at the time of this call.
		cols[2].setString(row, Integer.valueOf(EXADriver.connectionPoolSize).toString());
		cols[3].setString(row, "Specifies the size of the connection pool. This has effect on all connections in this instance of the VM and can be changed only once. ");
		row++;

		cols[0].setString(row, "debug");
		cols[1].setInt(row, 1);
		cols[2].setString(row, Integer.valueOf(0).toString());
		cols[3].setString(row, "The value 1 switches on the driver's log function. The driver then writes a log file named jdbc_timestamp.log for each established connection. ");
		row++;

		cols[0].setString(row, "encryption");
		cols[1].setInt(row, 1);
		cols[2].setString(row, Integer.valueOf(1).toString());
		cols[3].setString(row, "Tells the driver that he has to enable or disable encryption of the socket communications with the server. Default encryption is 1 (enabled).");
		row++;

		cols[0].setString(row, "feedbackinterval");
		cols[1].setInt(row, Integer.valueOf(Integer.MAX_VALUE).toString().length());
		// The default comes from EXAConnection's defaultFeedbackInterval.
		cols[2].setString(row, Integer.valueOf(EXAConnection.defaultFeedbackInterval).toString());
		cols[3].setString(row, "Specifies the interval in seconds after that the server gives feedback to the client about a running query. ");
		row++;

		cols[0].setString(row, "fetchsize");
		cols[1].setInt(row, Integer.valueOf(Integer.MAX_VALUE).toString().length());
		cols[2].setString(row, Integer.valueOf(2048).toString());
		cols[3].setString(row, "Fetch size in kilobytes for retrieving result sets. ");
		row++;

		cols[0].setString(row, "kerberosconfig");
		cols[1].setInt(row, 4096);
		cols[2].setNull(row);
		cols[3].setString(row, "Kerberos config file name and path (will set java.security.krb5.conf). ");
		row++;

		cols[0].setString(row, "kerberoshostname");
		cols[1].setInt(row, 255);
		// The default is the server host that the connection reports.
		cols[2].setString(row, connection.getEXAServer());
		cols[3].setString(row, "Kerberos host name. Default is the host of the FENROVIK server where the connection will be made. If in the connection string there are multiple hosts specified, the host chosen to connect to will be used here, too. ");
		row++;

		cols[0].setString(row, "kerberosrealm");
		cols[1].setInt(row, 255);
		cols[2].setNull(row);
		cols[3].setString(row, "Kerberos realm. ");
		row++;

		cols[0].setString(row, "kerberosservicename");
		cols[1].setInt(row, connection.getMaxIdentifierLen());
		cols[2].setString(row, "fenrovik");
		cols[3].setString(row, "Kerberos service name. ");
		row++;

		cols[0].setString(row, "kerberosusername");
		cols[1].setInt(row, connection.getMaxIdentifierLen());
		cols[2].setNull(row);
		cols[3].setString(row, "Kerberos user name. ");
		row++;

		cols[0].setString(row, "debug");
		cols[1].setInt(row, 4096);
		cols[2].setNull(row);
		cols[3].setString(row, "Defines the directory where the JDBC debug log files should be written to (in debug mode). ");
		row++;

		cols[0].setString(row, "logintimeout");
		cols[1].setInt(row, Integer.valueOf(Integer.MAX_VALUE).toString().length());
		cols[2].setString(row, Integer.valueOf(0).toString());
		cols[3].setString(row, "A timeout in seconds that specifies how long the driver will wait for the server until the answer package for a connect request arrives. This timeout has effect only after a socket connection to the server was already established. ");
		row++;

		cols[0].setString(row, "metadataSQL");
		cols[1].setInt(row, 1);
		cols[2].setString(row, Integer.valueOf(0).toString());
		cols[3].setString(row, "Used for parallel connections. The identifying token for the worker connection. ");
		row++;

		cols[0].setString(row, "querytimeout");
		cols[1].setInt(row, Integer.valueOf(Integer.MAX_VALUE).toString().length());
		cols[2].setString(row, Integer.valueOf(0).toString());
		cols[3].setString(row, "Sets the query timeout for statement execution. Default is 0 (unlimited). ");
		row++;

		cols[0].setString(row, "schema");
		cols[1].setInt(row, connection.getMaxIdentifierLen());
		cols[2].setNull(row);
		cols[3].setString(row, "If specified, the driver opens the schema right after the connection is established. ");
		row++;

		cols[0].setString(row, "worker");
		cols[1].setInt(row, 1);
		cols[2].setString(row, Integer.valueOf(0).toString());
		cols[3].setString(row, "Used for parallel connections. The value 1 tells the driver that a worker connection is to be made. ");
		row++;

		cols[0].setString(row, "workertoken");
		// The digit count of Long.MAX_VALUE, 9223372036854775807, which is 19.
		cols[1].setInt(row, Long.valueOf(Long.MAX_VALUE).toString().length());
		cols[2].setNull(row);
		cols[3].setString(row, "Used for parallel connections. The identifying token for the worker connection. ");
		row++;

		cols[0].setString(row, "superconnection");
		cols[1].setInt(row, 1);
		cols[2].setString(row, Integer.valueOf(0).toString());
		cols[3].setString(row, "Enables the super connection mode if set to 1. Only the user sys set this attribute. Default is 0 (no super connection). ");
		row++;

		cols[0].setString(row, "snapshottransactions");
		cols[1].setInt(row, 1);
		cols[2].setString(row, Integer.valueOf(2).toString());
		// The last entry, at index 22. There is no row++ after it, since the table holds exactly
		// 23 rows.
		cols[3].setString(row, "Enables snapshot transactions in this session. Accepted Values: 0 (Disable), 1 (Enable), and 2 (the default in the session is used). Default Option: 2");

		return meta;
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsStoredProcedures()
	 */
	public boolean supportsStoredProcedures() throws SQLException {
		if(debug != null) 
		{
			log("supportsStoredProcedures()");
		}
      // Stored procedures default to unsupported.
      return getPropBoolean("supportsStoredProcedures", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsSubqueriesInComparisons()
	 */
	public boolean supportsSubqueriesInComparisons() throws SQLException {
		if(debug != null) 
		{
			log("supportsSubqueriesInComparisons()");
		}
      // Each subquery check reads its own property and falls back to false.
      return getPropBoolean("supportsSubqueriesInComparisons", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsSubqueriesInExists()
	 */
	public boolean supportsSubqueriesInExists() throws SQLException {
		if(debug != null) 
		{
			log("supportsSubqueriesInExists()");
		}
      return getPropBoolean("supportsSubqueriesInExists", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsSubqueriesInIns()
	 */
	public boolean supportsSubqueriesInIns() throws SQLException {
		if(debug != null) 
		{
			log("supportsSubqueriesInIns()");
		}
      return getPropBoolean("supportsSubqueriesInIns", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsSubqueriesInQuantifieds()
	 */
	public boolean supportsSubqueriesInQuantifieds() throws SQLException {
		if(debug != null) 
		{
			log("supportsSubqueriesInQuantifieds()");
		}
      return getPropBoolean("supportsSubqueriesInQuantifieds", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsTableCorrelationNames()
	 */
	public boolean supportsTableCorrelationNames() throws SQLException {
		if(debug != null) 
		{
			log("supportsTableCorrelationNames()");
		}
      // Table correlation names default to false when no value is present.
      return getPropBoolean("supportsTableCorrelationNames", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsTransactionIsolationLevel(int)
	 */
	public boolean supportsTransactionIsolationLevel(int level) {
		if(debug != null) 
		{
			log("supportsTransactionIsolationLevel("+level+"):"+(level == Connection.TRANSACTION_SERIALIZABLE));
		}
		// True only for TRANSACTION_SERIALIZABLE (8). Every other level, including
		// TRANSACTION_NONE, gives false without asking the server.
		return level == Connection.TRANSACTION_SERIALIZABLE;
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsTransactions()
	 */
	public boolean supportsTransactions() throws SQLException {
		if(debug != null) 
		{
			log("supportsTransactions()");
		}
      // Transactions default to supported.
      return getPropBoolean("supportsTransactions", true);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsUnion()
	 */
	public boolean supportsUnion() throws SQLException {
		if(debug != null) 
		{
			log("supportsUnion()");
		}
      // UNION and UNION ALL both default to false.
      return getPropBoolean("supportsUnion", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsUnionAll()
	 */
	public boolean supportsUnionAll() throws SQLException {
		if(debug != null) 
		{
			log("supportsUnionAll()");
		}
      return getPropBoolean("supportsUnionAll", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#updatesAreDetected(int)
	 */
	public boolean updatesAreDetected(int type) {
		if(debug != null) 
		{
			log("updatesAreDetected("+type+"):false");
		}
		// A fixed false for every type, with no server lookup.
		return false;
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#usesLocalFilePerTable()
	 */
	public boolean usesLocalFilePerTable() throws SQLException {
		if(debug != null) 
		{
			log("usesLocalFilePerTable()");
		}
      return getPropBoolean("usesLocalFilePerTable", false);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#usesLocalFiles()
	 */
	public boolean usesLocalFiles() throws SQLException {
		if(debug != null) 
		{
			log("usesLocalFiles()");
		}
      // Local file use defaults to false.
      return getPropBoolean("usesLocalFiles", false);
	}

   /**
    * Returns the database name, buffered if available.
    */
	public String getDatabaseName() throws SQLException {
		log("getDatabaseName()");
      // Returns the buffered value from the constructor. Otherwise the property is fetched on
      // every call and not stored back.
      if(null != databaseName){ // use buffered value
         return databaseName;
      } else { // need new value
         return getPropString("databaseName", "");
      }
	}

   /**
    * Initialize the static metainfo from the DB. This method reads SQL commands, "plsql" commands and
    * the properties in the table "db_metadata" where the field "static" is true, all at once, so the
    * db_metadata table does not have to be queried for each of them. The way of reading depends on the
    * used protocol.
    */
	private void initializeMetadata() throws SQLException {
      // Runs under the connection lock, so the loading exchange does not interleave with other
      // calls that synchronize on the connection.
      synchronized (connection) {

         log("initializeMetadata(): start");
         try {

            // Uses a separate statement from metaStmt, so loading does not re-execute the
            // statement whose result set a caller may still hold.
            EXAStatement st = (EXAStatement)connection.createStatement();
            try {

               // Protocol path: two dedicated statement calls fetch the command list and then,
               // through GetDbMetadata(null, "true"), the static properties.
               if (st.getActiveProtocolVersion() >= 14 && metadataSQL == 0) {
                  this.readSQLCommands( (EXAResultSet) st.GetCommands() ); // a resultset with SQL_COMMANDS
                  this.readStaticProps( st.GetDbMetadata(null, "true") ); // a resultset with the static DB_METADATA
               } else {                     
               
                  // SQL path: the command list, sorted by COMMAND, and the DB_METADATA rows with
                  // STATIC true are sent together as one batch.
                  StringBuffer sqlCmd = new StringBuffer(SNAPSHOT_EXECUTION + "select \"COMMAND\",\"IS_PLSQL\" from ");
                  sqlCmd.append(METADATA_SCHEMA);
                  sqlCmd.append(".SQL_COMMANDS order by \"COMMAND\"");
               
                  StringBuffer propsCmd = new StringBuffer(SNAPSHOT_EXECUTION + "select \"NAME\",\"VALUE\" from ");
                  propsCmd.append(METADATA_SCHEMA);
                  propsCmd.append(".");
                  propsCmd.append(DB_METADATA);
                  propsCmd.append(" where \"STATIC\"=true");
               
                  log("createStatement to initialize metadata");
                  //Create a Batch of all Statements we want to execute, so only one roundtrip is necessary
                  st.addBatch(sqlCmd.toString());
                  st.addBatch(propsCmd.toString());
               
                  //Executing the Batch will create two resultSets 
                  st.executeBatch();
               
                  //Get the first resultSet from the SQL_COMMANDS table
                  EXAResultSet rs1 = (EXAResultSet)st.getResultSet();
                  // Must be read before getMoreResults, which under the JDBC contract closes the
                  // current result set.
                  readSQLCommands(rs1);
               
                  //Get the second resultSet from the Metadata table
                  if (st.getMoreResults() == false)
                  {
                     // getMoreResults returning false means the property result set is missing,
                     // and loading fails.
                     throw new SQLException(Translator.Expected_2nd_resultset_unavailable());
                  }
                  // The second batch result is read into staticProps.
                  readStaticProps(st.getResultSet());
               }

            } finally {
               // Runs after both readers have copied their rows into sqlCommands, plsqlCommands
               // and staticProps.
               st.close();
            }

         }
		   catch (ConnectionException ce) {
            // Both handlers only log and rethrow the same exception. Fields set before the failure
            // keep their values, and those still null make their callers try again next time.
            log("failed to fetch static metadata from EXA: "+ce.toString());
			   throw ce;
		   }
		   catch (SQLException e) {
            log("failed to fetch static metadata from EXA: "+e.toString());
			   throw e;
		   }

		   log("initializeMetadata(): end (success)");
      }
	}

   /**
    * Reads all SQL commands and "plsql" commands and stores them in the appropriate Vectors.
    * @param rs A ResultSet that contains all commands.
    */
	private void readSQLCommands(EXAResultSet rs) throws SQLException {
		log("readSQLCommands()");

		// A null result set leaves both lists untouched, which on a first load means null.
		if (rs != null) {
			// Fresh lists on each call replace any earlier ones instead of being appended to.
			sqlCommands = new Vector();
			plsqlCommands = new Vector();

			rs.first();
			// Walks exactly getNumberOfRows rows from the first, advancing with next at the end of
			// each pass. An empty result gives no iterations.
			for(int i = 0; i < rs.getNumberOfRows(); i++) {
				String cmd   = rs.getString(1);
				boolean isplsql = rs.getBoolean(2);

				// Rows with a null or empty COMMAND are skipped. IS_PLSQL true sends the command
				// to plsqlCommands, and false or NULL sends it to sqlCommands.
				if (cmd != null && cmd.length() > 0) {
            	   if (isplsql) {
            	      plsqlCommands.addElement(cmd);
            	   } else {
            		   sqlCommands.addElement(cmd);
                  }
				}

				rs.next();
			}
		}
	}

   /**
    * Reads all static DB metadata from the ResultSet and stores it in the HashMap staticProps.
    * The keys are the names of the properties, the values are the string values as obtained
    * from the ResultSet.
    * @param rs A ResultSet that contains all static metadata.
    */
	private void readStaticProps(ResultSet rs) throws SQLException {
		// A null result set leaves staticProps as it was.
		if (rs != null) {
			rs.first();
			// The map is replaced, not merged. An empty result yields an empty map, which counts
			// as loaded, so every lookup then goes to getProp.
			staticProps = new HashMap();
			if (!rs.isAfterLast()) {
				// The do-while reads the first row before calling next, so a single-row result is
				// stored too.
				do {
					String key = rs.getString(1);
					String value = rs.getString(2);
                  // store NULL as empty string
				   if(null == value) {
					   // NULL values are stored as "" so that a stored NULL is a cache hit: get
					   // returns "" rather than null, and getProp is not asked again.
					   value = "";
				   }
					log("Received static DB metainfo: "+key+"="+value);
					// A key that appears in more than one row keeps the value from the last such
					// row.
					staticProps.put(key,value);
				} while (rs.next());
			}
		}
	}

   /**
    * Overriding method from SuperClass.
    */
	protected void finalize() throws Throwable	{
		// Adds nothing to the inherited finalization.
		super.finalize();
	}

}
