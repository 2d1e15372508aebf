package com.fenrovik.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * DatabaseMetaData, each check once through the metadata commands (60-70, 122) and once by
 * SQL on the "$ODBCJDBC" schema (metadataSQL=1), compared with what the stand-in's H2 database holds.
 */
class DatabaseMetaDataTest extends StandInTest {
    /** The stand-in's H2 database, read directly. */
    static Connection h2;
    /**
     * H2's own metadata is the expected side of every comparison below.
     */
    static DatabaseMetaData h2md;

    @BeforeAll
    static void createObjects() throws SQLException {
        h2 = DriverManager.getConnection(server.getH2Url(), "sa", "");
        h2md = h2.getMetaData();
        // Two schemas let the patterns "M_" and "M%" match more than one schema. The foreign key
        // crosses the schemas, the view is there for the VIEW filter, and the alias is there for
        // getProcedures.
        try (Statement s = h2.createStatement()) {
            s.execute("create schema MA");
            s.execute("create schema MB");
            s.execute("create table MA.PARENT (ID int primary key, NAME varchar(40) not null)");
            s.execute("create table MB.CHILD (CID bigint primary key, PID int references MA.PARENT(ID), NOTE varchar(10))");
            s.execute("create view MA.PARENT_V as select ID, NAME from MA.PARENT");
            s.execute("create alias MA.ABS_INT for 'java.lang.Math.abs(int)'");
        }
    }

    @AfterAll
    static void closeH2() throws SQLException {
        h2.close();
    }

    /** The given columns of every row, joined by blanks; the result set is closed. */
    static List<String> rows(ResultSet rs, String... cols) throws SQLException {
        // The result set is closed even when reading fails.
        List<String> out = new ArrayList<>();
        try (ResultSet r = rs) {
            while (r.next()) {
                StringBuilder b = new StringBuilder();
                for (String c : cols)
                    b.append(b.length() == 0 ? "" : " ").append(r.getString(c));
                out.add(b.toString());
            }
        }
        return out;
    }

    /**
     * Sorts in place and returns the same list, for results whose row order is not fixed.
     */
    static List<String> sorted(List<String> l) {
        Collections.sort(l);
        return l;
    }

    @ParameterizedTest
    @ValueSource(strings = { "", ";metadataSQL=1" })
    void tablesAndColumns(String opts) throws SQLException {
        try (Connection c = connect(opts)) {
            DatabaseMetaData md = c.getMetaData();
            // With no type filter, both the table and the view come back, ordered by TABLE_TYPE
            // first.
            assertEquals(List.of("TABLE MA PARENT", "VIEW MA PARENT_V"),
                    rows(md.getTables(null, "MA", "%", null), "TABLE_TYPE", "TABLE_SCHEM", "TABLE_NAME"));
            // "_" is the single-character wildcard, so "M_" matches MA and MB, but only the view
            // passes the type filter.
            assertEquals(List.of("MA PARENT_V"), rows(md.getTables(null, "M_", null, new String[] { "VIEW" }),
                    "TABLE_SCHEM", "TABLE_NAME"));
            String[] cols = { "TABLE_CAT", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE",
                    "NULLABLE", "ORDINAL_POSITION", "IS_NULLABLE" };
            // The rows are compared in H2's order, so column order must match too.
            assertEquals(rows(h2md.getColumns(null, "MB", "CHILD", null), cols),
                    rows(md.getColumns(null, "MB", "CHILD", null), cols));
            // A pattern that matches nothing gives an empty result, not an error.
            assertEquals(List.of(), rows(md.getTables(null, "NO_SUCH%", null, null), "TABLE_NAME"));
            assertEquals(List.of(), rows(md.getColumns(null, "MA", "PARENT", "NO_SUCH"), "COLUMN_NAME"));
        }
    }

    /** By SQL, a lookup inside the walk of an earlier lookup's fetched result leaves that result readable. */
    @Test
    void lookupInsideAWalkKeepsTheOuterResult() throws SQLException {
        // Limits the first reply to 300 bytes, so the column list is fetched in further pieces
        // while the key lookups run.
        server.setFirstReplyBytes(300);
        try (Connection c = connect(";metadataSQL=1")) {
            DatabaseMetaData md = c.getMetaData();
            List<String> walked = new ArrayList<>();
            List<String> keys = new ArrayList<>();
            try (ResultSet cols = md.getColumns(null, "M%", null, null)) {
                while (cols.next()) {
                    String table = cols.getString("TABLE_NAME");
                    // A table's columns arrive together, so there is one key lookup per table.
                    if (!walked.contains(table))
                        keys.addAll(rows(md.getPrimaryKeys(null, cols.getString("TABLE_SCHEM"), table), "COLUMN_NAME"));
                    walked.add(table);
                }
            }
            assertEquals(rows(h2md.getColumns(null, "M%", null, null), "TABLE_NAME"), walked);
            // ID is PARENT's key and CID is CHILD's; the view PARENT_V, walked between them, has
            // none.
            assertEquals(List.of("ID", "CID"), keys);
        } finally {
            // Restored in finally so that a failure here does not shrink the replies of later
            // tests.
            server.setFirstReplyBytes(64 * 1024);
        }
    }

    @ParameterizedTest
    @ValueSource(strings = { "", ";metadataSQL=1" })
    void schemasAndCatalogs(String opts) throws SQLException {
        try (Connection c = connect(opts)) {
            DatabaseMetaData md = c.getMetaData();
            assertEquals(List.of(h2.getCatalog()), rows(md.getCatalogs(), "TABLE_CAT"));
            // Both sides are sorted because the two sources may order schemas differently.
            assertEquals(sorted(rows(h2md.getSchemas(), "TABLE_SCHEM", "TABLE_CATALOG")),
                    sorted(rows(md.getSchemas(), "TABLE_SCHEM", "TABLE_CATALOG")));
            assertEquals(List.of("MA", "MB"), rows(md.getSchemas(null, "M%"), "TABLE_SCHEM"));
            assertEquals(List.of(), rows(md.getSchemas(null, "NO_SUCH%"), "TABLE_SCHEM"));
        }
    }

    @ParameterizedTest
    @ValueSource(strings = { "", ";metadataSQL=1" })
    void primaryAndForeignKeys(String opts) throws SQLException {
        try (Connection c = connect(opts)) {
            DatabaseMetaData md = c.getMetaData();
            String[] pk = { "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ", "PK_NAME" };
            assertEquals(rows(h2md.getPrimaryKeys(null, "MA", "PARENT"), pk), rows(md.getPrimaryKeys(null, "MA", "PARENT"), pk));
            String[] fk = { "PKTABLE_SCHEM", "PKTABLE_NAME", "PKCOLUMN_NAME", "FKTABLE_SCHEM", "FKTABLE_NAME",
                    "FKCOLUMN_NAME", "KEY_SEQ", "UPDATE_RULE", "DELETE_RULE", "FK_NAME", "PK_NAME", "DEFERRABILITY" };
            List<String> imported = rows(md.getImportedKeys(null, "MB", "CHILD"), fk);
            assertEquals(1, imported.size());
            assertEquals(rows(h2md.getImportedKeys(null, "MB", "CHILD"), fk), imported);
            assertEquals(List.of(), rows(md.getPrimaryKeys(null, "MA", "NO_SUCH"), "PK_NAME"));
        }
    }

    @ParameterizedTest
    @ValueSource(strings = { "", ";metadataSQL=1" })
    void typesTableTypesAndProcedures(String opts) throws SQLException {
        try (Connection c = connect(opts)) {
            DatabaseMetaData md = c.getMetaData();
            String[] ti = { "TYPE_NAME", "DATA_TYPE", "PRECISION", "NULLABLE", "CASE_SENSITIVE", "LITERAL_PREFIX" };
            assertEquals(sorted(rows(h2md.getTypeInfo(), ti)), sorted(rows(md.getTypeInfo(), ti)));
            // H2's table types, BASE TABLE named TABLE, and SYSTEM_TABLE for the system schemas
            List<String> types = rows(h2md.getTableTypes(), "TABLE_TYPE");
            types.replaceAll(t -> t.equals("BASE TABLE") ? "TABLE" : t);
            types.add("SYSTEM_TABLE");
            assertEquals(sorted(types), sorted(rows(md.getTableTypes(), "TABLE_TYPE")));
            assertEquals(List.of("MA ABS_INT"), rows(md.getProcedures(null, "MA", "ABS%"), "PROCEDURE_SCHEM", "PROCEDURE_NAME"));
            assertEquals(List.of(), rows(md.getProcedures(null, "MA", "NO_SUCH"), "PROCEDURE_NAME"));
        }
    }

    @ParameterizedTest
    @ValueSource(strings = { "", ";metadataSQL=1" })
    void properties(String opts) throws SQLException {
        try (Connection c = connect(opts); Statement s = h2.createStatement();
                ResultSet identity = s.executeQuery("select \"VALUE\" from \"$ODBCJDBC\".DB_METADATA"
                        + " where \"NAME\" in ('databaseProductName', 'databaseMajorVersion') order by \"NAME\"")) {
            DatabaseMetaData md = c.getMetaData();
            identity.next();
            assertEquals(identity.getInt(1), md.getDatabaseMajorVersion());
            identity.next();
            assertEquals(identity.getString(1), md.getDatabaseProductName());
            assertEquals(h2md.getIdentifierQuoteString(), md.getIdentifierQuoteString());
            assertEquals(h2md.supportsBatchUpdates(), md.supportsBatchUpdates());
            assertEquals(h2md.getSQLKeywords(), md.getSQLKeywords());
            assertEquals(h2md.isReadOnly(), md.isReadOnly()); // not static: looked up by key
            assertTrue(md.unwrap(EXADatabaseMetaData.class).getSQLCommands().contains("SELECT"));
        }
    }

    @Test
    void versionOfTwoPartsAsNumber() throws SQLException {
        server.setReleaseVersion("25.2");
        try (Connection c = connect("")) {
            // Two parts become 25 * 10000 + 2 * 100 + 0 = 250200.
            assertEquals(250200, c.getMetaData().unwrap(EXADatabaseMetaData.class).getDatabaseProductVersionInt());
        } finally {
            // Put back so later tests see the usual three-part version.
            server.setReleaseVersion("25.2.2");
        }
    }
}
