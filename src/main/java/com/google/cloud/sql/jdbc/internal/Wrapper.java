package com.google.cloud.sql.jdbc.internal;

import java.sql.SQLException;

/**
 * Implements {@link java.sql.Wrapper} for the driver's classes: an object wraps only itself.
 */
public class Wrapper implements java.sql.Wrapper {
  @Override
  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    // This is true for any type this object is, so unwrap never returns another object. A null
    // iface throws NullPointerException.
    return iface.isInstance(this);
  }

  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException {
    if (!isWrapperFor(iface)) {
      throw Exceptions.newSqlException("Not a wrapper for " + iface.getName());
    }
    return iface.cast(this);
  }
}
