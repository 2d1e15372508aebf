package com.fenrovik.jdbc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/** SQL through a plain Statement; transactions as a second session sees them. */
class StatementTest extends StandInTest {

    static int count(Connection c, String table) throws SQLException {
        // The table name is pasted after from, so a parenthesised subquery works too.
        try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("select count(*) from " + table)) {
            assertTrue(rs.next());
            return rs.getInt(1);
        }
    }

    @Test
    void ddlDmlAndQueryGiveTheirResults() throws SQLException {
        try (Connection c = connect(""); Statement s = c.createStatement()) {
            assertEquals(0, s.executeUpdate("create table ddl_t (id int, name varchar(10))"));
            assertEquals(3, s.executeUpdate("insert into ddl_t values (1, 'a'), (2, 'b'), (3, 'c')"));
            // Ids 2 and 3 match, giving 2; row 1 keeps 'a'.
            assertEquals(2, s.executeUpdate("update ddl_t set name = 'x' where id > 1"));
            // execute gives false when there is no result set, and the count of the one deleted
            // row (id 3) follows.
            assertFalse(s.execute("delete from ddl_t where id = 3"));
            assertEquals(1, s.getUpdateCount());
            assertTrue(s.execute("select id, name from ddl_t order by id"));
            // The update count is -1 while the current result is a result set.
            assertEquals(-1, s.getUpdateCount());
            ResultSet rs = s.getResultSet();
            assertTrue(rs.next());
            // Unquoted column names come back in upper case.
            assertEquals(1, rs.getInt("ID"));
            assertEquals("a", rs.getString("NAME"));
            assertTrue(rs.next());
            assertEquals("x", rs.getString(2));
            assertFalse(rs.next());
            // executeQuery refuses SQL that gives no result set and executeUpdate refuses a query.
            assertThrows(SQLException.class, () -> s.executeQuery("drop table ddl_t"));
            assertThrows(SQLException.class, () -> s.executeUpdate("select 1"));
        }
    }

    @Test
    void batchGivesOneCountPerStatementAndMarksTheFailedOne() throws SQLException {
        try (Connection c = connect(""); Statement s = c.createStatement()) {
            s.addBatch("create table batch_t (id int primary key)");
            s.addBatch("insert into batch_t values (1), (2)");
            s.addBatch("delete from batch_t where id = 1");
            // One count per statement: 0 for the DDL, 2 inserted, 1 deleted, leaving only id 2.
            assertArrayEquals(new int[] {0, 2, 1}, s.executeBatch());
            // A batch is cleared once executed, so a second call gives an empty array.
            assertArrayEquals(new int[0], s.executeBatch());

            s.addBatch("insert into batch_t values (3)");
            s.addBatch("insert into batch_t values (2)");
            s.addBatch("insert into batch_t values (4)");
            BatchUpdateException e = assertThrows(BatchUpdateException.class, s::executeBatch);
            // Id 3 gives 1, id 2 breaks the primary key and is marked EXECUTE_FAILED, and the
            // array stops there with no entry for id 4.
            assertArrayEquals(new int[] {1, Statement.EXECUTE_FAILED}, e.getUpdateCounts());
            // Ids 2 and 3 remain: the insert of 3 is kept under auto-commit and 4 was never
            // inserted.
            assertEquals(2, count(c, "batch_t"));
        }
    }

    @Test
    void commitAndRollbackAreSeenFromAnotherSession() throws SQLException {
        try (Connection a = connect(""); Connection b = connect(""); Statement s = a.createStatement()) {
            s.executeUpdate("create table tx_t (id int)");
            // With auto-commit off, a sees its own insert (1) while b sees none (0) until the
            // commit.
            a.setAutoCommit(false);
            assertFalse(a.getAutoCommit());
            s.executeUpdate("insert into tx_t values (1)");
            assertEquals(1, count(a, "tx_t"));
            assertEquals(0, count(b, "tx_t"));
            a.commit();
            assertEquals(1, count(b, "tx_t"));
            s.executeUpdate("insert into tx_t values (2)");
            // The rollback discards only the uncommitted id 2, so a still counts 1.
            a.rollback();
            assertEquals(1, count(a, "tx_t"));
            a.setAutoCommit(true);
            s.executeUpdate("insert into tx_t values (3)");
            // With auto-commit on again, id 3 is committed at once and b counts ids 1 and 3.
            assertEquals(2, count(b, "tx_t"));
        }
    }

    @Test
    void badSqlRaisesTheExceptionTypeOfItsState() throws SQLException {
        try (Connection c = connect(""); Statement s = c.createStatement()) {
            SQLException syntax = assertThrows(SQLSyntaxErrorException.class, () -> s.execute("selec 1"));
            // SQL states of class 42 give SQLSyntaxErrorException; the state is the failure
            // message.
            assertTrue(syntax.getSQLState().startsWith("42"), syntax.getSQLState());
            SQLException data = assertThrows(SQLDataException.class, () -> s.executeQuery("select 1 / 0"));
            // Division by zero gives state 22012, class 22, and so SQLDataException.
            assertEquals("22012", data.getSQLState());
            // the connection stays usable
            assertEquals(1, count(c, "(select 1)"));
        }
    }
}
