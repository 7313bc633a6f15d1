/*
 * Registers a single instance with DriverManager as the class loads, and turns each accepted URL
 * into a new Connection over the first SqlService that ServiceLoader finds.
 */
package com.google.cloud.sql.jdbc;

import com.google.cloud.sql.jdbc.internal.Exceptions;
import com.google.cloud.sql.jdbc.internal.SqlService;
import com.google.cloud.sql.jdbc.internal.Url;

import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Iterator;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.logging.Logger;

/**
 * The driver for {@code jdbc:google:rdbms://INSTANCE/DATABASE} URLs. DriverManager finds it
 * through META-INF/services/java.sql.Driver; its connections send their requests to the
 * {@link SqlService} that {@link ServiceLoader} finds.
 */
public class Driver implements java.sql.Driver {
  static {
    // A failed registration becomes ExceptionInInitializerError, so the class fails to load rather
    // than sit unregistered.
    try {
      DriverManager.registerDriver(new Driver());
    } catch (SQLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  @Override
  public Connection connect(String url, Properties info) throws SQLException {
    // Null rather than an exception lets DriverManager move on to the next registered driver for
    // URLs of other schemes.
    if (!acceptsURL(url)) {
      return null;
    }
    Url parsed = Url.create(url, info);
    // The lookup runs on every connect with this class's loader, and only the first implementation
    // found is used.
    Iterator<SqlService> services =
        ServiceLoader.load(SqlService.class, Driver.class.getClassLoader()).iterator();
    if (!services.hasNext()) {
      throw Exceptions.newSqlException("No SqlService implementation is available.");
    }
    return new Connection(services.next(), parsed);
  }

  @Override
  public boolean acceptsURL(String url) {
    return Url.accepts(url);
  }

  @Override
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
    // No properties are described, so tools asking for them get an empty array.
    return new DriverPropertyInfo[0];
  }

  @Override
  public int getMajorVersion() {
    return 1;
  }

  @Override
  public int getMinorVersion() {
    return 0;
  }

  @Override
  public boolean jdbcCompliant() {
    return false;
  }

  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException("No parent logger.");
  }
}
