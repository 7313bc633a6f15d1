/*
 * Maps java.sql.Types codes in both directions. Each constant holds its code and the Java class
 * that a column of that type reads as. fromCode finds the constant for a code by scanning
 * values(), and getConverter hands the column class to DataTypeConverters. Types with no specific
 * class read as Object, and several codes share one class, so the class alone does not identify a
 * constant.
 */
package com.google.cloud.sql.jdbc.internal;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * One constant for each {@link Types} code, with the Java class that a value of that type reads
 * as and the converter that reads it.
 */
public enum JdbcType {
  JDBC_TYPE_BIT(Types.BIT, Boolean.class),
  /**
   * TINYINT and SMALLINT widen to Integer, like INTEGER.
   */
  JDBC_TYPE_TINYINT(Types.TINYINT, Integer.class),
  JDBC_TYPE_SMALLINT(Types.SMALLINT, Integer.class),
  JDBC_TYPE_INTEGER(Types.INTEGER, Integer.class),
  JDBC_TYPE_BIGINT(Types.BIGINT, Long.class),
  /**
   * FLOAT reads as Double, not Float; only REAL maps to Float.
   */
  JDBC_TYPE_FLOAT(Types.FLOAT, Double.class),
  JDBC_TYPE_REAL(Types.REAL, Float.class),
  JDBC_TYPE_DOUBLE(Types.DOUBLE, Double.class),
  JDBC_TYPE_NUMERIC(Types.NUMERIC, BigDecimal.class),
  JDBC_TYPE_DECIMAL(Types.DECIMAL, BigDecimal.class),
  JDBC_TYPE_CHAR(Types.CHAR, String.class),
  JDBC_TYPE_VARCHAR(Types.VARCHAR, String.class),
  JDBC_TYPE_LONGVARCHAR(Types.LONGVARCHAR, String.class),
  JDBC_TYPE_DATE(Types.DATE, Date.class),
  JDBC_TYPE_TIME(Types.TIME, Time.class),
  JDBC_TYPE_TIMESTAMP(Types.TIMESTAMP, Timestamp.class),
  JDBC_TYPE_BINARY(Types.BINARY, byte[].class),
  JDBC_TYPE_VARBINARY(Types.VARBINARY, byte[].class),
  JDBC_TYPE_LONGVARBINARY(Types.LONGVARBINARY, byte[].class),
  JDBC_TYPE_NULL(Types.NULL, Object.class),
  JDBC_TYPE_OTHER(Types.OTHER, Object.class),
  JDBC_TYPE_JAVA_OBJECT(Types.JAVA_OBJECT, Object.class),
  JDBC_TYPE_DISTINCT(Types.DISTINCT, Object.class),
  JDBC_TYPE_STRUCT(Types.STRUCT, Object.class),
  JDBC_TYPE_ARRAY(Types.ARRAY, Object.class),
  JDBC_TYPE_BLOB(Types.BLOB, Blob.class),
  JDBC_TYPE_CLOB(Types.CLOB, Clob.class),
  JDBC_TYPE_REF(Types.REF, Object.class),
  JDBC_TYPE_DATALINK(Types.DATALINK, Object.class),
  JDBC_TYPE_BOOLEAN(Types.BOOLEAN, Boolean.class),
  JDBC_TYPE_ROWID(Types.ROWID, Object.class),
  JDBC_TYPE_NCHAR(Types.NCHAR, String.class),
  JDBC_TYPE_NVARCHAR(Types.NVARCHAR, String.class),
  JDBC_TYPE_LONGNVARCHAR(Types.LONGNVARCHAR, String.class),
  JDBC_TYPE_NCLOB(Types.NCLOB, NClob.class),
  JDBC_TYPE_SQLXML(Types.SQLXML, Object.class),
  JDBC_TYPE_REF_CURSOR(Types.REF_CURSOR, Object.class),
  JDBC_TYPE_TIME_WITH_TIMEZONE(Types.TIME_WITH_TIMEZONE, Object.class),
  JDBC_TYPE_TIMESTAMP_WITH_TIMEZONE(Types.TIMESTAMP_WITH_TIMEZONE, Object.class);

  /**
   * Holds the Types code; these are distinct across constants, so fromCode never has two matches.
   */
  private final int code;
  private final Class<?> columnClass;

  JdbcType(int code, Class<?> columnClass) {
    this.code = code;
    this.columnClass = columnClass;
  }

  /** Returns the constant for a {@link Types} code, or throws for a code that is not one. */
  public static JdbcType fromCode(int code) throws SQLException {
    // Runs a linear scan over all constants on each call, and values() also builds a fresh array
    // each time.
    for (JdbcType type : values()) {
      if (type.code == code) {
        return type;
      }
    }
    // An unknown code such as 9999 becomes "Invalid value for sqlType: 9999", a plain SQLException
    // rather than SQLFeatureNotSupportedException.
    throw Exceptions.newInvalidParameterException("sqlType", code);
  }

  public int getCode() {
    return code;
  }

  public Class<?> getColumnClass() {
    return columnClass;
  }

  /**
   * Looks up by column class rather than by code, so constants that share a class, such as CHAR
   * and NCHAR, make the same lookup.
   */
  public DataTypeConverter<?> getConverter() throws SQLException {
    return DataTypeConverters.getConverter(columnClass);
  }
}
