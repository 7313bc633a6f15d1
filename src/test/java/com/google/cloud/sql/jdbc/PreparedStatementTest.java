/*
 * Exercises prepared statements against a table that is dropped and recreated before each test, so
 * its auto-increment ids start at 1 again and tests can fetch rows by a known id. Values go in
 * through the index setters, calendar-shifted timestamps, streams with and without lengths,
 * setObject with and without a target type, batches and LOBs. They are then read back through
 * ResultSet getters. Some tests bind parameters straight into a SELECT to see how the server
 * echoes them, while others insert a row and read it back with the row helper.
 */
package com.google.cloud.sql.jdbc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.TimeZone;
import org.junit.Before;
import org.junit.Test;

public class PreparedStatementTest extends TestDatabase {

  @Before
  public void createTable() throws SQLException {
    java.sql.Statement stmt = conn.createStatement();
    stmt.executeUpdate("DROP TABLE IF EXISTS ps_values");
    stmt.executeUpdate("CREATE TABLE ps_values (id INT AUTO_INCREMENT PRIMARY KEY,"
        + " i INT, l BIGINT, s VARCHAR(40), d DECIMAL(10,3), dt DATE, tm TIME,"
        + " ts DATETIME(3), b VARBINARY(16), bl BLOB, tx TEXT, f DOUBLE, flag BOOLEAN)");
  }

  /**
   * Selects the row with the given id, asserts that it exists, and returns the result set
   * positioned on that row.
   */
  private ResultSet row(int id) throws SQLException {
    java.sql.PreparedStatement select = conn.prepareStatement("SELECT * FROM ps_values WHERE id = ?");
    select.setInt(1, id);
    ResultSet rs = select.executeQuery();
    assertTrue(rs.next());
    return rs;
  }

  @Test
  public void indexSettersBindEveryKindOfValue() throws SQLException {
    java.sql.PreparedStatement insert = conn.prepareStatement("INSERT INTO ps_values"
        + " (i, l, s, d, dt, tm, ts, b, f, flag) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
    insert.setShort(1, (short) 7);
    // 2^40 does not fit in an int, so l holds a value that only a BIGINT round trip keeps.
    insert.setLong(2, 1L << 40);
    // The non-ASCII character checks that the string survives encoding in both directions.
    insert.setString(3, "héllo");
    insert.setBigDecimal(4, new BigDecimal("12.345"));
    insert.setDate(5, Date.valueOf("2024-05-06"));
    insert.setTime(6, Time.valueOf("07:08:09"));
    insert.setTimestamp(7, Timestamp.valueOf("2024-05-06 07:08:09.123"));
    // 0xff as a byte is -1, which checks that bytes above 127 survive.
    insert.setBytes(8, new byte[] {0, 1, (byte) 0xff});
    insert.setDouble(9, 2.5);
    insert.setBoolean(10, true);
    assertEquals(1, insert.executeUpdate());
    ResultSet rs = row(1);
    assertEquals(7, rs.getInt("i"));
    assertEquals(1L << 40, rs.getLong("l"));
    assertEquals("héllo", rs.getString("s"));
    assertEquals(new BigDecimal("12.345"), rs.getBigDecimal("d"));
    assertEquals(Date.valueOf("2024-05-06"), rs.getDate("dt"));
    assertEquals(Time.valueOf("07:08:09"), rs.getTime("tm"));
    assertEquals(Timestamp.valueOf("2024-05-06 07:08:09.123"), rs.getTimestamp("ts"));
    assertArrayEquals(new byte[] {0, 1, (byte) 0xff}, rs.getBytes("b"));
    assertEquals(2.5, rs.getDouble("f"), 0);
    assertTrue(rs.getBoolean("flag"));

    // Parameters that are not rebound keep their previous values, so the second row repeats s, d,
    // dt, tm, ts and b from the first; only i, l, f and flag change.
    insert.setNull(1, Types.INTEGER);
    insert.setInt(2, 3);
    insert.setFloat(9, 1.5f);
    insert.setByte(10, (byte) 0);
    assertFalse(insert.execute());
    rs = row(2);
    // i is NULL, so getInt returns 0 and wasNull reports true.
    assertEquals(0, rs.getInt("i"));
    assertTrue(rs.wasNull());
    assertEquals(3, rs.getLong("l"));
    assertEquals(1.5, rs.getDouble("f"), 0);
    // A byte of 0 bound to the BOOLEAN column reads back as false.
    assertFalse(rs.getBoolean("flag"));
  }

  @Test
  public void calendarsShiftTheWallClock() throws SQLException {
    Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    Calendar plusTwo = Calendar.getInstance(TimeZone.getTimeZone("GMT+02:00"));
    utc.clear();
    utc.set(2024, Calendar.JANUARY, 2, 3, 4, 5);
    java.sql.PreparedStatement select = conn.prepareStatement("SELECT ?, ?");
    // The UTC instant 03:04:05 reads 05:04:05 in GMT+2, and is bound as that wall clock.
    select.setTimestamp(1, new Timestamp(utc.getTimeInMillis()), plusTwo);
    select.setTimestamp(2, new Timestamp(utc.getTimeInMillis()), utc);
    ResultSet rs = select.executeQuery();
    assertTrue(rs.next());
    assertEquals(Timestamp.valueOf("2024-01-02 05:04:05"), rs.getTimestamp(1));
    assertEquals(Timestamp.valueOf("2024-01-02 03:04:05"), rs.getTimestamp(2));
    // Reading with the UTC calendar turns the stored wall clock 03:04:05 back into the original
    // instant.
    assertEquals(utc.getTimeInMillis(), rs.getTimestamp(2, utc).getTime());
    // getDate keeps only the date part of the shifted timestamp.
    assertEquals(Date.valueOf("2024-01-02"), rs.getDate(1));
  }

  @Test
  public void streamsAreReadUpToTheirLength() throws SQLException {
    java.sql.PreparedStatement select = conn.prepareStatement("SELECT ?, ?, ?, ?");
    // The length of 5 cuts the ASCII stream to its first five bytes, ascii.
    select.setAsciiStream(1,
        new ByteArrayInputStream("ascii text".getBytes(StandardCharsets.US_ASCII)), 5);
    // Streams bound without a length are read to their end.
    select.setBinaryStream(2, new ByteArrayInputStream(new byte[] {1, 2, 3}));
    // The length of 4 keeps the first four characters, char.
    select.setCharacterStream(3, new StringReader("characters"), 4L);
    select.setNCharacterStream(4, new StringReader("n-text"));
    ResultSet rs = select.executeQuery();
    assertTrue(rs.next());
    assertEquals("ascii", rs.getString(1));
    assertArrayEquals(new byte[] {1, 2, 3}, rs.getBytes(2));
    assertEquals("char", rs.getString(3));
    assertEquals("n-text", rs.getString(4));
  }

  @Test
  public void setObjectBindsByClassAndConvertsToATargetType() throws SQLException {
    java.sql.PreparedStatement select =
        conn.prepareStatement("SELECT ?, ?, ?, ?, ?, ?, ? + 0, ?");
    select.setObject(1, 42L);
    select.setObject(2, new BigDecimal("1.5"));
    // The string 7 converted to INTEGER reads back as the number 7.
    select.setObject(3, "7", Types.INTEGER);
    // A boolean sent as VARCHAR becomes the text 1.
    select.setObject(4, true, Types.VARCHAR);
    // A scale of 1 rounds 2.75 to 2.8.
    select.setObject(5, 2.75, Types.DECIMAL, 1);
    // Converting a timestamp to TIME keeps only 03:04:05.
    select.setObject(6, Timestamp.valueOf("2024-01-02 03:04:05"), Types.TIME);
    // The ? + 0 in the query makes the BIT value arithmetic, so it reads back as the integer 1.
    select.setObject(7, Boolean.TRUE, Types.BIT);
    // 1E+3 is sent as the plain text 1000, not in exponent form.
    select.setObject(8, new BigDecimal("1E+3"), Types.VARCHAR);
    ResultSet rs = select.executeQuery();
    assertTrue(rs.next());
    assertEquals(42L, rs.getLong(1));
    assertEquals(new BigDecimal("1.5"), rs.getBigDecimal(2));
    assertEquals(7, rs.getInt(3));
    assertEquals("1", rs.getString(4));
    assertEquals(new BigDecimal("2.8"), rs.getBigDecimal(5));
    assertEquals(Time.valueOf("03:04:05"), rs.getTime(6));
    assertEquals(1, rs.getInt(7));
    assertEquals("1000", rs.getString(8));

    // Each of these is refused: a class with no mapping, a byte array to INTEGER, a string to
    // BLOB, and the type code 12345 in both setObject and setNull.
    assertThrows(SQLException.class, () -> select.setObject(1, new Object()));
    assertThrows(SQLException.class, () -> select.setObject(1, new byte[1], Types.INTEGER));
    assertThrows(SQLException.class, () -> select.setObject(1, "x", Types.BLOB));
    assertThrows(SQLException.class, () -> select.setObject(1, 1, 12345));
    assertThrows(SQLException.class, () -> select.setNull(1, 12345));
  }

  @Test
  public void booleansAndBitsFitABitColumn() throws SQLException {
    conn.createStatement().executeUpdate("DROP TABLE IF EXISTS ps_flags");
    conn.createStatement().executeUpdate("CREATE TABLE ps_flags (id INT PRIMARY KEY, b BIT(1))");
    java.sql.PreparedStatement insert = conn.prepareStatement("INSERT INTO ps_flags VALUES (?, ?)");
    insert.setInt(1, 1);
    insert.setBoolean(2, true);
    assertEquals(1, insert.executeUpdate());
    insert.setInt(1, 2);
    insert.setBoolean(2, false);
    assertEquals(1, insert.executeUpdate());
    insert.setInt(1, 3);
    // The integer 1 converted to BIT also stores a set bit.
    insert.setObject(2, 1, Types.BIT);
    assertEquals(1, insert.executeUpdate());
    ResultSet rs = conn.createStatement().executeQuery("SELECT b FROM ps_flags ORDER BY id");
    assertTrue(rs.next());
    assertTrue(rs.getBoolean(1));
    assertTrue(rs.next());
    assertFalse(rs.getBoolean(1));
    assertTrue(rs.next());
    assertTrue(rs.getBoolean(1));
  }

  @Test
  public void batchesOfParameterSetsAndClearParameters() throws SQLException {
    java.sql.PreparedStatement insert =
        conn.prepareStatement("INSERT INTO ps_values (i, s) VALUES (?, ?)");
    for (int i = 1; i <= 3; i++) {
      insert.setInt(1, i);
      insert.setString(2, "row" + i);
      insert.addBatch();
    }
    // Each of the three queued parameter sets inserts one row.
    assertArrayEquals(new int[] {1, 1, 1}, insert.executeBatch());
    // Running the batch clears it, so a second executeBatch runs nothing and returns an empty
    // array.
    assertArrayEquals(new int[0], insert.executeBatch());
    java.sql.PreparedStatement update =
        conn.prepareStatement("UPDATE ps_values SET s = ? WHERE i >= ?");
    update.setString(1, "x");
    update.setInt(2, 2);
    // The second entry rebinds only index 2, so both entries set s to x: i >= 2 matches rows 2 and
    // 3, then i >= 3 matches row 3.
    update.addBatch();
    update.setInt(2, 3);
    update.addBatch();
    assertArrayEquals(new int[] {2, 1}, update.executeBatch());

    java.sql.PreparedStatement count =
        conn.prepareStatement("SELECT COUNT(*) FROM ps_values WHERE s = ?");
    count.setString(1, "x");
    ResultSet rs = count.executeQuery();
    assertTrue(rs.next());
    // Rows 2 and 3 now hold x.
    assertEquals(2, rs.getInt(1));
    assertEquals(1, count.getMetaData().getColumnCount());
    count.clearParameters();
    // After clearParameters no value is bound, and the error names position 1.
    SQLException e = assertThrows(SQLException.class, count::executeQuery);
    assertTrue(e.getMessage(), e.getMessage().contains("Parameter at position 1"));
  }

  @Test
  public void generatedKeysOfAPreparedInsert() throws SQLException {
    java.sql.PreparedStatement insert = conn.prepareStatement(
        "INSERT INTO ps_values (i) VALUES (?)", java.sql.Statement.RETURN_GENERATED_KEYS);
    insert.setInt(1, 5);
    insert.executeUpdate();
    ResultSet keys = insert.getGeneratedKeys();
    assertTrue(keys.next());
    // The table is fresh, so the first generated id is 1.
    assertEquals(1, keys.getInt(1));
  }

  @Test
  public void lobsWrittenFromValuesAndStreamsReadBack() throws Exception {
    java.sql.PreparedStatement insert =
        conn.prepareStatement("INSERT INTO ps_values (bl, tx) VALUES (?, ?)");
    Blob blob = conn.createBlob();
    blob.setBytes(1, new byte[] {5, 6, 7});
    Clob clob = conn.createClob();
    clob.setString(1, "clob text");
    insert.setBlob(1, blob);
    insert.setClob(2, clob);
    insert.executeUpdate();
    // The stream and reader variants without a length read their source to the end.
    insert.setBlob(1, new ByteArrayInputStream(new byte[] {8, 9}));
    insert.setClob(2, new StringReader("from a reader"));
    insert.executeUpdate();
    NClob nclob = conn.createNClob();
    nclob.setString(1, "nclob");
    // setObject with a Blob binds it like setBlob, reusing the first blob for the third row.
    insert.setObject(1, blob);
    insert.setNClob(2, nclob);
    insert.executeUpdate();

    ResultSet rs = conn.createStatement().executeQuery("SELECT bl, tx FROM ps_values ORDER BY id");
    assertTrue(rs.next());
    assertArrayEquals(new byte[] {5, 6, 7}, rs.getBlob(1).getBytes(1, 3));
    assertEquals("clob text", rs.getClob("tx").getSubString(1, 100));
    assertTrue(rs.next());
    assertEquals(2, rs.getBlob("bl").length());
    assertEquals(8, rs.getBlob("bl").getBinaryStream().read());
    assertEquals("from a reader", rs.getClob(2).getSubString(1, 100));
    assertTrue(rs.next());
    assertEquals("nclob", rs.getNClob(2).getSubString(1, 5));
    // position is 1-based, so byte 7 in {5, 6, 7} is found at 3.
    assertEquals(3, rs.getBlob(1).position(new byte[] {7}, 1));
    assertFalse(rs.next());

    // A null Blob and setNull with CLOB both store NULL in a fourth row, id 4, which reads back as
    // null LOBs.
    insert.setBlob(1, (Blob) null);
    insert.setNull(2, Types.CLOB);
    insert.executeUpdate();
    rs = conn.createStatement().executeQuery("SELECT bl, tx FROM ps_values WHERE id = 4");
    assertTrue(rs.next());
    assertNull(rs.getBlob(1));
    assertNull(rs.getClob(2));
  }
}
