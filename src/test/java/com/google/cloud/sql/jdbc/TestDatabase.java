package com.google.cloud.sql.jdbc;

import java.sql.DriverManager;
import java.sql.SQLException;
import org.junit.After;
import org.junit.Before;

/**
 * Opens connections as a program would, through DriverManager, to the database that
 * stubs/mariadb.sh creates; a test class that extends it has one open for each test.
 */
public abstract class TestDatabase {
  static final String URL = "jdbc:google:rdbms://test-instance/jdbctest";

  protected java.sql.Connection conn;

  static java.sql.Connection connect() throws SQLException {
    return DriverManager.getConnection(URL, "jdbc", "jdbc");
  }

  @Before
  public void openConnection() throws SQLException {
    // Each test gets a fresh connection, and the @After below closes it even when the test fails.
    conn = connect();
  }

  @After
  public void closeConnection() throws SQLException {
    conn.close();
  }
}
