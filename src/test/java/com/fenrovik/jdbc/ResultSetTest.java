/*
 * Reads back every column type the driver decodes, checks column metadata, and pages and scrolls
 * through a 200-row table. fill creates both tables once for the class: types_t with one filled
 * row and one all-null row, and many_t with ROWS numbered rows. Paging tests shrink the server's
 * first reply with setFirstReplyBytes so that results need further fetches. wholeResultsAgain sets
 * it back to 64 KiB after each test.
 */
package com.fenrovik.jdbc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Every column type the driver decodes, results beyond one fetch, scrolling, metadata. */
class ResultSetTest extends StandInTest {
    /**
     * Shared by the insert in fill and the expected counts and positions below.
     */
    static final int ROWS = 200;

    @BeforeAll
    static void fill() throws SQLException {
        try (Connection c = connect(""); Statement s = c.createStatement()) {
            s.execute("create table types_t (i int, d decimal(18,2), b decimal(30,5), f double, t boolean,"
                    + " c char(3), v varchar(20), dt date, ts timestamp,"
                    + " ym interval year to month, ds interval day to second)");
            s.execute("insert into types_t values (-7, 12345678.91, 1234567890123456789012345.6789, 2.5, true,"
                    + " 'ab', 'héllo', date '2024-02-29', timestamp '2024-02-29 13:14:15.123456',"
                    + " interval '2-3' year to month, interval '-4 05:06:07.5' day to second)");
            // Only i is named, with null, so every column of this row is null.
            s.execute("insert into types_t (i) values (null)");
            s.execute("create table many_t (n int, pad varchar(40))");
            // system_range yields n from 1 to ROWS; pad is "row n" followed by 30 dots.
            s.execute("insert into many_t select x, 'row ' || x || repeat('.', 30) from system_range(1, " + ROWS + ")");
        }
    }

    @AfterEach
    void wholeResultsAgain() {
        // The reply size is server state shared by all tests, so it is reset after each one.
        server.setFirstReplyBytes(64 * 1024);
    }

    @Test
    void everyDecodedTypeWithTheGettersAndNulls() throws SQLException {
        try (Connection c = connect(""); Statement s = c.createStatement();
                ResultSet rs = s.executeQuery("select * from types_t order by i nulls last")) {
            assertTrue(rs.next());
            assertEquals(-7, rs.getInt("I"));
            assertEquals(-7L, rs.getObject(1, Long.class));
            assertEquals("-7", rs.getString(1));
            assertEquals(new BigDecimal("12345678.91"), rs.getBigDecimal("D"));
            assertEquals(12345678.91, rs.getDouble("D"), 1e-6);
            // getLong drops the fraction of 12345678.91, leaving 12345678.
            assertEquals(12345678L, rs.getLong("D"));
            // The column has scale 5, so the value comes back as ...6789 padded to 67890, and
            // BigDecimal.equals compares scale too.
            assertEquals(new BigDecimal("1234567890123456789012345.67890"), rs.getBigDecimal("B"));
            assertEquals(2.5, rs.getDouble("F"));
            assertEquals(2.5f, rs.getObject("F", Float.class));
            assertEquals(new BigDecimal("2.5"), rs.getBigDecimal("F"));
            assertTrue(rs.getBoolean("T"));
            // CHAR(3) pads "ab" with one space.
            assertEquals("ab ", rs.getString("C"));
            assertEquals("héllo", rs.getString("V"));
            assertEquals(Date.valueOf("2024-02-29"), rs.getDate("DT"));
            assertEquals("2024-02-29", rs.getString("DT"));
            assertEquals(Timestamp.valueOf("2024-02-29 13:14:15.123456"), rs.getTimestamp("TS"));
            // A timestamp read as a date keeps only the day; read as a time it keeps hours,
            // minutes and seconds without the fraction.
            assertEquals(Date.valueOf("2024-02-29"), rs.getDate("TS"));
            assertEquals("13:14:15", rs.getTime("TS").toString());
            // Intervals are decoded as text: '2-3' becomes "+02-03", and the day-to-second value
            // gets three fraction digits.
            assertEquals("+02-03", rs.getString("YM"));
            assertEquals("-04 05:06:07.500", rs.getString("DS"));
            Object[] objects = new Object[11];
            for (int i = 1; i <= 11; i++)
                objects[i - 1] = rs.getObject(i).getClass();
            assertArrayEquals(new Object[] {Integer.class, BigDecimal.class, BigDecimal.class, Double.class,
                Boolean.class, String.class, String.class, Date.class, Timestamp.class, String.class, String.class},
                objects);
            // The last getObject read a non-null value, so wasNull stays false.
            assertFalse(rs.wasNull());

            assertTrue(rs.next());
            for (int i = 1; i <= 11; i++) {
                assertNull(rs.getObject(i), "column " + i);
                assertTrue(rs.wasNull());
            }
            // On a null, getInt gives 0, getBoolean false and getTimestamp null.
            assertEquals(0, rs.getInt(1));
            assertFalse(rs.getBoolean(5));
            assertNull(rs.getTimestamp(9));
            assertFalse(rs.next());
        }
    }

    @Test
    void metaDataDescribesEachColumn() throws SQLException {
        try (Connection c = connect(""); Statement s = c.createStatement();
                ResultSet rs = s.executeQuery("select t.*, cast(1 as bigint) l, cast(1 as smallint) sh,"
                        + " cast(1 as decimal(12,0)) d12, cast(1 as decimal(19,0)) d19 from types_t t")) {
            ResultSetMetaData md = rs.getMetaData();
            String[] names = {"I", "D", "B", "F", "T", "C", "V", "DT", "TS", "YM", "DS", "L", "SH", "D12", "D19"};
            // -103 and -104 are the codes expected for YM and DS. DECIMAL(12,0) is reported as
            // BIGINT, while DECIMAL(19,0) stays DECIMAL.
            int[] types = {Types.INTEGER, Types.DECIMAL, Types.DECIMAL, Types.DOUBLE, Types.BOOLEAN, Types.CHAR,
                Types.VARCHAR, Types.DATE, Types.TIMESTAMP, -103, -104, Types.BIGINT, Types.SMALLINT, Types.BIGINT,
                Types.DECIMAL};
            // Expected precision is 9 for INT, 4 for SMALLINT and 18 for BIGINT. It is 0 for
            // DOUBLE, DATE and TIMESTAMP, and 13 and 29 for the two intervals.
            int[] precision = {9, 18, 30, 0, 1, 3, 20, 0, 0, 13, 29, 18, 4, 12, 19};
            int[] scale = {0, 2, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            assertEquals(names.length, md.getColumnCount());
            for (int i = 1; i <= names.length; i++) {
                String n = names[i - 1];
                assertEquals(n, md.getColumnName(i));
                assertEquals(n, md.getColumnLabel(i));
                assertEquals(types[i - 1], md.getColumnType(i), n);
                assertEquals(precision[i - 1], md.getPrecision(i), n);
                assertEquals(scale[i - 1], md.getScale(i), n);
                // No column reports whether it may hold nulls.
                assertEquals(ResultSetMetaData.columnNullableUnknown, md.isNullable(i), n);
            }
            assertEquals("INTERVAL DAY TO SECOND", md.getColumnTypeName(11));
            assertEquals("java.math.BigDecimal", md.getColumnClassName(2));
        }
    }

    @Test
    void resultLargerThanOneFetchIsPagedInOrder() throws SQLException {
        // A 1000-byte first reply and fetchsize=1 from the URL make the 200 rows arrive over many
        // fetches.
        server.setFirstReplyBytes(1000);
        try (Connection c = connect(";fetchsize=1"); Statement s = c.createStatement();
                ResultSet rs = s.executeQuery("select n, pad from many_t order by n")) {
            int n = 0;
            while (rs.next()) {
                n++;
                assertEquals(n, rs.getInt(1));
                // getRow has to keep counting across fetch boundaries.
                assertEquals(n, rs.getRow());
            }
            assertEquals(ROWS, n);
        }
    }

    @Test
    void scrollsEveryWayAcrossFetchBoundaries() throws SQLException {
        server.setFirstReplyBytes(1000);
        try (Connection c = connect(""); Statement s = c.createStatement()) {
            // Here the fetch size comes from the statement rather than the URL.
            s.setFetchSize(1);
            ResultSet rs = s.executeQuery("select n, pad from many_t order by n");
            assertTrue(rs.isBeforeFirst());
            assertTrue(rs.last());
            assertTrue(rs.isLast());
            assertEquals(ROWS, rs.getInt(1));
            assertTrue(rs.previous());
            assertTrue(rs.previous());
            assertEquals(ROWS - 2, rs.getInt(1));
            assertTrue(rs.first());
            assertTrue(rs.isFirst());
            assertEquals(1, rs.getInt(1));
            assertTrue(rs.absolute(100));
            assertEquals(100, rs.getInt(1));
            // absolute(-2) is the second row from the end, 199. relative(-50) then reaches 149,
            // which is ROWS - 51, and relative(3) reaches 152.
            assertTrue(rs.absolute(-2));
            assertEquals(ROWS - 1, rs.getInt(1));
            assertTrue(rs.relative(-50));
            assertEquals(ROWS - 51, rs.getInt(1));
            assertTrue(rs.relative(3));
            assertEquals(ROWS - 48, rs.getInt(1));
            assertEquals(ROWS - 48, rs.getRow());
            // Row 201 does not exist, so absolute returns false.
            assertFalse(rs.absolute(ROWS + 1));
            rs.afterLast();
            assertTrue(rs.isAfterLast());
            assertTrue(rs.previous());
            assertEquals(ROWS, rs.getInt(1));
            rs.beforeFirst();
            assertTrue(rs.next());
            assertEquals(1, rs.getInt(1));
            rs.close();
        }
    }

    @Test
    void resultThatCameWholeScrollsWithoutTheServer() throws SQLException {
        // With the default reply size the three rows come in the first reply, so every move works
        // on rows already held.
        try (Connection c = connect(""); Statement s = c.createStatement();
                ResultSet rs = s.executeQuery("select n from many_t where n <= 3 order by n")) {
            rs.afterLast();
            assertTrue(rs.isAfterLast());
            assertTrue(rs.previous());
            assertEquals(3, rs.getInt(1));
            assertTrue(rs.absolute(1));
            assertEquals(1, rs.getInt(1));
            rs.beforeFirst();
            assertTrue(rs.next());
            assertEquals(1, rs.getInt(1));
            assertTrue(rs.last());
            assertFalse(rs.next());
        }
    }

    @Test
    void rowLimitBoundsTheScrolling() throws SQLException {
        try (Connection c = connect(""); Statement s = c.createStatement()) {
            // With maxRows 5 the last row is 5, absolute(-2) counts back from it to row 4, and row
            // 6 is out of reach.
            s.setMaxRows(5);
            ResultSet rs = s.executeQuery("select n from many_t where n <= 10 order by n");
            assertTrue(rs.last());
            assertEquals(5, rs.getInt(1));
            assertTrue(rs.absolute(-2));
            assertEquals(4, rs.getInt(1));
            assertFalse(rs.absolute(6));
        }
    }

    @Test
    void numbersAsTextIgnoreTheDefaultLocale() throws SQLException {
        Locale before = Locale.getDefault();
        // German formatting writes 2,5 with a comma; getString must still give the dot form.
        Locale.setDefault(Locale.GERMANY);
        try (Connection c = connect(""); Statement s = c.createStatement();
                ResultSet rs = s.executeQuery("select f, d from types_t where i = -7")) {
            assertTrue(rs.next());
            assertEquals("2.5", rs.getString(1));
            assertEquals("12345678.91", rs.getString(2));
        } finally {
            Locale.setDefault(before);
        }
    }
}
