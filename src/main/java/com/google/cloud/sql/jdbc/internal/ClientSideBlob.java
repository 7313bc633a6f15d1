/*
 * Keeps a Blob's bytes in one array. setBytes grows it, truncate shortens it and free empties it,
 * while reads copy ranges out of it. getBytes, position and setBytes all pass their 1-based JDBC
 * position through checkPosition to get an array index.
 */
package com.google.cloud.sql.jdbc.internal;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * A {@link Blob} held in memory. Positions are 1-based, as JDBC counts them.
 */
public class ClientSideBlob implements Blob {
  private byte[] data;

  public ClientSideBlob(byte[] data) {
    this.data = data;
  }

  @Override
  public long length() {
    return data.length;
  }

  @Override
  public byte[] getBytes(long pos, int length) throws SQLException {
    int start = checkPosition(pos);
    // A length past the end is clipped: with 5 bytes, getBytes(4, 10) gives start 3 and copies
    // indices 3 and 4, two bytes; position 6 gives an empty array.
    return Arrays.copyOfRange(data, start, Math.min(data.length, start + length));
  }

  @Override
  public InputStream getBinaryStream() {
    return new ByteArrayInputStream(data);
  }

  @Override
  public InputStream getBinaryStream(long pos, long length) throws SQLException {
    return new ByteArrayInputStream(getBytes(pos, (int) length));
  }

  @Override
  public long position(byte[] pattern, long start) throws SQLException {
    // Tries each start index from the given one and stops once the pattern would run past the end;
    // with data {1,2,3}, pattern {2,3} and start 1, i=0 fails and i=1 matches, returning 2.
    for (int i = checkPosition(start); i + pattern.length <= data.length; i++) {
      if (Arrays.equals(data, i, i + pattern.length, pattern, 0, pattern.length)) {
        return i + 1;
      }
    }
    return -1;
  }

  @Override
  public long position(Blob pattern, long start) throws SQLException {
    return position(pattern.getBytes(1, (int) pattern.length()), start);
  }

  @Override
  public int setBytes(long pos, byte[] bytes) throws SQLException {
    return setBytes(pos, bytes, 0, bytes.length);
  }

  @Override
  public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
    int start = checkPosition(pos);
    // Writing past the end grows the array and pads it with zeros: with 3 bytes, setBytes(3, two
    // bytes) gives start 2, a new length of 4, and writes indices 2 and 3.
    if (start + len > data.length) {
      data = Arrays.copyOf(data, start + len);
    }
    System.arraycopy(bytes, offset, data, start, len);
    return len;
  }

  @Override
  public OutputStream setBinaryStream(long pos) throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public void truncate(long len) {
    // A len at or above the current length keeps the content unchanged.
    data = Arrays.copyOf(data, (int) Math.min(len, data.length));
  }

  @Override
  public void free() {
    data = new byte[0];
  }

  private int checkPosition(long pos) throws SQLException {
    // Allows data.length + 1, one past the last byte, so a write there appends and a read there is
    // empty; 0 and below fail.
    Util.checkParameter(pos >= 1 && pos <= data.length + 1, "Invalid position {0}", pos);
    return (int) pos - 1;
  }
}
