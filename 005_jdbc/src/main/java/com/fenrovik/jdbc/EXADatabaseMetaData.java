/*
 * Answers JDBC DatabaseMetaData calls for one EXAConnection. Scalar capability questions go
 * through getPropBoolean, getPropString and getPropInt. These load a map of static server
 * properties on first use, then try a per-name server lookup, then a hard-coded default. Catalog
 * queries either send a length-prefixed binary request, when the active protocol version is at
 * least 14 and metadataSQL is 0, or build SQL against system views in sysSchema and run it on the
 * shared metaStmt. getColumns remembers its last result and arguments, so repeat lookups on one
 * table can skip the server. Unsupported features return locally built sets that have columns but
 * no rows.
 */
package com.fenrovik.jdbc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

/**
 * The connection, debug and log members used throughout come from ServerCommunication, which the
 * constructor hands the connection and logger to. One instance holds mutable caches: the static
 * properties, the command lists and the last column result. The jdbcGet* helpers are synchronized
 * on this object; getColumns, the SQL builders and the property helpers are not.
 */
public class EXADatabaseMetaData extends ServerCommunication implements DatabaseMetaData {

    /**
     * Names of the system views queried on the SQL path. Each is appended after sysSchema and a
     * dot, so with a system schema named X the column query reads X.ALL_COLUMNS.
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
    /**
     * Connection parameter name whose integer value turns the getColumns cache on or off; it is
     * read once, in the constructor.
     */
    private static final String USE_MICRO_CACHE = "metadataCache";
    /**
     * Connection parameter name. A non-zero value makes the dispatching methods and
     * initializeMetadata use the SQL path, even when the protocol supports the binary requests.
     */
    public static final String METADATA_USE_SQL = "metadataSQL";

    /**
     * Snapshot of one getColumns call's catalog, schema, table and column arguments. getColumns
     * stores the snapshot that belongs to the set held in cachedResult, and compares each new call
     * against it to decide whether that set can answer the call.
     */
    public class GetColumnsCmp {
        GetColumnsCmp(String cat, String sch, String tab, String col) {
            catalog = cat;
            schema = sch;
            table = tab;
            column = col;
        }

        /**
         * Matches on catalog, schema and table only. Column is left out because the cached set is
         * fetched with a null column and narrowed per call. A pair counts as equal when both
         * references are the same, including both null, or when both are non-null and compareTo
         * returns 0. So null and "" differ and case matters: ("A","S","T") matches ("A","S","T")
         * but not ("A","S","t").
         */
        public boolean equivalent(GetColumnsCmp comp) {
            if ((comp.catalog != catalog && (null == catalog || null == comp.catalog || 0 != comp.catalog.compareTo(catalog)))
                    || (comp.schema != schema && (null == schema || null == comp.schema || 0 != comp.schema.compareTo(schema)))
                    || (comp.table != table && (null == table || null == comp.table || 0 != comp.table.compareTo(table))))
                return false;
            return true;
        }

        /**
         * True only when none of the four fields contains an unescaped % or _. A set fetched for
         * one literal table cannot stand in for a wildcard match that spans several tables.
         */
        public boolean canUseCache() {
            if (hasSearchPattern(catalog) || hasSearchPattern(schema) || hasSearchPattern(table) || hasSearchPattern(column))
                return false;
            return true;
        }

        /**
         * Null and empty strings count as no pattern. Escaped wildcards are first replaced by # so
         * that only bare ones remain: A\_B becomes A#B and returns false, while A\_B% becomes A#B%
         * and returns true.
         */
        private boolean hasSearchPattern(String str) {
            if (null == str)
                return false;
            if (0 == str.compareTo(""))
                return false;

            String removeControl = new String(str);
            removeControl = removeControl.replace("\\_", "#");
            removeControl = removeControl.replace("\\%", "#");
            if (removeControl.contains("%") || removeControl.contains("_"))
                return true;
            return false;
        }

        private String catalog;
        private String schema;
        private String table;
        private String column;
    }

    private String TRANSFERLINKS = "DW_TRANSFER_LINKS";

    /**
     * Fallback list returned by getTableTypesSql when its query fails or yields no result set.
     */
    private static final String tableTypes[] = { "TABLE", "VIEW", "SYSTEM_TABLE" };

    /**
     * Arguments of the call that filled cachedResult. It is null until the first getColumns call,
     * and it is stored with a null column when the cached set holds every column of the table.
     */
    private GetColumnsCmp getColumnsComparator;
    /**
     * Last set fetched by getColumns. It is closed and replaced whenever a call cannot be served
     * from it, and finalize closes it as well.
     */
    private ResultSet cachedResult;
    /**
     * Static property values by name. Null means initializeMetadata has not yet filled the map,
     * and the getProp* helpers take that as the signal to load it.
     */
    private HashMap staticProps = null;
    /**
     * Statement created in the constructor and reused by every SQL-path catalog query and by the
     * older-protocol branch of getProp.
     */
    private Statement metaStmt;
    /**
     * Name of the schema that holds the system views. It is taken from the connection at
     * construction and prefixed to every SQL-path view name.
     */
    private String sysSchema;
    /**
     * Command names from the server, split by their IS_PLSQL flag in readSQLCommands. Both are
     * null until a metadata load reaches them.
     */
    private Vector sqlCommands, plsqlCommands;

    /**
     * Product details copied from the connection at construction. The matching getters return
     * these when they are non-null and otherwise ask the server.
     */
    private String databaseName;
    private String databaseProductVersion;
    /**
     * Packed version computed by getDatabaseProductVersionInt; 0 means it has not been computed
     * yet.
     */
    private int databaseProductVersionInt;
    private int databaseSVNRevision;
    private String databaseProductName;

    /**
     * 1 enables the getColumns cache and 0 disables it; the constructor normalizes any parameter
     * value into one of these two.
     */
    private int useMicroCache = 1;
    /**
     * 1 forces the SQL path in the dispatching methods and 0 allows the binary requests; it is
     * normalized the same way as useMicroCache.
     */
    private int metadataSQL = 0;

    /**
     * The order of setup matters. metaStmt and sysSchema must exist before any query method runs.
     * Both options start from their field defaults, which survive when the parameter is absent or
     * not a number.
     */
    EXADatabaseMetaData(EXAConnection myCon, DebugLog deb) throws SQLException {
        super(deb, "EXADatabaseMetadata", myCon);
        TRANSFERLINKS = "EXA_TRANSFER_LINKS";
        log("createStatement to get metadata");
        metaStmt = connection.createStatement();
        sysSchema = connection.getSysSchema();

        try {
            // Integer.parseInt throws NumberFormatException for null as well as for non-numeric
            // text, so a missing parameter leaves the default of 1 in place.
            useMicroCache = Integer.parseInt(connection.getParameter(USE_MICRO_CACHE));
        } catch (NumberFormatException nfe) {
        }

        // Any non-zero value, for example 5 or -1, becomes 1, so later checks can compare against
        // exactly 0 or 1.
        if (useMicroCache != 0)
            useMicroCache = 1;

        // Same parsing rule as above; a missing or malformed value keeps metadataSQL at 0.
        try {
            metadataSQL = Integer.parseInt(connection.getParameter(METADATA_USE_SQL));
        } catch (NumberFormatException nfe) {
        }

        if (metadataSQL != 0)
            metadataSQL = 1;

        // These values are read once, here. The getters prefer them and only query the properties
        // when the connection returned null.
        this.databaseProductName = connection.GetDatabaseProductName();
        this.databaseName = connection.GetDatabaseName();
        this.databaseProductVersion = connection.GetDatabaseProductVersion();
    }

    // Doubles single quotes so the value can be embedded in a SQL string literal
    private static String escapeLiteral(String value) {
        // Example: O'Hara becomes O''Hara. The LIKE wildcards % and _ are not touched, so the
        // callers' search patterns keep their meaning inside the quoted literal.
        return null == value ? null : value.replace("'", "''");
    }

    /**
     * Looks up one property by name directly on the server; this is used when the static map lacks
     * the name. It returns null when the server sends no result set or no row. It returns an empty
     * string when the row exists but its value is null, so callers can tell absent from blank. The
     * answer is not stored, so each miss repeats the round trip.
     */
    private String getProp(String name) throws SQLException {
        String value = null;
        // Servers below protocol 14 are asked with a SELECT on the DB_METADATA view, and newer
        // ones receive a binary request. Unlike the dispatching methods, this choice ignores
        // metadataSQL.
        if (connection.getActiveProtocolVersion() < 14) {
            StringBuffer stmt = new StringBuffer("select \"VALUE\" from ");
            stmt.append(sysSchema);
            stmt.append(".");
            stmt.append(DB_METADATA);
            stmt.append(" where \"NAME\"='");
            stmt.append(name);
            stmt.append("'");
            boolean hasResults = metaStmt.execute(stmt.toString());
            if (hasResults) {
                ResultSet rs = metaStmt.getResultSet();
                // Calling first() and then isAfterLast() detects an empty result: with no rows the
                // cursor sits past the end, and value stays null.
                rs.first();
                if (!rs.isAfterLast()) {
                    value = rs.getString(1);
                    // A present row with a null value becomes "". getPropBoolean reads that as
                    // false, and getPropInt falls back to its default for it.
                    if (null == value)
                        value = "";
                } else {
                    log("Failed to retrieve DB metainfo \"" + name + "\"");
                }
            }
        } else {
            ExecutionStatus status = new ExecutionStatus();
            ByteArrayOutputStream baos;
            baos = new ByteArrayOutputStream();
            EXAOutputStream eos = new EXAOutputStream(baos, connection);

            try {
                // A length of -1 marks a null string; otherwise the byte length is written first
                // and the bytes follow it.
                if (null == name) {
                    eos.writeInt(-1);
                } else {
                    // The prefix counts encoded bytes, not characters. A name containing one
                    // two-byte character in a multibyte encoding therefore gets a prefix one
                    // larger than its length().
                    eos.writeInt(name.getBytes(connection.getEncoding()).length);
                    eos.write(name.getBytes(connection.getEncoding()));
                }

                // Two more fields follow, each written as -1, the same marker used above for a
                // null name. The request therefore always carries three fields, and only the first
                // holds the name.
                eos.writeInt(-1);
                eos.writeInt(-1);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                throw new SQLException(e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                throw new SQLException(e.getMessage());
            }
            // Sends the payload with request code 122. The status object is passed to the call but
            // is not read afterwards in this method.
            EXAResult results[] = connection.communication_resultset(baos.toByteArray(), (byte) 122, status);
            // Every binary request in this class is followed by this call before its results are
            // examined.
            connection.metadataAcquired();
            // A null or empty result array falls through, and the method returns null.
            if (results != null && results.length > 0) {
                // A server-side failure arrives as the first result rather than as a thrown
                // exception, so it is converted and rethrown here.
                if (results[0] instanceof EXASQLException)
                    throw (((EXASQLException) results[0]).getSQLExceptionIntern(connection));

                EXAResultSet rs = (EXAResultSet) results[0];
                rs.first();
                if (!rs.isAfterLast()) {
                    value = rs.getString(1);
                    if (null == value)
                        value = "";
                } else {
                    log("Failed to retrieve DB metainfo \"" + name + "\"");
                }
            }
        }
        return value;
    }

    /**
     * Resolves a flag in three stages: the static map, then getProp, then defaultValue. Only the
     * exact string "1" means true; "0", "", "true" and any other value mean false. defaultValue
     * applies only when both lookups return null.
     */
    private boolean getPropBoolean(String name, boolean defaultValue) throws SQLException {
        boolean b;
        String value = null;
        // The first call of any getProp* helper loads the static map. If loading throws, the
        // exception propagates, and because staticProps stays null the next call tries again.
        if (null == staticProps) {
            log("getPropBoolean: Need metadata.");
            initializeMetadata();
            log("Metadata initialized.");
        }
        value = (String) staticProps.get(name);
        // Names missing from the static map are queried on every call, because getProp's answer is
        // not added to staticProps.
        if (null == value)
            value = getProp(name);
        else {
            log("Returning cached DB metainfo " + name + "=" + value);
        }
        if (null == value) {
            b = defaultValue;
            log("Returning defaultvalue for DB metainfo " + name + "=" + b);
        } else {
            b = "1".equals(value) ? true : false;
        }
        return b;
    }

    /**
     * Same three-stage lookup as getPropBoolean, returning the text as it is. An empty string from
     * the server is returned rather than replaced by the default.
     */
    private String getPropString(String name, String defaultValue) throws SQLException {
        String value = null;
        if (null == staticProps) {
            log("getPropString: Need metadata.");
            initializeMetadata();
            log("Metadata initialized.");
        }
        value = (String) staticProps.get(name);
        if (null == value)
            value = getProp(name);
        else {
            log("Returning cached DB metainfo " + name + "=" + value);
        }
        if (null == value) {
            value = defaultValue;
            log("Returning defaultvalue for DB metainfo " + name + "=" + value);
        }
        return value;
    }

    /**
     * Same three-stage lookup, parsed as an int. ret starts at defaultValue, so a missing value
     * and an unparsable one both return the default. For example "", "12a" and " 7" all give the
     * default, because parseInt rejects letters and spaces.
     */
    private int getPropInt(String name, int defaultValue) throws SQLException {
        String value = null;
        int ret = defaultValue;

        if (null == staticProps) {
            log("getPropIn: Need metadata.");
            initializeMetadata();
            log("Metadata initialized.");
        }
        value = (String) staticProps.get(name);
        if (null == value) {
            value = getProp(name);
        } else {
            log("Returning cached DB metainfo " + name + "=" + value);
        }

        if (null != value) {
            try {
                ret = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                log("Returning defaultvalue for DB metainfo after NumberFormatException in parseInt()" + name + "=" + ret);
            }
        } else {
            log("Returning defaultvalue for DB metainfo " + name + "=" + ret);
        }

        return ret;
    }

    @Override
    public boolean allProceduresAreCallable() throws SQLException {
        log("allProceduresAreCallable()");
        // The second argument is returned only when neither the static map nor a direct server
        // query knows the name. The same holds for every getProp* call in the methods below.
        return getPropBoolean("allProceduresAreCallable", true);
    }

    @Override
    public boolean allTablesAreSelectable() throws SQLException {
        log("allTablesAreSelectable()");
        return getPropBoolean("allTablesAreSelectable", true);
    }

    @Override
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
        log("dataDefinitionCausesTransactionCommit()");
        return getPropBoolean("dataDefinitionCausesTransactionCommit", false);
    }

    @Override
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
        log("dataDefinitionIgnoredInTransactions()");
        return getPropBoolean("dataDefinitionIgnoredInTransactions", false);
    }

    /**
     * Fixed answer with no server lookup; the argument is only logged. The other *AreDetected and
     * *AreVisible methods below follow the same pattern.
     */
    @Override
    public boolean deletesAreDetected(int piInt) {
        log("deletesAreDetected(" + piInt + ")");
        return false;
    }

    @Override
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
        log("doesMaxRowSizeIncludeBlobs()");
        return getPropBoolean("doesMaxRowSizeIncludeBlobs", false);
    }

    /**
     * Returns a locally built, rowless result set carrying the 21 standard attribute columns, so
     * callers can read the column layout; the arguments only appear in the log.
     * getBestRowIdentifier, getSuperTables, getSuperTypes, getUDTs and getVersionColumns use the
     * same construction.
     */
    @Override
    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
        // Checking debug first skips building the long log string when no logger is attached.
        if (debug != null)
            log("getAttributes(" + catalog + "," + schemaPattern + "," + typeNamePattern + "," + attributeNamePattern + ")");
        EXAResultSet rs;
        rs = connection.dialectFactory.createResultSet(debug);
        CharColumn ccTYPE_CAT = new CharColumn(30);
        CharColumn ccTYPE_SCHEM = new CharColumn(30);
        CharColumn ccTYPE_NAME = new CharColumn(30);
        CharColumn ccATTR_NAME = new CharColumn(30);
        DecimalColumn dcDATA_TYPE = new DecimalColumn(18, 0);
        CharColumn ccATTR_TYPE_NAME = new CharColumn(30);
        DecimalColumn dcATTR_SIZE = new DecimalColumn(18, 0);
        DecimalColumn dcDECIMAL_DIGITS = new DecimalColumn(18, 0);
        DecimalColumn dcNUM_PREC_RADIX = new DecimalColumn(18, 0);
        DecimalColumn dcNULLABLE = new DecimalColumn(18, 0);
        CharColumn ccREMARKS = new CharColumn(30);
        CharColumn ccATTR_DEF = new CharColumn(30);
        DecimalColumn dcSQL_DATA_TYPE = new DecimalColumn(18, 0);
        DecimalColumn dcSQL_DATETIME_SUB = new DecimalColumn(18, 0);
        DecimalColumn dcCHAR_OCTET_LENGTH = new DecimalColumn(18, 0);
        DecimalColumn dcORDINAL_POSITION = new DecimalColumn(18, 0);
        CharColumn ccIS_NULLABLE = new CharColumn(30);
        CharColumn ccSCOPE_CATALOG = new CharColumn(30);
        CharColumn ccSCOPE_SCHEMA = new CharColumn(30);
        CharColumn ccSCOPE_TABLE = new CharColumn(30);
        DecimalColumn dcSOURCE_DATA_TYPE = new DecimalColumn(18, 0);
        rs.addColumn(ccTYPE_CAT, "TYPE_CAT");
        rs.addColumn(ccTYPE_SCHEM, "TYPE_SCHEM");
        rs.addColumn(ccTYPE_NAME, "TYPE_NAME");
        rs.addColumn(ccATTR_NAME, "ATTR_NAME");
        rs.addColumn(dcDATA_TYPE, "DATA_TYPE");
        rs.addColumn(ccATTR_TYPE_NAME, "ATTR_TYPE_NAME");
        rs.addColumn(dcATTR_SIZE, "ATTR_SIZE");
        rs.addColumn(dcDECIMAL_DIGITS, "DECIMAL_DIGITS");
        rs.addColumn(dcNUM_PREC_RADIX, "NUM_PREC_RADIX");
        rs.addColumn(dcNULLABLE, "NULLABLE");
        rs.addColumn(ccREMARKS, "REMARKS");
        rs.addColumn(ccATTR_DEF, "ATTR_DEF");
        rs.addColumn(dcSQL_DATA_TYPE, "SQL_DATA_TYPE");
        rs.addColumn(dcSQL_DATETIME_SUB, "SQL_DATETIME_SUB");
        rs.addColumn(dcCHAR_OCTET_LENGTH, "CHAR_OCTET_LENGTH");
        rs.addColumn(dcORDINAL_POSITION, "ORDINAL_POSITION");
        rs.addColumn(ccIS_NULLABLE, "IS_NULLABLE");
        rs.addColumn(ccSCOPE_CATALOG, "SCOPE_CATALOG");
        rs.addColumn(ccSCOPE_SCHEMA, "SCOPE_SCHEMA");
        rs.addColumn(ccSCOPE_TABLE, "SCOPE_TABLE");
        rs.addColumn(dcSOURCE_DATA_TYPE, "SOURCE_DATA_TYPE");

        // resize is called with 0 once every column is in place, so the set carries the layout and
        // no data.
        rs.resize(0);
        return rs;
    }

    /**
     * Empty set with the eight columns that JDBC defines for row identifiers; catalog, scope and
     * nullable have no effect on it.
     */
    @Override
    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
        log("getBestRowIdentifier(" + schema + "," + table + "," + scope + "," + nullable);
        EXAResultSet rs;
        rs = connection.dialectFactory.createResultSet(debug);
        DecimalColumn dcSCOPE = new DecimalColumn(18, 0);
        CharColumn ccCOLUMN_NAME = new CharColumn(30);
        DecimalColumn dcDATA_TYPE = new DecimalColumn(18, 0);
        CharColumn ccTYPE_NAME = new CharColumn(30);
        DecimalColumn dcCOLUMN_SIZE = new DecimalColumn(18, 0);
        DecimalColumn dcBUFFER_LENGTH = new DecimalColumn(18, 0);
        DecimalColumn dcDECIMAL_DIGITS = new DecimalColumn(18, 0);
        DecimalColumn dcPSEUDO_COLUMN = new DecimalColumn(18, 0);
        rs.addColumn(dcSCOPE, "SCOPE");
        rs.addColumn(ccCOLUMN_NAME, "COLUMN_NAME");
        rs.addColumn(dcDATA_TYPE, "DATA_TYPE");
        rs.addColumn(ccTYPE_NAME, "TYPE_NAME");
        rs.addColumn(dcCOLUMN_SIZE, "COLUMN_SIZE");
        rs.addColumn(dcBUFFER_LENGTH, "BUFFER_LENGTH");
        rs.addColumn(dcDECIMAL_DIGITS, "DECIMAL_DIGITS");
        rs.addColumn(dcPSEUDO_COLUMN, "PSEUDO_COLUMN");
        rs.resize(0);
        return rs;
    }

    @Override
    public ResultSet getCatalogs() throws SQLException {
        log("getCatalogs()");
        // Dispatch rule shared by the catalog-query methods. A connection at protocol 14 or later
        // with metadataSQL 0 uses the binary request, and anything else builds SQL. For example,
        // protocol 13 always takes SQL, and protocol 14 takes SQL when metadataSQL is 1.
        if (connection.getActiveProtocolVersion() >= 14 && 0 == metadataSQL) {
            return jdbcGetCatalogs();
        } else {
            return getCatalogsSql();
        }
    }

    /**
     * Synchronized like every jdbcGet* helper, so two such requests through this object cannot
     * interleave. Catalog listing takes no arguments, so the payload is empty.
     */
    private synchronized ResultSet jdbcGetCatalogs() throws SQLException {
        log("EXAResultSet.jdbcGetCatalogs()");
        ExecutionStatus status = new ExecutionStatus();

        EXAResult results[] = connection.communication_resultset(new byte[0], (byte) 61, status);
        connection.metadataAcquired();
        if (results != null && results.length > 0) {
            if (results[0] instanceof EXASQLException)
                throw (((EXASQLException) results[0]).getSQLExceptionIntern(connection));
            else
                return (EXAResultSet) results[0];
        }
        // Null reaches the caller when the server returns no result at all.
        return null;
    }

    /**
     * executeQuery is used instead of execute, so a statement that produces no result set surfaces
     * as an SQLException rather than as null.
     */
    private ResultSet getCatalogsSql() throws SQLException {
        StringBuffer stmt = new StringBuffer("select \"TABLE_CAT\" from ");
        stmt.append(sysSchema);
        stmt.append(".");
        stmt.append(ALL_CATALOGS);
        stmt.append(" order by \"TABLE_CAT\"");
        return metaStmt.executeQuery(stmt.toString());
    }

    @Override
    public String getCatalogSeparator() throws SQLException {
        log("getCatalogSeparator()");
        return getPropString("catalogSeparator", ".");
    }

    @Override
    public String getCatalogTerm() throws SQLException {
        log("getCatalogTerm()");
        return getPropString("catalogTerm", "CATOLOG");
    }

    @Override
    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
        log("EXAResultSet.jdbcGetColumnPrivileges(" + catalog + ", " + schema + ", " + table + ", " + columnNamePattern + ")");

        if (connection.getActiveProtocolVersion() >= 14 && 0 == metadataSQL) {
            return jdbcGetColumnPrivileges(catalog, schema, table, columnNamePattern);
        } else {
            return getColumnPrivilegesSql(catalog, schema, table, columnNamePattern);
        }
    }

    /**
     * Encodes the four arguments in call order, each as a byte-length prefix plus bytes or as a
     * lone -1 for null, then sends them with code 62. The order of the four writes decides which
     * field the server reads as catalog, schema, table and column.
     */
    private synchronized ResultSet jdbcGetColumnPrivileges(String catalog, String schema, String table, String columnNamePattern)
            throws SQLException {
        ExecutionStatus status = new ExecutionStatus();
        ByteArrayOutputStream baos;

        baos = new ByteArrayOutputStream();
        EXAOutputStream eos = new EXAOutputStream(baos, connection);

        try {
            if (null == catalog) {
                eos.writeInt(-1);
            } else {
                // The string is encoded twice with the same encoding, so the written length
                // matches the bytes that follow.
                eos.writeInt(catalog.getBytes(connection.getEncoding()).length);
                eos.write(catalog.getBytes(connection.getEncoding()));
            }
            if (null == schema) {
                eos.writeInt(-1);
            } else {
                eos.writeInt(schema.getBytes(connection.getEncoding()).length);
                eos.write(schema.getBytes(connection.getEncoding()));
            }
            if (null == table) {
                eos.writeInt(-1);
            } else {
                eos.writeInt(table.getBytes(connection.getEncoding()).length);
                eos.write(table.getBytes(connection.getEncoding()));
            }
            if (null == columnNamePattern) {
                eos.writeInt(-1);
            } else {
                eos.writeInt(columnNamePattern.getBytes(connection.getEncoding()).length);
                eos.write(columnNamePattern.getBytes(connection.getEncoding()));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new SQLException(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            throw new SQLException(e.getMessage());
        }

        EXAResult results[] = connection.communication_resultset(baos.toByteArray(), (byte) 62, status);
        connection.metadataAcquired();
        if (results != null && results.length > 0) {
            if (results[0] instanceof EXASQLException)
                throw (((EXASQLException) results[0]).getSQLExceptionIntern(connection));
            else
                return (EXAResultSet) results[0];
        }
        return null;
    }

    /**
     * Builds a filtered query on COLUMN_PRIVILEGES. Most SQL-path builders in this class apply the
     * same rule to each argument: null adds no condition, an empty string requires the column to
     * be NULL, and anything else becomes a LIKE with its quotes doubled.
     */
    private ResultSet getColumnPrivilegesSql(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
        // The CASE maps the boolean IS_GRANTABLE to 'YES' or 'NO' and anything else to null, which
        // gives the text values that JDBC defines for this column.
        StringBuffer stmt = new StringBuffer(
                "select \"TABLE_CAT\",\"TABLE_SCHEM\",\"TABLE_NAME\",\"COLUMN_NAME\",\"GRANTOR\",\"GRANTEE\",\"PRIVILEGE\", case \"IS_GRANTABLE\" when false then 'NO' when true then 'YES' else null end as \"IS_GRANTABLE\" from ");
        stmt.append(sysSchema);
        stmt.append(".");
        stmt.append(COLUMN_PRIVILEGES);

        // Example: catalog null, schema "SYS", table "" and column "A%" yield three conditions:
        // TABLE_SCHEM like 'SYS', TABLE_NAME is null and COLUMN_NAME like 'A%'.
        Vector conditions = new Vector();
        if (catalog != null) {
            if ("".equals(catalog))
                conditions.addElement(" \"TABLE_CAT\" is null ");
            else
                conditions.addElement(" \"TABLE_CAT\" like '" + escapeLiteral(catalog) + "' ");
        }
        if (schema != null) {
            if ("".equals(schema))
                conditions.addElement(" \"TABLE_SCHEM\" is null ");
            else
                conditions.addElement(" \"TABLE_SCHEM\" like '" + escapeLiteral(schema) + "' ");
        }

        if (table != null) {
            if ("".equals(table))
                conditions.addElement(" \"TABLE_NAME\" is null ");
            else
                conditions.addElement(" \"TABLE_NAME\" like '" + escapeLiteral(table) + "' ");
        }

        if (columnNamePattern != null) {
            if ("".equals(columnNamePattern))
                conditions.addElement(" \"COLUMN_NAME\" is null ");
            else
                conditions.addElement(" \"COLUMN_NAME\" like '" + escapeLiteral(columnNamePattern) + "' ");
        }

        // Conditions are joined with AND, and no WHERE is written when the list is empty. With
        // three conditions the loop emits c1 AND c2 AND c3, adding AND after every element except
        // the last.
        int allConds = conditions.size();
        if (allConds > 0) {
            stmt.append(" WHERE ");
            for (int i = 0; i < allConds; i++) {
                stmt.append(conditions.elementAt(i).toString());
                if (i < (allConds - 1)) {
                    stmt.append(" AND ");
                }
            }
        }
        // Rows are ordered by column name and privilege, with null grantors and grantees placed
        // first.
        stmt.append(" order by \"COLUMN_NAME\",\"PRIVILEGE\",\"GRANTOR\" nulls first,\"GRANTEE\" nulls first");

        // Runs on the shared metaStmt. Null is returned when the statement yields an update count
        // rather than a result set.
        boolean hasResults = metaStmt.execute(stmt.toString());
        if (hasResults) {
            return metaStmt.getResultSet();
        }
        return null;
    }

    /**
     * Serves column lookups through a one-entry cache. When caching is on and no argument holds a
     * wildcard, the full column list of the table is fetched once. Later calls for other column
     * names on the same catalog, schema and table then derive their answer from it. Otherwise the
     * query goes straight to the server with all four arguments. Either way, the fetched set
     * becomes cachedResult and its arguments become getColumnsComparator.
     */
    @Override
    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        log("EXAResultSet.jdbcGetColumns(" + catalog + ", " + schemaPattern + ", " + tableNamePattern + ", " + columnNamePattern + ")");
        // Snapshot of this call, compared against the stored one below.
        GetColumnsCmp cur = new GetColumnsCmp(catalog, schemaPattern, tableNamePattern, columnNamePattern);

        // A cache hit needs all of the following: the connection does not report a possible schema
        // change, caching is on, a stored snapshot matches on catalog, schema and table, neither
        // snapshot holds a wildcard, and the column pattern is non-empty. Example:
        // getColumns(null,"S","T","A") followed by getColumns(null,"S","T","B") is served here. A
        // second call with a null column falls through and refetches.
        if (false == connection.getSchemaMayHaveChanged() && 1 == useMicroCache && null != getColumnsComparator
                && getColumnsComparator.equivalent(cur) && true == getColumnsComparator.canUseCache() && true == cur.canUseCache()
                && null != columnNamePattern && columnNamePattern.length() > 0) {
            // Derives a new set from the cached one and the column pattern; cachedResult itself
            // stays open for later hits.
            return new EXAResultSet((EXAResultSet) cachedResult, columnNamePattern, debug);
        }

        // Any call that misses closes the previous set before replacing it. A set handed out
        // earlier as cachedResult itself can no longer be used once this runs.
        if (null != cachedResult) {
            cachedResult.close();
            cachedResult = null;
        }

        // Cacheable case: the column argument is passed as null, so the fetched set holds every
        // column of the table and can answer later calls for any column.
        if (1 == useMicroCache && true == cur.canUseCache()) {
            if (connection.getActiveProtocolVersion() >= 14 && 0 == metadataSQL) {
                cachedResult = jdbcGetColumns(catalog, schemaPattern, tableNamePattern, null);
            } else {
                cachedResult = getColumnsSql(catalog, schemaPattern, tableNamePattern, null);
            }

            // With no result from the server, the stored snapshot is left unchanged and null is
            // returned.
            if (null == cachedResult) {
                return null;
            }
            // The snapshot records a null column, to match what was actually fetched.
            getColumnsComparator = new GetColumnsCmp(catalog, schemaPattern, tableNamePattern, null);

            // A null column pattern returns the cached object itself, which this class still
            // holds. A non-null one, including "", gets a derived set.
            if (null != columnNamePattern) {
                return new EXAResultSet((EXAResultSet) cachedResult, columnNamePattern, debug);
            } else {
                return cachedResult;
            }

        } else {
            // Wildcards or a disabled cache: the server filters by all four arguments. When the
            // snapshot stored next holds wildcards, its canUseCache() is false, so the following
            // call cannot hit the fast path through it.
            if (connection.getActiveProtocolVersion() >= 14 && 0 == metadataSQL) {
                cachedResult = jdbcGetColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern);
            } else {
                cachedResult = getColumnsSql(catalog, schemaPattern, tableNamePattern, columnNamePattern);
            }
            getColumnsComparator = cur;
        }

        // Reached only on the uncached path; the caller receives cachedResult itself.
        return cachedResult;
    }

    /**
     * Same encoding as jdbcGetColumnPrivileges, sent with code 60. A null column pattern is
     * written as -1, which is how getColumns asks for every column of the table.
     */
    private synchronized ResultSet jdbcGetColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
            throws SQLException {
        ExecutionStatus status = new ExecutionStatus();
        ByteArrayOutputStream baos;

        baos = new ByteArrayOutputStream();
        EXAOutputStream eos = new EXAOutputStream(baos, connection);

        try {
            if (null == catalog) {
                eos.writeInt(-1);
            } else {
                eos.writeInt(catalog.getBytes(connection.getEncoding()).length);
                eos.write(catalog.getBytes(connection.getEncoding()));
            }
            if (null == schemaPattern) {
                eos.writeInt(-1);
            } else {
                eos.writeInt(schemaPattern.getBytes(connection.getEncoding()).length);
                eos.write(schemaPattern.getBytes(connection.getEncoding()));
            }
            if (null == tableNamePattern) {
                eos.writeInt(-1);
            } else {
                eos.writeInt(tableNamePattern.getBytes(connection.getEncoding()).length);
                eos.write(tableNamePattern.getBytes(connection.getEncoding()));
            }
            if (null == columnNamePattern) {
                eos.writeInt(-1);
            } else {
                eos.writeInt(columnNamePattern.getBytes(connection.getEncoding()).length);
                eos.write(columnNamePattern.getBytes(connection.getEncoding()));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new SQLException(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            throw new SQLException(e.getMessage());
        }

        EXAResult results[] = connection.communication_resultset(baos.toByteArray(), (byte) 60, status);
        connection.metadataAcquired();
        if (results != null && results.length > 0) {
            if (results[0] instanceof EXASQLException)
                throw (((EXASQLException) results[0]).getSQLExceptionIntern(connection));
            else
                return (EXAResultSet) results[0];
        }
        return null;
    }

    /**
     * SQL fallback for getColumns on ALL_COLUMNS. The select list depends on the protocol version,
     * and the filters follow the common null, empty or LIKE rule. Rows are ordered by catalog,
     * schema, table and ordinal position, so each table's columns appear in definition order.
     */
    private ResultSet getColumnsSql(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
            throws SQLException {
        log("getColumns(" + catalog + "," + schemaPattern + "," + tableNamePattern + "," + columnNamePattern + ")");

        StringBuffer stmt;
        // Protocol 11 and later: NULLABLE true maps to 1, false to 0 and anything else to 2.
        // ORDINAL_POSITION and SOURCE_DATA_TYPE are cast to INT and SMALLINT. IS_AUTOINCREMENT and
        // IS_GENERATEDCOLUMN are both 'YES' when COLUMN_IDENTITY is non-null. Both variants
        // replace DATA_TYPE -7 with 16 and return NULL for BUFFER_LENGTH, SQL_DATA_TYPE and
        // SQL_DATETIME_SUB.
        if (connection.getActiveProtocolVersion() >= 11) {
            stmt = new StringBuffer(
                    "select \"TABLE_CAT\",\"TABLE_SCHEM\",\"TABLE_NAME\",\"COLUMN_NAME\",case when \"DATA_TYPE\"=-7 then 16 else \"DATA_TYPE\" end \"DATA_TYPE\",\"TYPE_NAME\",\"COLUMN_SIZE\",cast(NULL as int) as \"BUFFER_LENGTH\",\"DECIMAL_DIGITS\",\"NUM_PREC_RADIX\",cast (case when \"NULLABLE\"=true then 1 when \"NULLABLE\"=false then 0 else 2 end as INT) \"NULLABLE\",\"COLUMN_COMMENT\" as \"REMARKS\",\"COLUMN_DEF\",cast(NULL as int) as \"SQL_DATA_TYPE\",cast(NULL as int) as \"SQL_DATETIME_SUB\",\"CHAR_OCTET_LENGTH\",cast (\"ORDINAL_POSITION\" as INT) as \"ORDINAL_POSITION\",\"IS_NULLABLE\",\"SCOPE_CATALOG\",\"SCOPE_SCHEMA\",\"SCOPE_TABLE\", cast (\"SOURCE_DATA_TYPE\" as SMALLINT) as \"SOURCE_DATA_TYPE\", cast (case when \"COLUMN_IDENTITY\" is null then 'NO' else 'YES' end as VARCHAR(3)) as \"IS_AUTOINCREMENT\", cast (case when \"COLUMN_IDENTITY\" is null then 'NO' else 'YES' end as VARCHAR(3)) as \"IS_GENERATEDCOLUMN\" from ");
        } else {
            // Older protocols: NULLABLE, ORDINAL_POSITION and SOURCE_DATA_TYPE pass through
            // uncast, and both identity columns are always 'NO'.
            stmt = new StringBuffer(
                    "select \"TABLE_CAT\",\"TABLE_SCHEM\",\"TABLE_NAME\",\"COLUMN_NAME\",case when \"DATA_TYPE\"=-7 then 16 else \"DATA_TYPE\" end \"DATA_TYPE\",\"TYPE_NAME\",\"COLUMN_SIZE\",cast(NULL as int) as \"BUFFER_LENGTH\",\"DECIMAL_DIGITS\",\"NUM_PREC_RADIX\",\"NULLABLE\",\"COLUMN_COMMENT\" as \"REMARKS\",\"COLUMN_DEF\",cast(NULL as int) as \"SQL_DATA_TYPE\",cast(NULL as int) as \"SQL_DATETIME_SUB\",\"CHAR_OCTET_LENGTH\",\"ORDINAL_POSITION\",\"IS_NULLABLE\",\"SCOPE_CATALOG\",\"SCOPE_SCHEMA\",\"SCOPE_TABLE\",\"SOURCE_DATA_TYPE\", 'NO' as \"IS_AUTOINCREMENT\", 'NO' as \"IS_GENERATEDCOLUMN\" from ");
        }
        stmt.append(sysSchema);
        stmt.append(".");
        stmt.append(ALL_COLUMNS);

        Vector conditions = new Vector();
        if (catalog != null) {
            if ("".equals(catalog))
                conditions.addElement(" \"TABLE_CAT\" is null ");
            else
                conditions.addElement(" \"TABLE_CAT\" like '" + escapeLiteral(catalog) + "' ");
        }

        if (schemaPattern != null) {
            if ("".equals(schemaPattern))
                conditions.addElement(" \"TABLE_SCHEM\" is null ");
            else
                conditions.addElement(" \"TABLE_SCHEM\" like '" + escapeLiteral(schemaPattern) + "' ");
        }

        if (tableNamePattern != null) {
            if ("".equals(tableNamePattern))
                conditions.addElement(" \"TABLE_NAME\" is null ");
            else
                conditions.addElement(" \"TABLE_NAME\" like '" + escapeLiteral(tableNamePattern) + "' ");
        }

        if (columnNamePattern != null) {
            if ("".equals(columnNamePattern))
                conditions.addElement(" \"COLUMN_NAME\" is null ");
            else
                conditions.addElement(" \"COLUMN_NAME\" like '" + escapeLiteral(columnNamePattern) + "' ");
        }

        int allConds = conditions.size();
        if (allConds > 0) {
            stmt.append(" WHERE ");
            for (int i = 0; i < allConds; i++) {
                stmt.append(conditions.elementAt(i).toString());
                if (i < (allConds - 1)) {
                    stmt.append(" AND ");
                }
            }
        }

        stmt.append(" order by \"TABLE_CAT\",\"TABLE_SCHEM\",\"TABLE_NAME\",\"ORDINAL_POSITION\" ");

        // Unlike the other SQL builders, this one calls metadataAcquired after a result set
        // arrives, as the binary requests do.
        boolean hasResults = ((EXAStatement) metaStmt).execute(stmt.toString());
        if (hasResults) {
            ResultSet rs = metaStmt.getResultSet();
            connection.metadataAcquired();
            return rs;
        }
        return null;
    }

    @Override
    public Connection getConnection() {
        log("getConnection()");
        return connection;
    }

    /**
     * Always uses SQL on FOREIGN_KEYS, whatever the protocol. It filters both the parent
     * (PKTABLE_*) side and the foreign (FKTABLE_*) side with the common rule, and orders rows by
     * the foreign table and KEY_SEQ.
     */
    @Override
    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog,
            String foreignSchema, String foreignTable) throws SQLException {
        log("getCrossReference(" + parentCatalog + "," + parentSchema + "," + parentTable + "," + foreignCatalog + "," + foreignSchema
                + "," + foreignTable + ")");
        StringBuffer stmt = new StringBuffer(
                "select \"PKTABLE_CAT\",\"PKTABLE_SCHEM\",\"PKTABLE_NAME\",\"PKCOLUMN_NAME\",\"FKTABLE_CAT\",\"FKTABLE_SCHEM\",\"FKTABLE_NAME\",\"FKCOLUMN_NAME\",\"KEY_SEQ\",\"UPDATE_RULE\",\"DELETE_RULE\",\"FK_NAME\",\"PK_NAME\",\"DEFERRABILITY\" from ");
        stmt.append(sysSchema);
        stmt.append(".");
        stmt.append(FOREIGN_KEYS);

        Vector conditions = new Vector();
        if (parentCatalog != null) {
            if ("".equals(parentCatalog))
                conditions.addElement(" \"PKTABLE_CAT\" is null ");
            else
                conditions.addElement(" \"PKTABLE_CAT\" like '" + escapeLiteral(parentCatalog) + "' ");
        }
        if (parentSchema != null) {
            if ("".equals(parentSchema))
                conditions.addElement(" \"PKTABLE_SCHEM\" is null ");
            else
                conditions.addElement(" \"PKTABLE_SCHEM\" like '" + escapeLiteral(parentSchema) + "' ");
        }
        if (parentTable != null) {
            if ("".equals(parentTable))
                conditions.addElement(" \"PKTABLE_NAME\" is null ");
            else
                conditions.addElement(" \"PKTABLE_NAME\" like '" + escapeLiteral(parentTable) + "' ");
        }
        if (foreignCatalog != null) {
            if ("".equals(foreignCatalog))
                conditions.addElement(" \"FKTABLE_CAT\" is null ");
            else
                conditions.addElement(" \"FKTABLE_CAT\" like '" + escapeLiteral(foreignCatalog) + "' ");
        }
        if (foreignSchema != null) {
            if ("".equals(foreignSchema))
                conditions.addElement(" \"FKTABLE_SCHEM\" is null ");
            else
                conditions.addElement(" \"FKTABLE_SCHEM\" like '" + escapeLiteral(foreignSchema) + "' ");
        }
        if (foreignTable != null) {
            if ("".equals(foreignTable))
                conditions.addElement(" \"FKTABLE_NAME\" is null ");
            else
                conditions.addElement(" \"FKTABLE_NAME\" like '" + escapeLiteral(foreignTable) + "' ");
        }

        int allConds = conditions.size();
        if (allConds > 0) {
            stmt.append(" WHERE ");
            for (int i = 0; i < allConds; i++) {
                stmt.append(conditions.elementAt(i).toString());
                if (i < (allConds - 1)) {
                    stmt.append(" AND ");
                }
            }
        }
        stmt.append(" order by \"FKTABLE_CAT\",\"FKTABLE_SCHEM\",\"FKTABLE_NAME\",\"KEY_SEQ\" ");

        boolean hasResults = metaStmt.execute(stmt.toString());
        if (hasResults) {
            return metaStmt.getResultSet();
        }
        return null;
    }

    /**
     * Falls back to 0 when no property is found or when the value does not parse.
     */
    @Override
    public int getDatabaseMajorVersion() throws SQLException {
        if (debug != null)
            log("getDatabaseMajorVersion()");
        return getPropInt("databaseMajorVersion", 0);
    }

    @Override
    public int getDatabaseMinorVersion() throws SQLException {
        if (debug != null)
            log("getDatabaseMinorVersion()");
        return getPropInt("databaseMinorVersion", 0);
    }

    @Override
    public String getDatabaseProductName() throws SQLException {
        log("getDatabaseProductName()");

        // The value read at construction wins. Otherwise the property lookup is returned but not
        // stored, so a null field means a lookup on every call.
        if (null != databaseProductName)
            return databaseProductName;

        return getPropString("databaseProductName", "");
    }

    @Override
    public String getDatabaseProductVersion() throws SQLException {
        log("getDatabaseProductVersion()");

        if (null != databaseProductVersion)
            return databaseProductVersion;

        // Unlike the product name, the looked-up version is stored, so later calls skip the
        // lookup.
        databaseProductVersion = getPropString("databaseProductVersion", "");

        return databaseProductVersion;
    }

    /**
     * Packs a dotted version into one int as major*10000 + minor*100 + a patch value. Example:
     * "6.2.15" gives 60000 + 200 + 15 = 60215. The result is kept in databaseProductVersionInt,
     * but because 0 means not computed, a version that packs to 0 is recomputed on each call.
     */
    public int getDatabaseProductVersionInt() throws SQLException {
        log("getDatabaseProductVersionInt()");

        if (0 == databaseProductVersionInt) {
            if (null == databaseProductVersion) {
                databaseProductVersion = getPropString("databaseProductVersion", "");
            }

            // Dots become '=' in a fixed buffer of 100 chars for the split below; slots past the
            // version text keep the char value 0.
            char array[] = new char[100];

            for (int i = 0; i < databaseProductVersion.length(); i++) {
                if (databaseProductVersion.getBytes()[i] == '.')
                    array[i] = '=';
                else {
                    array[i] = (char) databaseProductVersion.getBytes()[i];
                }
            }

            // The split runs on the whole buffer, so the last part carries trailing zero chars; on
            // the third part, the trim below strips them.
            String s[] = TextUtil.split("=", new String(array));

            // With no parts, the method returns 0 without caching anything.
            if (!(0 != s.length))
                return 0;
            if ((1 == s.length))
                databaseProductVersionInt = ((Integer.valueOf(s[0])).intValue() * 10000);
            if ((2 == s.length))
                databaseProductVersionInt = ((Integer.valueOf(s[0])).intValue() * 10000)
                        + ((Integer.valueOf(s[1])).intValue() * 100);
            // Three or more parts: any parts beyond the third are ignored.
            if ((3 <= s.length)) {
                databaseProductVersionInt = ((Integer.valueOf(s[0])).intValue() * 10000)
                        + ((Integer.valueOf(s[1])).intValue() * 100);
                String y = s[2].trim();
                // A patch longer than two chars is cut to its first char, plus the second one if
                // that is a digit: "15rc" gives 15 and "3beta" gives 3.
                if (y.length() > 2) {
                    char ca[] = new char[100];
                    y.getChars(0, 2, ca, 0);
                    String x = new String();
                    y = x + ca[0];
                    if ((ca[1] >= '0' && ca[1] <= '9'))
                        y = y + ca[1];
                }
                // A patch that still does not parse, such as "x", is logged and adds nothing, so
                // "6.2.x" packs to 60200.
                try {
                    databaseProductVersionInt += (Integer.valueOf(y)).intValue();
                } catch (NumberFormatException e) {
                    log("getDatabaseProductVersionInt() NumberFormatException: " + e.toString());
                }
            }
        }
        return databaseProductVersionInt;
    }

    /**
     * The default used when the server has no value is TRANSACTION_SERIALIZABLE, the only level
     * that supportsTransactionIsolationLevel accepts.
     */
    public int getDefaultTransactionIsolation() throws SQLException {
        log("getDefaultTransactionIsolation()");
        return getPropInt("defaultTransactionIsolation", Connection.TRANSACTION_SERIALIZABLE);
    }

    public int getDriverMajorVersion() {
        log("getDriverMajorVersion()");
        return EXADriver.getEXADriverMajorVersion();
    }

    public int getDriverMinorVersion() {
        log("getDriverMinorVersion()");
        return EXADriver.getEXADriverMinorVersion();
    }

    @Override
    public String getDriverName() {
        log("getDriverName()");
        return EXADriver.getEXADriverName();
    }

    @Override
    public String getDriverVersion() {
        log("getDriverVersion()");
        // Builds major.minor.increment from EXADriver; major 6, minor 0 and increment 12 give
        // "6.0.12". If the increment step throws, the catch appends 0 instead.
        String s = EXADriver.getEXADriverMajorVersion() + "." + EXADriver.getEXADriverMinorVersion() + ".";
        try {
            s += (new Integer(EXADriver.getEXADriverVersionInc()).toString());
        } catch (NumberFormatException nfe) {
            s += "0";
        }
        return s;
    }

    /**
     * Keys that reference the given parent table: only the PKTABLE_* filters apply, and rows are
     * ordered by the foreign table and KEY_SEQ.
     */
    @Override
    public ResultSet getExportedKeys(String parentCatalog, String parentSchema, String parentTable) throws SQLException {
        log("getExportedKeys(" + parentCatalog + "," + parentSchema + "," + parentTable + ")");
        StringBuffer stmt = new StringBuffer(
                "select \"PKTABLE_CAT\",\"PKTABLE_SCHEM\",\"PKTABLE_NAME\",\"PKCOLUMN_NAME\",\"FKTABLE_CAT\",\"FKTABLE_SCHEM\",\"FKTABLE_NAME\",\"FKCOLUMN_NAME\",\"KEY_SEQ\",\"UPDATE_RULE\",\"DELETE_RULE\",\"FK_NAME\",\"PK_NAME\",\"DEFERRABILITY\" from ");
        stmt.append(sysSchema);
        stmt.append(".");
        stmt.append(FOREIGN_KEYS);

        Vector conditions = new Vector();
        if (parentCatalog != null) {
            if ("".equals(parentCatalog))
                conditions.addElement(" \"PKTABLE_CAT\" is null ");
            else
                conditions.addElement(" \"PKTABLE_CAT\" like '" + escapeLiteral(parentCatalog) + "' ");
        }
        if (parentSchema != null) {
            if ("".equals(parentSchema))
                conditions.addElement(" \"PKTABLE_SCHEM\" is null ");
            else
                conditions.addElement(" \"PKTABLE_SCHEM\" like '" + escapeLiteral(parentSchema) + "' ");
        }
        if (parentTable != null) {
            if ("".equals(parentTable))
                conditions.addElement(" \"PKTABLE_NAME\" is null ");
            else
                conditions.addElement(" \"PKTABLE_NAME\" like '" + escapeLiteral(parentTable) + "' ");
        }

        int allConds = conditions.size();
        if (allConds > 0) {
            stmt.append(" WHERE ");
            for (int i = 0; i < allConds; i++) {
                stmt.append(conditions.elementAt(i).toString());
                if (i < (allConds - 1)) {
                    stmt.append(" AND ");
                }
            }
        }
        stmt.append(" order by \"FKTABLE_CAT\",\"FKTABLE_SCHEM\",\"FKTABLE_NAME\",\"KEY_SEQ\" ");

        boolean hasResults = metaStmt.execute(stmt.toString());
        if (hasResults) {
            return metaStmt.getResultSet();
        }
        return null;
    }

    @Override
    public String getExtraNameCharacters() throws SQLException {
        log("getExtraNameCharacters()");
        return getPropString("extraNameCharacters", "");
    }

    @Override
    public String getIdentifierQuoteString() throws SQLException {
        log("getIdentifierQuoteString()");
        return getPropString("identifierQuoteString", "\"");
    }

    /**
     * Keys held by the given table: only the FKTABLE_* filters apply, and rows are ordered by the
     * referenced table and KEY_SEQ.
     */
    @Override
    public ResultSet getImportedKeys(String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
        log("getImportedKeys(" + foreignCatalog + "," + foreignSchema + "," + foreignTable + ")");
        StringBuffer stmt = new StringBuffer(
                "select \"PKTABLE_CAT\",\"PKTABLE_SCHEM\",\"PKTABLE_NAME\",\"PKCOLUMN_NAME\",\"FKTABLE_CAT\",\"FKTABLE_SCHEM\",\"FKTABLE_NAME\",\"FKCOLUMN_NAME\",\"KEY_SEQ\",\"UPDATE_RULE\",\"DELETE_RULE\",\"FK_NAME\",\"PK_NAME\",\"DEFERRABILITY\" from ");
        stmt.append(sysSchema);
        stmt.append(".");
        stmt.append(FOREIGN_KEYS);

        Vector conditions = new Vector();
        if (foreignCatalog != null) {
            if ("".equals(foreignCatalog))
                conditions.addElement(" \"FKTABLE_CAT\" is null ");
            else
                conditions.addElement(" \"FKTABLE_CAT\" like '" + escapeLiteral(foreignCatalog) + "' ");
        }
        if (foreignSchema != null) {
            if ("".equals(foreignSchema))
                conditions.addElement(" \"FKTABLE_SCHEM\" is null ");
            else
                conditions.addElement(" \"FKTABLE_SCHEM\" like '" + escapeLiteral(foreignSchema) + "' ");
        }
        if (foreignTable != null) {
            if ("".equals(foreignTable))
                conditions.addElement(" \"FKTABLE_NAME\" is null ");
            else
                conditions.addElement(" \"FKTABLE_NAME\" like '" + escapeLiteral(foreignTable) + "' ");
        }
        int allConds = conditions.size();
        if (allConds > 0) {
            stmt.append(" WHERE ");
            for (int i = 0; i < allConds; i++) {
                stmt.append(conditions.elementAt(i).toString());
                if (i < (allConds - 1)) {
                    stmt.append(" AND ");
                }
            }
        }
        stmt.append(" order by \"PKTABLE_CAT\",\"PKTABLE_SCHEM\",\"PKTABLE_NAME\",\"KEY_SEQ\" ");

        boolean hasResults = metaStmt.execute(stmt.toString());
        if (hasResults) {
            return metaStmt.getResultSet();
        }
        return null;
    }

    /**
     * SQL-only query on ALL_INDICES. unique adds NON_UNIQUE=false as one more AND condition;
     * approximate is only logged.
     */
    @Override
    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
        log("getIndexInfo(" + catalog + "," + schema + "," + table + "," + unique + "," + approximate + ")");
        StringBuffer stmt = new StringBuffer(
                "select \"TABLE_CAT\",\"TABLE_SCHEM\",\"TABLE_NAME\",\"NON_UNIQUE\",\"INDEX_QUALIFIER\",\"INDEX_NAME\",\"TYPE\",\"ORDINAL_POSITION\",\"COLUMN_NAME\",\"ASC_OR_DESC\",\"CARDINALITY\",\"PAGES\",\"FILTER_CONDITION\" from ");
        stmt.append(sysSchema);
        stmt.append(".");
        stmt.append(ALL_INDICES);

        Vector conditions = new Vector();
        if (catalog != null) {
            if ("".equals(catalog))
                conditions.addElement(" \"TABLE_CAT\" is null ");
            else
                conditions.addElement(" \"TABLE_CAT\" like '" + escapeLiteral(catalog) + "' ");
        }
        if (schema != null) {
            if ("".equals(schema))
                conditions.addElement(" \"TABLE_SCHEM\" is null ");
            else
                conditions.addElement(" \"TABLE_SCHEM\" like '" + escapeLiteral(schema) + "' ");
        }
        if (table != null) {
            if ("".equals(table))
                conditions.addElement(" \"TABLE_NAME\" is null ");
            else
                conditions.addElement(" \"TABLE_NAME\" like '" + escapeLiteral(table) + "' ");
        }
        if (unique)
            conditions.addElement(" \"NON_UNIQUE\"=false ");

        int allConds = conditions.size();
        if (allConds > 0) {
            stmt.append(" WHERE ");
            for (int i = 0; i < allConds; i++) {
                stmt.append(conditions.elementAt(i).toString());
                if (i < (allConds - 1)) {
                    stmt.append(" AND ");
                }
            }
        }
        // Sorting by NON_UNIQUE first keeps unique and non-unique index rows in separate groups,
        // then by type, name and column position.
        stmt.append(" order by \"NON_UNIQUE\",\"TYPE\",\"INDEX_NAME\",\"ORDINAL_POSITION\" ");

        boolean hasResults = metaStmt.execute(stmt.toString());
        if (hasResults) {
            return metaStmt.getResultSet();
        }
        return null;
    }

    /**
     * Fixed JDBC version 3.0, independent of the server.
     */
    @Override
    public int getJDBCMajorVersion() {
        if (debug != null)
            log("getDatabaseMajorVersion()");
        return 3;
    }

    @Override
    public int getJDBCMinorVersion() {
        if (debug != null)
            log("getDatabaseMinorVersion()");
        return 0;
    }

    @Override
    public int getMaxBinaryLiteralLength() throws SQLException {
        log("getMaxBinaryLiteralLength()");
        // The integer limits below share getPropInt's rule: the server value when present and
        // numeric, otherwise the literal default.
        return getPropInt("maxBinaryLiteralLength", 0);
    }

    @Override
    public int getMaxCatalogNameLength() throws SQLException {
        log("getMaxCatalogNameLength()");
        return getPropInt("maxCatalogNameLength", 30);
    }

    @Override
    public int getMaxCharLiteralLength() throws SQLException {
        log("getMaxCharLiteralLength()");
        return getPropInt("maxCharLiteralLength", 99);
    }

    @Override
    public int getMaxColumnNameLength() throws SQLException {
        log("getMaxColumnNameLength()");
        return getPropInt("maxColumnNameLength", 30);
    }

    @Override
    public int getMaxColumnsInGroupBy() throws SQLException {
        log("getMaxColumnsInGroupBy():1000");
        return getPropInt("maxColumnsInGroupBy", 1000);
    }

    @Override
    public int getMaxColumnsInIndex() throws SQLException {
        log("getMaxColumnsInIndex()");
        return getPropInt("maxColumnsInIndex", 0);
    }

    @Override
    public int getMaxColumnsInOrderBy() throws SQLException {
        log("getMaxColumnsInOrderBy()");
        return getPropInt("maxColumnsInOrderBy", 1000);
    }

    @Override
    public int getMaxColumnsInSelect() throws SQLException {
        log("getMaxColumnsInSelect()");
        return getPropInt("maxColumnsInSelect", 1000);
    }

    @Override
    public int getMaxColumnsInTable() throws SQLException {
        log("getMaxColumnsInTable()");
        return getPropInt("maxColumnsInTable", 1000);
    }

    @Override
    public int getMaxConnections() throws SQLException {
        log("getMaxConnections()");
        return getPropInt("maxConnections", 1);
    }

    @Override
    public int getMaxCursorNameLength() throws SQLException {
        log("getMaxCursorNameLength()");
        return getPropInt("maxCursorNameLength", 0);
    }

    @Override
    public int getMaxIndexLength() throws SQLException {
        log("getMaxIndexLength()");
        return getPropInt("maxIndexLength", 0);
    }

    @Override
    public int getMaxProcedureNameLength() throws SQLException {
        log("getMaxProcedureNameLength()");
        return getPropInt("maxProcedureNameLength", 30);
    }

    @Override
    public int getMaxRowSize() throws SQLException {
        log("getMaxRowSize()");
        return getPropInt("maxRowSize", 32000);
    }

    @Override
    public int getMaxSchemaNameLength() throws SQLException {
        log("getMaxSchemaNameLength()");
        return getPropInt("maxSchemaNameLength", 30);
    }

    @Override
    public int getMaxStatementLength() throws SQLException {
        log("getMaxStatementLength()");
        return getPropInt("maxStatementLength", 100000);
    }

    @Override
    public int getMaxStatements() throws SQLException {
        log("getMaxStatements()");
        return getPropInt("maxStatements", 100);
    }

    @Override
    public int getMaxTableNameLength() throws SQLException {
        log("getMaxTableNameLength()");
        return getPropInt("maxTableNameLength", 30);
    }

    @Override
    public int getMaxTablesInSelect() throws SQLException {
        log("getMaxTablesInSelect()");
        return getPropInt("maxTablesInSelect", 0);
    }

    @Override
    public int getMaxUserNameLength() throws SQLException {
        log("getMaxUserNameLength()");
        return getPropInt("maxUserNameLength", 30);
    }

    @Override
    public String getNumericFunctions() throws SQLException {
        log("getNumericFunctions()");
        return getPropString("numericFunctions", "");
    }

    @Override
    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
        log("getPrimaryKeys(" + catalog + "," + schema + "," + table + ")");
        if (connection.getActiveProtocolVersion() >= 14 && 0 == metadataSQL) {
            return jdbcGetPrimaryKeys(catalog, schema, table);
        } else {
            return getPrimaryKeysSql(catalog, schema, table);
        }
    }

    /**
     * Three fields, catalog, schema and table, are encoded like the other requests and sent with
     * code 63.
     */
    private synchronized ResultSet jdbcGetPrimaryKeys(String catalog, String schema, String table) throws SQLException {
        ExecutionStatus status = new ExecutionStatus();
        ByteArrayOutputStream baos;

        baos = new ByteArrayOutputStream();
        EXAOutputStream eos = new EXAOutputStream(baos, connection);

        try {
            if (null == catalog) {
                eos.writeInt(-1);
            } else {
                eos.writeInt(catalog.getBytes(connection.getEncoding()).length);
                eos.write(catalog.getBytes(connection.getEncoding()));
            }
            if (null == schema) {
                eos.writeInt(-1);
            } else {
                eos.writeInt(schema.getBytes(connection.getEncoding()).length);
                eos.write(schema.getBytes(connection.getEncoding()));
            }
            if (null == table) {
                eos.writeInt(-1);
            } else {
                eos.writeInt(table.getBytes(connection.getEncoding()).length);
                eos.write(table.getBytes(connection.getEncoding()));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new SQLException(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            throw new SQLException(e.getMessage());
        }

        EXAResult results[] = connection.communication_resultset(baos.toByteArray(), (byte) 63, status);
        connection.metadataAcquired();
        if (results != null && results.length > 0) {
            if (results[0] instanceof EXASQLException)
                throw (((EXASQLException) results[0]).getSQLExceptionIntern(connection));
            else
                return (EXAResultSet) results[0];
        }
        return null;
    }

    private ResultSet getPrimaryKeysSql(String catalog, String schema, String table) throws SQLException {
        StringBuffer stmt = new StringBuffer(
                "select \"TABLE_CAT\",\"TABLE_SCHEM\",\"TABLE_NAME\",\"COLUMN_NAME\",\"KEY_SEQ\",\"PK_NAME\" from ");
        stmt.append(sysSchema);
        stmt.append(".");
        stmt.append(PRIMARY_KEYS);

        Vector conditions = new Vector();
        if (catalog != null) {
            if ("".equals(catalog))
                conditions.addElement(" \"TABLE_CAT\" is null ");
            else
                conditions.addElement(" \"TABLE_CAT\" like '" + escapeLiteral(catalog) + "' ");
        }
        if (schema != null) {
            if ("".equals(schema))
                conditions.addElement(" \"TABLE_SCHEM\" is null ");
            else
                conditions.addElement(" \"TABLE_SCHEM\" like '" + escapeLiteral(schema) + "' ");
        }
        if (table != null) {
            if ("".equals(table))
                conditions.addElement(" \"TABLE_NAME\" is null ");
            else
                conditions.addElement(" \"TABLE_NAME\" like '" + escapeLiteral(table) + "' ");
        }

        int allConds = conditions.size();
        if (allConds > 0) {
            stmt.append(" WHERE ");
            for (int i = 0; i < allConds; i++) {
                stmt.append(conditions.elementAt(i).toString());
                if (i < (allConds - 1)) {
                    stmt.append(" AND ");
                }
            }
        }
        // The SQL path orders primary key rows by column name only.
        stmt.append(" order by \"COLUMN_NAME\" ");

        boolean hasResults = metaStmt.execute(stmt.toString());
        if (hasResults) {
            return metaStmt.getResultSet();
        }
        return null;
    }

    @Override
    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern)
            throws SQLException {
        log("getProcedureColumns(" + catalog + ", " + schemaPattern + ", " + procedureNamePattern + ", " + columnNamePattern + ")");
        if (connection.getActiveProtocolVersion() >= 14 && 0 == metadataSQL) {
            return jdbcGetProcedureColumns(catalog, schemaPattern, procedureNamePattern, columnNamePattern);
        } else {
            return getProcedureColumnsSql(catalog, schemaPattern, procedureNamePattern, columnNamePattern);
        }
    }

    private synchronized ResultSet jdbcGetProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern,
            String columnNamePattern) throws SQLException {
        ExecutionStatus status = new ExecutionStatus();
        ByteArrayOutputStream baos;

        baos = new ByteArrayOutputStream();
        EXAOutputStream eos = new EXAOutputStream(baos, connection);

        try {
            if (null == catalog) {
                eos.writeInt(-1);
            } else {
                eos.writeInt(catalog.getBytes(connection.getEncoding()).length);
                eos.write(catalog.getBytes(connection.getEncoding()));
            }
            if (null == schemaPattern) {
                eos.writeInt(-1);
            } else {
                eos.writeInt(schemaPattern.getBytes(connection.getEncoding()).length);
                eos.write(schemaPattern.getBytes(connection.getEncoding()));
            }
            if (null == procedureNamePattern) {
                eos.writeInt(-1);
            } else {
                eos.writeInt(procedureNamePattern.getBytes(connection.getEncoding()).length);
                eos.write(procedureNamePattern.getBytes(connection.getEncoding()));
            }
            if (null == columnNamePattern) {
                eos.writeInt(-1);
            } else {
                eos.writeInt(columnNamePattern.getBytes(connection.getEncoding()).length);
                eos.write(columnNamePattern.getBytes(connection.getEncoding()));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new SQLException(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            throw new SQLException(e.getMessage());
        }

        EXAResult results[] = connection.communication_resultset(baos.toByteArray(), (byte) 64, status);
        connection.metadataAcquired();
        if (results != null && results.length > 0) {
            if (results[0] instanceof EXASQLException)
                throw (((EXASQLException) results[0]).getSQLExceptionIntern(connection));
            else
                return (EXAResultSet) results[0];
        }
        return null;
    }

    private ResultSet getProcedureColumnsSql(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern)
            throws SQLException {
        // The SQL fallback fills the JDBC procedure-column layout. COLUMN_TYPE is DATA_TYPE cast
        // to smallint. COLUMN_DEF, SQL_DATA_TYPE, SQL_DATETIME_SUB, CHAR_OCTET_LENGTH,
        // ORDINAL_POSITION, IS_NULLABLE and SPECIFIC_NAME are typed NULLs, so they read as null
        // for every row.
        StringBuffer stmt = new StringBuffer(
                "select \"PROCEDURE_CAT\",\"PROCEDURE_SCHEM\",\"PROCEDURE_NAME\",\"COLUMN_NAME\",cast (\"DATA_TYPE\" as smallint) as \"COLUMN_TYPE\",\"DATA_TYPE\", cast (\"TYPE_NAME\" as varchar(128)) as \"TYPE_NAME\",  cast (\"PRECISION\" as int) as \"PRECISION\", cast (\"LENGTH\" as int) as \"LENGTH\", cast(\"SCALE\" as smallint) as \"SCALE\", cast (\"RADIX\" as smallint) as \"RADIX\", cast (\"NULLABLE\" as smallint) as \"NULLABLE\",\"REMARKS\",  cast (NULL as varchar(2000)) as \"COLUMN_DEF\", cast (NULL as int) as \"SQL_DATA_TYPE\", cast (NULL as int) as \"SQL_DATETIME_SUB\", cast (NULL as int) as \"CHAR_OCTET_LENGTH\", cast (NULL as int) as \"ORDINAL_POSITION\",  cast (NULL as varchar(3)) as \"IS_NULLABLE\", cast (NULL as varchar(128)) as \"SPECIFIC_NAME\" from ");
        stmt.append(sysSchema);
        stmt.append(".");
        stmt.append(PROCEDURE_COLUMNS);

        Vector conditions = new Vector();
        if (catalog != null) {
            if ("".equals(catalog))
                conditions.addElement(" \"PROCEDURE_CAT\" is null ");
            else
                conditions.addElement(" \"PROCEDURE_CAT\" like '" + escapeLiteral(catalog) + "' ");
        }
        if (schemaPattern != null) {
            if ("".equals(schemaPattern))
                conditions.addElement(" \"PROCEDURE_SCHEM\" is null ");
            else
                conditions.addElement(" \"PROCEDURE_SCHEM\" like '" + escapeLiteral(schemaPattern) + "' ");
        }
        if (procedureNamePattern != null) {
            if ("".equals(procedureNamePattern))
                conditions.addElement(" \"PROCEDURE_NAME\" is null ");
            else
                conditions.addElement(" \"PROCEDURE_NAME\" like '" + escapeLiteral(procedureNamePattern) + "' ");
        }
        if (columnNamePattern != null) {
            if ("".equals(columnNamePattern))
                conditions.addElement(" \"COLUMN_NAME\" is null ");
            else
                conditions.addElement(" \"COLUMN_NAME\" like '" + escapeLiteral(columnNamePattern) + "' ");
        }

        int allConds = conditions.size();
        if (allConds > 0) {
            stmt.append(" WHERE ");
            for (int i = 0; i < allConds; i++) {
                stmt.append(conditions.elementAt(i).toString());
                if (i < (allConds - 1)) {
                    stmt.append(" AND ");
                } // if
            } // for
        } // if

        stmt.append(" order by \"PROCEDURE_SCHEM\",\"PROCEDURE_NAME\" ");

        boolean hasResults = metaStmt.execute(stmt.toString());
        if (hasResults) {
            return metaStmt.getResultSet();
        }
        return null;
    }

    @Override
    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
        log("getProcedures(" + catalog + ", " + schemaPattern + ", " + procedureNamePattern + ")");
        if (connection.getActiveProtocolVersion() >= 14 && 0 == metadataSQL) {
            return jdbcGetProcedures(catalog, schemaPattern, procedureNamePattern);
        } else {
            return getProceduresSql(catalog, schemaPattern, procedureNamePattern);
        }
    }

    private synchronized ResultSet jdbcGetProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
        ExecutionStatus status = new ExecutionStatus();
        ByteArrayOutputStream baos;

        baos = new ByteArrayOutputStream();
        EXAOutputStream eos = new EXAOutputStream(baos, connection);

        try {
            if (null == catalog) {
                eos.writeInt(-1);
            } else {
                eos.writeInt(catalog.getBytes(connection.getEncoding()).length);
                eos.write(catalog.getBytes(connection.getEncoding()));
            }
            if (null == schemaPattern) {
                eos.writeInt(-1);
            } else {
                eos.writeInt(schemaPattern.getBytes(connection.getEncoding()).length);
                eos.write(schemaPattern.getBytes(connection.getEncoding()));
            }
            if (null == procedureNamePattern) {
                eos.writeInt(-1);
            } else {
                eos.writeInt(procedureNamePattern.getBytes(connection.getEncoding()).length);
                eos.write(procedureNamePattern.getBytes(connection.getEncoding()));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new SQLException(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            throw new SQLException(e.getMessage());
        }

        EXAResult results[] = connection.communication_resultset(baos.toByteArray(), (byte) 65, status);
        connection.metadataAcquired();
        if (results != null && results.length > 0) {
            if (results[0] instanceof EXASQLException)
                throw (((EXASQLException) results[0]).getSQLExceptionIntern(connection));
            else
                return (EXAResultSet) results[0];
        }
        return null;
    }

    private ResultSet getProceduresSql(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
        // The parameter and result counts are always -1, PROCEDURE_TYPE is always 0, and
        // SPECIFIC_NAME repeats PROCEDURE_NAME for each row.
        StringBuffer stmt = new StringBuffer(
                "select \"PROCEDURE_CAT\",\"PROCEDURE_SCHEM\",\"PROCEDURE_NAME\", cast(-1 as smallint) as \"NUM_INPUT_PARAMS\", cast(-1 as smallint) as \"NUM_OUTPUT_PARAMS\", cast(-1 as smallint) as \"NUM_RESULT_SETS\", cast (\"REMARKS\" as varchar(2000)) as \"REMARKS\", cast(0 as smallint) as \"PROCEDURE_TYPE\", \"PROCEDURE_NAME\" as \"SPECIFIC_NAME\" from ");
        stmt.append(sysSchema);
        stmt.append(".");
        stmt.append(ALL_PROCEDURES);

        Vector conditions = new Vector();
        if (catalog != null) {
            if ("".equals(catalog))
                conditions.addElement(" \"PROCEDURE_CAT\" is null ");
            else
                conditions.addElement(" \"PROCEDURE_CAT\" like '" + escapeLiteral(catalog) + "' ");
        }
        if (schemaPattern != null) {
            if ("".equals(schemaPattern))
                conditions.addElement(" \"PROCEDURE_SCHEM\" is null ");
            else
                conditions.addElement(" \"PROCEDURE_SCHEM\" like '" + escapeLiteral(schemaPattern) + "' ");
        }
        if (procedureNamePattern != null) {
            if ("".equals(procedureNamePattern))
                conditions.addElement(" \"PROCEDURE_NAME\" is null ");
            else
                conditions.addElement(" \"PROCEDURE_NAME\" like '" + escapeLiteral(procedureNamePattern) + "' ");
        }

        int allConds = conditions.size();
        if (allConds > 0) {
            stmt.append(" WHERE ");
            for (int i = 0; i < allConds; i++) {
                stmt.append(conditions.elementAt(i).toString());
                if (i < (allConds - 1)) {
                    stmt.append(" AND ");
                } // if
            } // for
        } // if
        // Ordered by schema, then name; catalog is not part of the sort.
        stmt.append(" order by \"PROCEDURE_SCHEM\",\"PROCEDURE_NAME\" ");

        boolean hasResults = metaStmt.execute(stmt.toString());
        if (hasResults) {
            return metaStmt.getResultSet();
        }
        return null;

    }

    @Override
    public String getProcedureTerm() throws SQLException {
        log("getProcedureTerm()");
        return getPropString("procedureTerm", "PROCEDURE");
    }

    @Override
    public int getResultSetHoldability() throws SQLException {
        if (debug != null)
            log("getResultSetHoldability()");
        // Reads resultSetHoldability, while supportsResultSetHoldability reads
        // supportedResultSetHoldability; both default to 3.
        return getPropInt("resultSetHoldability", 3);
    }

    /**
     * Overload taking a catalog and a schema pattern; the no-argument getSchemas routes through it
     * with two nulls.
     */
    public ResultSet getSchemas(String catalog, String schema) throws SQLException {
        log("getSchemas()");
        if (connection.getActiveProtocolVersion() >= 14 && 0 == metadataSQL) {
            return jdbcGetSchemas(catalog, schema);
        } else {
            return getSchemasSql(catalog, schema);
        }
    }

    /**
     * Two fields, catalog then schema, are sent with code 66.
     */
    private synchronized ResultSet jdbcGetSchemas(String catalog, String schema) throws SQLException {
        ExecutionStatus status = new ExecutionStatus();
        ByteArrayOutputStream baos;

        baos = new ByteArrayOutputStream();
        EXAOutputStream eos = new EXAOutputStream(baos, connection);

        try {
            if (null == catalog) {
                eos.writeInt(-1);
            } else {
                eos.writeInt(catalog.getBytes(connection.getEncoding()).length);
                eos.write(catalog.getBytes(connection.getEncoding()));
            }
            if (null == schema) {
                eos.writeInt(-1);
            } else {
                eos.writeInt(schema.getBytes(connection.getEncoding()).length);
                eos.write(schema.getBytes(connection.getEncoding()));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new SQLException(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            throw new SQLException(e.getMessage());
        }

        EXAResult results[] = connection.communication_resultset(baos.toByteArray(), (byte) 66, status);
        connection.metadataAcquired();
        if (results != null && results.length > 0) {
            if (results[0] instanceof EXASQLException)
                throw (((EXASQLException) results[0]).getSQLExceptionIntern(connection));
            else
                return (EXAResultSet) results[0];
        }
        return null;
    }

    /**
     * Filtering here differs from the other builders. Catalog is compared with = rather than LIKE,
     * an empty string is matched literally instead of as NULL, and only schema uses LIKE. Example:
     * catalog "C" and schema "S%" give where TABLE_CAT='C' and TABLE_SCHEM like 'S%'.
     */
    private ResultSet getSchemasSql(String catalog, String schema) throws SQLException {
        StringBuffer stmt = new StringBuffer("select \"TABLE_SCHEM\",\"TABLE_CAT\" as \"TABLE_CATALOG\" from ");
        stmt.append(sysSchema);
        stmt.append(".");
        stmt.append(ALL_SCHEMAS);
        stmt.append(" ");
        // The where keyword is written only when at least one filter follows, and the and keyword
        // only when both do.
        if (null != catalog || null != schema) {
            stmt.append("where ");
        }
        if (null != catalog) {
            stmt.append(" \"TABLE_CAT\"='" + escapeLiteral(catalog) + "' ");
            if (null != schema) {
                stmt.append("and ");
            }
        }
        if (null != schema) {
            stmt.append(" \"TABLE_SCHEM\" like '" + escapeLiteral(schema) + "' ");
        }
        // The sort refers to the alias TABLE_CATALOG defined in the select list.
        stmt.append("order by \"TABLE_CATALOG\",\"TABLE_SCHEM\"");
        return metaStmt.executeQuery(stmt.toString());
    }

    @Override
    public ResultSet getSchemas() throws SQLException {
        log("getSchemas()");
        // Two nulls mean no where clause, so every schema is listed.
        return getSchemas(null, null);
    }

    @Override
    public String getSchemaTerm() throws SQLException {
        log("getSchemaTerm()");
        return getPropString("schemaTerm", "SCHEMA");
    }

    @Override
    public String getSearchStringEscape() throws SQLException {
        log("getSearchStringEscape()");
        return getPropString("searchStringEscape", "");
    }

    @Override
    public String getSQLKeywords() throws SQLException {
        log("getSQLKeywords()");
        return getPropString("SQLKeywords", "");
    }

    @Override
    public int getSQLStateType() throws SQLException {
        if (debug != null)
            log("getSQLStateType()");
        return getPropInt("SQLStateType", 0);
    }

    @Override
    public String getStringFunctions() throws SQLException {
        log("getStringFunctions()");
        return getPropString("stringFunctions", "");
    }

    /**
     * Rowless set with the four JDBC super-table columns; the arguments only reach the log.
     */
    @Override
    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        if (debug != null)
            log("getSuperTables(" + catalog + "," + schemaPattern + "," + tableNamePattern + ")");
        EXAResultSet rs;
        rs = connection.dialectFactory.createResultSet(debug);
        CharColumn ccTABLE_CAT = new CharColumn(30);
        CharColumn ccTABLE_SCHEM = new CharColumn(30);
        CharColumn ccTABLE_NAME = new CharColumn(30);
        CharColumn ccSUPERTABLE_NAME = new CharColumn(30);

        rs.addColumn(ccTABLE_CAT, "TABLE_CAT");
        rs.addColumn(ccTABLE_SCHEM, "TABLE_SCHEM");
        rs.addColumn(ccTABLE_NAME, "TABLE_NAME");
        rs.addColumn(ccSUPERTABLE_NAME, "SUPERTABLE_NAME");

        rs.resize(0);
        return rs;
    }

    /**
     * Rowless set with the six JDBC super-type columns.
     */
    @Override
    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
        if (debug != null)
            log("getSuperTypes(" + catalog + "," + schemaPattern + "," + typeNamePattern + ")");
        EXAResultSet rs;
        rs = connection.dialectFactory.createResultSet(debug);
        CharColumn ccTYPE_CAT = new CharColumn(30);
        CharColumn ccTYPE_SCHEM = new CharColumn(30);
        CharColumn ccTYPE_NAME = new CharColumn(30);
        CharColumn ccSUPERTYPE_CAT = new CharColumn(30);
        CharColumn ccSUPERTYPE_SCHEM = new CharColumn(30);
        CharColumn ccSUPERTYPE_NAME = new CharColumn(30);

        rs.addColumn(ccTYPE_CAT, "TYPE_CAT");
        rs.addColumn(ccTYPE_SCHEM, "TYPE_SCHEM");
        rs.addColumn(ccTYPE_NAME, "TYPE_NAME");
        rs.addColumn(ccSUPERTYPE_CAT, "SUPERTYPE_CAT");
        rs.addColumn(ccSUPERTYPE_SCHEM, "SUPERTYPE_SCHEM");
        rs.addColumn(ccSUPERTYPE_NAME, "SUPERTYPE_NAME");

        rs.resize(0);
        return rs;
    }

    @Override
    public String getSystemFunctions() throws SQLException {
        log("getSystemFunctions()");
        return getPropString("systemFunctions", "");
    }

    @Override
    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        log("getTablePrivileges(" + catalog + "," + schemaPattern + "," + tableNamePattern + ")");

        if (connection.getActiveProtocolVersion() >= 14 && 0 == metadataSQL) {
            return jdbcGetTablePrivileges(catalog, schemaPattern, tableNamePattern);
        } else {
            return getTablePrivilegesSql(catalog, schemaPattern, tableNamePattern);
        }
    }

    private synchronized ResultSet jdbcGetTablePrivileges(String catalog, String schemaPattern, String tableNamePattern)
            throws SQLException {
        ExecutionStatus status = new ExecutionStatus();
        ByteArrayOutputStream baos;

        baos = new ByteArrayOutputStream();
        EXAOutputStream eos = new EXAOutputStream(baos, connection);

        try {
            if (null == catalog) {
                eos.writeInt(-1);
            } else {
                eos.writeInt(catalog.getBytes(connection.getEncoding()).length);
                eos.write(catalog.getBytes(connection.getEncoding()));
            }
            if (null == schemaPattern) {
                eos.writeInt(-1);
            } else {
                eos.writeInt(schemaPattern.getBytes(connection.getEncoding()).length);
                eos.write(schemaPattern.getBytes(connection.getEncoding()));
            }
            if (null == tableNamePattern) {
                eos.writeInt(-1);
            } else {
                eos.writeInt(tableNamePattern.getBytes(connection.getEncoding()).length);
                eos.write(tableNamePattern.getBytes(connection.getEncoding()));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new SQLException(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            throw new SQLException(e.getMessage());
        }

        EXAResult results[] = connection.communication_resultset(baos.toByteArray(), (byte) 67, status);
        connection.metadataAcquired();
        if (results != null && results.length > 0) {
            if (results[0] instanceof EXASQLException)
                throw (((EXASQLException) results[0]).getSQLExceptionIntern(connection));
            else
                return (EXAResultSet) results[0];
        }
        return null;
    }

    private ResultSet getTablePrivilegesSql(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        // decode maps IS_GRANTABLE true to 'YES' and false to 'NO'. Rows are sorted by table and
        // privilege, then by grantor and grantee with nulls first.
        StringBuffer stmt = new StringBuffer(
                "select \"TABLE_CAT\",\"TABLE_SCHEM\",\"TABLE_NAME\",\"GRANTOR\",\"GRANTEE\",\"PRIVILEGE\",decode(\"IS_GRANTABLE\",true,'YES',false,'NO') as \"IS_GRANTABLE\" from ");
        stmt.append(sysSchema);
        stmt.append(".");
        stmt.append(TABLE_PRIVILEGES);

        Vector conditions = new Vector();
        if (catalog != null) {
            if ("".equals(catalog))
                conditions.addElement(" \"TABLE_CAT\" is null ");
            else
                conditions.addElement(" \"TABLE_CAT\" like '" + escapeLiteral(catalog) + "' ");
        }
        if (schemaPattern != null) {
            if ("".equals(schemaPattern))
                conditions.addElement(" \"TABLE_SCHEM\" is null ");
            else
                conditions.addElement(" \"TABLE_SCHEM\" like '" + escapeLiteral(schemaPattern) + "' ");
        }
        if (tableNamePattern != null) {
            if ("".equals(tableNamePattern))
                conditions.addElement(" \"TABLE_NAME\" is null ");
            else
                conditions.addElement(" \"TABLE_NAME\" like '" + escapeLiteral(tableNamePattern) + "' ");
        }

        int allConds = conditions.size();
        if (allConds > 0) {
            stmt.append(" WHERE ");
            for (int i = 0; i < allConds; i++) {
                stmt.append(conditions.elementAt(i).toString());
                if (i < (allConds - 1)) {
                    stmt.append(" AND ");
                }
            }
        }
        stmt.append(
                " order by \"TABLE_CAT\", \"TABLE_SCHEM\",\"TABLE_NAME\",\"PRIVILEGE\",\"GRANTOR\" nulls first,\"GRANTEE\" nulls first ");

        boolean hasResults = metaStmt.execute(stmt.toString());
        if (hasResults) {
            return metaStmt.getResultSet();
        }
        return null;
    }

    @Override
    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
        // Builds a comma-joined list of the types for the log only, or "null" when types is null;
        // {"TABLE","VIEW"} logs as TABLE,VIEW.
        String typesStr = "";
        if (null == types) {
            typesStr = "null";
        } else {
            for (int i = 0; i < types.length; ++i) {
                typesStr += types[i];

                if (i < types.length - 1) {
                    typesStr += ",";
                }
            }
        }

        log("getTables(" + catalog + ", " + schemaPattern + ", " + tableNamePattern + ", " + typesStr + ")");
        if (connection.getActiveProtocolVersion() >= 14 && 0 == metadataSQL) {
            return jdbcGetTables(catalog, schemaPattern, tableNamePattern, types);
        } else {
            return getTablesSql(catalog, schemaPattern, tableNamePattern, types);
        }
    }

    /**
     * Encodes catalog, schema and table like the other requests, then the types, and sends code
     * 68.
     */
    private synchronized ResultSet jdbcGetTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
            throws SQLException {
        ExecutionStatus status = new ExecutionStatus();
        ByteArrayOutputStream baos;

        baos = new ByteArrayOutputStream();
        EXAOutputStream eos = new EXAOutputStream(baos, connection);

        try {
            if (null == catalog) {
                eos.writeInt(-1);
            } else {
                eos.writeInt(catalog.getBytes(connection.getEncoding()).length);
                eos.write(catalog.getBytes(connection.getEncoding()));
            }
            if (null == schemaPattern) {
                eos.writeInt(-1);
            } else {
                eos.writeInt(schemaPattern.getBytes(connection.getEncoding()).length);
                eos.write(schemaPattern.getBytes(connection.getEncoding()));
            }
            if (null == tableNamePattern) {
                eos.writeInt(-1);
            } else {
                eos.writeInt(tableNamePattern.getBytes(connection.getEncoding()).length);
                eos.write(tableNamePattern.getBytes(connection.getEncoding()));
            }

            // The types carry no count. A null array is written as a single -1; otherwise each
            // type follows as its own length-prefixed string, and an empty array adds nothing.
            // Example: {"TABLE","VIEW"} appends 5, TABLE, 4, VIEW.
            if (null == types) {
                eos.writeInt(-1);
            } else {
                for (int i = 0; i < types.length; i++) {
                    eos.writeInt(types[i].getBytes(connection.getEncoding()).length);
                    eos.write(types[i].getBytes(connection.getEncoding()));
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new SQLException(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            throw new SQLException(e.getMessage());
        }

        EXAResult results[] = connection.communication_resultset(baos.toByteArray(), (byte) 68, status);
        connection.metadataAcquired();
        if (results != null && results.length > 0) {
            if (results[0] instanceof EXASQLException)
                throw (((EXASQLException) results[0]).getSQLExceptionIntern(connection));
            else
                return (EXAResultSet) results[0];
        }
        return null;
    }

    /**
     * SQL fallback on ALL_TABLES. Besides the common filters, a non-empty types array becomes an
     * IN list.
     */
    private ResultSet getTablesSql(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
        // The detailed log is built only when a logger is attached; it shows the types as [T1,T2,]
        // with a trailing comma.
        if (debug != null) {
            StringBuffer ret = new StringBuffer("getTables(");
            ret.append(catalog);
            ret.append(",");
            ret.append(schemaPattern);
            ret.append(",");
            ret.append(tableNamePattern);
            ret.append(",[");
            if (types != null)
                for (int i = 0; i < types.length; i++) {
                    ret.append(types[i]);
                    ret.append(",");
                }
            ret.append("])");
            log(ret.toString());
        }
        StringBuffer stmt = new StringBuffer(
                "select \"TABLE_CAT\",\"TABLE_SCHEM\",\"TABLE_NAME\",\"TABLE_TYPE\",\"REMARKS\",\"TYPE_CAT\",\"TYPE_SCHEM\",\"TYPE_NAME\",\"SELF_REFERENCING_COL_NAME\",\"REF_GENERATION\" from ");
        stmt.append(sysSchema);
        stmt.append(".");
        stmt.append(ALL_TABLES);

        Vector conditions = new Vector();
        if (catalog != null) {
            if ("".equals(catalog))
                conditions.addElement(" \"TABLE_CAT\" is null ");
            else
                conditions.addElement(" \"TABLE_CAT\" like '" + escapeLiteral(catalog) + "' ");
        }
        if (schemaPattern != null) {
            if ("".equals(schemaPattern))
                conditions.addElement(" \"TABLE_SCHEM\" is null ");
            else
                conditions.addElement(" \"TABLE_SCHEM\" like '" + escapeLiteral(schemaPattern) + "' ");
        }
        if (tableNamePattern != null) {
            if ("".equals(tableNamePattern))
                conditions.addElement(" \"TABLE_NAME\" is null ");
            else
                conditions.addElement(" \"TABLE_NAME\" like '" + escapeLiteral(tableNamePattern) + "' ");
        }
        // Example: {"TABLE","VIEW"} adds TABLE_TYPE in ('TABLE','VIEW'), with each value
        // quote-escaped. A null or empty array adds no type filter.
        if (types != null && types.length > 0) {
            StringBuffer typeBuffer = new StringBuffer(" \"TABLE_TYPE\" in (");
            for (int i = 0; i < types.length; i++) {
                typeBuffer.append("'");
                typeBuffer.append(escapeLiteral(types[i]));
                typeBuffer.append("'");
                if (i < types.length - 1)
                    typeBuffer.append(',');
            }
            typeBuffer.append(") ");
            conditions.addElement(typeBuffer.toString());
        }

        int allConds = conditions.size();
        if (allConds > 0) {
            stmt.append(" WHERE ");
            for (int i = 0; i < allConds; i++) {
                stmt.append(conditions.elementAt(i).toString());
                if (i < (allConds - 1)) {
                    stmt.append(" AND ");
                } // if
            } // for
        } // if
        // Rows come back grouped by type, then by schema and name.
        stmt.append(" order by \"TABLE_TYPE\",\"TABLE_SCHEM\",\"TABLE_NAME\" ");

        boolean hasResults = metaStmt.execute(stmt.toString());
        if (hasResults) {
            return metaStmt.getResultSet();
        }
        return null;
    }

    @Override
    public ResultSet getTableTypes() throws SQLException {
        log("getTableTypes()");
        if (connection.getActiveProtocolVersion() >= 14 && 0 == metadataSQL) {
            return jdbcGetTableTypes();
        } else {
            return getTableTypesSql();
        }
    }

    /**
     * There are no arguments, so an empty payload is sent with code 69.
     */
    private synchronized ResultSet jdbcGetTableTypes() throws SQLException {
        ExecutionStatus status = new ExecutionStatus();

        EXAResult results[] = connection.communication_resultset(new byte[0], (byte) 69, status);
        connection.metadataAcquired();
        if (results != null && results.length > 0) {
            if (results[0] instanceof EXASQLException)
                throw (((EXASQLException) results[0]).getSQLExceptionIntern(connection));
            else
                return (EXAResultSet) results[0];
        }
        return null;
    }

    /**
     * Public SQL fallback. An SQLException from the query is swallowed; either that or a missing
     * result set leads to a one-column TABLE_TYPE set built from the three tableTypes entries.
     */
    public ResultSet getTableTypesSql() throws SQLException {
        ResultSet ret = null;
        try {
            StringBuffer stmt = new StringBuffer("select \"TABLE_TYPE\" from ");
            stmt.append(sysSchema);
            stmt.append(".TABLE_TYPES order by \"TABLE_TYPE\"");
            boolean hasResults = metaStmt.execute(stmt.toString());
            if (hasResults) {
                ret = metaStmt.getResultSet();
            }
        } catch (SQLException e) {
            // ignore
        }
        if (ret == null) {
            // static backup solution
            ret = connection.dialectFactory.createResultSet("TABLE_TYPE", tableTypes, debug);
        }

        return ret;
    }

    // returns a comma-separated list of all of this database's time and date functions
    @Override
    public String getTimeDateFunctions() throws SQLException {
        log("getTimeDateFunctions()");
        return getPropString("timeDateFunctions", "");
    }

    // returns a list of all Fenrovik SQL datatypes
    @Override
    public ResultSet getTypeInfo() throws SQLException {
        log("getTypeInfo()");
        // Same dispatch rule as getCatalogs; the binary request takes no arguments.
        if (connection.getActiveProtocolVersion() >= 14 && 0 == metadataSQL) {
            return jdbcGetTypeInfo();
        } else {
            return getTypeInfoSql();
        }
    }

    private synchronized ResultSet jdbcGetTypeInfo() throws SQLException {
        ExecutionStatus status = new ExecutionStatus();

        EXAResult results[] = connection.communication_resultset(new byte[0], (byte) 70, status);
        connection.metadataAcquired();
        if (results != null && results.length > 0) {
            if (results[0] instanceof EXASQLException)
                throw (((EXASQLException) results[0]).getSQLExceptionIntern(connection));
            else
                return (EXAResultSet) results[0];
        }
        return null;
    }

    /**
     * Public SQL fallback over SQL_TYPES, ordered by DATA_TYPE. It replaces DATA_TYPE -7 with 16,
     * turns NULLABLE false and true into 0 and 1, and narrows both scale columns to smallint.
     * Unlike getTableTypesSql, it has no static backup and throws when no result set arrives.
     */
    public ResultSet getTypeInfoSql() throws SQLException {
        ResultSet ret = null;
        StringBuffer stmt = new StringBuffer();
        stmt.append("SELECT ");
        stmt.append("\"TYPE_NAME\",");
        stmt.append("case \"DATA_TYPE\" when -7 then 16 else \"DATA_TYPE\" end as \"DATA_TYPE\",");
        stmt.append("\"PRECISION\",");
        stmt.append("\"LITERAL_PREFIX\",");
        stmt.append("\"LITERAL_SUFFIX\",");
        stmt.append("\"CREATE_PARAMS\",");
        stmt.append("cast (case \"NULLABLE\" when false then 0 when true then 1 end as smallint) as \"NULLABLE\",");
        stmt.append("\"CASE_SENSITIVE\",");
        stmt.append("\"SEARCHABLE\",");
        stmt.append("\"UNSIGNED_ATTRIBUTE\",");
        stmt.append("\"FIXED_PREC_SCALE\",");
        stmt.append("\"AUTO_INCREMENT\",");
        stmt.append("\"LOCAL_TYPE_NAME\",");
        stmt.append("cast (\"MINIMUM_SCALE\" as smallint) as \"MINIMUM_SCALE\",");
        stmt.append("cast (\"MAXIMUM_SCALE\" as smallint) as \"MAXIMUM_SCALE\",");
        stmt.append("\"SQL_DATA_TYPE\",");
        stmt.append("\"SQL_DATETIME_SUB\",");
        stmt.append("\"NUM_PREC_RADIX\" ");
        stmt.append("FROM ");
        stmt.append(sysSchema);
        stmt.append(".SQL_TYPES ORDER BY \"DATA_TYPE\"");

        boolean hasResults = metaStmt.execute(stmt.toString());
        if (hasResults) {
            ret = metaStmt.getResultSet();
        }

        if (null == ret) {
            throw new SQLException(Translator.Failed_to_get_types_info_from_server());
        }

        return ret;
    }

    /**
     * Rowless set with the seven JDBC UDT columns; types is neither logged nor used.
     */
    @Override
    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
        log("getUDTs(" + catalog + "," + schemaPattern + "," + typeNamePattern + ")");
        EXAResultSet rs;
        rs = connection.dialectFactory.createResultSet(debug);
        CharColumn ccTYPE_CAT = new CharColumn(30);
        CharColumn ccTYPE_SCHEM = new CharColumn(30);
        CharColumn ccTYPE_NAME = new CharColumn(30);
        CharColumn ccCLASS_NAME = new CharColumn(30);
        DecimalColumn dcDATA_TYPE = new DecimalColumn(18, 0);
        CharColumn ccREMARKS = new CharColumn(30);
        DecimalColumn dcBASE_TYPE = new DecimalColumn(18, 0);

        rs.addColumn(ccTYPE_CAT, "TYPE_CAT");
        rs.addColumn(ccTYPE_SCHEM, "TYPE_SCHEM");
        rs.addColumn(ccTYPE_NAME, "TYPE_NAME");
        rs.addColumn(ccCLASS_NAME, "CLASS_NAME");
        rs.addColumn(dcDATA_TYPE, "DATA_TYPE");
        rs.addColumn(ccREMARKS, "REMARKS");
        rs.addColumn(dcBASE_TYPE, "BASE_TYPE");

        rs.resize(0);
        return rs;
    }

    /**
     * Both the URL and the user name come from the connection, not from a server query.
     */
    @Override
    public String getURL() {
        String serverUrl = connection.getURL();
        log("getURL():" + serverUrl);
        return serverUrl;
    }

    @Override
    public String getUserName() {
        log("getUserName():" + connection.getUser());
        return connection.getUser();
    }

    /**
     * Rowless set with the same eight columns as getBestRowIdentifier.
     */
    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
        log("getVersionColumns(" + catalog + "," + schema + "," + table + ")");
        EXAResultSet rs;
        rs = connection.dialectFactory.createResultSet(debug);
        DecimalColumn dcSCOPE = new DecimalColumn(18, 0);
        CharColumn ccCOLUMN_NAME = new CharColumn(30);
        DecimalColumn dcDATA_TYPE = new DecimalColumn(18, 0);
        CharColumn ccTYPE_NAME = new CharColumn(30);
        DecimalColumn dcCOLUMN_SIZE = new DecimalColumn(18, 0);
        DecimalColumn dcBUFFER_LENGTH = new DecimalColumn(18, 0);
        DecimalColumn dcDECIMAL_DIGITS = new DecimalColumn(18, 0);
        DecimalColumn dcPSEUDO_COLUMN = new DecimalColumn(18, 0);

        rs.addColumn(dcSCOPE, "SCOPE");
        rs.addColumn(ccCOLUMN_NAME, "COLUMN_NAME");
        rs.addColumn(dcDATA_TYPE, "DATA_TYPE");
        rs.addColumn(ccTYPE_NAME, "TYPE_NAME");
        rs.addColumn(dcCOLUMN_SIZE, "COLUMN_SIZE");
        rs.addColumn(dcBUFFER_LENGTH, "BUFFER_LENGTH");
        rs.addColumn(dcDECIMAL_DIGITS, "DECIMAL_DIGITS");
        rs.addColumn(dcPSEUDO_COLUMN, "PSEUDO_COLUMN");

        rs.resize(0);
        return rs;
    }

    @Override
    public boolean insertsAreDetected(int piInt) {
        log("insertsAreDetected(" + piInt + "):false");
        return false;
    }

    @Override
    public boolean isCatalogAtStart() throws SQLException {
        log("isCatalogAtStart()");
        return getPropBoolean("isCatalogAtStart", false);
    }

    public boolean isReadOnly() throws SQLException {
        // Defaults to true when the server does not say otherwise.
        log("isReadOnly()");
        return getPropBoolean("isReadOnly", true);
    }

    public boolean locatorsUpdateCopy() throws SQLException {
        if (debug != null)
            log("locatorsUpdateCopy()");
        return getPropBoolean("locatorsUpdateCopy", false);
    }

    public boolean nullPlusNonNullIsNull() throws SQLException {
        log("nullPlusNonNullIsNull()");
        return getPropBoolean("nullPlusNonNullIsNull", true);
    }

    /**
     * Are null values sorted at the end regardless of sort order?
     * 
     * @return true is nulls are sorted at the end regardless of sort order
     */
    public boolean nullsAreSortedAtEnd() throws SQLException {
        log("nullsAreSortedAtEnd()");
        return getPropBoolean("nullsAreSortedAtEnd", false);
    }

    /**
     * Are null values sorted at the start regardless of sort order?
     * 
     * @return true is nulls are sorted at the start regardless of sort order
     */
    public boolean nullsAreSortedAtStart() throws SQLException {
        log("nullsAreSortedAtStart()");
        return getPropBoolean("nullsAreSortedAtStart", false);
    }

    /**
     * Are null values sorted high?
     * 
     * @return true is nulls are sorted high
     */
    public boolean nullsAreSortedHigh() throws SQLException {
        log("nullsAreSortedHigh()");
        return getPropBoolean("nullsAreSortedHigh", false);
    }

    /**
     * Are null values sorted low?
     * 
     * @return true is nulls are sorted low
     */
    public boolean nullsAreSortedLow() throws SQLException {
        log("nullsAreSortedLow()");
        return getPropBoolean("nullsAreSortedLow", true);
    }

    /**
     * Indicates whether deletes made by others are visible.
     * 
     */
    public boolean othersDeletesAreVisible(int type) {
        log("othersDeletesAreVisible(" + type + "):false");
        return false;
    }

    /**
     * Indicates whether inserts made by others are visible.
     * 
     */
    public boolean othersInsertsAreVisible(int type) {
        log("othersInsertsAreVisible(" + type + "):false");
        return false;
    }

    /**
     * Indicates whether updates made by others are visible.
     * 
     */
    public boolean othersUpdatesAreVisible(int type) {
        log("othersUpdatesAreVisible(" + type + "):false");
        return false;
    }

    @Override
    public boolean ownDeletesAreVisible(int piInt) {
        log("ownDeletesAreVisible(" + piInt + "):false");
        return false;
    }

    @Override
    public boolean ownInsertsAreVisible(int piInt) {
        log("ownInsertsAreVisible(" + piInt + "):false");
        return false;
    }

    @Override
    public boolean ownUpdatesAreVisible(int piInt) {
        log("ownUpdatesAreVisible(" + piInt + "):false");
        return false;
    }

    public boolean storesLowerCaseIdentifiers() throws SQLException {
        log("storesLowerCaseIdentifiers()");
        return getPropBoolean("storesLowerCaseIdentifiers", false);
    }

    @Override
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
        log("storesLowerCaseQuotedIdentifiers()");
        return getPropBoolean("storesLowerCaseQuotedIdentifiers", false);
    }

    @Override
    public boolean storesMixedCaseIdentifiers() throws SQLException {
        log("storesMixedCaseIdentifiers()");
        return getPropBoolean("storesMixedCaseIdentifiers", false);
    }

    @Override
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
        log("storesMixedCaseQuotedIdentifiers()");
        return getPropBoolean("storesMixedCaseQuotedIdentifiers", false);
    }

    @Override
    public boolean storesUpperCaseIdentifiers() throws SQLException {
        log("storesUpperCaseIdentifiers()");
        return getPropBoolean("storesUpperCaseIdentifiers", true);
    }

    @Override
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
        log("storesUpperCaseQuotedIdentifiers()");
        return getPropBoolean("storesUpperCaseQuotedIdentifiers", false);
    }

    @Override
    public boolean supportsAlterTableWithAddColumn() throws SQLException {
        log("supportsAlterTableWithAddColumn()");
        return getPropBoolean("supportsAlterTableWithAddColumn", false);
    }

    @Override
    public boolean supportsAlterTableWithDropColumn() throws SQLException {
        log("supportsAlterTableWithDropColumn()");
        return getPropBoolean("supportsAlterTableWithDropColumn", false);
    }

    @Override
    public boolean supportsANSI92EntryLevelSQL() throws SQLException {
        if (debug != null)
            log("supportsANSI92EntryLevelSQL()");
        return getPropBoolean("supportsANSI92EntryLevelSQL", false);
    }

    @Override
    public boolean supportsANSI92FullSQL() throws SQLException {
        if (debug != null)
            log("supportsANSI92FullSQL()");
        return getPropBoolean("supportsANSI92FullSQL", false);
    }

    @Override
    public boolean supportsANSI92IntermediateSQL() throws SQLException {
        if (debug != null)
            log("supportsANSI92IntermediateSQL()");
        return getPropBoolean("supportsANSI92IntermediateSQL", false);
    }

    @Override
    public boolean supportsBatchUpdates() throws SQLException {
        if (debug != null)
            log("supportsBatchUpdates()");
        return getPropBoolean("supportsBatchUpdates", true);
    }

    @Override
    public boolean supportsCatalogsInDataManipulation() throws SQLException {
        if (debug != null)
            log("supportsCatalogsInDataManipulation()");
        return getPropBoolean("supportsCatalogsInDataManipulation", false);
    }

    @Override
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
        if (debug != null)
            log("supportsCatalogsInIndexDefinitions()");
        return getPropBoolean("supportsCatalogsInIndexDefinitions", false);
    }

    @Override
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
        if (debug != null)
            log("supportsCatalogsInPrivilegeDefinitions()");
        return getPropBoolean("supportsCatalogsInPrivilegeDefinitions", false);
    }

    @Override
    public boolean supportsCatalogsInProcedureCalls() throws SQLException {
        if (debug != null)
            log("supportsCatalogsInProcedureCalls()");
        return getPropBoolean("supportsCatalogsInProcedureCalls", false);
    }

    @Override
    public boolean supportsCatalogsInTableDefinitions() throws SQLException {
        if (debug != null)
            log("supportsCatalogsInTableDefinitions()");
        return getPropBoolean("supportsCatalogsInTableDefinitions", false);
    }

    @Override
    public boolean supportsColumnAliasing() throws SQLException {
        if (debug != null)
            log("supportsColumnAliasing()");
        return getPropBoolean("supportsColumnAliasing", true);
    }

    @Override
    public boolean supportsConvert() throws SQLException {
        if (debug != null)
            log("supportsConvert()");
        return getPropBoolean("supportsConvert", false);
    }

    @Override
    public boolean supportsConvert(int fromType, int toType) {
        if (debug != null)
            log("supportsConvert(" + fromType + "," + toType + "):false");
        return false;
    }

    @Override
    public boolean supportsCoreSQLGrammar() throws SQLException {
        if (debug != null)
            log("supportsCoreSQLGrammar()");
        return getPropBoolean("supportsCoreSQLGrammar", false);
    }

    @Override
    public boolean supportsCorrelatedSubqueries() throws SQLException {
        if (debug != null)
            log("supportsCorrelatedSubqueries()");
        return getPropBoolean("supportsCorrelatedSubqueries", false);
    }

    @Override
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
        if (debug != null)
            log("supportsDataDefinitionAndDataManipulationTransactions()");
        return getPropBoolean("supportsDataDefinitionAndDataManipulationTransactions", true);
    }

    @Override
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
        if (debug != null)
            log("supportsDataManipulationTransactionsOnly()");
        return getPropBoolean("supportsDataManipulationTransactionsOnly", false);
    }

    @Override
    public boolean supportsDifferentTableCorrelationNames() throws SQLException {
        if (debug != null)
            log("supportsDifferentTableCorrelationNames()");
        return getPropBoolean("supportsDifferentTableCorrelationNames", false);
    }

    @Override
    public boolean supportsExpressionsInOrderBy() throws SQLException {
        if (debug != null)
            log("supportsExpressionsInOrderBy()");
        return getPropBoolean("supportsExpressionsInOrderBy", true);
    }

    @Override
    public boolean supportsExtendedSQLGrammar() throws SQLException {
        if (debug != null)
            log("supportsExtendedSQLGrammar()");
        return getPropBoolean("supportsExtendedSQLGrammar", false);
    }

    @Override
    public boolean supportsFullOuterJoins() throws SQLException {
        if (debug != null)
            log("supportsFullOuterJoins()");
        return getPropBoolean("supportsFullOuterJoins", false);
    }

    @Override
    public boolean supportsGetGeneratedKeys() throws SQLException {
        if (debug != null)
            log("supportsGetGeneratedKeys()");
        return getPropBoolean("supportsGetGeneratedKeys", false);
    }

    @Override
    public boolean supportsGroupBy() throws SQLException {
        if (debug != null)
            log("supportsGroupBy()");
        return getPropBoolean("supportsGroupBy", true);
    }

    @Override
    public boolean supportsGroupByBeyondSelect() throws SQLException {
        if (debug != null)
            log("supportsGroupByBeyondSelect()");
        return getPropBoolean("supportsGroupByBeyondSelect", false);
    }

    @Override
    public boolean supportsGroupByUnrelated() throws SQLException {
        if (debug != null)
            log("supportsGroupByUnrelated()");
        return getPropBoolean("supportsGroupByUnrelated", true);
    }

    public boolean supportsIntegrityEnhancementFacility() {
        if (debug != null)
            log("supportsIntegrityEnhancementFacility()");
        return false;
    }

    public boolean supportsLikeEscapeClause() throws SQLException {
        if (debug != null)
            log("supportsLikeEscapeClause()");
        return getPropBoolean("supportsLikeEscapeClause", false);
    }

    @Override
    public boolean supportsLimitedOuterJoins() throws SQLException {
        if (debug != null)
            log("supportsLimitedOuterJoins()");
        return getPropBoolean("supportsLimitedOuterJoins", true);
    }

    @Override
    public boolean supportsMinimumSQLGrammar() throws SQLException {
        if (debug != null)
            log("supportsMinimumSQLGrammar()");
        return getPropBoolean("supportsMinimumSQLGrammar", false);
    }

    @Override
    public boolean supportsMixedCaseIdentifiers() throws SQLException {
        if (debug != null)
            log("supportsMixedCaseIdentifiers()");
        return getPropBoolean("supportsMixedCaseIdentifiers", true);
    }

    @Override
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
        if (debug != null)
            log("supportsMixedCaseQuotedIdentifiers()");
        return getPropBoolean("supportsMixedCaseQuotedIdentifiers", true);
    }

    @Override
    public boolean supportsMultipleResultSets() throws SQLException {
        if (debug != null)
            log("supportsMultipleResultSets()");
        return getPropBoolean("supportsMultipleResultSets", true);
    }

    @Override
    public boolean supportsMultipleOpenResults() throws SQLException {
        if (debug != null)
            log("supportsMultipleOpenResults()");
        return getPropBoolean("supportsMultipleOpenResults", true);
    }

    @Override
    public boolean supportsMultipleTransactions() throws SQLException {
        if (debug != null)
            log("supportsMultipleTransactions()");
        return getPropBoolean("supportsMultipleTransactions", false);
    }

    @Override
    public boolean supportsNamedParameters() throws SQLException {
        if (debug != null)
            log("supportsNamedParameters()");
        return getPropBoolean("supportsNamedParameters", false);
    }

    @Override
    public boolean supportsNonNullableColumns() throws SQLException {
        if (debug != null)
            log("supportsNonNullableColumns()");
        return getPropBoolean("supportsNonNullableColumns", false);
    }

    @Override
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
        if (debug != null)
            log("supportsOpenCursorsAcrossCommit()");
        return getPropBoolean("supportsOpenCursorsAcrossCommit", false);
    }

    @Override
    public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
        if (debug != null)
            log("supportsOpenCursorsAcrossRollback()");
        return getPropBoolean("supportsOpenCursorsAcrossRollback", false);
    }

    @Override
    public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
        if (debug != null)
            log("supportsOpenStatementsAcrossCommit()");
        return getPropBoolean("supportsOpenStatementsAcrossCommit", true);
    }

    @Override
    public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
        if (debug != null)
            log("supportsOpenStatementsAcrossRollback()");
        return getPropBoolean("supportsOpenStatementsAcrossRollback", true);
    }

    @Override
    public boolean supportsOrderByUnrelated() throws SQLException {
        if (debug != null)
            log("supportsOrderByUnrelated()");
        return getPropBoolean("supportsOrderByUnrelated", true);
    }

    @Override
    public boolean supportsOuterJoins() throws SQLException {
        if (debug != null)
            log("supportsOuterJoins()");
        return getPropBoolean("supportsOuterJoins", true);
    }

    @Override
    public boolean supportsPositionedDelete() throws SQLException {
        if (debug != null)
            log("supportsPositionedDelete()");
        return getPropBoolean("supportsPositionedDelete", false);
    }

    @Override
    public boolean supportsPositionedUpdate() throws SQLException {
        if (debug != null)
            log("supportsPositionedUpdate()");
        return getPropBoolean("supportsPositionedUpdate", false);
    }

    public boolean supportsResultSetConcurrency(int type, int concurrency) {
        if (debug != null)
            log("supportsResultSetConcurrency(" + type + "," + concurrency + "):false");
        // Read-only concurrency is accepted for forward-only and for both scrollable types.
        // Updatable concurrency, unknown concurrency values and unknown types all return false.
        switch (type) {
        case ResultSet.TYPE_FORWARD_ONLY:
            switch (concurrency) {
            case ResultSet.CONCUR_READ_ONLY:
                return true;
            case ResultSet.CONCUR_UPDATABLE:
                return false;
            default:
                return false;
            }
        case ResultSet.TYPE_SCROLL_SENSITIVE:
        case ResultSet.TYPE_SCROLL_INSENSITIVE:
            switch (concurrency) {
            case ResultSet.CONCUR_READ_ONLY:
                return true;
            case ResultSet.CONCUR_UPDATABLE:
                return false;
            default:
                return false;
            }
        default:
            return false;
        }
    }

    public boolean supportsResultSetHoldability(int holdability) throws SQLException {
        if (debug != null)
            log("supportsResultSetHoldability(" + holdability + "): false");
        // Exact match against one server value, so only the single holdability it names is
        // reported as supported. Example: a server value of 1 makes holdability 1 true and every
        // other value false.
        return getPropInt("supportedResultSetHoldability", 3) == holdability;
    }

    @Override
    public boolean supportsResultSetType(int type) throws SQLException {
        if (debug != null)
            log("supportsResultSetType(" + type + ")");
        // Same single-value rule for result set types; without a server value, only
        // TYPE_SCROLL_INSENSITIVE is reported.
        return getPropInt("supportedResultSetTypes", ResultSet.TYPE_SCROLL_INSENSITIVE) == type;
    }

    public boolean supportsSavepoints() throws SQLException {
        if (debug != null)
            log("supportsSavepoints(): false");
        return getPropBoolean("supportsSavepoints", false);
    }

    public boolean supportsSchemasInDataManipulation() throws SQLException {
        if (debug != null)
            log("supportsSchemasInDataManipulation()");
        return getPropBoolean("supportsSchemasInDataManipulation", true);
    }

    @Override
    public boolean supportsSchemasInIndexDefinitions() throws SQLException {
        if (debug != null)
            log("supportsSchemasInIndexDefinitions()");
        return getPropBoolean("supportsSchemasInIndexDefinitions", false);
    }

    @Override
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
        if (debug != null)
            log("supportsSchemasInPrivilegeDefinitions()");
        return getPropBoolean("supportsSchemasInPrivilegeDefinitions", false);
    }

    @Override
    public boolean supportsSchemasInProcedureCalls() throws SQLException {
        if (debug != null)
            log("supportsSchemasInProcedureCalls()");
        return getPropBoolean("supportsSchemasInProcedureCalls", false);
    }

    @Override
    public boolean supportsSchemasInTableDefinitions() throws SQLException {
        if (debug != null)
            log("supportsSchemasInTableDefinitions()");
        return getPropBoolean("supportsSchemasInTableDefinitions", true);
    }

    @Override
    public boolean supportsSelectForUpdate() throws SQLException {
        if (debug != null)
            log("supportsSelectForUpdate()");
        return getPropBoolean("supportsSelectForUpdate", false);
    }

    @Override
    public boolean supportsStatementPooling() throws SQLException {
        if (debug != null)
            log("supportsStatementPooling()");
        return getPropBoolean("supportsStatementPooling", false);
    }

    @Override
    public boolean supportsStoredProcedures() throws SQLException {
        if (debug != null)
            log("supportsStoredProcedures()");
        return getPropBoolean("supportsStoredProcedures", false);
    }

    @Override
    public boolean supportsSubqueriesInComparisons() throws SQLException {
        if (debug != null)
            log("supportsSubqueriesInComparisons()");
        return getPropBoolean("supportsSubqueriesInComparisons", false);
    }

    @Override
    public boolean supportsSubqueriesInExists() throws SQLException {
        if (debug != null)
            log("supportsSubqueriesInExists()");
        return getPropBoolean("supportsSubqueriesInExists", false);
    }

    @Override
    public boolean supportsSubqueriesInIns() throws SQLException {
        if (debug != null)
            log("supportsSubqueriesInIns()");
        return getPropBoolean("supportsSubqueriesInIns", false);
    }

    @Override
    public boolean supportsSubqueriesInQuantifieds() throws SQLException {
        if (debug != null)
            log("supportsSubqueriesInQuantifieds()");
        // The key is spelled supportsSubQueriesInQuantifieds with a capital Q. HashMap lookups are
        // case-sensitive, so a static entry is found only under this exact spelling.
        return getPropBoolean("supportsSubQueriesInQuantifieds", false);
    }

    public boolean supportsTableCorrelationNames() throws SQLException {
        if (debug != null)
            log("supportsTableCorrelationNames()");
        return getPropBoolean("supportsTableCorrelationNames", false);
    }

    public boolean supportsTransactionIsolationLevel(int level) {
        if (debug != null)
            log("supportsTransactionIsolationLevel(" + level + "):" + (level == Connection.TRANSACTION_SERIALIZABLE));
        // No server lookup: TRANSACTION_SERIALIZABLE is the only level reported as supported.
        return level == Connection.TRANSACTION_SERIALIZABLE;
    }

    @Override
    public boolean supportsTransactions() throws SQLException {
        if (debug != null)
            log("supportsTransactions()");
        return getPropBoolean("supportsTransactions", true);
    }

    @Override
    public boolean supportsUnion() throws SQLException {
        if (debug != null)
            log("supportsUnion()");
        return getPropBoolean("supportsUnion", false);
    }

    @Override
    public boolean supportsUnionAll() throws SQLException {
        if (debug != null)
            log("supportsUnionAll()");
        return getPropBoolean("supportsUnionAll", false);
    }

    @Override
    public boolean updatesAreDetected(int type) {
        if (debug != null)
            log("updatesAreDetected(" + type + "):false");
        return false;
    }

    @Override
    public boolean usesLocalFilePerTable() throws SQLException {
        if (debug != null)
            log("usesLocalFilePerTable()");
        return getPropBoolean("usesLocalFilePerTable", false);
    }

    @Override
    public boolean usesLocalFiles() throws SQLException {
        if (debug != null)
            log("usesLocalFiles()");
        return getPropBoolean("usesLocalFiles", false);
    }

    public String getDatabaseName() throws SQLException {
        log("getDatabaseName()");
        // Prefers the name read at construction; otherwise it asks the properties on each call
        // without storing the answer.
        if (null != databaseName) {
            return databaseName;
        }

        return getPropString("databaseName", "");
    }

    /**
     * Loads the command lists and the static property map in one step, on its own statement, so
     * metaStmt is not used. Protocol 14 and later with metadataSQL 0 use dedicated statement
     * calls; otherwise a batch of two queries is sent. Failures are logged and rethrown unchanged,
     * and any cache still null afterwards triggers another attempt from its next caller.
     */
    private void initializeMetadata() throws SQLException {
        log("initializeMetadata(): start");

        try {
            EXAStatement stmt = (EXAStatement) connection.createStatement();
            try {
                if ((stmt.getActiveProtocolVersion() >= 14) && (metadataSQL == 0)) {
                    // The two result sets feed readSQLCommands and readStaticProps, in that order.
                    readSQLCommands((EXAResultSet) stmt.GetCommands());

                    readStaticProps(stmt.GetDbMetadata(null, "true"));
                } else {
                    StringBuffer cmds = new StringBuffer();
                    cmds.append("select \"COMMAND\",\"IS_PLSQL\" from ");
                    cmds.append(sysSchema);
                    cmds.append(".SQL_COMMANDS order by \"COMMAND\"");
                    StringBuffer metas = new StringBuffer();
                    metas.append("select \"NAME\",\"VALUE\" from ");
                    metas.append(sysSchema);
                    metas.append(".");
                    metas.append(DB_METADATA);
                    metas.append(" where \"STATIC\"=true");

                    log("createStatement to initialize metadata");

                    // The batch order is fixed. The commands query runs first and its set is read
                    // through getResultSet; then getMoreResults moves to the property rows.
                    // Swapping the two addBatch calls would feed each reader the wrong columns.
                    stmt.addBatch(cmds.toString());
                    stmt.addBatch(metas.toString());
                    stmt.executeBatch();
                    readSQLCommands((EXAResultSet) stmt.getResultSet());
                    // A batch that yields only one result set is treated as an error, so
                    // staticProps stays null.
                    if (stmt.getMoreResults()) {
                        readStaticProps(stmt.getResultSet());
                    } else {
                        throw new SQLException(Translator.Expected_2nd_resultset_unavailable());
                    }
                }
            } finally {
                // The helper statement is closed whether loading succeeds or throws.
                stmt.close();
            }
        } catch (ConnectionException ce) {
            // Both kinds of failure are logged with their text and rethrown as they are.
            log("failed to fetch static metadata from EXA: " + ce.toString());
            throw ce;
        } catch (SQLException se) {
            log("failed to fetch static metadata from EXA: " + se.toString());
            throw se;
        }

        log("initializeMetadata(): end (success)");
    }

    /**
     * Splits the command rows into sqlCommands and plsqlCommands by the boolean in column 2; rows
     * with a null or empty command are skipped. A null result leaves both lists as they were.
     */
    private void readSQLCommands(EXAResultSet result) throws SQLException {
        log("readSQLCommands()");
        String command;
        boolean isPLSQL = false;
        if (result != null) {
            sqlCommands = new Vector();
            plsqlCommands = new Vector();
            result.first();
            // Iterates by row count rather than by next()'s return value, reading the current row
            // and then advancing; first() puts the cursor on row one beforehand.
            for (int i = 0; i < result.getNumberOfRows(); ++i) {
                command = result.getString(1);
                isPLSQL = result.getBoolean(2);
                if (command != null && command.length() > 0) {
                    if (isPLSQL) {
                        plsqlCommands.addElement(command);
                    } else {
                        sqlCommands.addElement(command);
                    }
                }

                result.next();
            }
        }
    }

    /*
     * Caches the static metadata.
     */
    private void readStaticProps(ResultSet result) throws SQLException {
        // Fills staticProps from name and value rows. A null value is stored as "", and a repeated
        // name keeps its last value.
        String key, value = "";
        if (result != null) {
            result.first();
            // The map is created even for an empty result, so an empty property set still counts
            // as loaded.
            staticProps = new HashMap();
            // The do-while reads the current row before calling next(), so the first row is not
            // skipped; the isAfterLast check keeps an empty set from being read at all.
            if (!result.isAfterLast()) {
                do {
                    key = result.getString(1);
                    value = result.getString(2);
                    if (null == value)
                        value = "";
                    log("Received static DB metainfo: " + key + "=" + value);
                    staticProps.put(key, value);
                } while (result.next());
            }
        }
    }

    /**
     * Lazy accessor used outside this class. A failed load is logged and reported as null instead
     * of an exception.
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
     * Same lazy pattern as getSQLCommands, for plsqlCommands.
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

    /**
     * Closes the cached column set when the object is collected, and always chains to the
     * superclass finalizer through finally.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            cachedResult.close();
        } finally {
            super.finalize();
        }
    }
}
