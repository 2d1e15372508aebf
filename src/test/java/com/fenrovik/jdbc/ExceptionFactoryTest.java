/*
 * Checks which SQLException subclass the driver raises for a server error. This happens once
 * through a real duplicate-key insert and, for a table of SQL states and messages, by calling
 * ExceptionFactory.createSQLException directly. Each row gives a state, a message and the expected
 * class name. The state must come out unchanged on the exception.
 */
package com.fenrovik.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Server errors map to the JDBC exception type that ExceptionFactory picks for their state. */
class ExceptionFactoryTest extends StandInTest {

    @Test
    void duplicateKeyIsAnIntegrityConstraintViolation() throws SQLException {
        try (Connection c = connect(""); Statement s = c.createStatement()) {
            s.executeUpdate("create table dup (id int primary key)");
            s.executeUpdate("insert into dup values (1)");
            // The second insert of id 1 breaks the primary key created above.
            assertThrows(SQLIntegrityConstraintViolationException.class, () -> s.executeUpdate("insert into dup values (1)"));
        }
    }

    /**
     * The rows show that the message can decide as well as the state. 42000 becomes an integrity
     * violation with "constraint violation" in the text, but a syntax error with "syntax error".
     * 08004 becomes a syntax error or an authorization error depending on the text. 40001 is a
     * rollback while 40099 and 42S02 stay plain SQLException.
     */
    @ParameterizedTest
    @CsvSource({
        "22012, division by zero, java.sql.SQLDataException",
        "42000, some constraint violation found, java.sql.SQLIntegrityConstraintViolationException",
        "08004, syntax error near x, java.sql.SQLSyntaxErrorException",
        "42000, syntax error at pos 3, java.sql.SQLSyntaxErrorException",
        "08004, wrong password, java.sql.SQLInvalidAuthorizationSpecException",
        "08X00, no such user, java.sql.SQLInvalidAuthorizationSpecException",
        "08003, bad session, com.fenrovik.jdbc.InvalidSessionID",
        "08005, refused, com.fenrovik.jdbc.ConnectRefused",
        "08007, bad packet, com.fenrovik.jdbc.ProtocolException",
        "08999, other, com.fenrovik.jdbc.ConnectionException",
        "42P01, policy, com.fenrovik.jdbc.PolicyException",
        "42P02, dependency, com.fenrovik.jdbc.DependencyException",
        "42P77, queue, com.fenrovik.jdbc.QueueServerException",
        "42500, access, com.fenrovik.jdbc.AccessRuleViolation",
        "X0001, loader, com.fenrovik.jdbc.LoaderException",
        "02000, nothing, com.fenrovik.jdbc.NoResultException",
        "40001, rolled back, com.fenrovik.jdbc.RollbackException",
        "40099, other 400, java.sql.SQLException",
        "42S02, object not found, java.sql.SQLException",
    })
    void stateFamilyPicksTheExceptionType(String state, String message, String type) {
        SQLException e = ExceptionFactory.createSQLException(message, state, null);
        // The exact class name is compared, so a subclass of the expected type fails the row.
        assertEquals(type, e.getClass().getName());
        assertEquals(state, e.getSQLState());
    }
}
