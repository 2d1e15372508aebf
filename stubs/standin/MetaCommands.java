// Stand-in for the database server, used only by the driver's tests; it is not the real server.
// The JDBC metadata commands 60-70 and the property lookup 122: each one a parameterised SELECT on the
// "$ODBCJDBC" views (MetaSchema) with the filters its request carries, answered in the JDBC column layout.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

final class MetaCommands {
    private MetaCommands() {
    }

    static final byte CMD_JDBC_COLUMNS = 60, CMD_JDBC_CATALOGS = 61, CMD_JDBC_COLUMN_PRIVILEGES = 62,
            CMD_JDBC_PRIMARY_KEYS = 63, CMD_JDBC_PROCEDURE_COLUMNS = 64, CMD_JDBC_PROCEDURES = 65,
            CMD_JDBC_SCHEMAS = 66, CMD_JDBC_TABLE_PRIVILEGES = 67, CMD_JDBC_TABLES = 68, CMD_JDBC_TABLE_TYPES = 69,
            CMD_JDBC_TYPE_INFO = 70, CMD_DB_METADATA = 122;

    private static final String GRANTABLE = "case when IS_GRANTABLE then 'YES' when not IS_GRANTABLE then 'NO' end as IS_GRANTABLE";

    /**
     * Answers one metadata command. The request holds string arguments in the order of the JDBC
     * method (catalog, schema, name, column ...), each an int length and UTF-8 bytes, -1 for null;
     * the tables command ends with the table types, one argument each (a single -1: all types).
     * A null argument sets no filter, an empty one asks for null, any other value is a name
     * (catalog, and the schema and table of the key and privilege commands) or a LIKE pattern.
     */
    static Results.Table answer(Connection h2, byte mode, byte[] data) throws SQLException, IOException {
        List<String> a = args(data);
        switch (mode) {
        case CMD_JDBC_COLUMNS:
            return new Query("TABLE_CAT, TABLE_SCHEM, TABLE_NAME, COLUMN_NAME, DATA_TYPE, TYPE_NAME, COLUMN_SIZE,"
                    + " cast(null as int) as BUFFER_LENGTH, DECIMAL_DIGITS, NUM_PREC_RADIX,"
                    + " cast(case when NULLABLE then 1 when not NULLABLE then 0 else 2 end as int) as NULLABLE,"
                    + " COLUMN_COMMENT as REMARKS, COLUMN_DEF, cast(null as int) as SQL_DATA_TYPE,"
                    + " cast(null as int) as SQL_DATETIME_SUB, CHAR_OCTET_LENGTH, ORDINAL_POSITION, IS_NULLABLE,"
                    + " SCOPE_CATALOG, SCOPE_SCHEMA, SCOPE_TABLE, SOURCE_DATA_TYPE,"
                    + " case when COLUMN_IDENTITY is null then 'NO' else 'YES' end as IS_AUTOINCREMENT,"
                    + " case when COLUMN_IDENTITY is null then 'NO' else 'YES' end as IS_GENERATEDCOLUMN", "ALL_COLUMNS")
                    .name("TABLE_CAT", arg(a, 0)).pattern("TABLE_SCHEM", arg(a, 1)).pattern("TABLE_NAME", arg(a, 2))
                    .pattern("COLUMN_NAME", arg(a, 3)).run(h2, "TABLE_CAT, TABLE_SCHEM, TABLE_NAME, ORDINAL_POSITION");
        case CMD_JDBC_CATALOGS:
            return new Query("TABLE_CAT", "ALL_CATALOGS").run(h2, "TABLE_CAT");
        case CMD_JDBC_COLUMN_PRIVILEGES:
            return new Query("TABLE_CAT, TABLE_SCHEM, TABLE_NAME, COLUMN_NAME, GRANTOR, GRANTEE, PRIVILEGE, " + GRANTABLE,
                    "COLUMN_PRIVILEGES").name("TABLE_CAT", arg(a, 0)).name("TABLE_SCHEM", arg(a, 1))
                    .name("TABLE_NAME", arg(a, 2)).pattern("COLUMN_NAME", arg(a, 3)).run(h2, "COLUMN_NAME, PRIVILEGE");
        case CMD_JDBC_PRIMARY_KEYS:
            return new Query("TABLE_CAT, TABLE_SCHEM, TABLE_NAME, COLUMN_NAME, KEY_SEQ, PK_NAME", "PRIMARY_KEYS")
                    .name("TABLE_CAT", arg(a, 0)).name("TABLE_SCHEM", arg(a, 1)).name("TABLE_NAME", arg(a, 2))
                    .run(h2, "COLUMN_NAME");
        case CMD_JDBC_PROCEDURE_COLUMNS:
            return new Query("PROCEDURE_CAT, PROCEDURE_SCHEM, PROCEDURE_NAME, COLUMN_NAME, COLUMN_TYPE, DATA_TYPE, TYPE_NAME,"
                    + " \"PRECISION\", \"LENGTH\", SCALE, RADIX, NULLABLE, REMARKS, cast(null as varchar(2000)) as COLUMN_DEF,"
                    + " cast(null as int) as SQL_DATA_TYPE, cast(null as int) as SQL_DATETIME_SUB,"
                    + " cast(null as int) as CHAR_OCTET_LENGTH, ORDINAL_POSITION,"
                    + " case NULLABLE when 1 then 'YES' when 0 then 'NO' else '' end as IS_NULLABLE, SPECIFIC_NAME",
                    "PROCEDURE_COLUMNS").name("PROCEDURE_CAT", arg(a, 0)).pattern("PROCEDURE_SCHEM", arg(a, 1))
                    .pattern("PROCEDURE_NAME", arg(a, 2)).pattern("COLUMN_NAME", arg(a, 3))
                    .run(h2, "PROCEDURE_CAT, PROCEDURE_SCHEM, PROCEDURE_NAME, SPECIFIC_NAME, ORDINAL_POSITION");
        case CMD_JDBC_PROCEDURES: {
            // parameter counts from PROCEDURE_COLUMNS (in: 1, 2; out: 2, 4); result sets unknown
            String count = "(select cast(count(*) as smallint) from " + MetaSchema.SCHEMA + ".PROCEDURE_COLUMNS c"
                    + " where c.PROCEDURE_SCHEM = p.PROCEDURE_SCHEM and c.SPECIFIC_NAME = p.SPECIFIC_NAME"
                    + " and c.COLUMN_TYPE in (%s))";
            return new Query("PROCEDURE_CAT, PROCEDURE_SCHEM, PROCEDURE_NAME, " + String.format(count, "1, 2")
                    + " as NUM_INPUT_PARAMS, " + String.format(count, "2, 4") + " as NUM_OUTPUT_PARAMS,"
                    + " cast(null as smallint) as NUM_RESULT_SETS, REMARKS, PROCEDURE_TYPE, SPECIFIC_NAME",
                    "ALL_PROCEDURES p").name("PROCEDURE_CAT", arg(a, 0)).pattern("PROCEDURE_SCHEM", arg(a, 1))
                    .pattern("PROCEDURE_NAME", arg(a, 2)).run(h2, "PROCEDURE_CAT, PROCEDURE_SCHEM, PROCEDURE_NAME, SPECIFIC_NAME");
        }
        case CMD_JDBC_SCHEMAS:
            return new Query("TABLE_SCHEM, TABLE_CAT as TABLE_CATALOG", "ALL_SCHEMAS").name("TABLE_CAT", arg(a, 0))
                    .pattern("TABLE_SCHEM", arg(a, 1)).run(h2, "TABLE_CAT, TABLE_SCHEM");
        case CMD_JDBC_TABLE_PRIVILEGES:
            return new Query("TABLE_CAT, TABLE_SCHEM, TABLE_NAME, GRANTOR, GRANTEE, PRIVILEGE, " + GRANTABLE,
                    "TABLE_PRIVILEGES").name("TABLE_CAT", arg(a, 0)).pattern("TABLE_SCHEM", arg(a, 1))
                    .pattern("TABLE_NAME", arg(a, 2)).run(h2, "TABLE_CAT, TABLE_SCHEM, TABLE_NAME, PRIVILEGE");
        case CMD_JDBC_TABLES:
            return new Query("TABLE_CAT, TABLE_SCHEM, TABLE_NAME, TABLE_TYPE, REMARKS, TYPE_CAT, TYPE_SCHEM, TYPE_NAME,"
                    + " SELF_REFERENCING_COL_NAME, REF_GENERATION", "ALL_TABLES").name("TABLE_CAT", arg(a, 0))
                    .pattern("TABLE_SCHEM", arg(a, 1)).pattern("TABLE_NAME", arg(a, 2))
                    .in("TABLE_TYPE", a.size() > 3 ? a.subList(3, a.size()) : null)
                    .run(h2, "TABLE_TYPE, TABLE_CAT, TABLE_SCHEM, TABLE_NAME");
        case CMD_JDBC_TABLE_TYPES:
            return new Query("TABLE_TYPE", "TABLE_TYPES").run(h2, "TABLE_TYPE");
        case CMD_JDBC_TYPE_INFO:
            return new Query("TYPE_NAME, DATA_TYPE, \"PRECISION\", LITERAL_PREFIX, LITERAL_SUFFIX, CREATE_PARAMS,"
                    + " cast(case when NULLABLE then 1 when not NULLABLE then 0 else 2 end as smallint) as NULLABLE,"
                    + " CASE_SENSITIVE, SEARCHABLE, UNSIGNED_ATTRIBUTE, FIXED_PREC_SCALE, AUTO_INCREMENT, LOCAL_TYPE_NAME,"
                    + " MINIMUM_SCALE, MAXIMUM_SCALE, SQL_DATA_TYPE, SQL_DATETIME_SUB, NUM_PREC_RADIX", "SQL_TYPES")
                    .run(h2, "DATA_TYPE, TYPE_NAME");
        case CMD_DB_METADATA: {
            // (name, static, unused): one name gives its value; without a name, the names and values
            String key = arg(a, 0), isStatic = arg(a, 1);
            Query q = new Query(key != null ? "\"VALUE\"" : "\"NAME\", \"VALUE\"", "DB_METADATA").name("\"NAME\"", key);
            if (isStatic != null) {
                q.where.add("\"STATIC\" = ?");
                q.params.add(Boolean.valueOf(isStatic));
            }
            return q.run(h2, "\"NAME\"");
        }
        default:
            throw new SQLException("Command " + mode + " is not a metadata command", "0A000");
        }
    }

    private static String arg(List<String> a, int i) {
        return i < a.size() ? a.get(i) : null;
    }

    /** The string arguments of a request: int length + UTF-8 bytes each, -1 for null, up to the end. */
    static List<String> args(byte[] data) throws IOException {
        List<String> a = new ArrayList<>();
        Wire.In in = new Wire.In(data);
        while (in.available() >= 4) {
            int n = in.readInt();
            a.add(n < 0 ? null : new String(in.readBytes(n), StandardCharsets.UTF_8));
        }
        return a;
    }

    /** One SELECT on a view of the "$ODBCJDBC" schema, its conditions and their parameters. */
    private static final class Query {
        final String select, from;
        final List<String> where = new ArrayList<>();
        final List<Object> params = new ArrayList<>();

        Query(String select, String from) {
            this.select = select;
            this.from = from;
        }

        Query name(String col, String v) {
            return filter(col, v, " = ?");
        }

        Query pattern(String col, String v) {
            return filter(col, v, " like ?");
        }

        private Query filter(String col, String v, String op) {
            if (v == null)
                return this;
            if (v.isEmpty()) {
                where.add(col + " is null");
            } else {
                where.add(col + op);
                params.add(v);
            }
            return this;
        }

        /** col in (values); no filter when values is null, empty or a single null. */
        Query in(String col, List<String> values) {
            if (values == null || values.isEmpty() || values.size() == 1 && values.get(0) == null)
                return this;
            where.add(col + " in (" + String.join(", ", java.util.Collections.nCopies(values.size(), "?")) + ")");
            params.addAll(values);
            return this;
        }

        Results.Table run(Connection h2, String orderBy) throws SQLException {
            StringBuilder sql = new StringBuilder("select ").append(select).append(" from ").append(MetaSchema.SCHEMA)
                    .append('.').append(from);
            if (!where.isEmpty())
                sql.append(" where ").append(String.join(" and ", where));
            sql.append(" order by ").append(orderBy);
            try (PreparedStatement p = h2.prepareStatement(sql.toString())) {
                for (int i = 0; i < params.size(); i++)
                    p.setObject(i + 1, params.get(i));
                try (ResultSet rs = p.executeQuery()) {
                    return Results.take(rs);
                }
            }
        }
    }
}
