package com.google.cloud.sql.jdbc.internal;

import com.google.appengine.repackaged.com.google.protobuf.ByteString;

import java.sql.SQLException;

/**
 * Converts between a value as it crosses the wire and its Java form. A null stands for SQL NULL
 * both ways.
 */
public interface DataTypeConverter<T> {
  /**
   * A null wire value gives null, and a null Java value gives null.
   */
  T toObject(ByteString value) throws SQLException;

  ByteString toByteString(T value) throws SQLException;
}
