/*
 * Runs JDBC Statement and ResultSet calls against the test database and checks that the driver
 * passes values, metadata, counts, generated keys, errors, warnings and statement settings through
 * as the backend reports them. Each test gets a fresh connection from TestDatabase, and
 * createTable then rebuilds st_items with three rows: row 1 has every column set, row 2 has only
 * id and name, and row 3 has a whole-number price and a false flag. The tests that count rows or
 * expect particular keys depend on that fixed start of ids 1 to 3.
 */
package com.google.cloud.sql.jdbc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import org.junit.Before;
import org.junit.Test;

public class StatementTest extends TestDatabase {
  private java.sql.Statement stmt;

  @Before
  public void createTable() throws SQLException {
    stmt = conn.createStatement();
    // Dropping the table first means each test starts from the same three rows, even when an
    // earlier test updated, deleted or inserted rows.
    stmt.executeUpdate("DROP TABLE IF EXISTS st_items");
    stmt.executeUpdate("CREATE TABLE st_items (id BIGINT AUTO_INCREMENT PRIMARY KEY,"
        + " name VARCHAR(20) NOT NULL, price DECIMAL(8,2), born DATE, at_time TIME,"
        + " stamp DATETIME(3), data VARBINARY(8), flag BOOLEAN)");
    // The ids are given explicitly, so the next AUTO_INCREMENT id is 4, as
    // generatedKeysComeBackForEachWayOfAskingForThem expects.
    stmt.executeUpdate("INSERT INTO st_items VALUES (1, 'one', 1.50, '2024-01-02', '10:11:12',"
        + " '2024-01-02 10:11:12.345', x'0102', TRUE), (2, 'two', NULL, NULL, NULL, NULL, NULL,"
        + " NULL), (3, 'three', 3, '2024-03-04', '03:04:05', '2024-03-04 03:04:05', x'03', 0)");
  }

  @Test
  public void queryReadsTypedValuesByIndexLabelNameAndTableName() throws Exception {
    // The alias ident lets one row be read by its label, by the column's own name and by a
    // table-qualified name.
    ResultSet rs = stmt.executeQuery("SELECT id AS ident, name, price, born, at_time, stamp,"
        + " data, flag FROM st_items ORDER BY id");
    assertTrue(rs.next());
    assertEquals(1, rs.getInt(1));
    // Label lookup ignores case, so IDENT finds the column aliased ident.
    assertEquals(1L, rs.getLong("IDENT"));
    // id is the underlying column name rather than the label, so the lookup also accepts names.
    assertEquals(1, rs.getInt("id"));
    // A table-qualified name with different case also resolves.
    assertEquals("one", rs.getString("st_items.NAME"));
    // DECIMAL(8,2) keeps scale 2, so the expected value is 1.50 and not 1.5, because
    // BigDecimal.equals compares scale as well as value.
    assertEquals(new BigDecimal("1.50"), rs.getBigDecimal("price"));
    assertEquals(Date.valueOf("2024-01-02"), rs.getDate("born"));
    assertEquals(Time.valueOf("10:11:12"), rs.getTime(5));
    assertEquals(Timestamp.valueOf("2024-01-02 10:11:12.345"), rs.getTimestamp("stamp"));
    assertArrayEquals(new byte[] {1, 2}, rs.getBytes("data"));
    assertTrue(rs.getBoolean("flag"));
    // getObject maps BIGINT to Long, DECIMAL to BigDecimal, DATE to Date, VARBINARY to byte[] and
    // BOOLEAN to Boolean.
    assertEquals(Long.class, rs.getObject(1).getClass());
    assertEquals(BigDecimal.class, rs.getObject("price").getClass());
    assertEquals(Date.class, rs.getObject("born").getClass());
    assertEquals(byte[].class, rs.getObject("data").getClass());
    assertEquals(Boolean.class, rs.getObject("flag").getClass());
    // The stream getters read the same values: the first char of "one" and the first byte of
    // x'0102'.
    assertEquals('o', rs.getCharacterStream("name").read());
    assertEquals(1, rs.getBinaryStream(7).read());

    assertTrue(rs.next());
    assertNull(rs.getBigDecimal("price"));
    // wasNull reports on the last getter called, so it turns false again after the non-null name
    // is read.
    assertTrue(rs.wasNull());
    assertEquals("two", rs.getString(2));
    assertFalse(rs.wasNull());
    // Numeric getters give 0 for SQL NULL and getBoolean gives false, so only wasNull tells these
    // apart from real zeros.
    assertEquals(0, rs.getInt("price"));
    assertTrue(rs.wasNull());
    assertFalse(rs.getBoolean("flag"));
    assertNull(rs.getObject("stamp"));
    assertNull(rs.getDate("born"));
    // The stream getters give null for SQL NULL, by index and by label.
    assertNull(rs.getAsciiStream(3));
    assertNull(rs.getAsciiStream("price"));
    assertNull(rs.getBinaryStream(7));
    assertNull(rs.getBinaryStream("data"));
    assertNull(rs.getCharacterStream(3));
    assertNull(rs.getCharacterStream("price"));
    assertNull(rs.getNCharacterStream(3));
    assertNull(rs.getNCharacterStream("price"));
    // findColumn is case-insensitive and 1-based, and name is the second selected column.
    assertEquals(2, rs.findColumn("NAME"));

    assertThrows(SQLException.class, () -> rs.getString("missing"));
    // Index 9 is one past the eight selected columns, so it throws instead of returning null.
    assertThrows(SQLException.class, () -> rs.getString(9));
    assertTrue(rs.next());
    assertFalse(rs.next());
    // Once next has returned false the cursor is past the last row, so reading a value throws.
    assertThrows(SQLException.class, () -> rs.getString(1));
  }

  @Test
  public void metaDataReportsWhatTheBackendReports() throws SQLException {
    ResultSetMetaData md = stmt.executeQuery("SELECT id, name AS label, price FROM st_items")
        .getMetaData();
    assertEquals(3, md.getColumnCount());
    // The label and the name differ only where an alias is given: getColumnLabel returns the alias
    // and getColumnName returns the underlying column.
    assertEquals("label", md.getColumnLabel(2));
    assertEquals("name", md.getColumnName(2));
    assertEquals(Types.VARCHAR, md.getColumnType(2));
    assertEquals("st_items", md.getTableName(2));
    // name is declared NOT NULL and price is not, which gives the two different nullability
    // constants.
    assertEquals(ResultSetMetaData.columnNoNulls, md.isNullable(2));
    assertEquals(ResultSetMetaData.columnNullable, md.isNullable(3));
    assertEquals(BigDecimal.class.getName(), md.getColumnClassName(3));
    // The catalog is the database named at the end of TestDatabase's URL.
    assertEquals("jdbctest", md.getCatalogName(1));
    // Metadata indexes run from 1 to getColumnCount, so 4 is out of range.
    assertThrows(SQLException.class, () -> md.getColumnName(4));
  }

  @Test
  public void updatesGiveTheirCountsAndExecuteTellsRowsFromCounts() throws SQLException {
    // Ids 1 and 2 match id < 3, so two rows change: 1.50 becomes 9 and NULL becomes 9.
    assertEquals(2, stmt.executeUpdate("UPDATE st_items SET price = 9 WHERE id < 3"));
    // DDL reports a count of 0.
    assertEquals(0, stmt.executeUpdate("CREATE TABLE IF NOT EXISTS st_other (x INT)"));
    // execute returns false when the first result is an update count.
    assertFalse(stmt.execute("DELETE FROM st_items WHERE id = 3"));
    assertEquals(1, stmt.getUpdateCount());
    // The count is handed out only once; a second call gives -1, and getResultSet gives null
    // because the result was a count.
    assertEquals(-1, stmt.getUpdateCount());
    assertNull(stmt.getResultSet());
    assertTrue(stmt.execute("SELECT name FROM st_items"));
    // After a query the current result is a ResultSet, so there is no update count.
    assertEquals(-1, stmt.getUpdateCount());
    assertTrue(stmt.getResultSet().next());
  }

  @Test
  public void errorsCarryTheBackendsMessageStateAndCode() throws SQLException {
    SQLException e = assertThrows(SQLException.class,
        () -> stmt.executeQuery("SELECT * FROM st_missing"));
    assertTrue(e.getMessage(), e.getMessage().contains("st_missing"));
    // The SQLSTATE and vendor code are the ones the backend gives for the missing table, passed
    // through unchanged.
    assertEquals("42S02", e.getSQLState());
    assertEquals(1146, e.getErrorCode());

    // executeQuery rejects a statement that yields no rows, and executeUpdate rejects one that
    // does yield rows.
    assertThrows(SQLException.class, () -> stmt.executeQuery("UPDATE st_items SET price = 1"));
    assertThrows(SQLException.class, () -> stmt.executeUpdate("SELECT 1"));
    stmt.close();
    assertTrue(stmt.isClosed());
    // A second close is allowed; only use after closing throws.
    stmt.close();
    assertThrows(SQLException.class, () -> stmt.executeQuery("SELECT 1"));
    assertThrows(SQLException.class, () -> stmt.getResultSet());
  }

  /**
   * Reads the single generated key of the last execution from the GENERATED_KEY column and asserts
   * that there is no second key, so each insert below must add exactly one row.
   */
  private static long onlyKey(java.sql.Statement stmt) throws SQLException {
    ResultSet keys = stmt.getGeneratedKeys();
    assertTrue(keys.next());
    long key = keys.getLong("GENERATED_KEY");
    assertFalse(keys.next());
    return key;
  }

  @Test
  public void generatedKeysComeBackForEachWayOfAskingForThem() throws SQLException {
    String insert = "INSERT INTO st_items (name) VALUES ('k')";
    assertEquals(1, stmt.executeUpdate(insert, java.sql.Statement.RETURN_GENERATED_KEYS));
    // Ids 1 to 3 were inserted explicitly, so the first generated id is 4 and each later insert
    // adds one: 5, 6, 7.
    assertEquals(4, onlyKey(stmt));
    // Asking for the key by column index or by column name also returns it.
    stmt.executeUpdate(insert, new int[] {1});
    assertEquals(5, onlyKey(stmt));
    stmt.executeUpdate(insert, new String[] {"id"});
    assertEquals(6, onlyKey(stmt));
    assertFalse(stmt.execute(insert, java.sql.Statement.RETURN_GENERATED_KEYS));
    assertEquals(7, onlyKey(stmt));
    // NO_GENERATED_KEYS, and a new statement that has run nothing, both give an empty key set
    // rather than an error.
    stmt.executeUpdate(insert, java.sql.Statement.NO_GENERATED_KEYS);
    assertFalse(stmt.getGeneratedKeys().next());
    assertFalse(conn.createStatement().getGeneratedKeys().next());
  }

  @Test
  public void batchGivesOneCountAStatement() throws SQLException {
    stmt.addBatch("INSERT INTO st_items (name) VALUES ('b')");
    stmt.addBatch("UPDATE st_items SET price = 0 WHERE id <= 3");
    stmt.addBatch("DELETE FROM st_items WHERE id = 99");
    // The counts come back in the order the statements were added: one row inserted; ids 1 to 3
    // updated, since the new row got id 4 and is not matched; and no row with id 99.
    assertArrayEquals(new int[] {1, 3, 0}, stmt.executeBatch());
    // executeBatch empties the batch, so a second call runs nothing and returns an empty array.
    assertArrayEquals(new int[0], stmt.executeBatch());
  }

  @Test
  public void warningsChainAndClear() throws SQLException {
    // Each of the two divisions by zero raises a warning, so a second warning is chained to the
    // first.
    stmt.executeQuery("SELECT 1/0, 2/0");
    SQLWarning warning = stmt.getWarnings();
    assertTrue(warning.getMessage(), warning.getMessage().contains("Division by 0"));
    assertEquals(1365, warning.getErrorCode());
    assertTrue(warning.getNextWarning() != null);
    stmt.clearWarnings();
    assertNull(stmt.getWarnings());
    // A query that raises no warning leaves getWarnings null.
    stmt.executeQuery("SELECT 1");
    assertNull(stmt.getWarnings());
  }

  @Test
  public void scrollableResultSetMovesAndReportsItsPlace() throws SQLException {
    java.sql.Statement scroll = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
        ResultSet.CONCUR_READ_ONLY);
    ResultSet rs = scroll.executeQuery("SELECT id FROM st_items ORDER BY id");
    assertTrue(rs.isBeforeFirst());
    // last moves to id 3, and getRow numbers rows from 1, so it reports 3.
    assertTrue(rs.last());
    assertEquals(3, rs.getInt(1));
    assertTrue(rs.isLast());
    assertEquals(3, rs.getRow());
    assertTrue(rs.previous());
    assertEquals(2, rs.getInt(1));
    assertTrue(rs.first());
    assertTrue(rs.isFirst());
    // absolute(-1) counts from the end and lands on the last row; relative(-2) then steps back
    // from row 3 to row 1.
    assertTrue(rs.absolute(-1));
    assertEquals(3, rs.getInt(1));
    assertTrue(rs.relative(-2));
    assertEquals(1, rs.getInt(1));
    // absolute(0) puts the cursor before the first row, so it returns false and getRow gives 0.
    assertFalse(rs.absolute(0));
    assertEquals(0, rs.getRow());
    rs.afterLast();
    assertTrue(rs.isAfterLast());
    // relative(1) from after the last row stays outside the rows and returns false.
    assertFalse(rs.relative(1));
    rs.beforeFirst();
    assertTrue(rs.next());
    assertEquals(1, rs.getInt(1));

    // A default statement gives a forward-only, read-only result set: positioning calls and
    // updates throw SQLFeatureNotSupportedException, and FETCH_REVERSE is refused.
    ResultSet forward = stmt.executeQuery("SELECT id FROM st_items");
    assertThrows(SQLFeatureNotSupportedException.class, forward::last);
    assertThrows(SQLFeatureNotSupportedException.class, () -> forward.absolute(1));
    assertThrows(SQLFeatureNotSupportedException.class, forward::getRow);
    assertThrows(SQLException.class,
        () -> forward.setFetchDirection(ResultSet.FETCH_REVERSE));
    assertThrows(SQLFeatureNotSupportedException.class, () -> forward.updateInt(1, 2));
  }

  @Test
  public void settingsReachTheBackend() throws SQLException {
    // setMaxRows(2) limits the three rows to two, so the third next returns false.
    stmt.setMaxRows(2);
    ResultSet rs = stmt.executeQuery("SELECT id FROM st_items");
    assertTrue(rs.next());
    assertTrue(rs.next());
    assertFalse(rs.next());

    java.sql.Statement slow = conn.createStatement();
    // A one-second timeout stops SLEEP(5) with an error carrying the backend's code.
    slow.setQueryTimeout(1);
    assertEquals(1, slow.getQueryTimeout());
    SQLException e = assertThrows(SQLException.class, () -> slow.executeQuery("SELECT SLEEP(5)"));
    assertEquals(1969, e.getErrorCode());
    // A timeout of 0 means no limit, and a negative timeout is rejected.
    slow.setQueryTimeout(0);
    assertTrue(slow.executeQuery("SELECT SLEEP(0)").next());
    assertThrows(SQLException.class, () -> slow.setQueryTimeout(-1));

    java.sql.Statement tuned = conn.createStatement();
    tuned.setFetchDirection(ResultSet.FETCH_FORWARD);
    tuned.setMaxFieldSize(100);
    tuned.setCursorName("items_cursor");
    tuned.setEscapeProcessing(true);
    tuned.setPoolable(true);
    // With escape processing on, the {fn UCASE(name)} escape yields upper-cased names, so row 1
    // reads ONE.
    rs = tuned.executeQuery("SELECT {fn UCASE(name)} FROM st_items ORDER BY id");
    assertTrue(rs.next());
    assertEquals("ONE", rs.getString(1));
    // The cursor name set on the statement is reported by the result sets it produces.
    assertEquals("items_cursor", rs.getCursorName());
    assertTrue(tuned.isPoolable());
  }
}
