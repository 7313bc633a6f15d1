/*
 * Checks how the driver reads results in parts. A fetch size makes executeQuery return a
 * StreamingResultSet that must give every row once and in order. A stored procedure's second
 * result is reached with getMoreResults. Closing a statement partway through must not leave the
 * connection blocked. createTable rebuilds stream_numbers with the values 1 to 7 and a procedure
 * that returns two one-row results.
 */
package com.google.cloud.sql.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;

public class StreamingTest extends TestDatabase {
  private java.sql.Statement stmt;

  @Before
  public void createTable() throws SQLException {
    stmt = conn.createStatement();
    stmt.executeUpdate("DROP TABLE IF EXISTS stream_numbers");
    stmt.executeUpdate("CREATE TABLE stream_numbers (n INT)");
    stmt.executeUpdate("INSERT INTO stream_numbers VALUES (1), (2), (3), (4), (5), (6), (7)");
    stmt.executeUpdate("DROP PROCEDURE IF EXISTS stream_two_results");
    stmt.executeUpdate("CREATE PROCEDURE stream_two_results()"
        + " BEGIN SELECT 'first' AS a; SELECT 'second' AS b, 2 AS c; END");
  }

  /**
   * Collects column 1 of each remaining row, so the list also shows how many rows the cursor gave.
   */
  private static List<Integer> readAll(ResultSet rs) throws SQLException {
    List<Integer> values = new ArrayList<>();
    while (rs.next()) {
      values.add(rs.getInt(1));
    }
    return values;
  }

  @Test
  public void fetchSizeStreamsEveryRowOnceInOrder() throws SQLException {
    java.sql.Statement streaming = conn.createStatement();
    // With fetch size 3, seven rows end in a partial chunk of one, so the ordered list shows that
    // no row is lost or repeated where chunks meet.
    streaming.setFetchSize(3);
    ResultSet rs = streaming.executeQuery("SELECT n FROM stream_numbers ORDER BY n");
    assertTrue(rs instanceof StreamingResultSet);
    assertEquals(List.of(1, 2, 3, 4, 5, 6, 7), readAll(rs));
    assertFalse(rs.next());

    // Exactly a chunk's worth of rows, and fewer rows than a chunk.
    streaming.setFetchSize(7);
    assertEquals(7, readAll(streaming.executeQuery("SELECT n FROM stream_numbers")).size());
    streaming.setFetchSize(10);
    ResultSet small = streaming.executeQuery("SELECT n FROM stream_numbers");
    // A fetch size larger than the seven rows gives an ordinary result set, not a
    // StreamingResultSet.
    assertFalse(small instanceof StreamingResultSet);
    assertEquals(7, readAll(small).size());
  }

  @Test
  public void furtherResultsComeFromGetMoreResults() throws SQLException {
    assertTrue(stmt.execute("CALL stream_two_results()"));
    ResultSet first = stmt.getResultSet();
    assertTrue(first.next());
    assertEquals("first", first.getString("a"));
    // Moving to the next result closes the previous one, as the default CLOSE_CURRENT_RESULT mode
    // requires.
    assertTrue(stmt.getMoreResults());
    assertTrue(first.isClosed());
    ResultSet second = stmt.getResultSet();
    assertTrue(second.next());
    assertEquals("second", second.getString("b"));
    assertEquals(2, second.getInt("c"));
    assertFalse(stmt.getMoreResults());
    // Once the results are used up, getMoreResults keeps returning false.
    assertFalse(stmt.getMoreResults());

    // Only the default close-current mode is supported; the other modes throw
    // SQLFeatureNotSupportedException, and the undefined value 42 throws SQLException.
    assertThrows(SQLFeatureNotSupportedException.class,
        () -> stmt.getMoreResults(java.sql.Statement.KEEP_CURRENT_RESULT));
    assertThrows(SQLFeatureNotSupportedException.class,
        () -> stmt.getMoreResults(java.sql.Statement.CLOSE_ALL_RESULTS));
    assertThrows(SQLException.class, () -> stmt.getMoreResults(42));
  }

  @Test
  public void closingAHalfReadStreamLeavesTheConnectionUsable() throws SQLException {
    java.sql.Statement streaming = conn.createStatement();
    streaming.setFetchSize(2);
    ResultSet rs = streaming.executeQuery("SELECT n FROM stream_numbers ORDER BY n");
    assertTrue(rs.next());
    // Only one of the seven rows has been read; the count query that follows on the same
    // connection shows the unread rows no longer stand in its way.
    streaming.close();
    ResultSet count = stmt.executeQuery("SELECT COUNT(*) FROM stream_numbers");
    assertTrue(count.next());
    assertEquals(7, count.getInt(1));

    // A statement closed while a further result waits for it.
    java.sql.Statement called = conn.createStatement();
    assertTrue(called.execute("CALL stream_two_results()"));
    // Closing while the procedure's second result is still pending must still let stmt run a new
    // query.
    called.close();
    assertTrue(called.isClosed());
    assertEquals(List.of(1), readAll(stmt.executeQuery("SELECT 1")));
  }
}
