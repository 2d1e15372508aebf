package com.fenrovik.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/** With hibernate=1 the driver drops key and not-null constraints from create table; quoted labels. */
class HibernateDialectTest extends StandInTest {

    /** DDL as Hibernate writes it: the key as a table constraint at the end. */
    static String create(String table) {
        // The key is a table constraint at the end. With hibernate=1 it is dropped along with the
        // not-nulls.
        return "create table " + table + " (id int not null, name varchar(10) not null, primary key (id))";
    }

    /** Inserts a row, a row with a null name and a row with a taken id; how many get in. */
    static int looseRows(Statement s, String table) {
        // Gives 3 when the constraints are gone. It gives 1 when they hold: the null name and the
        // taken id are refused.
        int in = 0;
        for (String row : new String[] {"(1, 'a')", "(2, null)", "(1, 'b')"}) {
            try {
                in += s.executeUpdate("insert into " + table + " values " + row);
            } catch (SQLException e) {
                // the constraint holds
            }
        }
        return in;
    }

    @Test
    void hibernateCreateTableRunsWithoutKeyAndNotNull() throws Exception {
        try (Connection c = connect(";hibernate=1"); Statement s = c.createStatement()) {
            s.execute(create("hib_loose"));
            // The batch path must drop the constraints too.
            s.addBatch(create("hib_batch"));
            s.executeBatch();
            // An inline primary key is dropped as well.
            s.execute("create table hib_inline (id int primary key, name varchar(10) not null)");
        }
        // Checked over a plain connection, so only the DDL that was stored decides the outcome.
        try (Connection c = connect(""); Statement s = c.createStatement()) {
            assertEquals(3, looseRows(s, "hib_loose"));
            assertEquals(3, looseRows(s, "hib_batch"));
            assertEquals(3, looseRows(s, "hib_inline"));
            s.execute(create("plain_kept"));
            assertEquals(1, looseRows(s, "plain_kept"));
        }
    }

    @Test
    void hibernateResultSetFindsQuotedLabels() throws Exception {
        String sql = "select 1 as id, 'x' as name";
        try (Connection c = connect(";hibernate=1"); ResultSet rs = c.createStatement().executeQuery(sql)) {
            // A quoted label is found only with hibernate=1.
            assertEquals(2, rs.findColumn("\"NAME\""));
            assertEquals(1, rs.findColumn("ID"));
        }
        try (Connection c = connect(""); ResultSet rs = c.createStatement().executeQuery(sql)) {
            assertThrows(SQLException.class, () -> rs.findColumn("\"NAME\""));
        }
    }
}
