/*
 * Two families of factories: the not-yet-implemented and not-supported ones build
 * SQLFeatureNotSupportedException, and every other one goes through newSqlException to a plain
 * SQLException. A caller can therefore tell an unsupported feature from other failures by catching
 * the subclass.
 */
package com.google.cloud.sql.jdbc.internal;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * Builds the exceptions that the driver throws. Each method returns the exception for the caller
 * to throw.
 */
public final class Exceptions {
  private Exceptions() {}

  /**
   * Delegates with a fixed message, so both overloads give the same exception type.
   */
  public static SQLException newNotYetImplementedException() {
    return newNotYetImplementedException("Not yet implemented.");
  }

  public static SQLException newNotYetImplementedException(String message) {
    return new SQLFeatureNotSupportedException(message);
  }

  /**
   * Builds the same type as the not-yet-implemented factories; only the message tells them apart.
   */
  public static SQLException newNotSupportedException(String message) {
    return new SQLFeatureNotSupportedException(message);
  }

  public static SQLException newNotSupportedOnForwardOnlyException() {
    return newNotSupportedException("Not supported on a TYPE_FORWARD_ONLY result set.");
  }

  public static SQLException newResultSetClosedException() {
    return newSqlException("The result set is closed.");
  }

  /**
   * Concatenates the index into the message: index 7 gives "The result set has no column 7 on this
   * row."
   */
  public static SQLException resultSetDoesNotHaveColumn(int columnIndex) {
    return newSqlException("The result set has no column " + columnIndex + " on this row.");
  }

  public static SQLException resultSetDoesNotHaveColumn(String columnLabel) {
    return newSqlException("The result set has no column " + columnLabel + ".");
  }

  public static SQLException newInvalidParameterException(String name, Object value) {
    return newSqlException("Invalid value for " + name + ": " + value);
  }

  /**
   * Appends the reason after a period: ("fetchSize", -1, "Must not be negative.") gives "Invalid
   * value for fetchSize: -1. Must not be negative." A null value prints as "null".
   */
  public static SQLException newInvalidParameterException(String name, Object value,
      String reason) {
    return newSqlException("Invalid value for " + name + ": " + value + ". " + reason);
  }

  /**
   * The single-argument constructor leaves SQLState null and the vendor code zero.
   */
  public static SQLException newSqlException(String message) {
    return new SQLException(message);
  }

  public static SQLException newStatementClosedException() {
    return newSqlException("The statement is closed.");
  }

  public static SQLException newStatementExecuteQueryNullResultSetException() {
    return newSqlException("The statement did not produce a result set.");
  }

  public static SQLException newStatementExecuteUpdateWithResultSetException() {
    return newSqlException("The statement produced a result set; use executeQuery.");
  }
}
