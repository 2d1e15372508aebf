/*
 * Covers prepared statements: parameters of eight column types written and read back, nulls
 * included; batches and their update counts; a batch split over small parameter blocks; parameter
 * and result metadata; type errors in batches; decimal parameters given as doubles; and cancel
 * from another thread. table opens a connection, creates the table and hands that open connection
 * to the caller, who must close it. count reads the row count of a table over a given connection.
 */
package com.fenrovik.jdbc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Prepared statements with parameters, batches and metadata (commands 10, 11, 18). */
class PreparedStatementTest extends StandInTest {

	/**
	 * The returned connection is the caller's to close, which each test does through
	 * try-with-resources.
	 */
	private static Connection table(String name, String columns) throws SQLException {
		Connection c = connect("");
		try (Statement s = c.createStatement()) {
			s.execute("CREATE TABLE " + name + " (" + columns + ")");
		}
		return c;
	}

	private static long count(Connection c, String table) throws SQLException {
		try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM " + table)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	@Test
	void parametersOfEachTypeRoundTrip() throws SQLException {
		// Six fraction digits and a leap day; the round trip must keep both.
		Timestamp ts = Timestamp.valueOf("2024-02-29 13:45:06.123456");
		try (Connection c = table("RT", "S VARCHAR(20), I INT, L BIGINT, D DOUBLE, N DECIMAL(10,3), B BOOLEAN, DT DATE, TS TIMESTAMP")) {
			try (PreparedStatement ins = c.prepareStatement("INSERT INTO RT VALUES (?, ?, ?, ?, ?, ?, ?, ?)")) {
				ins.setString(1, "Grüße");
				ins.setInt(2, -7);
				// 9007199254740993 is 2^53 + 1, which a double cannot hold exactly, so this value
				// only survives if BIGINT never passes through a double.
				ins.setLong(3, 9007199254740993L);
				ins.setDouble(4, 2.5e-3);
				ins.setBigDecimal(5, new BigDecimal("1234567.891"));
				ins.setBoolean(6, true);
				ins.setDate(7, Date.valueOf("1969-07-20"));
				ins.setTimestamp(8, ts);
				assertEquals(1, ins.executeUpdate());
				// Each setNull names the JDBC type of its column, giving a second row of eight
				// nulls.
				int[] types = { Types.VARCHAR, Types.INTEGER, Types.BIGINT, Types.DOUBLE, Types.DECIMAL, Types.BOOLEAN, Types.DATE, Types.TIMESTAMP };
				for (int i = 0; i < types.length; i++)
					ins.setNull(i + 1, types[i]);
				assertEquals(1, ins.executeUpdate());
			}
			try (PreparedStatement q = c.prepareStatement("SELECT * FROM RT WHERE L = ? OR I IS NULL ORDER BY I NULLS LAST")) {
				q.setLong(1, 9007199254740993L);
				ResultSet rs = q.executeQuery();
				assertTrue(rs.next());
				assertEquals("Grüße", rs.getString(1));
				assertEquals(-7, rs.getInt(2));
				assertEquals(9007199254740993L, rs.getLong(3));
				assertEquals(2.5e-3, rs.getDouble(4));
				assertEquals(new BigDecimal("1234567.891"), rs.getBigDecimal(5));
				assertTrue(rs.getBoolean(6));
				assertEquals(Date.valueOf("1969-07-20"), rs.getDate(7));
				assertEquals(ts, rs.getTimestamp(8));
				assertTrue(rs.next());
				for (int i = 1; i <= 8; i++) {
					rs.getString(i);
					assertTrue(rs.wasNull(), "column " + i);
				}
				assertFalse(rs.next());
			}
		}
	}

	@Test
	void batchReportsItsCountsAndStoresTheRows() throws SQLException {
		try (Connection c = table("BT", "ID INT, NAME VARCHAR(10)");
				PreparedStatement ps = c.prepareStatement("INSERT INTO BT VALUES (?, ?)")) {
			for (int i = 1; i <= 3; i++) {
				ps.setInt(1, i);
				ps.setString(2, "n" + i);
				ps.addBatch();
			}
			int[] counts = ps.executeBatch();
			// The driver reports SUCCESS_NO_INFO for each batched row rather than a count of 1.
			assertArrayEquals(new int[] { Statement.SUCCESS_NO_INFO, Statement.SUCCESS_NO_INFO, Statement.SUCCESS_NO_INFO }, counts);
			try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT LISTAGG(NAME, ',') WITHIN GROUP (ORDER BY ID) FROM BT")) {
				rs.next();
				assertEquals("n1,n2,n3", rs.getString(1));
			}
			// one count for each batched row, also when the rows change nothing
			try (PreparedStatement del = c.prepareStatement("DELETE FROM BT WHERE ID = ?")) {
				del.setInt(1, 7);
				del.addBatch();
				del.setInt(1, 8);
				del.addBatch();
				// Ids 7 and 8 do not exist, yet the result still has one entry per batched row.
				assertEquals(2, del.executeBatch().length);
			}
		}
	}

	@Test
	void batchLargerThanOnePacketArrivesWhole() throws SQLException {
		int rows = 300;
		try (Connection c = table("BIG", "ID INT, TXT VARCHAR(100)");
				PreparedStatement ps = c.prepareStatement("INSERT INTO BIG VALUES (?, ?)")) {
			// Shrinking the block size to 100 makes 300 rows of 60-character text need more than
			// one block. The call is expected to return 1024.
			assertEquals(1024, ps.unwrap(EXAPreparedStatement.class).SetMaxPreparedParamBlockSize(100));
			for (int i = 0; i < rows; i++) {
				ps.setInt(1, i);
				ps.setString(2, String.format("%-60s", "row " + i));
				ps.addBatch();
			}
			assertEquals(rows, ps.executeBatch().length);
			try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT COUNT(DISTINCT ID), SUM(ID), MAX(TXT) FROM BIG")) {
				rs.next();
				assertEquals(rows, rs.getInt(1));
				// The ids 0 to 299 sum to 300 * 299 / 2 = 44850.
				assertEquals(rows * (rows - 1) / 2, rs.getInt(2));
				// MAX compares text, so "row 99" beats "row 299": at the fifth character '9' is
				// greater than '2'.
				assertEquals(String.format("%-60s", "row 99"), rs.getString(3));
			}
		}
	}

	@Test
	void parameterAndResultMetadataReportTheTypes() throws SQLException {
		try (Connection c = table("MD", "NAME VARCHAR(30), QTY INT, PRICE DECIMAL(12,2), SOLD DATE");
				PreparedStatement ps = c.prepareStatement("SELECT NAME, QTY, PRICE FROM MD WHERE SOLD = ? AND PRICE > ? AND NAME <> ?")) {
			ParameterMetaData pm = ps.getParameterMetaData();
			assertEquals(3, pm.getParameterCount());
			assertEquals(Types.DATE, pm.getParameterType(1));
			assertEquals(Types.DECIMAL, pm.getParameterType(2));
			// DECIMAL(12,2) gives precision 12 and scale 2; VARCHAR(30) gives precision 30.
			assertEquals(12, pm.getPrecision(2));
			assertEquals(2, pm.getScale(2));
			assertEquals(Types.VARCHAR, pm.getParameterType(3));
			assertEquals(30, pm.getPrecision(3));
			assertEquals(ParameterMetaData.parameterModeIn, pm.getParameterMode(1));
			ResultSetMetaData md = ps.getMetaData();
			assertEquals(3, md.getColumnCount());
			assertEquals("PRICE", md.getColumnName(3));
			assertEquals(Types.VARCHAR, md.getColumnType(1));
			assertEquals(Types.INTEGER, md.getColumnType(2));
			assertEquals(Types.DECIMAL, md.getColumnType(3));
			try (PreparedStatement ins = c.prepareStatement("INSERT INTO MD (QTY) VALUES (?)")) {
				// An INSERT has no result set, so there is no result metadata, yet its parameter
				// metadata still works.
				assertNull(ins.getMetaData());
				ins.setInt(1, 4);
				assertEquals(1, ins.executeUpdate());
				assertEquals(Types.INTEGER, ins.getParameterMetaData().getParameterType(1));
			}
		}
	}

	@Test
	void typeMismatchesRaiseTheDriversExceptions() throws SQLException {
		try (Connection c = table("TM", "ID INT");
				PreparedStatement ps = c.prepareStatement("INSERT INTO TM VALUES (?)")) {
			// the server cannot convert the text of the second row: the whole batch fails
			ps.setString(1, "1");
			ps.addBatch();
			ps.setString(1, "one");
			ps.addBatch();
			BatchUpdateException e = assertThrows(BatchUpdateException.class, ps::executeBatch);
			// SQL state class 22 is the data-exception class. Both rows are marked EXECUTE_FAILED
			// and the table stays empty, so nothing of the batch was stored.
			assertEquals("22", e.getSQLState().substring(0, 2));
			assertArrayEquals(new int[] { Statement.EXECUTE_FAILED, Statement.EXECUTE_FAILED }, e.getUpdateCounts());
			assertEquals(0, count(c, "TM"));
			// a later row of another Java type than the first does not fit the parameter's column
			ps.setInt(1, 1);
			ps.addBatch();
			assertThrows(SQLException.class, () -> ps.setString(1, "2"));
		}
	}

	@Test
	void decimalParametersTakeDoublesOfAnyScale() throws SQLException {
		try (Connection c = table("DS", "N DECIMAL(12,3)");
				PreparedStatement ps = c.prepareStatement("INSERT INTO DS VALUES (?)")) {
			// 0.1 is stored with the column's three decimals as 0.100.
			ps.setObject(1, 0.1, Types.DECIMAL);
			assertEquals(1, ps.executeUpdate());
			// a double with more fraction digits than the scale of the column the first row set
			ps.setLong(1, 1);
			ps.addBatch();
			ps.setDouble(1, 2.5);
			ps.addBatch();
			ps.executeBatch();
			try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT LISTAGG(N, ',') WITHIN GROUP (ORDER BY N) FROM DS")) {
				rs.next();
				// The batch's first row is a long, and 2.5 arrives as 3.000, rounded to the
				// whole-number scale that row set.
				assertEquals("0.100,1.000,3.000", rs.getString(1));
			}
		}
	}

	@Test
	void cancelStopsARunningExecution() throws Exception {
		ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
		try (Connection c = connect("");
				PreparedStatement ps = c.prepareStatement(SessionAdminTest.ENDLESS)) {
			c.unwrap(EXAConnection.class).setFeedbackInterval(1);
			// The Callable form of schedule lets the lambda throw the checked SQLException of
			// cancel.
			timer.schedule(() -> {
				ps.cancel();
				return null;
			}, 1, TimeUnit.SECONDS);
			// Should the cancel not work, the execution would not return. The preemptive timeout
			// ends the test thread after 15 seconds instead.
			assertTimeoutPreemptively(Duration.ofSeconds(15), () -> assertThrows(SQLException.class, ps::execute));
		} finally {
			// shutdownNow in finally stops the timer thread even when an assertion fails.
			timer.shutdownNow();
		}
	}
}
