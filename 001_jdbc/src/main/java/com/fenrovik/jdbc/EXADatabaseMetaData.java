/*
 * Answers JDBC DatabaseMetaData requests for the connection it is built from, in three ways.
 * Catalog requests (tables, columns, keys, privileges, procedures, indexes) build a SELECT on a
 * view in the connection's system schema. They add one IS NULL or LIKE condition per non-null
 * pattern argument and run it on the shared statement metaStmt, returning that result set
 * directly. Capability and limit questions go through getPropBoolean, getPropString and
 * getPropInt, which first load the static name/value rows and the SQL command lists in one batch,
 * then fall back to a per-name query and finally to a coded default. Features with no server data
 * get fixed answers or empty result sets built on the client.
 */
package com.fenrovik.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

public class EXADatabaseMetaData extends ServerCommunication implements
		DatabaseMetaData {
	/**
	 * Names of system views, always written into queries as sysSchema followed by a dot and the
	 * name, so each must match a view name on the server exactly. DB_METADATA holds the name/value
	 * rows behind every getProp* lookup.
	 */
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

	private String TRANSFERLINKS = "DW_TRANSFER_LINKS";	// replaced in the constructor

	/**
	 * Table types handed out by getTableTypes only when its query on the server's TABLE_TYPES view
	 * throws or yields no result set.
	 */
	private static final String[] tableTypes = { "TABLE", "VIEW" };
	/**
	 * One statement reused by getProp and by every catalog query in this class. A JDBC statement
	 * closes its current result set when it executes again, so a caller should finish reading one
	 * returned result before making another call that runs here, including a getProp* lookup that
	 * misses the static map.
	 */
	private Statement metaStmt;
	private String sysSchema;
	/**
	 * Commands read from SQL_COMMANDS, split by their IS_PLSQL flag. Both stay null until
	 * initializeMetadata reads them, and that null is what getSQLCommands and getPLSQLCommands
	 * test to decide whether to load.
	 */
	private Vector<String> sqlCommands;
	private Vector<String> plsqlCommands;
	private String databaseName;
	private String databaseProductVersion;
	/**
	 * Cached result of getDatabaseProductVersionInt; 0 means not computed yet, so a version that
	 * packs to 0 is worked out again on every call.
	 */
	private int databaseProductVersionInt;
	private int databaseSVNRevision;
	private String databaseProductName;

	/**
	 * Reads the system schema and the database names from the connection once and creates
	 * metaStmt, which lives as long as this object, so the connection must already accept
	 * statements. Static properties and command lists are not loaded here but on their first use.
	 */
	EXADatabaseMetaData(EXAConnection conn, DebugLog debug) throws SQLException {
		super(debug, "EXADatabaseMetadata", conn);
		TRANSFERLINKS = "EXA_TRANSFER_LINKS";
		log("createStatement to get metadata");
		metaStmt = this.connection.createStatement();
		sysSchema = this.connection.getSysSchema();

		databaseProductName = this.connection.GetDatabaseProductName();
		databaseName = this.connection.GetDatabaseName();
		databaseProductVersion = this.connection.GetDatabaseProductVersion();
	}

	private static String escapeLiteral(String value) {
		// double single quotes so a value cannot end the SQL string literal
		if (null == value)
			return null;
		// Example: the pattern it's% becomes it''s%, which the server reads back as a single quote
		// inside the literal while % keeps its LIKE meaning.
		return value.replace("'", "''");
	}

	/**
	 * Runs one SELECT on DB_METADATA for a single name and returns VALUE from the first row. It
	 * returns null when no row matches or when execute reports no result set, and turns a stored
	 * NULL into the empty string, so callers can tell a missing name (null, use the default) from
	 * a NULL value (empty string). The name is placed between the quotes as written.
	 */
	private String getProp(String prop) throws SQLException {
		String stringReturned = null;

		StringBuffer sql = new StringBuffer(
				"select \"VALUE\" from ");
		sql.append(sysSchema);
		sql.append(".");
		sql.append(DB_METADATA);
		sql.append(" where \"NAME\"='");
		sql.append(prop);
		sql.append("'");
		if (metaStmt.execute(sql.toString())) {
			ResultSet rs = metaStmt.getResultSet();
			rs.first();
			// A result with no matching row counts as missing: the miss is logged and null goes
			// back, which makes the caller use its default.
			if (!rs.isAfterLast()) {
				stringReturned = rs.getString(1);
				if (null == stringReturned)
					stringReturned = "";
			} else {
				log("Failed to retrieve DB metainfo \"" + prop + "\"");
			}
		}

		return stringReturned;
	}

	/**
	 * Resolves a flag in three steps: the static map loaded by initializeMetadata, then a direct
	 * getProp query, then defaultval. Only the exact text "1" gives true; "0", "true", or the
	 * empty string stored for a NULL value all give false, and only a name missing from both
	 * sources gives the default. Example: an absent name with defaultval true returns true.
	 */
	private boolean getPropBoolean(String name, boolean defaultval)
			throws SQLException {
		boolean boolRet = defaultval;
		String s = null;

		// staticProps stays null until the first capability lookup, so the first getProp* call of
		// any kind runs the batch in initializeMetadata, and an SQLException from it reaches the
		// caller of the public method.
		if (null == staticProps) {
			log("getPropBoolean: Need metadata.");
			initializeMetadata();
			log("Metadata initialized.");
		}

		s = (String) staticProps.get(name);
		// Names outside the static set cost a server round trip on every call, because a getProp
		// result is not written back into staticProps.
		if (null == s) {
			s = getProp(name);
		} else {
			log("Returning cached DB metainfo " + name + "=" + s);
		}

		if (null == s) {
			boolRet = defaultval;
			log("Returning defaultvalue for DB metainfo " + name + "=" + boolRet);
		} else {
			// there was something in the table, assume the return value
			boolRet = "1".equals(s);
		}

		return boolRet;
	}

	/**
	 * Same lookup order as getPropBoolean, but the text is returned unchanged. A NULL value in the
	 * table comes back as the empty string, not as defaultval. Example: getCatalogSeparator
	 * returns "." only when catalogSeparator is absent from both sources.
	 */
	private String getPropString(String name, String defaultval)
			throws SQLException {
		String stringRet = null;
		String s = null;

		if (null == staticProps) {
			log("getPropString: Need metadata.");
			initializeMetadata();
			log("Metadata initialized.");
		}

		s = (String) staticProps.get(name);
		if (null == s) {
			s = getProp(name);
		} else {
			log("Returning cached DB metainfo " + name + "=" + s);
		}

		if (null == s) {
			stringRet = defaultval;
			log("Returning defaultvalue for DB metainfo " + name + "="
					+ stringRet);
		} else {
			stringRet = s;
		}

		return stringRet;
	}

	/**
	 * Same lookup order, then Integer.parseInt on the text. Text that does not parse, including
	 * the empty string stored for NULL or a padded value such as " 30", leaves defaultval in place
	 * and is only logged. Example: maxRowSize stored as "65000" returns 65000; stored as "64k" it
	 * returns the default 32000.
	 */
	private int getPropInt(String name, int defaultval) throws SQLException {
		int intRet = defaultval;
		String s = null;

		if (null == staticProps) {
			log("getPropIn: Need metadata.");
			initializeMetadata();
			log("Metadata initialized.");
		}

		s = (String) staticProps.get(name);
		if (null == s) {
			s = getProp(name);
		} else {
			log("Returning cached DB metainfo " + name + "=" + s);
		}

		if (null == s) {
			log("Returning defaultvalue for DB metainfo " + name + "=" + intRet);
		} else {
			try {
				intRet = Integer.parseInt(s);
			} catch (NumberFormatException nfe) {
				log("Returning defaultvalue for DB metainfo after NumberFormatException in parseInt()"
						+ name + "=" + intRet);
			}
		}
		return intRet;
	}

	/**
	 * From here on most capability methods are a single getPropBoolean, getPropString or
	 * getPropInt call: a value published by the server always wins, and the second argument is
	 * used only when the name is absent (or, for integers, does not parse).
	 */
	public boolean allProceduresAreCallable() throws SQLException {
		log("allProceduresAreCallable()");
		return (getPropBoolean("allProceduresAreCallable", true));
	}

	public boolean allTablesAreSelectable() throws SQLException {
		log("allTablesAreSelectable()");
		return (getPropBoolean("allTablesAreSelectable", true));
	}

	public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
		log("dataDefinitionCausesTransactionCommit()");
		return (getPropBoolean("dataDefinitionCausesTransactionCommit", false));
	}

	public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
		log("dataDefinitionIgnoredInTransactions()");
		return (getPropBoolean("dataDefinitionIgnoredInTransactions", false));
	}

	/**
	 * Fixed answer, with no server lookup: change detection and visibility are reported as
	 * unsupported for every result set type code passed in.
	 */
	public boolean deletesAreDetected(int arg0) {
		log("deletesAreDetected(" + arg0 + ")");
		return false;
	}

	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
		log("doesMaxRowSizeIncludeBlobs()");
		return (getPropBoolean("doesMaxRowSizeIncludeBlobs", false));
	}

	/**
	 * Returns a result built on the client with the 21 attribute columns and no rows; the four
	 * pattern arguments only reach the log. Text columns are declared as CharColumn(30) and
	 * numeric ones as DecimalColumn(18, 0), and they are added in array order under their JDBC
	 * names.
	 */
	public ResultSet getAttributes(String arg0, String arg1, String arg2,
			String arg3) throws SQLException {
		if (debug != null) {
			log("getAttributes(" + arg0 + "," + arg1 + "," + arg2 + "," + arg3
					+ ")");
		}
		EXAResultSet rs = connection.dialectFactory.createResultSet(debug);
		Column[] column = new Column[21];
		column[0] = new CharColumn(30);
		column[1] = new CharColumn(30);
		column[2] = new CharColumn(30);
		column[3] = new CharColumn(30);
		column[4] = new DecimalColumn(18, 0);
		column[5] = new CharColumn(30);
		column[6] = new DecimalColumn(18, 0);
		column[7] = new DecimalColumn(18, 0);
		column[8] = new DecimalColumn(18, 0);
		column[9] = new DecimalColumn(18, 0);
		column[10] = new CharColumn(30);
		column[11] = new CharColumn(30);
		column[12] = new DecimalColumn(18, 0);
		column[13] = new DecimalColumn(18, 0);
		column[14] = new DecimalColumn(18, 0);
		column[15] = new DecimalColumn(18, 0);
		column[16] = new CharColumn(30);
		column[17] = new CharColumn(30);
		column[18] = new CharColumn(30);
		column[19] = new CharColumn(30);
		column[20] = new DecimalColumn(18, 0);
		rs.addColumn(column[0], "TYPE_CAT");
		rs.addColumn(column[1], "TYPE_SCHEM");
		rs.addColumn(column[2], "TYPE_NAME");
		rs.addColumn(column[3], "ATTR_NAME");
		rs.addColumn(column[4], "DATA_TYPE");
		rs.addColumn(column[5], "ATTR_TYPE_NAME");
		rs.addColumn(column[6], "ATTR_SIZE");
		rs.addColumn(column[7], "DECIMAL_DIGITS");
		rs.addColumn(column[8], "NUM_PREC_RADIX");
		rs.addColumn(column[9], "NULLABLE");
		rs.addColumn(column[10], "REMARKS");
		rs.addColumn(column[11], "ATTR_DEF");
		rs.addColumn(column[12], "SQL_DATA_TYPE");
		rs.addColumn(column[13], "SQL_DATETIME_SUB");
		rs.addColumn(column[14], "CHAR_OCTET_LENGTH");
		rs.addColumn(column[15], "ORDINAL_POSITION");
		rs.addColumn(column[16], "IS_NULLABLE");
		rs.addColumn(column[17], "SCOPE_CATALOG");
		rs.addColumn(column[18], "SCOPE_SCHEMA");
		rs.addColumn(column[19], "SCOPE_TABLE");
		rs.addColumn(column[20], "SOURCE_DATA_TYPE");
		// resize(0) comes after every addColumn call, leaving the full column layout with zero
		// rows.
		rs.resize(0);
		return rs;
	}

	/**
	 * Never asks the server: whatever the table, scope or nullable flag, the result has the eight
	 * best-row columns and no rows, so callers find no best row identifier.
	 */
	public ResultSet getBestRowIdentifier(String arg0, String arg1,
			String arg2, int arg3, boolean arg4) throws SQLException {
		log("getBestRowIdentifier(" + arg1 + "," + arg2 + "," + arg3 + ","
				+ arg4);
		EXAResultSet erg = connection.dialectFactory.createResultSet(debug);
		erg.addColumn(new DecimalColumn(18, 0), "SCOPE");
		erg.addColumn(new CharColumn(30), "COLUMN_NAME");
		erg.addColumn(new DecimalColumn(18, 0), "DATA_TYPE");
		erg.addColumn(new CharColumn(30), "TYPE_NAME");
		erg.addColumn(new DecimalColumn(18, 0), "COLUMN_SIZE");
		erg.addColumn(new DecimalColumn(18, 0), "BUFFER_LENGTH");
		erg.addColumn(new DecimalColumn(18, 0), "DECIMAL_DIGITS");
		erg.addColumn(new DecimalColumn(18, 0), "PSEUDO_COLUMN");
		erg.resize(0);
		return erg;
	}

	/**
	 * Takes no filters, so the query is run with executeQuery, which hands back the result set
	 * itself instead of the execute/getResultSet pair the filtered methods use.
	 */
	public ResultSet getCatalogs() throws SQLException {
		log("getCatalogs()");
		StringBuffer sql = new StringBuffer("select \"TABLE_CAT\" from ");
		sql.append(sysSchema);
		sql.append(".");
		sql.append(ALL_CATALOGS);
		sql.append(" order by \"TABLE_CAT\"");
		return metaStmt.executeQuery(sql.toString());
	}

	public String getCatalogSeparator() throws SQLException {
		log("getCatalogSeparator()");
		return (getPropString("catalogSeparator", "."));
	}

	public String getCatalogTerm() throws SQLException {
		log("getCatalogTerm()");
		return (getPropString("catalogTerm", "CATOLOG"));
	}

	/**
	 * Filters COLUMN_PRIVILEGES by up to four arguments, each with one rule: null adds no
	 * condition, the empty string requires the column to be NULL, and any other text becomes a
	 * LIKE pattern after escapeLiteral, so % and _ keep their wildcard meaning. Example:
	 * arg1="SALES", arg3="AMT%" gives WHERE "TABLE_SCHEM" like 'SALES' AND "COLUMN_NAME" like
	 * 'AMT%'.
	 */
	public ResultSet getColumnPrivileges(String arg0, String arg1, String arg2,
			String arg3) throws SQLException {
		log("getColumnPrivilegs(" + arg0 + "," + arg1 + "," + arg2 + ","
				+ arg3 + ")");

		StringBuffer sql = new StringBuffer(
				"select \"TABLE_CAT\",\"TABLE_SCHEM\",\"TABLE_NAME\",\"COLUMN_NAME\","
						+ "\"GRANTOR\",\"GRANTEE\",\"PRIVILEGE\",\"IS_GRANTABLE\" from ");

		sql.append(sysSchema);
		sql.append(".");
		sql.append(COLUMN_PRIVILEGES);

		// Conditions are collected first so that WHERE is written only when one exists and AND
		// goes only between conditions.
		Vector<String> params = new Vector<String>();

		if (arg0 != null) {
			if ("".equals(arg0))
				params.addElement(" \"TABLE_CAT\" is null ");
			else
				params.addElement(" \"TABLE_CAT\" like '" + escapeLiteral(arg0) + "' ");
		}

		if (arg1 != null) {
			if ("".equals(arg1))
				params.addElement(" \"TABLE_SCHEM\" is null ");
			else
				params.addElement(" \"TABLE_SCHEM\" like '" + escapeLiteral(arg1) + "' ");
		}

		if (arg2 != null) {
			if ("".equals(arg2))
				params.addElement(" \"TABLE_NAME\" is null ");
			else
				params.addElement(" \"TABLE_NAME\" like '" + escapeLiteral(arg2) + "' ");
		}

		if (arg3 != null) {
			if ("".equals(arg3))
				params.addElement(" \"COLUMN_NAME\" is null ");
			else
				params.addElement(" \"COLUMN_NAME\" like '" + escapeLiteral(arg3) + "' ");
		}

		int c = params.size();

		// With c conditions the loop writes c-1 ANDs; with none, every row of the view comes back.
		if (c > 0) {
			sql.append(" WHERE ");
			for (int i = 0; i < c; i++) {
				sql.append(params.elementAt(i).toString());
				if (i < c - 1)
					sql.append(" AND ");
			}
		}

		sql.append(" order by \"COLUMN_NAME\",\"PRIVILEGE\" ");

		// Returns null when execute reports no result set, so callers must handle null as well as
		// an empty result.
		if (metaStmt.execute(sql.toString()))
			return metaStmt.getResultSet();
		else
			return null;
	}

	/**
	 * Reads ALL_COLUMNS and reshapes some columns in the SELECT: a DATA_TYPE of -7 is reported as
	 * 16 and every other code passes through, REMARKS comes from COLUMN_COMMENT, BUFFER_LENGTH,
	 * SQL_DATA_TYPE and SQL_DATETIME_SUB are always NULL, and IS_AUTOINCREMENT is 'YES' exactly
	 * when COLUMN_IDENTITY is not null. Filters follow the same null, empty and LIKE rule as
	 * getColumnPrivileges.
	 */
	public ResultSet getColumns(String arg0, String arg1, String arg2,
			String arg3) throws SQLException {
		log("getColumns(" + arg0 + "," + arg1 + "," + arg2 + "," + arg3 + ")");

		StringBuffer sql = new StringBuffer(
				"select \"TABLE_CAT\",\"TABLE_SCHEM\",\"TABLE_NAME\",\"COLUMN_NAME\","
						+ "case when \"DATA_TYPE\"=-7 then 16 else \"DATA_TYPE\" end \"DATA_TYPE\","
						+ "\"TYPE_NAME\",\"COLUMN_SIZE\",cast(NULL as int) as \"BUFFER_LENGTH\",\"DECIMAL_DIGITS\",\"NUM_PREC_RADIX\",\"NULLABLE\","
						+ "\"COLUMN_COMMENT\" as \"REMARKS\","
						+ "\"COLUMN_DEF\",cast(NULL as int) as \"SQL_DATA_TYPE\",cast(NULL as int) as \"SQL_DATETIME_SUB\",\"CHAR_OCTET_LENGTH\",\"ORDINAL_POSITION\","
						+ "\"IS_NULLABLE\",\"SCOPE_CATALOG\",\"SCOPE_SCHEMA\",\"SCOPE_TABLE\",\"SOURCE_DATA_TYPE\", case when \"COLUMN_IDENTITY\" is null then 'NO' else 'YES' end as \"IS_AUTOINCREMENT\" from ");

		sql.append(sysSchema);
		sql.append(".");
		sql.append(ALL_COLUMNS);

		Vector<String> params = new Vector<String>();

		if (arg0 != null) {
			if ("".equals(arg0))
				params.addElement(" \"TABLE_CAT\" is null ");
			else
				params.addElement(" \"TABLE_CAT\" like '" + escapeLiteral(arg0) + "' ");
		}

		if (arg1 != null) {
			if ("".equals(arg1))
				params.addElement(" \"TABLE_SCHEM\" is null ");
			else
				params.addElement(" \"TABLE_SCHEM\" like '" + escapeLiteral(arg1) + "' ");
		}

		if (arg2 != null) {
			if ("".equals(arg2))
				params.addElement(" \"TABLE_NAME\" is null ");
			else
				params.addElement(" \"TABLE_NAME\" like '" + escapeLiteral(arg2) + "' ");
		}

		if (arg3 != null) {
			if ("".equals(arg3))
				params.addElement(" \"COLUMN_NAME\" is null ");
			else
				params.addElement(" \"COLUMN_NAME\" like '" + escapeLiteral(arg3) + "' ");

		}

		int c = params.size();

		if (c > 0) {
			sql.append(" WHERE ");
			for (int i = 0; i < c; i++) {
				sql.append(params.elementAt(i).toString());
				if (i < c - 1)
					sql.append(" AND ");
			}
		}

		// Ordering by schema, table and ORDINAL_POSITION returns each table's columns together and
		// in definition order.
		sql.append(" order by \"TABLE_SCHEM\",\"TABLE_NAME\",\"ORDINAL_POSITION\" ");

		if (metaStmt.execute(sql.toString()))
			return metaStmt.getResultSet();
		else
			return null;
	}

	/**
	 * Returns the connection this object was constructed with, held in the inherited connection
	 * field; no new connection is made.
	 */
	public Connection getConnection() {
		log("getConnection()");
		return connection;
	}

	/**
	 * arg0 to arg2 match the primary key side and arg3 to arg5 the foreign key side of
	 * FOREIGN_KEYS, each with the null, empty and LIKE rule. Ordering by the foreign table and
	 * KEY_SEQ keeps the columns of one multi-column key together and in key order.
	 */
	public ResultSet getCrossReference(String arg0, String arg1, String arg2,
			String arg3, String arg4, String arg5) throws SQLException {
		log("getCrossReference(" + arg0 + "," + arg1 + "," + arg2 + "," + arg3
				+ "," + arg4 + "," + arg5 + ")");

		StringBuffer sql = new StringBuffer(
				"select \"PKTABLE_CAT\",\"PKTABLE_SCHEM\",\"PKTABLE_NAME\",\"PKCOLUMN_NAME\","
						+ "\"FKTABLE_CAT\",\"FKTABLE_SCHEM\",\"FKTABLE_NAME\",\"FKCOLUMN_NAME\","
						+ "\"KEY_SEQ\",\"UPDATE_RULE\",\"DELETE_RULE\",\"FK_NAME\",\"PK_NAME\","
						+ "\"DEFERRABILITY\" from ");

		sql.append(sysSchema);
		sql.append(".");
		sql.append(FOREIGN_KEYS);

		Vector<String> params = new Vector<String>();

		if (arg0 != null) {
			if ("".equals(arg0))
				params.addElement(" \"PKTABLE_CAT\" is null ");
			else
				params.addElement(" \"PKTABLE_CAT\" like '" + escapeLiteral(arg0) + "' ");

		}

		if (arg1 != null) {
			if ("".equals(arg1))
				params.addElement(" \"PKTABLE_SCHEM\" is null ");
			else
				params.addElement(" \"PKTABLE_SCHEM\" like '" + escapeLiteral(arg1) + "' ");
		}

		if (arg2 != null) {
			if ("".equals(arg2))
				params.addElement(" \"PKTABLE_NAME\" is null ");
			else
				params.addElement(" \"PKTABLE_NAME\" like '" + escapeLiteral(arg2) + "' ");
		}

		// only the constraints with a reference to this table on their
		// own table belong to the foreign key
		if (arg3 != null) {
			if ("".equals(arg3))
				params.addElement(" \"FKTABLE_CAT\" is null ");
			else
				params.addElement(" \"FKTABLE_CAT\" like '" + escapeLiteral(arg3) + "' ");
		}

		if (arg4 != null) {
			if ("".equals(arg4))
				params.addElement(" \"FKTABLE_SCHEM\" is null ");
			else
				params.addElement(" \"FKTABLE_SCHEM\" like '" + escapeLiteral(arg4) + "' ");
		}

		if (arg5 != null) {
			if ("".equals(arg5))
				params.addElement(" \"FKTABLE_NAME\" is null ");
			else
				params.addElement(" \"FKTABLE_NAME\" like '" + escapeLiteral(arg5) + "' ");
		}

		int c = params.size();

		if (c > 0) {
			sql.append(" WHERE ");
			for (int i = 0; i < c; i++) {
				sql.append(params.elementAt(i).toString());
				if (i < c - 1)
					sql.append(" AND ");
			}
		}

		sql.append(" order by \"FKTABLE_CAT\",\"FKTABLE_SCHEM\",")
				.append("\"FKTABLE_NAME\",\"KEY_SEQ\" ");

		if (metaStmt.execute(sql.toString()))
			return metaStmt.getResultSet();
		else
			return null;
	}

	/**
	 * Both version parts come from properties and fall back to 0 when a name is missing or its
	 * text is not a number.
	 */
	public int getDatabaseMajorVersion() throws SQLException {
		if (debug != null)
			log("getDatabaseMajorVersion()");
		return (getPropInt("databaseMajorVersion", 0));
	}

	public int getDatabaseMinorVersion() throws SQLException {
		if (debug != null)
			log("getDatabaseMinorVersion()");
		return (getPropInt("databaseMinorVersion", 0));
	}

	/**
	 * Prefers the name the connection gave at construction. If that was null, the property is
	 * looked up on every call, because the fallback is not stored.
	 */
	public String getDatabaseProductName() throws SQLException {
		log("getDatabaseProductName()");
		if (null != databaseProductName)
			return databaseProductName;
		return getPropString("databaseProductName", "");
	}

	/**
	 * Unlike the product name, a fallback version text is stored in databaseProductVersion, so
	 * later calls and getDatabaseProductVersionInt reuse it.
	 */
	public String getDatabaseProductVersion() throws SQLException {
		log("getDatabaseProductVersion()");
		if (null != databaseProductVersion)
			return databaseProductVersion;
		databaseProductVersion = getPropString("databaseProductVersion", "");
		return databaseProductVersion;
	}

	/**
	 * Packs the version text as major*10000 + minor*100 + patch, where the patch keeps at most two
	 * leading characters and the second only if it is a digit. Example: "6.2.11" gives 60000 + 200
	 * + 11 = 60211; "6.2.5rc" cuts the patch to "5" and gives 60205; "6" gives 60000. Only the
	 * patch parse is guarded; a major or minor part that is not a number throws
	 * NumberFormatException to the caller.
	 */
	public int getDatabaseProductVersionInt() throws SQLException {
		log("getDatabaseProductVersionInt()");
		if (0 == databaseProductVersionInt) {
			if (null == databaseProductVersion)
				databaseProductVersion = getPropString("databaseProductVersion",
						"");
			// Copies the version into a 100-character buffer with each '.' turned into '=' for the
			// split below. The unused tail stays as '\0' characters, which is why the last piece
			// goes through trim(): trim() drops every character up to U+0020, '\0' included.
			char[] workbuff = new char[100];
			for (int i = 0; i < databaseProductVersion.length(); i++)
				if (databaseProductVersion.getBytes()[i] == '.')
					workbuff[i] = '=';
				else
					workbuff[i] = (char) databaseProductVersion.getBytes()[i];

			String[] version = TextUtil.split("=", new String(workbuff));
			// No pieces gives 0 without setting the cache, so the next call repeats the work.
			if (0 == version.length)
				return 0;
			if (1 == version.length)
				databaseProductVersionInt = new Integer(version[0].trim())
						.intValue() * 10000;
			if (2 == version.length)
				databaseProductVersionInt = new Integer(version[0]).intValue()
						* 10000
						+ new Integer(version[1].trim()).intValue() * 100;
			// Four or more pieces are handled like three: major, minor and patch are taken and
			// later pieces are not read.
			if (3 <= version.length) {
				databaseProductVersionInt = new Integer(version[0]).intValue()
						* 10000
						+ new Integer(version[1]).intValue() * 100;
				String patch = version[2].trim();
				// Only patch texts longer than two characters are cut. A two-character patch such
				// as "1a" goes to the parser whole, fails, is logged, and adds nothing, leaving
				// major*10000 + minor*100.
				if (patch.length() > 2) {
					workbuff = new char[100];
					patch.getChars(0, 2, workbuff, 0);
					patch = new String();
					patch += workbuff[0];
					if (workbuff[1] >= '0' && workbuff[1] <= '9')
						patch += workbuff[1];
				}
				try {
						databaseProductVersionInt += new Integer(patch).intValue();
				} catch(NumberFormatException nfe) {
					log("getDatabaseProductVersionInt() NumberFormatException: " + nfe.toString());
				}
			}
		}
		return databaseProductVersionInt;
	}

	/**
	 * Defaults to TRANSACTION_SERIALIZABLE, the one level supportsTransactionIsolationLevel
	 * accepts.
	 */
	public int getDefaultTransactionIsolation() throws SQLException {
		log("getDefaultTransactionIsolation()");
		return (getPropInt("defaultTransactionIsolation",
				Connection.TRANSACTION_SERIALIZABLE));
	}

	public int getDriverMajorVersion() {
		log("getDriverMajorVersion()");
		return EXADriver.getEXADriverMajorVersion();
	}

	public int getDriverMinorVersion() {
		log("getDriverMinorVersion()");
		return EXADriver.getEXADriverMinorVersion();
	}

	public String getDriverName() {
		log("getDriverName()");
		return EXADriver.getEXADriverName();
	}

	/**
	 * Builds "major.minor." and then appends the increment; with major 6, minor 0 and increment 12
	 * the result is "6.0.12". If producing the increment text throws NumberFormatException, the
	 * version ends in 0 instead.
	 */
	public String getDriverVersion() {
		String stringRet;

		log("getDriverVersion()");

		stringRet = new StringBuffer()
				.append(EXADriver.getEXADriverMajorVersion()).append(".")
				.append(EXADriver.getEXADriverMinorVersion()).append(".")
				.toString();

		try {
			stringRet = stringRet +
					new Integer(EXADriver.getEXADriverVersionInc()).toString();
		} catch(NumberFormatException nfe) {
			stringRet = stringRet + "0";
		}

		return stringRet;
	}

	/**
	 * Keys that point at the named table: only the primary key side of FOREIGN_KEYS is filtered,
	 * and rows are ordered by the referencing table and KEY_SEQ. getImportedKeys below does the
	 * reverse, filtering the foreign key side and ordering by the referenced table.
	 */
	public ResultSet getExportedKeys(String arg0, String arg1, String arg2)
			throws SQLException {
		log("getExportedKeys(" + arg0 + "," + arg1 + "," + arg2 + ")");

		StringBuffer sql = new StringBuffer(
				"select \"PKTABLE_CAT\",\"PKTABLE_SCHEM\",\"PKTABLE_NAME\",\"PKCOLUMN_NAME\","
						+ "\"FKTABLE_CAT\",\"FKTABLE_SCHEM\",\"FKTABLE_NAME\",\"FKCOLUMN_NAME\","
						+ "\"KEY_SEQ\",\"UPDATE_RULE\",\"DELETE_RULE\",\"FK_NAME\",\"PK_NAME\","
						+ "\"DEFERRABILITY\" from ");

		sql.append(sysSchema);
		sql.append(".");
		sql.append(FOREIGN_KEYS);

		Vector<String> params = new Vector<String>();

		if (arg0 != null) {
			if ("".equals(arg0))
				params.addElement(" \"PKTABLE_CAT\" is null ");
			else
				params.addElement(" \"PKTABLE_CAT\" like '" + escapeLiteral(arg0) + "' ");

		}

		if (arg1 != null) {
			if ("".equals(arg1))
				params.addElement(" \"PKTABLE_SCHEM\" is null ");
			else
				params.addElement(" \"PKTABLE_SCHEM\" like '" + escapeLiteral(arg1) + "' ");
		}

		if (arg2 != null) {
			if ("".equals(arg2))
				params.addElement(" \"PKTABLE_NAME\" is null ");
			else
				params.addElement(" \"PKTABLE_NAME\" like '" + escapeLiteral(arg2) + "' ");
		}

		int c = params.size();

		if (c > 0) {
			sql.append(" WHERE ");
			for (int i = 0; i < c; i++) {
				sql.append(params.elementAt(i).toString());
				if (i < c - 1)
					sql.append(" AND ");
			}
		}

		sql.append(" order by \"FKTABLE_CAT\",\"FKTABLE_SCHEM\",")
				.append("\"FKTABLE_NAME\",\"KEY_SEQ\" ");

		if (metaStmt.execute(sql.toString()))
			return metaStmt.getResultSet();
		else
			return null;
	}

	public String getExtraNameCharacters() throws SQLException {
		log("getExtraNameCharacters()");
		return (getPropString("extraNameCharacters", ""));
	}

	/**
	 * Defaults to the double quote, the same character this class puts around every column name in
	 * its catalog queries.
	 */
	public String getIdentifierQuoteString() throws SQLException {
		log("getIdentifierQuoteString()");
		return (getPropString("identifierQuoteString", "\""));
	}

	/**
	 * Filters only FKTABLE_* columns, so every foreign key defined on the named table comes back,
	 * whatever table it references.
	 */
	public ResultSet getImportedKeys(String arg0, String arg1, String arg2)
			throws SQLException {

		log("getImportedKeys(" + arg0 + "," + arg1 + "," + arg2 + ")");

		StringBuffer sql = new StringBuffer(
				"select \"PKTABLE_CAT\",\"PKTABLE_SCHEM\",\"PKTABLE_NAME\",\"PKCOLUMN_NAME\","
						+ "\"FKTABLE_CAT\",\"FKTABLE_SCHEM\",\"FKTABLE_NAME\",\"FKCOLUMN_NAME\","
						+ "\"KEY_SEQ\",\"UPDATE_RULE\",\"DELETE_RULE\",\"FK_NAME\",\"PK_NAME\","
						+ "\"DEFERRABILITY\" from ");

		sql.append(sysSchema);
		sql.append(".");
		sql.append(FOREIGN_KEYS);

		Vector<String> params = new Vector<String>();

		// only the constraints with a reference to this table on their
		// own table belong to the foreign key
		if (arg0 != null) {
			if ("".equals(arg0))
				params.addElement(" \"FKTABLE_CAT\" is null ");
			else
				params.addElement(" \"FKTABLE_CAT\" like '" + escapeLiteral(arg0) + "' ");
		}

		if (arg1 != null) {
			if ("".equals(arg1))
				params.addElement(" \"FKTABLE_SCHEM\" is null ");
			else
				params.addElement(" \"FKTABLE_SCHEM\" like '" + escapeLiteral(arg1) + "' ");
		}

		if (arg2 != null) {
			if ("".equals(arg2))
				params.addElement(" \"FKTABLE_NAME\" is null ");
			else
				params.addElement(" \"FKTABLE_NAME\" like '" + escapeLiteral(arg2) + "' ");
		}

		int c = params.size();

		if (c > 0) {
			sql.append(" WHERE ");
			for (int i = 0; i < c; i++) {
				sql.append(params.elementAt(i).toString());
				if (i < c - 1)
					sql.append(" AND ");
			}
		}

		sql.append(" order by \"PKTABLE_CAT\",\"PKTABLE_SCHEM\",")
				.append("\"PKTABLE_NAME\",\"KEY_SEQ\" ");

		if (metaStmt.execute(sql.toString()))
			return metaStmt.getResultSet();
		else
			return null;
	}

	/**
	 * Reads ALL_INDICES with the usual pattern filters. When arg3 is true a NON_UNIQUE=false
	 * condition keeps only unique indexes; when it is false, unique and non-unique rows both come
	 * back. Ordering by NON_UNIQUE, TYPE, INDEX_NAME and ORDINAL_POSITION keeps each index's
	 * columns together and in position order.
	 */
	public ResultSet getIndexInfo(String arg0, String arg1, String arg2,
			boolean arg3, boolean arg4) throws SQLException {

		log("getIndexInfo(" + arg0 + "," + arg1 + "," + arg2 + "," + arg3 + ","
				+ arg4 + ")");

		StringBuffer sql = new StringBuffer("select \"TABLE_CAT\",\"TABLE_SCHEM\",\"TABLE_NAME\",\"NON_UNIQUE\",\"INDEX_QUALIFIER\","
				+ "\"INDEX_NAME\",\"TYPE\",\"ORDINAL_POSITION\",\"COLUMN_NAME\",\"ASC_OR_DESC\","
				+ "\"CARDINALITY\",\"PAGES\",\"FILTER_CONDITION\" from ");

		sql.append(sysSchema);
		sql.append(".");
		sql.append(ALL_INDICES);

		Vector<String> params = new Vector<String>();

		if (arg0 != null) {
			if ("".equals(arg0))
				params.addElement(" \"TABLE_CAT\" is null ");
			else
				params.addElement(" \"TABLE_CAT\" like '" + escapeLiteral(arg0) + "' ");
		}

		if (arg1 != null) {
			if ("".equals(arg1))
				params.addElement(" \"TABLE_SCHEM\" is null ");
			else
				params.addElement(" \"TABLE_SCHEM\" like '" + escapeLiteral(arg1) + "' ");
		}

		if (arg2 != null) {
			if ("".equals(arg2))
				params.addElement(" \"TABLE_NAME\" is null ");
			else
				params.addElement(" \"TABLE_NAME\" like '" + escapeLiteral(arg2) + "' ");
		}

		if (arg3) {
			params.addElement(" \"NON_UNIQUE\"=false ");
		}

		int c = params.size();

		if (c > 0) {
			sql.append(" WHERE ");
			for (int i = 0; i < c; i++) {
				sql.append(params.elementAt(i).toString());
				if (i < c - 1)
					sql.append(" AND ");
			}
		}

		sql
				.append(" order by \"NON_UNIQUE\",\"TYPE\",\"INDEX_NAME\",\"ORDINAL_POSITION\" ");

		if (metaStmt.execute(sql.toString()))
			return metaStmt.getResultSet();
		else
			return null;
	}

	/**
	 * Reports JDBC 3.0 as a fixed pair of numbers with no server lookup.
	 */
	public int getJDBCMajorVersion() {
		if (debug != null)
			log("getDatabaseMajorVersion()");
		return 3;
	}

	public int getJDBCMinorVersion() {
		if (debug != null)
			log("getDatabaseMinorVersion()");
		return (0);
	}

	/**
	 * The limits below use getPropInt. Their defaults apply only when the server does not publish
	 * the name or publishes text that does not parse, and a default of 0 carries the JDBC meaning
	 * of no known limit.
	 */
	public int getMaxBinaryLiteralLength() throws SQLException {
		log("getMaxBinaryLiteralLength()");
		return (getPropInt("maxBinaryLiteralLength", 0));
	}

	public int getMaxCatalogNameLength() throws SQLException {
		log("getMaxCatalogNameLength()");
		return (getPropInt("maxCatalogNameLength", 30));
	}

	public int getMaxCharLiteralLength() throws SQLException {
		log("getMaxCharLiteralLength()");
		return (getPropInt("maxCharLiteralLength", 99));
	}

	public int getMaxColumnNameLength() throws SQLException {
		log("getMaxColumnNameLength()");
		return (getPropInt("maxColumnNameLength", 30));
	}

	public int getMaxColumnsInGroupBy() throws SQLException {
		log("getMaxColumnsInGroupBy():1000");
		return (getPropInt("maxColumnsInGroupBy", 1000));
	}

	public int getMaxColumnsInIndex() throws SQLException {
		log("getMaxColumnsInIndex()");
		return (getPropInt("maxColumnsInIndex", 0));
	}

	public int getMaxColumnsInOrderBy() throws SQLException {
		log("getMaxColumnsInOrderBy()");
		return (getPropInt("maxColumnsInOrderBy", 1000));
	}

	public int getMaxColumnsInSelect() throws SQLException {
		log("getMaxColumnsInSelect()");
		return (getPropInt("maxColumnsInSelect", 1000));
	}

	public int getMaxColumnsInTable() throws SQLException {
		log("getMaxColumnsInTable()");
		return (getPropInt("maxColumnsInTable", 1000));
	}

	public int getMaxConnections() throws SQLException {
		log("getMaxConnections()");
		return (getPropInt("maxConnections", 1));
	}

	public int getMaxCursorNameLength() throws SQLException {
		log("getMaxCursorNameLength()");
		return (getPropInt("maxCursorNameLength", 0));
	}

	public int getMaxIndexLength() throws SQLException {
		log("getMaxIndexLength()");
		return (getPropInt("maxIndexLength", 0));
	}

	public int getMaxProcedureNameLength() throws SQLException {
		log("getMaxProcedureNameLength()");
		return (getPropInt("maxProcedureNameLength", 30));
	}

	public int getMaxRowSize() throws SQLException {
		log("getMaxRowSize()");
		return (getPropInt("maxRowSize", 32000));
	}

	public int getMaxSchemaNameLength() throws SQLException {
		log("getMaxSchemaNameLength()");
		return (getPropInt("maxSchemaNameLength", 30));
	}

	public int getMaxStatementLength() throws SQLException {
		log("getMaxStatementLength()");
		return (getPropInt("maxStatementLength", 100000));
	}

	public int getMaxStatements() throws SQLException {
		log("getMaxStatements()");
		return (getPropInt("maxStatements", 100));
	}

	public int getMaxTableNameLength() throws SQLException {
		log("getMaxTableNameLength()");
		return (getPropInt("maxTableNameLength", 30));
	}

	public int getMaxTablesInSelect() throws SQLException {
		log("getMaxTablesInSelect()");
		return (getPropInt("maxTablesInSelect", 0));
	}

	public int getMaxUserNameLength() throws SQLException {
		log("getMaxUserNameLength()");
		return (getPropInt("maxUserNameLength", 30));
	}

	public String getNumericFunctions() throws SQLException {
		log("getNumericFunctions()");
		return (getPropString("numericFunctions", ""));
	}

	/**
	 * Filters PRIMARY_KEYS by catalog, schema and table pattern. Rows are ordered by COLUMN_NAME,
	 * so a column's place in a composite key is given by KEY_SEQ, not by row order.
	 */
	public ResultSet getPrimaryKeys(String arg0, String arg1, String arg2)
			throws SQLException {

		log("getPrimaryKeys(" + arg0 + "," + arg1 + "," + arg2 + ")");

		StringBuffer sql = new StringBuffer(
				"select \"TABLE_CAT\",\"TABLE_SCHEM\",\"TABLE_NAME\",\"COLUMN_NAME\",\"KEY_SEQ\",\"PK_NAME\" from ");
		sql.append(sysSchema);
		sql.append(".");
		sql.append(PRIMARY_KEYS);

		Vector<String> params = new Vector<String>();

		if (arg0 != null) {
			if ("".equals(arg0))
				params.addElement(" \"TABLE_CAT\" is null ");
			else
				params.addElement(" \"TABLE_CAT\" like '" + escapeLiteral(arg0) + "' ");

		}

		if (arg1 != null) {
			if ("".equals(arg1))
				params.addElement(" \"TABLE_SCHEM\" is null ");
			else
				params.addElement(" \"TABLE_SCHEM\" like '" + escapeLiteral(arg1) + "' ");
		}

		if (arg2 != null) {
			if ("".equals(arg2))
				params.addElement(" \"TABLE_NAME\" is null ");
			else
				params.addElement(" \"TABLE_NAME\" like '" + escapeLiteral(arg2) + "' ");
		}

		int c = params.size();

		if (c > 0) {
			sql.append(" WHERE ");
			for (int i = 0; i < c; i++) {
				sql.append(params.elementAt(i).toString());
				if (i < c - 1)
					sql.append(" AND ");
			}
		}

		sql.append(" order by \"COLUMN_NAME\" ");

		if (metaStmt.execute(sql.toString()))
			return metaStmt.getResultSet();
		else
			return null;
	}

	/**
	 * Same four-way filter rule as getColumnPrivileges, applied to PROCEDURE_CAT, PROCEDURE_SCHEM,
	 * PROCEDURE_NAME and COLUMN_NAME of PROCEDURE_COLUMNS. Rows for one procedure come out grouped
	 * by schema and name.
	 */
	public ResultSet getProcedureColumns(String arg0, String arg1, String arg2,
			String arg3) throws SQLException {

		log("getProcedureColumns(\"" + arg0 + "," + arg1 + "," + arg2 + ","
				+ arg3 + ")");

		StringBuffer sql = new StringBuffer(
				"select \"PROCEDURE_CAT\",\"PROCEDURE_SCHEM\",\"PROCEDURE_NAME\",\"COLUMN_NAME\","
						+ "\"COLUMN_TYPE\",\"DATA_TYPE\",\"TYPE_NAME\",\"PRECISION\",\"LENGTH\",\"SCALE\","
						+ "\"RADIX\",\"NULLABLE\",\"REMARKS\" from ");

		sql.append(sysSchema);
		sql.append(".");
		sql.append(PROCEDURE_COLUMNS);

		Vector<String> params = new Vector<String>();

		if (arg0 != null) {
			if ("".equals(arg0))
				params.addElement(" \"PROCEDURE_CAT\" is null ");
			else
				params.addElement(" \"PROCEDURE_CAT\" like '" + escapeLiteral(arg0) + "' ");
		}

		if (arg1 != null) {
			if ("".equals(arg1))
				params.addElement(" \"PROCEDURE_SCHEM\" is null ");
			else
				params.addElement(" \"PROCEDURE_SCHEM\" like '" + escapeLiteral(arg1) + "' ");
		}

		if (arg2 != null) {
			if ("".equals(arg2))
				params.addElement(" \"PROCEDURE_NAME\" is null ");
			else
				params.addElement(" \"PROCEDURE_NAME\" like '" + escapeLiteral(arg2) + "' ");
		}

		if (arg3 != null) {
			if ("".equals(arg3))
				params.addElement(" \"COLUMN_NAME\" is null ");
			else
				params.addElement(" \"COLUMN_NAME\" like '" + escapeLiteral(arg3) + "' ");
		}

		int c = params.size();

		if (c > 0) {
			sql.append(" WHERE ");
			for (int i = 0; i < c; i++) {
				sql.append(params.elementAt(i).toString());
				if (i < c - 1)
					sql.append(" AND ");
			}
		}

		sql.append(" order by \"PROCEDURE_SCHEM\",\"PROCEDURE_NAME\" ");

		if (metaStmt.execute(sql.toString()))
			return metaStmt.getResultSet();
		else
			return null;
	}

	/**
	 * Parameter and result set counts are not read from the view: all three are the constant -1
	 * cast to smallint, and PROCEDURE_TYPE is the constant 0 on every row. Filtering follows the
	 * null, empty and LIKE rule.
	 */
	public ResultSet getProcedures(String arg0, String arg1, String arg2)
			throws SQLException {

		log("getProcedures(" + arg0 + "," + arg1 + "," + arg2 + ")");

		StringBuffer sql = new StringBuffer(
				"select \"PROCEDURE_CAT\",\"PROCEDURE_SCHEM\",\"PROCEDURE_NAME\", cast(-1 as smallint) as \"NUM_INPUT_PARAMS\", cast(-1 as smallint) as \"NUM_OUTPUT_PARAMS\", cast(-1 as smallint) as \"NUM_RESULT_SETS\",\"REMARKS\", "
						+ "cast(0 as smallint) as"
						+ "\"PROCEDURE_TYPE\" from ");

		sql.append(sysSchema);
		sql.append(".");
		sql.append(ALL_PROCEDURES);

		Vector<String> params = new Vector<String>();

		if (arg0 != null) {
			if ("".equals(arg0))
				params.addElement(" \"PROCEDURE_CAT\" is null ");
			else
				params.addElement(" \"PROCEDURE_CAT\" like '" + escapeLiteral(arg0) + "' ");
		}

		if (arg1 != null) {
			if ("".equals(arg1))
				params.addElement(" \"PROCEDURE_SCHEM\" is null ");
			else
				params.addElement(" \"PROCEDURE_SCHEM\" like '" + escapeLiteral(arg1) + "' ");
		}

		if (arg2 != null) {
			if ("".equals(arg2))
				params.addElement(" \"PROCEDURE_NAME\" is null ");
			else
				params.addElement(" \"PROCEDURE_NAME\" like '" + escapeLiteral(arg2) + "' ");
		}

		int c = params.size();

		if (c > 0) {
			sql.append(" WHERE ");
			for (int i = 0; i < c; i++) {
				sql.append(params.elementAt(i).toString());
				if (i < c - 1)
					sql.append(" AND ");
			}
		}

		sql.append(" order by \"PROCEDURE_SCHEM\",\"PROCEDURE_NAME\" ");

		if (metaStmt.execute(sql.toString()))
			return metaStmt.getResultSet();
		else
			return null;
	}

	public String getProcedureTerm() throws SQLException {
		log("getProcedureTerm()");
		return (getPropString("procedureTerm", "PROCEDURE"));
	}

	/**
	 * Holdability comes from the resultSetHoldability property with default 3.
	 * supportsResultSetHoldability checks a different property, supportedResultSetHoldability.
	 */
	public int getResultSetHoldability() throws SQLException {
		if (debug != null)
			log("getResultSetHoldability()");
		return (getPropInt("resultSetHoldability", 3));
	}

	/**
	 * Renames TABLE_CAT to TABLE_CATALOG in the SELECT so the two columns carry the names JDBC
	 * gives to getSchemas results.
	 */
	public ResultSet getSchemas() throws SQLException {
		log("getSchemas()");
		StringBuffer sql = new StringBuffer(
				"select \"TABLE_SCHEM\",\"TABLE_CAT\" as \"TABLE_CATALOG\" from ");
		sql.append(sysSchema);
		sql.append(".");
		sql.append(ALL_SCHEMAS);
		sql.append(" order by \"TABLE_SCHEM\"");

		return metaStmt.executeQuery(sql.toString());
	}

	public String getSchemaTerm() throws SQLException {
		log("getSchemaTerm()");
		return (getPropString("schemaTerm", "SCHEMA"));
	}

	/**
	 * The empty default reports no escape character, and the catalog methods pass pattern
	 * arguments to LIKE without an ESCAPE clause, so % and _ in a name cannot be matched
	 * literally.
	 */
	public String getSearchStringEscape() throws SQLException {
		log("getSearchStringEscape()");
		return (getPropString("searchStringEscape", ""));
	}

	public String getSQLKeywords() throws SQLException {
		log("getSQLKeywords()");
		return (getPropString("SQLKeywords", ""));
	}

	public int getSQLStateType() throws SQLException {
		if (debug != null)
			log("getSQLStateType()");
		return (getPropInt("SQLStateType", 0));
	}

	public String getStringFunctions() throws SQLException {
		log("getStringFunctions()");
		return (getPropString("stringFunctions", ""));
	}

	/**
	 * No table hierarchy is read: four CharColumn(30) columns are returned with no rows, whatever
	 * the patterns.
	 */
	public ResultSet getSuperTables(String arg0, String arg1, String arg2)
			throws SQLException {
		if (debug != null)
			log("getSuperTables(" + arg0 + "," + arg1 + "," + arg2 + ")");
		EXAResultSet rs = connection.dialectFactory.createResultSet(debug);
		Column[] column = new Column[4];
		column[0] = new CharColumn(30);
		column[1] = new CharColumn(30);
		column[2] = new CharColumn(30);
		column[3] = new CharColumn(30);
		rs.addColumn(column[0], "TABLE_CAT");
		rs.addColumn(column[1], "TABLE_SCHEM");
		rs.addColumn(column[2], "TABLE_NAME");
		rs.addColumn(column[3], "SUPERTABLE_NAME");
		rs.resize(0);
		return rs;
	}

	/**
	 * Same approach for type hierarchies: six text columns and no rows.
	 */
	public ResultSet getSuperTypes(String arg0, String arg1, String arg2)
			throws SQLException {
		if (debug != null)
			log("getSuperTypes(" + arg0 + "," + arg1 + "," + arg2 + ")");
		EXAResultSet rs = connection.dialectFactory.createResultSet(debug);
		Column[] column = new Column[6];
		column[0] = new CharColumn(30);
		column[1] = new CharColumn(30);
		column[2] = new CharColumn(30);
		column[3] = new CharColumn(30);
		column[4] = new CharColumn(30);
		column[5] = new CharColumn(30);
		rs.addColumn(column[0], "TYPE_CAT");
		rs.addColumn(column[1], "TYPE_SCHEM");
		rs.addColumn(column[2], "TYPE_NAME");
		rs.addColumn(column[3], "SUPERTYPE_CAT");
		rs.addColumn(column[4], "SUPERTYPE_SCHEM");
		rs.addColumn(column[5], "SUPERTYPE_NAME");
		rs.resize(0);
		return rs;
	}

	public String getSystemFunctions() throws SQLException {
		log("getSystemFunctions()");
		return (getPropString("systemFunctions", ""));
	}

	/**
	 * Filters TABLE_PRIVILEGES by the three patterns with the usual rule. IS_GRANTABLE is held as
	 * a boolean in the view and turned into the 'YES' or 'NO' text by decode inside the SELECT.
	 */
	public ResultSet getTablePrivileges(String arg0, String arg1, String arg2)
			throws SQLException {
		log(new StringBuffer().append("getTablePrivileges(").append(arg0)
				.append(",").append(arg1).append(",").append(arg2).append(")")
				.toString());


		StringBuffer sql = new StringBuffer(
				"select \"TABLE_CAT\",\"TABLE_SCHEM\",\"TABLE_NAME\",\"GRANTOR\",\"GRANTEE\","
						+ "\"PRIVILEGE\","
						+ "decode(\"IS_GRANTABLE\",true,'YES',false,'NO') as "
						+ "\"IS_GRANTABLE\""
						+ " from ");

		sql.append(sysSchema);
		sql.append(".");
		sql.append(TABLE_PRIVILEGES);

		Vector<String> params = new Vector<String>();

		if (arg0 != null) {
			if ("".equals(arg0))
				params.addElement(" \"TABLE_CAT\" is null ");
			else
				params.addElement(" \"TABLE_CAT\" like '" + escapeLiteral(arg0) + "' ");
		}

		if (arg1 != null) {
			if ("".equals(arg1))
				params.addElement(" \"TABLE_SCHEM\" is null ");
			else
				params.addElement(" \"TABLE_SCHEM\" like '" + escapeLiteral(arg1) + "' ");
		}

		if (arg2 != null) {
			if ("".equals(arg2))
				params.addElement(" \"TABLE_NAME\" is null ");
			else
				params.addElement(" \"TABLE_NAME\" like '" + escapeLiteral(arg2) + "' ");
		}

		int c = params.size();

		if (c > 0) {
			sql.append(" WHERE ");
			for (int i = 0; i < c; i++) {
				sql.append(params.elementAt(i).toString());
				if (i < c - 1)
					sql.append(" AND ");
			}
		}

		sql.append(" order by \"TABLE_SCHEM\",\"TABLE_NAME\",\"PRIVILEGE\" ");

		if (metaStmt.execute(sql.toString()))
			return metaStmt.getResultSet();
		else
			return null;
	}

	/**
	 * Builds the ALL_TABLES query from the three name patterns plus an optional list of table
	 * types. Example: arg2="ORD%", arg3={"TABLE","VIEW"} gives WHERE "TABLE_NAME" like 'ORD%' AND
	 * "TABLE_TYPE" in ('TABLE','VIEW').
	 */
	public ResultSet getTables(String arg0, String arg1, String arg2,
			String[] arg3) throws SQLException {
		log("getTables(" + arg0 + "," + arg1 + "," + arg2 + ")");

		// The detailed log text, which walks the whole type array, is built only when debug is
		// set.
		if (debug != null) {
			StringBuffer s = new StringBuffer("getTables(");
			s.append(arg0);
			s.append(",");
			s.append(arg1);
			s.append(",");
			s.append(arg2);
			s.append(",");
			s.append("[");
			if (arg3 != null) {
				for (int i = 0; i < arg3.length; i++) {
					s.append(arg3[i]);
					s.append(",");
				}
			}
			s.append("])");
			log(s.toString());
		}

		StringBuffer sql = new StringBuffer(
				"select \"TABLE_CAT\",\"TABLE_SCHEM\",\"TABLE_NAME\",\"TABLE_TYPE\",\"REMARKS\","
						+ "\"TYPE_CAT\",\"TYPE_SCHEM\",\"TYPE_NAME\","
						+ "\"SELF_REFERENCING_COL_NAME\",\"REF_GENERATION\""
						+ " from ");

		sql.append(sysSchema);
		sql.append(".");
		sql.append(ALL_TABLES);

		Vector<String> params = new Vector<String>();

		if (arg0 != null) {
			if ("".equals(arg0))
				params.addElement(" \"TABLE_CAT\" is null ");
			else
				params.addElement(" \"TABLE_CAT\" like '" + escapeLiteral(arg0) + "' ");
		}

		if (arg1 != null) {
			if ("".equals(arg1))
				params.addElement(" \"TABLE_SCHEM\" is null ");
			else
				params.addElement(" \"TABLE_SCHEM\" like '" + escapeLiteral(arg1) + "' ");

		}

		if (arg2 != null) {
			if ("".equals(arg2))
				params.addElement(" \"TABLE_NAME\" is null ");
			else
				params.addElement(" \"TABLE_NAME\" like '" + escapeLiteral(arg2) + "' ");
		}

		// A null or empty type array adds no condition, so all types come back. Each entry is
		// escaped and quoted, and IN compares for equality, so % or _ in a type name are matched
		// as plain characters.
		if (arg3 != null && arg3.length > 0) {
			StringBuffer list = new StringBuffer(" \"TABLE_TYPE\" in (");
			for (int i = 0; i < arg3.length; i++) {
				list.append("'").append(escapeLiteral(arg3[i])).append("'");
				if (i < arg3.length - 1)
					list.append(',');
			}
			list.append(") ");
			params.addElement(list.toString());
		}

		int c = params.size();

		if (c > 0) {
			sql.append(" WHERE ");
			for (int i = 0; i < c; i++) {
				sql.append(params.elementAt(i).toString());
				if (i < c - 1)
					sql.append(" AND ");
			}
		}

		sql.append(" order by \"TABLE_TYPE\",\"TABLE_SCHEM\",\"TABLE_NAME\" ");

		if (metaStmt.execute(sql.toString()))
			return metaStmt.getResultSet();
		else
			return null;
	}

	/**
	 * Prefers the server's TABLE_TYPES view. An SQLException from that query is dropped and, like
	 * a missing result set, leads to the built-in tableTypes list, so an error in the query is not
	 * passed on to the caller.
	 */
	public ResultSet getTableTypes() throws SQLException {
		log("getTableTypes()");

		ResultSet rs = null;

		try {
			StringBuffer sql = new StringBuffer(
					"select \"TABLE_TYPE\" from ");

			sql.append(sysSchema);
			sql.append(".TABLE_TYPES order by \"TABLE_TYPE\"");
			if (metaStmt.execute(sql.toString()))
				rs = metaStmt.getResultSet();
		} catch (SQLException e) {
			// fall back to the built-in table types below
		}

		// The fallback is a result with one TABLE_TYPE column holding the entries of tableTypes.
		if (null == rs) {
			rs = connection.dialectFactory.createResultSet("TABLE_TYPE",
					tableTypes, debug);
		}

		return rs;
	}

	public String getTimeDateFunctions() throws SQLException {
		log("getTimeDateFunctions()");
		return (getPropString("timeDateFunctions", ""));
	}

	/**
	 * Reads every row of SQL_TYPES ordered by DATA_TYPE. Unlike getTableTypes there is no built-in
	 * fallback: a statement with no result set becomes an SQLException carrying the translated
	 * message.
	 */
	public ResultSet getTypeInfo() throws SQLException {
		log("getTypeInfo()");
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer("SELECT ");
		sql.append("\"TYPE_NAME\",");
		sql.append("\"DATA_TYPE\",");
		sql.append("\"PRECISION\",");
		sql.append("\"LITERAL_PREFIX\",");
		sql.append("\"LITERAL_SUFFIX\",");
		sql.append("\"CREATE_PARAMS\",");
		sql.append("\"NULLABLE\",");
		sql.append("\"CASE_SENSITIVE\",");
		sql.append("\"SEARCHABLE\",");
		sql.append("\"UNSIGNED_ATTRIBUTE\",");
		sql.append("\"FIXED_PREC_SCALE\",");
		sql.append("\"AUTO_INCREMENT\",");
		sql.append("\"LOCAL_TYPE_NAME\",");
		sql.append("\"MINIMUM_SCALE\",");
		sql.append("\"MAXIMUM_SCALE\",");
		sql.append("\"SQL_DATA_TYPE\",");
		sql.append("\"SQL_DATETIME_SUB\",");
		sql.append("\"NUM_PREC_RADIX\" ");
		sql.append("FROM ").append(sysSchema).append(
				".SQL_TYPES ORDER BY \"DATA_TYPE\"");

		if (metaStmt.execute(sql.toString()))
			rs = metaStmt.getResultSet();
		if (null == rs)
			throw new SQLException(Translator.Failed_to_get_types_info_from_server());

		return rs;
	}

	/**
	 * User-defined types are not listed: the seven-column layout is returned with no rows,
	 * whatever the patterns and type filter.
	 */
	public ResultSet getUDTs(String arg0, String arg1, String arg2, int[] arg3)
			throws SQLException {
		log("getUDTs(" + arg0 + "," + arg1 + "," + arg2 + ")");
		EXAResultSet erg = connection.dialectFactory.createResultSet(debug);
		Column[] column = new Column[7];
		column[0] = new CharColumn(30);
		column[1] = new CharColumn(30);
		column[2] = new CharColumn(30);
		column[3] = new CharColumn(30);
		column[4] = new DecimalColumn(18, 0);
		column[5] = new CharColumn(30);
		column[6] = new DecimalColumn(18, 0);
		erg.addColumn(column[0], "TYPE_CAT");
		erg.addColumn(column[1], "TYPE_SCHEM");
		erg.addColumn(column[2], "TYPE_NAME");
		erg.addColumn(column[3], "CLASS_NAME");
		erg.addColumn(column[4], "DATA_TYPE");
		erg.addColumn(column[5], "REMARKS");
		erg.addColumn(column[6], "BASE_TYPE");
		erg.resize(0);
		return erg;
	}

	public String getURL() {
		String url = connection.getURL();
		log("getURL():" + url);
		return url;
	}

	public String getUserName() {
		log("getUserName():" + connection.getUser());
		return connection.getUser();
	}

	/**
	 * Same eight-column empty layout as getBestRowIdentifier, so no column is reported as updated
	 * automatically.
	 */
	public ResultSet getVersionColumns(String arg0, String arg1, String arg2)
			throws SQLException {
		log("getVersionColumns(" + arg0 + "," + arg1 + "," + arg2 + ")");
		EXAResultSet erg = connection.dialectFactory.createResultSet(debug);
		erg.addColumn(new DecimalColumn(18, 0), "SCOPE");
		erg.addColumn(new CharColumn(30), "COLUMN_NAME");
		erg.addColumn(new DecimalColumn(18, 0), "DATA_TYPE");
		erg.addColumn(new CharColumn(30), "TYPE_NAME");
		erg.addColumn(new DecimalColumn(18, 0), "COLUMN_SIZE");
		erg.addColumn(new DecimalColumn(18, 0), "BUFFER_LENGTH");
		erg.addColumn(new DecimalColumn(18, 0), "DECIMAL_DIGITS");
		erg.addColumn(new DecimalColumn(18, 0), "PSEUDO_COLUMN");
		erg.resize(0);
		return erg;
	}

	public boolean insertsAreDetected(int arg0) {
		log("insertsAreDetected(" + arg0 + "):" + "false");
		return false;
	}

	public boolean isCatalogAtStart() throws SQLException {
		log("isCatalogAtStart()");
		return (getPropBoolean("isCatalogAtStart", false));
	}

	public boolean isReadOnly() throws SQLException {
		log("isReadOnly()");
		return (getPropBoolean("isReadOnly", true));
	}

	public boolean locatorsUpdateCopy() throws SQLException {
		if (debug != null)
			log("locatorsUpdateCopy()");
		return (getPropBoolean("locatorsUpdateCopy", false));
	}

	public boolean nullPlusNonNullIsNull() throws SQLException {
		log("nullPlusNonNullIsNull()");
		return (getPropBoolean("nullPlusNonNullIsNull", true));
	}

	/**
	 * By default NULLs are reported as sorted low: nullsAreSortedLow defaults to true and the
	 * other three to false, but each one is replaced by the server property of the same name when
	 * present.
	 */
	public boolean nullsAreSortedAtEnd() throws SQLException {
		log("nullsAreSortedAtEnd()");
		return (getPropBoolean("nullsAreSortedAtEnd", false));
	}

	public boolean nullsAreSortedAtStart() throws SQLException {
		log("nullsAreSortedAtStart()");
		return (getPropBoolean("nullsAreSortedAtStart", false));
	}

	public boolean nullsAreSortedHigh() throws SQLException {
		log("nullsAreSortedHigh()");
		return (getPropBoolean("nullsAreSortedHigh", false));
	}

	public boolean nullsAreSortedLow() throws SQLException {
		log("nullsAreSortedLow()");
		return (getPropBoolean("nullsAreSortedLow", true));
	}

	public boolean othersDeletesAreVisible(int arg0) {
		log("othersDeletesAreVisible(" + arg0 + ")" + ":false");
		return false;
	}

	public boolean othersInsertsAreVisible(int arg0) {
		log("othersInsertsAreVisible(" + arg0 + ")" + ":false");
		return false;
	}

	public boolean othersUpdatesAreVisible(int arg0) {
		log("othersUpdatesAreVisible(" + arg0 + ")" + ":false");
		return false;
	}

	public boolean ownDeletesAreVisible(int arg0) {
		log("ownDeletesAreVisible(" + arg0 + ")" + ":false");
		return false;
	}

	public boolean ownInsertsAreVisible(int arg0) {
		log("ownInsertsAreVisible(" + arg0 + ")" + ":false");
		return false;
	}

	public boolean ownUpdatesAreVisible(int arg0) {
		log("ownUpdatesAreVisible(" + arg0 + ")" + ":false");
		return false;
	}

	public boolean storesLowerCaseIdentifiers() throws SQLException {
		log("storesLowerCaseIdentifiers()");
		return (getPropBoolean("storesLowerCaseIdentifiers", false));
	}

	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
		log("storesLowerCaseQuotedIdentifiers()");
		return (getPropBoolean("storesLowerCaseQuotedIdentifiers", false));
	}

	public boolean storesMixedCaseIdentifiers() throws SQLException {
		log("storesMixedCaseIdentifiers()");
		return (getPropBoolean("storesMixedCaseIdentifiers", false));
	}

	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
		log("storesMixedCaseQuotedIdentifiers()");
		return (getPropBoolean("storesMixedCaseQuotedIdentifiers", false));
	}

	/**
	 * Identifier case answers: by default only unquoted identifiers are reported as stored in
	 * upper case, and the server can override each of the six answers separately.
	 */
	public boolean storesUpperCaseIdentifiers() throws SQLException {
		log("storesUpperCaseIdentifiers()");
		return (getPropBoolean("storesUpperCaseIdentifiers", true));
	}

	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
		log("storesUpperCaseQuotedIdentifiers()");
		return (getPropBoolean("storesUpperCaseQuotedIdentifiers", false));
	}

	public boolean supportsAlterTableWithAddColumn() throws SQLException {
		log("supportsAlterTableWithAddColumn()");
		return (getPropBoolean("supportsAlterTableWithAddColumn", false));
	}

	public boolean supportsAlterTableWithDropColumn() throws SQLException {
		log("supportsAlterTableWithDropColumn()");
		return (getPropBoolean("supportsAlterTableWithDropColumn", false));
	}

	public boolean supportsANSI92EntryLevelSQL() throws SQLException {
		if (debug != null)
			log("supportsANSI92EntryLevelSQL()");
		return (getPropBoolean("supportsANSI92EntryLevelSQL", false));
	}

	public boolean supportsANSI92FullSQL() throws SQLException {
		if (debug != null)
			log("supportsANSI92FullSQL()");
		return (getPropBoolean("supportsANSI92FullSQL", false));
	}

	public boolean supportsANSI92IntermediateSQL() throws SQLException {
		if (debug != null)
			log("supportsANSI92IntermediateSQL()");
		return (getPropBoolean("supportsANSI92IntermediateSQL", false));
	}

	public boolean supportsBatchUpdates() throws SQLException {
		if (debug != null)
			log("supportsBatchUpdates()");
		return (getPropBoolean("supportsBatchUpdates", true));
	}

	public boolean supportsCatalogsInDataManipulation() throws SQLException {
		if (debug != null)
			log("supportsCatalogsInDataManipulation()");
		return (getPropBoolean("supportsCatalogsInDataManipulation", false));
	}

	public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
		if (debug != null)
			log("supportsCatalogsInIndexDefinitions()");
		return (getPropBoolean("supportsCatalogsInIndexDefinitions", false));
	}

	public boolean supportsCatalogsInPrivilegeDefinitions()
			throws SQLException {
		if (debug != null)
			log("supportsCatalogsInPrivilegeDefinitions()");
		return (getPropBoolean("supportsCatalogsInPrivilegeDefinitions", false));
	}

	public boolean supportsCatalogsInProcedureCalls() throws SQLException {
		if (debug != null)
			log("supportsCatalogsInProcedureCalls()");
		return (getPropBoolean("supportsCatalogsInProcedureCalls", false));
	}

	public boolean supportsCatalogsInTableDefinitions() throws SQLException {
		if (debug != null)
			log("supportsCatalogsInTableDefinitions()");
		return (getPropBoolean("supportsCatalogsInTableDefinitions", false));
	}

	public boolean supportsColumnAliasing() throws SQLException {
		if (debug != null)
			log("supportsColumnAliasing()");
		return (getPropBoolean("supportsColumnAliasing", true));
	}

	public boolean supportsConvert() throws SQLException {
		if (debug != null)
			log("supportsConvert()");
		return (getPropBoolean("supportsConvert", false));
	}

	/**
	 * Conversion between two specific types is always reported as unsupported without asking the
	 * server, whatever supportsConvert() returns from its property.
	 */
	public boolean supportsConvert(int arg0, int arg1) {
		if (debug != null)
			log("supportsConvert(" + arg0 + "," + arg1 + "):" + false);
		return false;
	}

	public boolean supportsCoreSQLGrammar() throws SQLException {
		if (debug != null)
			log("supportsCoreSQLGrammar()");
		return (getPropBoolean("supportsCoreSQLGrammar", false));
	}

	public boolean supportsCorrelatedSubqueries() throws SQLException {
		if (debug != null)
			log("supportsCorrelatedSubqueries()");
		return (getPropBoolean("supportsCorrelatedSubqueries", false));
	}

	public boolean supportsDataDefinitionAndDataManipulationTransactions()
			throws SQLException {
		if (debug != null)
			log("supportsDataDefinitionAndDataManipulationTransactions()");
		return (getPropBoolean(
				"supportsDataDefinitionAndDataManipulationTransactions", true));
	}

	public boolean supportsDataManipulationTransactionsOnly()
			throws SQLException {
		if (debug != null)
			log("supportsDataManipulationTransactionsOnly()");
		return (getPropBoolean("supportsDataManipulationTransactionsOnly",
				false));
	}

	public boolean supportsDifferentTableCorrelationNames() throws SQLException {
		if (debug != null)
			log("supportsDifferentTableCorrelationNames()");
		return (getPropBoolean("supportsDifferentTableCorrelationNames", false));
	}

	public boolean supportsExpressionsInOrderBy() throws SQLException {
		if (debug != null)
			log("supportsExpressionsInOrderBy()");
		return (getPropBoolean("supportsExpressionsInOrderBy", true));
	}

	public boolean supportsExtendedSQLGrammar() throws SQLException {
		if (debug != null)
			log("supportsExtendedSQLGrammar()");
		return (getPropBoolean("supportsExtendedSQLGrammar", false));
	}

	public boolean supportsFullOuterJoins() throws SQLException {
		if (debug != null)
			log("supportsFullOuterJoins()");
		return (getPropBoolean("supportsFullOuterJoins", false));
	}

	public boolean supportsGetGeneratedKeys() throws SQLException {
		if (debug != null)
			log("supportsGetGeneratedKeys()");
		return (getPropBoolean("supportsGetGeneratedKeys", false));
	}

	public boolean supportsGroupBy() throws SQLException {
		if (debug != null)
			log("supportsGroupBy()");
		return (getPropBoolean("supportsGroupBy", true));
	}

	public boolean supportsGroupByBeyondSelect() throws SQLException {
		if (debug != null)
			log("supportsGroupByBeyondSelect()");
		return (getPropBoolean("supportsGroupByBeyondSelect", false));
	}

	public boolean supportsGroupByUnrelated() throws SQLException {
		if (debug != null)
			log("supportsGroupByUnrelated()");
		return (getPropBoolean("supportsGroupByUnrelated", true));
	}

	public boolean supportsIntegrityEnhancementFacility() {
		if (debug != null)
			log("supportsIntegrityEnhancementFacility()");
		return false;
	}

	public boolean supportsLikeEscapeClause() throws SQLException {
		if (debug != null)
			log("supportsLikeEscapeClause()");
		return (getPropBoolean("supportsLikeEscapeClause", false));
	}

	public boolean supportsLimitedOuterJoins() throws SQLException {
		if (debug != null)
			log("supportsLimitedOuterJoins()");
		return (getPropBoolean("supportsLimitedOuterJoins", true));
	}

	public boolean supportsMinimumSQLGrammar() throws SQLException {
		if (debug != null)
			log("supportsMinimumSQLGrammar()");
		return (getPropBoolean("supportsMinimumSQLGrammar", false));
	}

	public boolean supportsMixedCaseIdentifiers() throws SQLException {
		if (debug != null)
			log("supportsMixedCaseIdentifiers()");
		return (getPropBoolean("supportsMixedCaseIdentifiers", true));
	}

	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
		if (debug != null)
			log("supportsMixedCaseQuotedIdentifiers()");
		return (getPropBoolean("supportsMixedCaseQuotedIdentifiers", true));
	}

	public boolean supportsMultipleResultSets() throws SQLException {
		if (debug != null)
			log("supportsMultipleResultSets()");
		return (getPropBoolean("supportsMultipleResultSets", true));
	}

	public boolean supportsMultipleOpenResults() throws SQLException {
		if (debug != null)
			log("supportsMultipleOpenResults()");
		return (getPropBoolean("supportsMultipleOpenResults", true));
	}

	public boolean supportsMultipleTransactions() throws SQLException {
		if (debug != null)
			log("supportsMultipleTransactions()");
		return (getPropBoolean("supportsMultipleTransactions", false));
	}

	public boolean supportsNamedParameters() throws SQLException {
		if (debug != null)
			log("supportsNamedParameters()");
		return (getPropBoolean("supportsNamedParameters", false));
	}

	public boolean supportsNonNullableColumns() throws SQLException {
		if (debug != null)
			log("supportsNonNullableColumns()");
		return (getPropBoolean("supportsNonNullableColumns", false));
	}

	public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
		if (debug != null)
			log("supportsOpenCursorsAcrossCommit()");
		return (getPropBoolean("supportsOpenCursorsAcrossCommit", false));
	}

	public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
		if (debug != null)
			log("supportsOpenCursorsAcrossRollback()");
		return (getPropBoolean("supportsOpenCursorsAcrossRollback", false));
	}

	public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
		if (debug != null)
			log("supportsOpenStatementsAcrossCommit()");
		return (getPropBoolean("supportsOpenStatementsAcrossCommit", true));
	}

	public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
		if (debug != null)
			log("supportsOpenStatementsAcrossRollback()");
		return (getPropBoolean("supportsOpenStatementsAcrossRollback", true));
	}

	public boolean supportsOrderByUnrelated() throws SQLException {
		if (debug != null)
			log("supportsOrderByUnrelated()");
		return (getPropBoolean("supportsOrderByUnrelated", true));
	}

	public boolean supportsOuterJoins() throws SQLException {
		if (debug != null)
			log("supportsOuterJoins()");
		return (getPropBoolean("supportsOuterJoins", true));
	}

	public boolean supportsPositionedDelete() throws SQLException {
		if (debug != null)
			log("supportsPositionedDelete()");
		return (getPropBoolean("supportsPositionedDelete", false));
	}

	public boolean supportsPositionedUpdate() throws SQLException {
		if (debug != null)
			log("supportsPositionedUpdate()");
		return (getPropBoolean("supportsPositionedUpdate", false));
	}

	/**
	 * Forward-only read-only also gets false here. Type or concurrency codes not named in the
	 * switches break out and reach the final false.
	 */
	public boolean supportsResultSetConcurrency(int arg0, int arg1) {
		if (debug != null)
			log("supportsResultSetConcurrency(" + arg0 + "," + arg1 + ")"
					+ ":false");
		// only scroll-insensitive read-only result sets are supported
		switch (arg0) {
		case ResultSet.TYPE_FORWARD_ONLY:
			switch (arg1) {
			case ResultSet.CONCUR_READ_ONLY:
				return (false);
			case ResultSet.CONCUR_UPDATABLE:
				return (false);
			}
			break;
		case ResultSet.TYPE_SCROLL_INSENSITIVE:
			switch (arg1) {
			case ResultSet.CONCUR_READ_ONLY:
				return (true);
			case ResultSet.CONCUR_UPDATABLE:
				return (false);
			}
			break;
		case ResultSet.TYPE_SCROLL_SENSITIVE:
			switch (arg1) {
			case ResultSet.CONCUR_READ_ONLY:
				return (false);
			case ResultSet.CONCUR_UPDATABLE:
				return (false);
			}
			break;
		}
		return false;
	}

	/**
	 * True only when arg0 equals the single stored supportedResultSetHoldability value, 3 by
	 * default, so at most one holdability is reported as supported.
	 */
	public boolean supportsResultSetHoldability(int arg0) throws SQLException {
		if (debug != null) {
			log(new StringBuffer().append("supportsResultSetHoldability(")
					.append(arg0).append("): false").toString());
		}
		return (getPropInt("supportedResultSetHoldability", 3) == arg0);
	}

	/**
	 * Same single-value test for result set types: with no server value only
	 * TYPE_SCROLL_INSENSITIVE is accepted, which agrees with supportsResultSetConcurrency.
	 */
	public boolean supportsResultSetType(int arg0) throws SQLException {
		if (debug != null) {
			log(new StringBuffer().append("supportsResultSetType(").append(arg0).append(")")
					.toString());
		}

		return (getPropInt("supportedResultSetTypes",
				ResultSet.TYPE_SCROLL_INSENSITIVE) == arg0);
	}

	public boolean supportsSavepoints() throws SQLException {
		if (debug != null) {
			log("supportsSavepoints(): false");
		}

		return (getPropBoolean("supportsSavepoints", false));
	}

	public boolean supportsSchemasInDataManipulation() throws SQLException {
		if (debug != null)
			log("supportsSchemasInDataManipulation()");
		return (getPropBoolean("supportsSchemasInDataManipulation", true));
	}

	public boolean supportsSchemasInIndexDefinitions() throws SQLException {
		if (debug != null)
			log("supportsSchemasInIndexDefinitions()");
		return (getPropBoolean("supportsSchemasInIndexDefinitions", false));
	}

	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
		if (debug != null)
			log("supportsSchemasInPrivilegeDefinitions()");
		return (getPropBoolean("supportsSchemasInPrivilegeDefinitions", false));
	}

	public boolean supportsSchemasInProcedureCalls() throws SQLException {
		if (debug != null)
			log("supportsSchemasInProcedureCalls()");
		return (getPropBoolean("supportsSchemasInProcedureCalls", false));
	}

	public boolean supportsSchemasInTableDefinitions() throws SQLException {
		if (debug != null)
			log("supportsSchemasInTableDefinitions()");
		return (getPropBoolean("supportsSchemasInTableDefinitions", true));
	}

	public boolean supportsSelectForUpdate() throws SQLException {
		if (debug != null)
			log("supportsSelectForUpdate()");
		return (getPropBoolean("supportsSelectForUpdate", false));
	}

	public boolean supportsStatementPooling() throws SQLException {
		if (debug != null)
			log("supportsStatementPooling()");
		return (getPropBoolean("supportsStatementPooling", false));
	}

	public boolean supportsStoredProcedures() throws SQLException {
		if (debug != null)
			log("supportsStoredProcedures()");
		return (getPropBoolean("supportsStoredProcedures", false));
	}

	public boolean supportsSubqueriesInComparisons() throws SQLException {
		if (debug != null)
			log("supportsSubqueriesInComparisons()");
		return (getPropBoolean("supportsSubqueriesInComparisons", false));
	}

	public boolean supportsSubqueriesInExists() throws SQLException {
		if (debug != null)
			log("supportsSubqueriesInExists()");
		return (getPropBoolean("supportsSubqueriesInExists", false));
	}

	public boolean supportsSubqueriesInIns() throws SQLException {
		if (debug != null)
			log("supportsSubqueriesInIns()");
		return (getPropBoolean("supportsSubqueriesInIns", false));
	}

	public boolean supportsSubqueriesInQuantifieds() throws SQLException {
		if (debug != null)
			log("supportsSubqueriesInQuantifieds()");
		return (getPropBoolean("supportsSubQueriesInQuantifieds", false));
	}

	public boolean supportsTableCorrelationNames() throws SQLException {
		if (debug != null)
			log("supportsTableCorrelationNames()");
		return (getPropBoolean("supportsTableCorrelationNames", false));
	}

	/**
	 * Decided locally: only TRANSACTION_SERIALIZABLE returns true, matching the default of
	 * getDefaultTransactionIsolation.
	 */
	public boolean supportsTransactionIsolationLevel(int arg0) {
		if (debug != null)
			log("supportsTransactionIsolationLevel("
					+ arg0
					+ "):"
					+ (arg0 == Connection.TRANSACTION_SERIALIZABLE ? true
							: false));
		return (arg0 == Connection.TRANSACTION_SERIALIZABLE ? true : false);
	}

	public boolean supportsTransactions() throws SQLException {
		if (debug != null)
			log("supportsTransactions()");
		return (getPropBoolean("supportsTransactions", true));
	}

	public boolean supportsUnion() throws SQLException {
		if (debug != null)
			log("supportsUnion()");
		return (getPropBoolean("supportsUnion", false));
	}

	public boolean supportsUnionAll() throws SQLException {
		if (debug != null)
			log("supportsUnionAll()");
		return (getPropBoolean("supportsUnionAll", false));
	}

	public boolean updatesAreDetected(int arg0) {
		if (debug != null)
			log("updatesAreDetected(" + arg0 + "):" + false);
		return false;
	}

	public boolean usesLocalFilePerTable() throws SQLException {
		if (debug != null)
			log("usesLocalFilePerTable()");
		return (getPropBoolean("usesLocalFilePerTable", false));
	}

	public boolean usesLocalFiles() throws SQLException {
		if (debug != null)
			log("usesLocalFiles()");
		return (getPropBoolean("usesLocalFiles", false));
	}

	/**
	 * Like getDatabaseProductName: the connection's name wins, and the property fallback is not
	 * stored, so it is queried again on each call.
	 */
	public String getDatabaseName() throws SQLException {
		log("getDatabaseName()");
		if (null != databaseName)
			return databaseName;
		return getPropString("databaseName", "");
	}

	/**
	 * Map from name to value of the DB_METADATA rows flagged STATIC, filled by readStaticProps.
	 * Null means not loaded yet, which is what makes the getProp* helpers call initializeMetadata.
	 * NULL values are held as the empty string, never as null.
	 */
	private HashMap staticProps = null;

	/**
	 * Loads the command lists and the static properties in one round trip. Two SELECTs are queued
	 * on a temporary statement and run with executeBatch; the first result set is read as
	 * commands, then getMoreResults moves to the second for the properties, so the addBatch order
	 * must match the read order. Each successful call replaces sqlCommands, plsqlCommands and
	 * staticProps, and errors are logged and rethrown unchanged.
	 */
	private void initializeMetadata() throws SQLException {
		log("initializeMetadata(): start");
		StringBuffer sql = new StringBuffer(
				"select \"COMMAND\",\"IS_PLSQL\" from ");
		sql.append(sysSchema);
		sql.append(".SQL_COMMANDS order by \"COMMAND\"");
		StringBuffer sql2 = new StringBuffer("select \"NAME\",\"VALUE\" from ");
		sql2.append(sysSchema);
		sql2.append(".");
		sql2.append(DB_METADATA);
		sql2.append(" where \"STATIC\"=true");
		try {
			log("createStatement to initialize metadata");
			Statement tmpStmt = connection.createStatement();
			try {
				tmpStmt.addBatch(sql.toString());
				tmpStmt.addBatch(sql2.toString());
				tmpStmt.executeBatch();
				// The cast needs the driver's own result set type, because readSQLCommands counts
				// rows with getNumberOfRows.
				readSQLCommands((EXAResultSet) tmpStmt.getResultSet());
				// A missing second result set is reported as an error rather than treated as no
				// properties; the command lists read just before stay set.
				if (false == tmpStmt.getMoreResults())
					throw new SQLException(Translator.Expected_2nd_resultset_unavailable());
				readStaticProps(tmpStmt.getResultSet());
			} finally {
				// The temporary statement is closed on success and failure alike. Because this
				// method does not use metaStmt, result sets already returned from it stay open.
				tmpStmt.close();
			}
		} catch (ConnectionException ce) {
			log("failed to fetch static metadata from EXA: " + ce.toString());
			throw (ce);
		} catch (SQLException ex) {
			log("failed to fetch static metadata from EXA: " + ex.toString());
			throw (ex);
		}
		log("initializeMetadata(): end (success)");
	}

	/**
	 * Walks exactly getNumberOfRows rows from first(), calling next() at the end of each pass, and
	 * puts each non-empty command in plsqlCommands when IS_PLSQL is true, otherwise in
	 * sqlCommands. Null or empty commands are skipped and duplicates are kept in query order. A
	 * null result set leaves the previous lists, possibly null, in place.
	 */
	private void readSQLCommands(EXAResultSet rs) throws SQLException {
		log("readSQLCommands()");
		if (null != rs) {
			sqlCommands = new Vector<String>();
			plsqlCommands = new Vector<String>();

			rs.first();
			for (int i = 0; i < rs.getNumberOfRows(); i++) {
				String command = rs.getString(1);
				boolean isPlsql = rs.getBoolean(2);

				if (null != command && command.length() > 0) {
					if (isPlsql)
						plsqlCommands.addElement(command);
					else
						sqlCommands.addElement(command);
				}
				rs.next();
			}
		}
	}

	/**
	 * Replaces staticProps with a fresh map of NAME to VALUE, storing NULL values as "". A later
	 * row with the same NAME overwrites an earlier one. An empty result still leaves an empty,
	 * non-null map, so the helpers will not load again and will query getProp for every name.
	 */
	private void readStaticProps(ResultSet rs) throws SQLException {
		String name;
		String value;
		if (null != rs) {
			rs.first();
			staticProps = new HashMap();

			// The do/while reads the row first() selected before advancing, so the first row is
			// not skipped.
			if (false == rs.isAfterLast()) {
				do {
					name = rs.getString(1);
					value = rs.getString(2);

					if (null == value)
						value = "";
					log("Received static DB metainfo: " + name + "=" + value);
					staticProps.put(name, value);
				} while (rs.next());
			}
		}
	}

	/**
	 * Loads on demand. An exception from initializeMetadata is caught, logged and turned into a
	 * null return, and since sqlCommands stays null the next call tries again. A successful load
	 * also refreshes staticProps.
	 */
	public Vector getSQLCommands() {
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
	 * Counterpart for PL/SQL-flagged commands. Both getters share one load, so whichever is called
	 * first fills both lists.
	 */
	public Vector getPLSQLCommands() {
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
}
