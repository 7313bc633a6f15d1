/*
 * Keeps a Clob's characters in a StringBuilder. setString overwrites it in place, truncate
 * shortens it and free replaces it, while reads take substrings or wrap a String copy in a reader
 * or stream. getSubString, position and setString all pass their 1-based JDBC position through
 * checkPosition to get an index.
 */
package com.google.cloud.sql.jdbc.internal;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * A {@link Clob} held in memory. Positions are 1-based, as JDBC counts them.
 */
public class ClientSideClob implements Clob {
  private StringBuilder data;

  public ClientSideClob(char[] data) {
    this.data = new StringBuilder().append(data);
  }

  @Override
  public long length() {
    return data.length();
  }

  @Override
  public String getSubString(long pos, int length) throws SQLException {
    int start = checkPosition(pos);
    // The end is clipped to the data: with "hello", getSubString(4, 10) gives start 3 and end 5,
    // so it returns "lo".
    return data.substring(start, Math.min(data.length(), start + length));
  }

  @Override
  public Reader getCharacterStream() {
    return new StringReader(data.toString());
  }

  @Override
  public Reader getCharacterStream(long pos, long length) throws SQLException {
    return new StringReader(getSubString(pos, (int) length));
  }

  @Override
  public InputStream getAsciiStream() {
    // String.getBytes with US-ASCII replaces any character outside that set with '?', so non-ASCII
    // text does not survive this stream.
    return new ByteArrayInputStream(data.toString().getBytes(Charsets.US_ASCII));
  }

  @Override
  public long position(String searchString, long start) throws SQLException {
    int found = data.indexOf(searchString, checkPosition(start));
    // Searching starts at the converted index, and a hit at index i reports i + 1: in "abcabc",
    // searching "c" from 4 starts at index 3, finds index 5, and returns 6.
    return found < 0 ? -1 : found + 1;
  }

  @Override
  public long position(Clob searchString, long start) throws SQLException {
    return position(searchString.getSubString(1, (int) searchString.length()), start);
  }

  @Override
  public int setString(long pos, String str) throws SQLException {
    return setString(pos, str, 0, str.length());
  }

  @Override
  public int setString(long pos, String str, int offset, int len) throws SQLException {
    int start = checkPosition(pos);
    // Only the characters that exist from start are replaced, so longer text extends the builder:
    // with "hello", setString(4, "XYZ") replaces "lo" at 3..5 and gives "helXYZ".
    data.replace(start, Math.min(data.length(), start + len), str.substring(offset, offset + len));
    return len;
  }

  @Override
  public OutputStream setAsciiStream(long pos) throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public Writer setCharacterStream(long pos) throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public void truncate(long len) {
    // A len at or above the current length leaves the text as it is.
    data.setLength((int) Math.min(len, data.length()));
  }

  @Override
  public void free() {
    data = new StringBuilder();
  }

  private int checkPosition(long pos) throws SQLException {
    // Allows data.length() + 1 so that setString there appends and getSubString there returns "";
    // position 0 fails.
    Util.checkParameter(pos >= 1 && pos <= data.length() + 1, "Invalid position {0}", pos);
    return (int) pos - 1;
  }
}
