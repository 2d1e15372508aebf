// Stand-in for the database server, used only by the driver's tests; it is not the real server.
// The "$ODBCJDBC" schema that the driver's metadata reads: views over H2's INFORMATION_SCHEMA with the
// object and column names the driver selects, and small tables filled at server start from what H2
// reports about itself (DB_METADATA values, SQL_COMMANDS, SQL_TYPES, TABLE_TYPES).
package standin;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

final class MetaSchema {
    private MetaSchema() {
    }

    static final String SCHEMA = "\"$ODBCJDBC\"";
    private static final String SYSTEM_SCHEMAS = "('INFORMATION_SCHEMA', '$ODBCJDBC')";

    /** Creates the schema, its tables and views in the server's H2 database. */
    static void create(Connection h2, String productName, String releaseVersion, String dbName) throws SQLException {
        DatabaseMetaData md = h2.getMetaData();
        try (Statement s = h2.createStatement()) {
            s.execute("create schema " + SCHEMA);
            tables(s);
        }
        fillTypes(h2, md);
        fillTableTypes(h2, md);
        fillCommands(h2);
        fillProperties(h2, md);
        identity(h2, productName, releaseVersion, dbName);
        try (Statement s = h2.createStatement()) {
            views(s);
        }
    }

    private static void tables(Statement s) throws SQLException {
        s.execute("create table " + SCHEMA + ".SQL_TYPES (\"TYPE_NAME\" varchar(128) primary key, \"DATA_TYPE\" int,"
                + " \"PRECISION\" int, \"LITERAL_PREFIX\" varchar(128), \"LITERAL_SUFFIX\" varchar(128),"
                + " \"CREATE_PARAMS\" varchar(128), \"NULLABLE\" boolean, \"CASE_SENSITIVE\" boolean,"
                + " \"SEARCHABLE\" smallint, \"UNSIGNED_ATTRIBUTE\" boolean, \"FIXED_PREC_SCALE\" boolean,"
                + " \"AUTO_INCREMENT\" boolean, \"LOCAL_TYPE_NAME\" varchar(128), \"MINIMUM_SCALE\" smallint,"
                + " \"MAXIMUM_SCALE\" smallint, \"SQL_DATA_TYPE\" int, \"SQL_DATETIME_SUB\" int, \"NUM_PREC_RADIX\" int)");
        // TABLE_TYPE as clients name it, H2_TYPE as INFORMATION_SCHEMA.TABLES holds it
        s.execute("create table " + SCHEMA + ".TABLE_TYPES (\"TABLE_TYPE\" varchar(128) primary key, \"H2_TYPE\" varchar(128))");
        s.execute("create table " + SCHEMA + ".SQL_COMMANDS (\"COMMAND\" varchar(128) primary key, \"IS_PLSQL\" boolean)");
        s.execute("create table " + SCHEMA + ".STATIC_METADATA (\"NAME\" varchar(128) primary key, \"VALUE\" varchar(4000))");
    }

    /** SQL_TYPES: H2's type info, with NULLABLE as a boolean (null when H2 does not know). */
    private static void fillTypes(Connection h2, DatabaseMetaData md) throws SQLException {
        try (ResultSet rs = md.getTypeInfo();
                PreparedStatement p = h2.prepareStatement("insert into " + SCHEMA + ".SQL_TYPES values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")) {
            while (rs.next()) {
                for (int i = 1; i <= 18; i++) {
                    Object v = rs.getObject(i);
                    if (i == 7) {
                        int n = rs.getInt(i);
                        v = n == DatabaseMetaData.typeNullable ? Boolean.TRUE
                                : n == DatabaseMetaData.typeNoNulls ? Boolean.FALSE : null;
                    }
                    p.setObject(i, v);
                }
                p.addBatch();
            }
            p.executeBatch();
        }
    }

    /** TABLE_TYPES: H2's table types ("BASE TABLE" is called TABLE), and SYSTEM_TABLE for the system schemas. */
    private static void fillTableTypes(Connection h2, DatabaseMetaData md) throws SQLException {
        try (ResultSet rs = md.getTableTypes();
                PreparedStatement p = h2.prepareStatement("insert into " + SCHEMA + ".TABLE_TYPES values (?,?)")) {
            while (rs.next()) {
                String h2Type = rs.getString(1);
                p.setString(1, "BASE TABLE".equals(h2Type) ? "TABLE" : h2Type);
                p.setString(2, h2Type);
                p.addBatch();
            }
            p.setString(1, "SYSTEM_TABLE");
            p.setString(2, null);
            p.addBatch();
            p.executeBatch();
        }
    }

    /**
     * SQL_COMMANDS: the commands of H2's own help (sections "Commands ..."), and the schema commands
     * the stand-in translates for H2 (Session.toH2). H2 has no procedural language: IS_PLSQL is false.
     */
    private static void fillCommands(Connection h2) throws SQLException {
        TreeSet<String> cmds = new TreeSet<>();
        cmds.add("OPEN SCHEMA");
        cmds.add("CLOSE SCHEMA");
        try (Statement s = h2.createStatement(); ResultSet rs = s.executeQuery("help")) {
            while (rs.next()) {
                String topic = rs.getString("TOPIC");
                if (rs.getString("SECTION").startsWith("Commands") && topic.equals(topic.toUpperCase()))
                    cmds.add(topic);
            }
        }
        try (PreparedStatement p = h2.prepareStatement("insert into " + SCHEMA + ".SQL_COMMANDS values (?, false)")) {
            for (String c : cmds) {
                p.setString(1, c);
                p.addBatch();
            }
            p.executeBatch();
        }
    }

    /**
     * The static DB_METADATA rows: every property of H2's DatabaseMetaData without arguments,
     * named as its bean property (getMaxRowSize -> maxRowSize, supportsUnion -> supportsUnion),
     * booleans as "1"/"0". The properties of H2's own JDBC driver, of the connection and the
     * database identity (set by identity) are left out; isReadOnly is a session row of the view.
     */
    private static void fillProperties(Connection h2, DatabaseMetaData md) throws SQLException {
        Map<String, String> props = new TreeMap<>();
        for (Method m : DatabaseMetaData.class.getMethods()) {
            Class<?> r = m.getReturnType();
            String n = m.getName();
            if (m.getParameterCount() != 0 || Modifier.isStatic(m.getModifiers())
                    || !(r == boolean.class || r == int.class || r == long.class || r == String.class)
                    || n.startsWith("getDriver") || n.startsWith("getJDBC") || n.startsWith("getDatabase")
                    || n.equals("getURL") || n.equals("getUserName") || n.equals("isReadOnly"))
                continue;
            String key = n.startsWith("get") ? property(n.substring(3)) : n;
            Object v;
            try {
                v = m.invoke(md);
            } catch (ReflectiveOperationException e) {
                continue; // H2 does not implement this one
            }
            props.put(key, v instanceof Boolean ? ((Boolean) v ? "1" : "0") : String.valueOf(v));
        }
        // result sets: the holdability H2 gives, the widest type H2 supports
        props.put("supportedResultSetHoldability", String.valueOf(md.getResultSetHoldability()));
        int type = ResultSet.TYPE_FORWARD_ONLY;
        for (int t : new int[] { ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.TYPE_SCROLL_SENSITIVE })
            if (md.supportsResultSetType(t))
                type = t;
        props.put("supportedResultSetTypes", String.valueOf(type));
        // the wire has no way to hand generated keys back
        props.put("supportsGetGeneratedKeys", "0");
        store(h2, "insert into " + SCHEMA + ".STATIC_METADATA values (?, ?)", props);
    }

    /** A bean property name: the first letter in lower case, unless the first two are capitals (SQLKeywords). */
    private static String property(String s) {
        if (s.length() > 1 && Character.isUpperCase(s.charAt(1)))
            return s;
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    /** The identity rows of DB_METADATA: product name, release version and its parts, database name. */
    static void identity(Connection h2, String productName, String releaseVersion, String dbName) throws SQLException {
        String[] parts = releaseVersion.split("\\.");
        Map<String, String> props = new TreeMap<>();
        props.put("databaseProductName", productName);
        props.put("databaseProductVersion", releaseVersion);
        props.put("databaseMajorVersion", parts[0]);
        props.put("databaseMinorVersion", parts.length > 1 ? parts[1] : "0");
        props.put("databaseName", dbName);
        store(h2, "merge into " + SCHEMA + ".STATIC_METADATA key (\"NAME\") values (?, ?)", props);
    }

    /** Runs the two-parameter statement once for each name and value. */
    private static void store(Connection h2, String sql, Map<String, String> props) throws SQLException {
        try (PreparedStatement p = h2.prepareStatement(sql)) {
            for (Map.Entry<String, String> e : props.entrySet()) {
                p.setString(1, e.getKey());
                p.setString(2, e.getValue());
                p.addBatch();
            }
            p.executeBatch();
        }
    }

    private static void views(Statement s) throws SQLException {
        String is = "INFORMATION_SCHEMA.";
        // static rows, and the rows whose value depends on the session
        s.execute("create view " + SCHEMA + ".DB_METADATA as select \"NAME\", \"VALUE\", true as \"STATIC\" from "
                + SCHEMA + ".STATIC_METADATA union all select 'isReadOnly', case when readonly() then '1' else '0' end, false");
        s.execute("create view " + SCHEMA + ".ALL_CATALOGS as select CATALOG_NAME as TABLE_CAT from " + is
                + "INFORMATION_SCHEMA_CATALOG_NAME");
        s.execute("create view " + SCHEMA + ".ALL_SCHEMAS as select SCHEMA_NAME as TABLE_SCHEM, CATALOG_NAME as TABLE_CAT,"
                + " SCHEMA_OWNER, REMARKS from " + is + "SCHEMATA");
        s.execute("create view " + SCHEMA + ".ALL_TABLES as select t.TABLE_CATALOG as TABLE_CAT, t.TABLE_SCHEMA as TABLE_SCHEM,"
                + " t.TABLE_NAME, case when t.TABLE_SCHEMA in " + SYSTEM_SCHEMAS + " then 'SYSTEM_TABLE'"
                + " else coalesce(y.TABLE_TYPE, t.TABLE_TYPE) end as TABLE_TYPE, t.REMARKS,"
                + " cast(null as varchar(128)) as TYPE_CAT, cast(null as varchar(128)) as TYPE_SCHEM,"
                + " cast(null as varchar(128)) as TYPE_NAME, cast(null as varchar(128)) as SELF_REFERENCING_COL_NAME,"
                + " cast(null as varchar(128)) as REF_GENERATION from " + is + "TABLES t left join " + SCHEMA
                + ".TABLE_TYPES y on y.H2_TYPE = t.TABLE_TYPE");
        // DATA_TYPE: the JDBC code SQL_TYPES gives for H2's type name; NULLABLE as a boolean
        s.execute("create view " + SCHEMA + ".ALL_COLUMNS as select c.TABLE_CATALOG as TABLE_CAT, c.TABLE_SCHEMA as TABLE_SCHEM,"
                + " c.TABLE_NAME, c.COLUMN_NAME, y.DATA_TYPE, y.TYPE_NAME,"
                + " cast(coalesce(c.CHARACTER_MAXIMUM_LENGTH, c.NUMERIC_PRECISION, y.\"PRECISION\") as int) as COLUMN_SIZE,"
                + " coalesce(c.NUMERIC_SCALE, c.DATETIME_PRECISION) as DECIMAL_DIGITS, c.NUMERIC_PRECISION_RADIX as NUM_PREC_RADIX,"
                + " c.IS_NULLABLE = 'YES' as NULLABLE, c.REMARKS as COLUMN_COMMENT, c.COLUMN_DEFAULT as COLUMN_DEF,"
                + " cast(c.CHARACTER_OCTET_LENGTH as int) as CHAR_OCTET_LENGTH, c.ORDINAL_POSITION, c.IS_NULLABLE,"
                + " cast(null as varchar(128)) as SCOPE_CATALOG, cast(null as varchar(128)) as SCOPE_SCHEMA,"
                + " cast(null as varchar(128)) as SCOPE_TABLE, cast(null as smallint) as SOURCE_DATA_TYPE,"
                + " case when c.IS_IDENTITY = 'YES' then c.IDENTITY_BASE end as COLUMN_IDENTITY"
                + " from " + is + "COLUMNS c left join " + SCHEMA + ".SQL_TYPES y on y.TYPE_NAME ="
                + " case when c.DATA_TYPE = 'INTERVAL' then 'INTERVAL ' || c.INTERVAL_TYPE else c.DATA_TYPE end");
        // PROCEDURE_TYPE: 1 no result, 2 returns a result
        s.execute("create view " + SCHEMA + ".ALL_PROCEDURES as select ROUTINE_CATALOG as PROCEDURE_CAT,"
                + " ROUTINE_SCHEMA as PROCEDURE_SCHEM, ROUTINE_NAME as PROCEDURE_NAME, REMARKS,"
                + " cast(case when DATA_TYPE is null then 1 else 2 end as smallint) as PROCEDURE_TYPE, SPECIFIC_NAME from "
                + is + "ROUTINES");
        // COLUMN_TYPE: 1 in, 2 in/out, 4 out, 5 return value; NULLABLE 2 = unknown
        String colFrom = " from " + is + "ROUTINES r ";
        String param = "select r.ROUTINE_CATALOG as PROCEDURE_CAT, r.ROUTINE_SCHEMA as PROCEDURE_SCHEM,"
                + " r.ROUTINE_NAME as PROCEDURE_NAME, %1$s as COLUMN_NAME, cast(%2$s as smallint) as COLUMN_TYPE,"
                + " y.DATA_TYPE, y.TYPE_NAME, cast(coalesce(%3$s.CHARACTER_MAXIMUM_LENGTH, %3$s.NUMERIC_PRECISION) as int) as \"PRECISION\","
                + " cast(coalesce(%3$s.CHARACTER_OCTET_LENGTH, %3$s.NUMERIC_PRECISION) as int) as \"LENGTH\","
                + " cast(%3$s.NUMERIC_SCALE as smallint) as SCALE, cast(%3$s.NUMERIC_PRECISION_RADIX as smallint) as RADIX,"
                + " cast(2 as smallint) as NULLABLE, cast(null as varchar(2000)) as REMARKS, %4$s as ORDINAL_POSITION,"
                + " r.SPECIFIC_NAME";
        s.execute("create view " + SCHEMA + ".PROCEDURE_COLUMNS as "
                + String.format(param, "p.PARAMETER_NAME",
                        "case p.PARAMETER_MODE when 'IN' then 1 when 'INOUT' then 2 when 'OUT' then 4 else 0 end", "p",
                        "p.ORDINAL_POSITION")
                + colFrom + "join " + is + "PARAMETERS p on p.SPECIFIC_CATALOG = r.SPECIFIC_CATALOG"
                + " and p.SPECIFIC_SCHEMA = r.SPECIFIC_SCHEMA and p.SPECIFIC_NAME = r.SPECIFIC_NAME"
                + " left join " + SCHEMA + ".SQL_TYPES y on y.TYPE_NAME = p.DATA_TYPE union all "
                + String.format(param, "'RESULT'", "5", "r", "0")
                + colFrom + "left join " + SCHEMA + ".SQL_TYPES y on y.TYPE_NAME = r.DATA_TYPE where r.DATA_TYPE is not null");
        String sameConstraint = "%1$s.CONSTRAINT_CATALOG = %2$s.CONSTRAINT_CATALOG and %1$s.CONSTRAINT_SCHEMA ="
                + " %2$s.CONSTRAINT_SCHEMA and %1$s.CONSTRAINT_NAME = %2$s.CONSTRAINT_NAME";
        s.execute("create view " + SCHEMA + ".PRIMARY_KEYS as select c.TABLE_CATALOG as TABLE_CAT, c.TABLE_SCHEMA as TABLE_SCHEM,"
                + " c.TABLE_NAME, k.COLUMN_NAME, cast(k.ORDINAL_POSITION as smallint) as KEY_SEQ, c.CONSTRAINT_NAME as PK_NAME"
                + " from " + is + "TABLE_CONSTRAINTS c join " + is + "KEY_COLUMN_USAGE k on "
                + String.format(sameConstraint, "k", "c") + " where c.CONSTRAINT_TYPE = 'PRIMARY KEY'");
        // rules as DatabaseMetaData.importedKey*: 0 cascade, 1 restrict, 2 set null, 3 no action, 4 set default;
        // deferrability 5 initially deferred, 6 initially immediate, 7 not deferrable
        String rule = "cast(case r.%1$s when 'CASCADE' then 0 when 'RESTRICT' then 1 when 'SET NULL' then 2"
                + " when 'NO ACTION' then 3 when 'SET DEFAULT' then 4 end as smallint) as %1$s";
        s.execute("create view " + SCHEMA + ".FOREIGN_KEYS as select pk.TABLE_CATALOG as PKTABLE_CAT,"
                + " pk.TABLE_SCHEMA as PKTABLE_SCHEM, pk.TABLE_NAME as PKTABLE_NAME, pk.COLUMN_NAME as PKCOLUMN_NAME,"
                + " fk.TABLE_CATALOG as FKTABLE_CAT, fk.TABLE_SCHEMA as FKTABLE_SCHEM, fk.TABLE_NAME as FKTABLE_NAME,"
                + " fk.COLUMN_NAME as FKCOLUMN_NAME, cast(fk.ORDINAL_POSITION as smallint) as KEY_SEQ, "
                + String.format(rule, "UPDATE_RULE") + ", " + String.format(rule, "DELETE_RULE") + ","
                + " r.CONSTRAINT_NAME as FK_NAME, r.UNIQUE_CONSTRAINT_NAME as PK_NAME,"
                + " cast(case when c.IS_DEFERRABLE = 'NO' then 7 when c.INITIALLY_DEFERRED = 'YES' then 5 else 6 end"
                + " as smallint) as DEFERRABILITY from " + is + "REFERENTIAL_CONSTRAINTS r"
                + " join " + is + "TABLE_CONSTRAINTS c on " + String.format(sameConstraint, "c", "r")
                + " join " + is + "KEY_COLUMN_USAGE fk on " + String.format(sameConstraint, "fk", "r")
                + " join " + is + "KEY_COLUMN_USAGE pk on pk.CONSTRAINT_CATALOG = r.UNIQUE_CONSTRAINT_CATALOG"
                + " and pk.CONSTRAINT_SCHEMA = r.UNIQUE_CONSTRAINT_SCHEMA and pk.CONSTRAINT_NAME = r.UNIQUE_CONSTRAINT_NAME"
                + " and pk.ORDINAL_POSITION = fk.POSITION_IN_UNIQUE_CONSTRAINT");
        // TYPE as DatabaseMetaData.tableIndex*: 2 hashed, 3 other
        s.execute("create view " + SCHEMA + ".ALL_INDICES as select i.TABLE_CATALOG as TABLE_CAT, i.TABLE_SCHEMA as TABLE_SCHEM,"
                + " i.TABLE_NAME, not c.IS_UNIQUE as NON_UNIQUE, i.INDEX_CATALOG as INDEX_QUALIFIER, i.INDEX_NAME,"
                + " cast(case when i.INDEX_CLASS like '%Hash%' then 2 else 3 end as smallint) as \"TYPE\","
                + " cast(c.ORDINAL_POSITION as smallint) as ORDINAL_POSITION, c.COLUMN_NAME,"
                + " case c.ORDERING_SPECIFICATION when 'ASC' then 'A' when 'DESC' then 'D' end as ASC_OR_DESC,"
                + " cast(null as bigint) as CARDINALITY, cast(null as bigint) as PAGES,"
                + " cast(null as varchar(2000)) as FILTER_CONDITION from " + is + "INDEXES i join " + is
                + "INDEX_COLUMNS c on c.INDEX_CATALOG = i.INDEX_CATALOG and c.INDEX_SCHEMA = i.INDEX_SCHEMA"
                + " and c.INDEX_NAME = i.INDEX_NAME");
        String priv = "select TABLE_CATALOG as TABLE_CAT, TABLE_SCHEMA as TABLE_SCHEM, TABLE_NAME,%s GRANTOR, GRANTEE,"
                + " PRIVILEGE_TYPE as PRIVILEGE, IS_GRANTABLE = 'YES' as IS_GRANTABLE from " + is;
        s.execute("create view " + SCHEMA + ".TABLE_PRIVILEGES as " + String.format(priv, "") + "TABLE_PRIVILEGES");
        s.execute("create view " + SCHEMA + ".COLUMN_PRIVILEGES as " + String.format(priv, " COLUMN_NAME,") + "COLUMN_PRIVILEGES");
    }
}
