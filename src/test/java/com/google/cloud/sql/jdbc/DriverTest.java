/*
 * Checks the driver end to end: connecting through DriverManager, running a query, refusing a bad
 * password, reading the database and credentials from URL query parameters, behaviour after close,
 * and declining URLs of another scheme.
 */
package com.google.cloud.sql.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import org.junit.Test;

public class DriverTest {
  @Test
  public void connectionThroughDriverManagerRunsAQuery() throws SQLException {
    try (java.sql.Connection conn = TestDatabase.connect()) {
      // The returned object is the driver's own Connection class, and its catalog is the test
      // database.
      assertTrue(conn instanceof Connection);
      assertEquals("jdbctest", conn.getCatalog());
      ResultSet rs = conn.createStatement().executeQuery("SELECT 1 AS one, 'two' AS two");
      assertTrue(rs.next());
      assertEquals(1, rs.getInt("one"));
      assertEquals("two", rs.getString(2));
      assertFalse(rs.next());
    }
  }

  @Test
  public void wrongPasswordIsRefused() {
    SQLException e = assertThrows(SQLException.class,
        () -> DriverManager.getConnection(TestDatabase.URL, "jdbc", "wrong"));
    // 28000 is the standard SQLSTATE class for an invalid authorization specification.
    assertEquals("28000", e.getSQLState());
  }

  @Test
  public void urlPropertiesNameTheDatabaseAndCredentials() throws SQLException {
    try (java.sql.Connection conn = DriverManager.getConnection(
        "jdbc:google:rdbms://test-instance?database=jdbctest&user=jdbc&password=jdbc")) {
      assertEquals("jdbctest", conn.getCatalog());
      ResultSet rs = conn.createStatement().executeQuery("SELECT DATABASE()");
      assertTrue(rs.next());
      assertEquals("jdbctest", rs.getString(1));
    }
  }

  @Test
  public void closedConnectionRefusesStatements() throws SQLException {
    java.sql.Connection conn = TestDatabase.connect();
    java.sql.Statement stmt = conn.createStatement();
    conn.close();
    assertTrue(conn.isClosed());
    assertThrows(SQLException.class, conn::createStatement);
    // A statement created before close is refused as well, not only new statements.
    assertThrows(SQLException.class, () -> stmt.executeQuery("SELECT 1"));
  }

  @Test
  public void otherUrlsAreNotAccepted() throws SQLException {
    assertFalse(new Driver().acceptsURL("jdbc:mysql://localhost/db"));
    // connect returns null rather than throwing for a URL it does not accept, as the JDBC Driver
    // contract asks, so DriverManager can try other drivers.
    assertEquals(null, new Driver().connect("jdbc:mysql://localhost/db", null));
  }
}
