package com.google.cloud.sql.jdbc;

import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens connections as a program would, through DriverManager, to the database that
 * stubs/mariadb.sh creates.
 */
final class TestDatabase {
  static final String URL = "jdbc:google:rdbms://test-instance/jdbctest";

  private TestDatabase() {}

  static java.sql.Connection connect() throws SQLException {
    return DriverManager.getConnection(URL, "jdbc", "jdbc");
  }
}
