/*
 * Walks one connection through a fixed sequence in which each step needs the one before: recreate
 * the table, insert three rows with one reused bound statement, print them in id order, then
 * recreate a stored procedure over that table and read its OUT result.
 */
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * Opens a connection through DriverManager, creates a table, inserts rows with a
 * PreparedStatement, reads them back with a Statement, and calls a stored procedure with an OUT
 * parameter. Arguments: URL, user, password (defaults: the database of stubs/mariadb.sh).
 */
public class Example {
  public static void main(String[] args) throws SQLException {
    // Each argument falls back on its own, so passing only a URL keeps the default user and
    // password.
    String url = args.length > 0 ? args[0] : "jdbc:google:rdbms://example-instance/jdbctest";
    String user = args.length > 1 ? args[1] : "jdbc";
    String password = args.length > 2 ? args[2] : "jdbc";
    try (Connection conn = DriverManager.getConnection(url, user, password)) {
      Statement stmt = conn.createStatement();
      // Dropping first lets the program run again, since the CREATE that follows has no IF NOT
      // EXISTS.
      stmt.executeUpdate("DROP TABLE IF EXISTS example_fruit");
      stmt.executeUpdate("CREATE TABLE example_fruit (id INT AUTO_INCREMENT PRIMARY KEY,"
          + " name VARCHAR(20), price DECIMAL(6,2))");

      PreparedStatement insert =
          conn.prepareStatement("INSERT INTO example_fruit (name, price) VALUES (?, ?)");
      String[] names = {"apple", "pear", "plum"};
      double[] prices = {1.20, 0.95, 2.10};
      // The two arrays pair by index, so prices must have at least as many entries as names.
      for (int i = 0; i < names.length; i++) {
        insert.setString(1, names[i]);
        insert.setDouble(2, prices[i]);
        System.out.println("Inserted " + insert.executeUpdate() + " row: " + names[i]);
      }

      ResultSet rs = stmt.executeQuery("SELECT id, name, price FROM example_fruit ORDER BY id");
      while (rs.next()) {
        System.out.println(rs.getInt("id") + " " + rs.getString("name") + " "
            + rs.getBigDecimal("price"));
      }

      stmt.executeUpdate("DROP PROCEDURE IF EXISTS example_total");
      stmt.executeUpdate("CREATE PROCEDURE example_total(IN most DECIMAL(6,2),"
          + " OUT total DECIMAL(8,2)) SELECT SUM(price) INTO total FROM example_fruit"
          + " WHERE price <= most");
      CallableStatement call = conn.prepareCall("{call example_total(?, ?)}");
      // With a limit of 2.00, apple 1.20 and pear 0.95 count and plum 2.10 does not, so the call
      // reports 2.15.
      call.setBigDecimal(1, new java.math.BigDecimal("2.00"));
      // The OUT parameter is registered before execute so that its value can be read back by index
      // 2.
      call.registerOutParameter(2, Types.DECIMAL);
      call.execute();
      System.out.println("Total of the fruit at 2.00 or less: " + call.getBigDecimal(2));
    }
  }
}
