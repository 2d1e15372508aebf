// A JDBC client of the Fenrovik driver: connects, creates a table, inserts rows, selects and prints them.
// Run from the repository root with the driver jar on the class path:
//   java -cp target/fenrovik-jdbc-25.2.2.jar example/Example.java <port> <fingerprint> <user> <password>

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Example {
    public static void main(String[] args) throws SQLException {
        // Exactly four arguments are needed, in the order shown; any other count prints the usage
        // and exits with status 2 before the driver is loaded.
        if (args.length != 4) {
            System.err.println("usage: java -cp <driver jar> example/Example.java <port> <fingerprint> <user> <password>");
            System.exit(2);
        }
        // With port 1234 and fingerprint F this gives "jdbc:exa:localhost:1234;fingerprint=F".
        String url = "jdbc:exa:localhost:" + args[0] + ";fingerprint=" + args[1];
        // Both resources close in reverse order, so the statement is closed before the connection.
        try (Connection con = DriverManager.getConnection(url, args[2], args[3]);
                Statement st = con.createStatement()) {
            st.executeUpdate("create table fruit (id int, name varchar(20), price decimal(6,2))");
            // executeUpdate returns the number of rows inserted, 3 for these three value tuples.
            int n = st.executeUpdate("insert into fruit values (1, 'apple', 0.40), (2, 'pear', 0.55), (3, 'plum', 0.25)");
            System.out.println(n + " rows inserted");
            try (ResultSet rs = st.executeQuery("select id, name, price from fruit order by id")) {
                // Rows come in id order; the column labels are looked up as ID, NAME and PRICE.
                while (rs.next())
                    System.out.println(rs.getInt("ID") + "  " + rs.getString("NAME") + "  " + rs.getBigDecimal("PRICE"));
            }
        }
    }
}
