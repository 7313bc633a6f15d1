package com.google.cloud.sql.jdbc;

import static com.google.cloud.sql.jdbc.internal.Charsets.US_ASCII;
import static com.google.cloud.sql.jdbc.internal.Exceptions.newNotSupportedException;
import static com.google.cloud.sql.jdbc.internal.Exceptions.newNotSupportedOnForwardOnlyException;
import static com.google.cloud.sql.jdbc.internal.Exceptions.newNotYetImplementedException;
import static com.google.cloud.sql.jdbc.internal.Exceptions.newResultSetClosedException;
import static com.google.cloud.sql.jdbc.internal.Exceptions.resultSetDoesNotHaveColumn;
import static com.google.cloud.sql.jdbc.internal.Util.checkNotNull;
import static com.google.cloud.sql.jdbc.internal.Util.isEmpty;
import static com.google.cloud.sql.jdbc.internal.Util.newArrayList;
import static com.google.cloud.sql.jdbc.internal.Util.newConcurrentHashMap;

import com.google.appengine.repackaged.com.google.protobuf.ByteString;
import com.google.cloud.sql.jdbc.internal.AbstractReadOnlyResultSet;
import com.google.cloud.sql.jdbc.internal.DataTypeConverter;
import com.google.cloud.sql.jdbc.internal.DataTypeConverters;
import com.google.cloud.sql.jdbc.internal.Exceptions;
import com.google.cloud.sql.jdbc.internal.JdbcType;
import com.google.cloud.sql.jdbc.internal.SqlRpcOptions;
import com.google.cloud.sql.jdbc.internal.Util;
import com.google.protos.cloud.sql.Client;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

public class ResultSet extends AbstractReadOnlyResultSet {
        
  /**
   * This lock guards current and currentValues together, so a cursor move and a column read never
   * interleave.
   */
  private final Object CURRENT_LOCK = new Object();
  private final Statement stmt;
  private final List<Client.ColumnProto> columns;
  private final ColumnLabels columnLabels;
  private final String catalog;

  private boolean open;
  /**
   * -1 is the before-first position. A freshly built result set starts there, so next() must be
   * called before reading.
   */
  private int current = -1;
  private List<Client.TupleProto> data;
  private List<ByteString> currentValues;

  /**
   * This is volatile because getRawValue writes it under the lock while wasNull() reads it without
   * the lock.
   */
  private volatile boolean lastValueWasNull;
  private final SqlRpcOptions rpcOptions;
  private SQLWarning warnings;

  public ResultSet(Statement stmt,
                   List<Client.TupleProto> data,
                   List<Client.ColumnProto> columns,
                   SQLWarning warnings,
                   String catalog,
                   SqlRpcOptions rpcOptions) {
    this.stmt = stmt;
    this.data = checkNotNull(data, "data can not be null");
    // Columns are exposed only through a read-only view. The data list is kept as passed in and
    // may be replaced by setData.
    this.columns = Collections.unmodifiableList(checkNotNull(columns, "columns can not be null"));
    this.catalog = catalog;
    this.rpcOptions = checkNotNull(rpcOptions, "options can not be null");
    this.warnings = warnings;
    // Label lookup tables are built once from the column list. Indexes they hold are 1-based,
    // matching the JDBC getters.
    this.columnLabels = new ColumnLabels(columns);
    this.open = true;
  }

  /**
   * It moves the cursor to the given row number in this ResultSet object.
   * <p/>
   * <p>If the row number is positive, the cursor moves to the given row number with
   * respect to the beginning of the result set.  The first row is row 1, the second
   * is row 2, and so on.
   * <p/>
   * <p>If the given row number is negative, the cursor moves to an absolute row position
   * with respect to the end of the result set.  For example, calling the method
   * <code>absolute(-1)</code> positions the cursor on the last row; calling the method
   * <code>absolute(-2)</code> moves the cursor to the next-to-last row, and so on.
   * <p/>
   * <p>A row number of 0 moves the cursor before the first row.
   * <p/>
   * <p><B>Note:</B> Calling <code>absolute(1)</code> is the same
   * as calling <code>first()</code>.  Calling <code>absolute(-1)</code>
   * is the same as calling <code>last()</code>.
   *
   * @param row the position to which the cursor is to be moved;
   *            a negative number indicates the position is
   *            with respect to the end of the result set
   * @return <code>true</code> if the cursor is on the result set;
   *         <code>false</code> otherwise
   * @throws SQLException
   *          if this method is called on a closed or forward-only <code>ResultSet</code>
   */
  @Override
  public boolean absolute(int row) throws SQLException {
    assertScrollableAndOpen();
    if (row > 0) {
      // JDBC rows are 1-based, while data and current are 0-based.
      return setCurrentRow(row - 1);
    } else if (row < 0) {
      // Negative rows count back from the end. With 5 rows, absolute(-1) gives 5 + -1 = 4, the
      // last row, and absolute(-5) gives 0, the first.
      return setCurrentRow(data.size() + row);
    } else {
      beforeFirst();

      return false;
    }
  }

  /**
   * Moves the cursor to the end of this <code>ResultSet</code> object,
   * just after the last row.
   *
   * @throws SQLException
   *          if this method is called on a closed or forward-only result set
   */
  @Override
  public void afterLast() throws SQLException {
    assertScrollableAndOpen();
    // data.size() is the after-last position that isAfterLast() compares against.
    setCurrentRow(data.size());
  }

  /**
   * Moves the cursor to the front of this <code>ResultSet</code> object,
   * just before the first row.
   *
   * @throws SQLException
   *          if this method is called on a closed or forward-only result set
   */
  @Override
  public void beforeFirst() throws SQLException {
    assertScrollableAndOpen();
    setCurrentRow(-1);
  }

  /**
   * Closes this <code>ResultSet</code> object, clears its warnings and
   * moves the cursor before the first row.
   */
  @Override
  public void close() {
    // close() does not check whether the set is already open, so calling it again does nothing
    // new. Afterwards every other method that calls throwIfNotOpen() throws.
    open = false;
    warnings = null;
    // Moving before the first row drops the cached row values.
    setCurrentRow(-1);
  }

  /**
   * Retrieves whether the cursor is after the last row in this <code>ResultSet</code> object
   *
   * @return <code>true</code> if the cursor is after the last row;
   *         <code>false</code> if the cursor is at any other position
   * @throws SQLException
   *          if this method is called on a closed or forward-only result set
   */
  @Override
  public boolean isAfterLast() throws SQLException {
    assertScrollableAndOpen();
    return current == data.size();
  }

  /**
   * Retrieves whether the cursor is before the first row in this
   * <code>ResultSet</code> object.
   *
   * @return <code>true</code> if the cursor is before the first row;
   *         <code>false</code> if the cursor is at any other position
   * @throws SQLException
   *          if this method is called on a closed or forward-only result set
   */
  @Override
  public boolean isBeforeFirst() throws SQLException {
    assertScrollableAndOpen();
    return current == -1;
  }

  /**
   * Retrieves whether this <code>ResultSet</code> object has been closed.  A <code>ResultSet</code>
   * is closed if the method close has been called on it.
   *
   * @return true if this <code>ResultSet</code> object is closed; false if it is still open
   */
  @Override
  public boolean isClosed() {
    return !open;
  }

  /**
   * Retrieves whether the cursor is on the first row of this <code>ResultSet</code> object.
   *
   * @return <code>true</code> if the cursor is on the first row; <code>false</code> otherwise
   * @throws SQLException
   *          if this method is called on a closed or forward-only result set
   */
  @Override
  public boolean isFirst() throws SQLException {
    assertScrollableAndOpen();
    return current == 0;
  }

  /**
   * Retrieves whether the cursor is on the last row of this <code>ResultSet</code> object.
   *
   * @return <code>true</code> if the cursor is on the last row;
   *         <code>false</code> otherwise
   * @throws SQLException
   *          if this method is called on a closed or forward-only result set
   */
  @Override
  public boolean isLast() throws SQLException {
    assertScrollableAndOpen();
    return current >= 0 && current == data.size() - 1;
  }

  @Override
  public int findColumn(String columnLabel) throws SQLException {
    return getIndexForLabel(columnLabel);
  }

  @Override
  public boolean first() throws SQLException {
    assertScrollableAndOpen();
    return setCurrentRow(0);
  }

  @Override
  public int getFetchDirection() throws SQLException {
    throwIfNotOpen();
    return rpcOptions.getFetchDirection();
  }

  @Override
  public int getFetchSize() throws SQLException {
    throwIfNotOpen();
    return rpcOptions.getFetchSize();
  }

  @Override
  public Object getObject(int columnIndex) throws SQLException {
    throwIfNotOpen();
    int dataType;
    try {
      // The index is checked against the column metadata before the row is touched, so a bad index
      // reports a missing column even when the cursor is off a row.
      Client.ColumnProto column = columns.get(columnIndex - 1);
      dataType = column.getType();
    } catch (IndexOutOfBoundsException e) {
      throw resultSetDoesNotHaveColumn(columnIndex);
    }
    ByteString raw = getRawValue(columnIndex);
    if (raw == null) {
      return null;
    }
    // The converter is chosen by the column's declared type. The typed getters instead choose a
    // converter by the requested Java class.
    DataTypeConverter<?> converter = JdbcType.fromCode(dataType).getConverter();
    return converter.toObject(raw);
  }

  @Override
  public Object getObject(String columnLabel) throws SQLException {
    throwIfNotOpen();
    return getObject(getIndexForLabel(columnLabel));
  }

  @Override
  public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
    // TODO: Can JDBC templates(Map<String, Class<?>>) be used for custom Types?
    throw newNotYetImplementedException();
  }

  @Override
  public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
    // TODO: Can JDBC templates (Map<String, Class<?>>) be used for custom Types?
    throw newNotYetImplementedException();
  }


  @Override
  public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
    throw newNotYetImplementedException();
  }

  @Override
  public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
    throw newNotYetImplementedException();
  }

  @Override
  public String getString(int columnIndex) throws SQLException {
    throwIfNotOpen();
    return getColumnValueAs(columnIndex, String.class);
  }

  @Override
  public String getString(String columnLabel) throws SQLException {
    throwIfNotOpen();
    return getString(getIndexForLabel(columnLabel));
  }

  @Override
  public Array getArray(int columnIndex) throws SQLException {
    throw newNotYetImplementedException();
  }

  @Override
  public Array getArray(String columnLabel) throws SQLException {
    throw newNotYetImplementedException();
  }

  @Override
  public InputStream getAsciiStream(int columnIndex) throws SQLException {
    throwIfNotOpen();
    String data = getColumnValueAs(columnIndex, String.class);

    // The string value is encoded with the US_ASCII charset before being wrapped in a byte stream.
    // An SQL NULL gives null.
    return data == null ? null : new ByteArrayInputStream(data.getBytes(US_ASCII));
  }

  @Override
  public InputStream getAsciiStream(String columnLabel) throws SQLException {
    throwIfNotOpen();
    return getAsciiStream(getIndexForLabel(columnLabel));
  }

  @Override
  @Deprecated
  public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
    throwIfNotOpen();
    // The column is read as for getBigDecimal(int), then handed to Util.createBigDecimalWithScale
    // along with the requested scale.
    return Util.createBigDecimalWithScale(getBigDecimal(columnIndex), scale);
  }

  @Override
  @Deprecated
  public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
    throwIfNotOpen();
    return Util.createBigDecimalWithScale(getBigDecimal(columnLabel), scale);
  }

  @Override
  public InputStream getBinaryStream(int columnIndex) throws SQLException {
    throwIfNotOpen();
    // The whole value is converted to bytes up front, so the stream reads from memory. An SQL NULL
    // gives null.
    byte[] data = getColumnValueAs(columnIndex, byte[].class);
    return data == null ? null : new ByteArrayInputStream(data);
  }

  @Override
  public InputStream getBinaryStream(String columnLabel) throws SQLException {
    throwIfNotOpen();
    return getBinaryStream(getIndexForLabel(columnLabel));
  }

  @Override
  public Blob getBlob(int columnIndex) throws SQLException {
    throwIfNotOpen();
    return getColumnValueAs(columnIndex, Blob.class);
  }

  @Override
  public Blob getBlob(String columnLabel) throws SQLException {
    throwIfNotOpen();
    return getBlob(getIndexForLabel(columnLabel));
  }

  @Override
  public boolean getBoolean(int columnIndex) throws SQLException {
    throwIfNotOpen();

    Boolean b = getColumnValueAs(columnIndex, Boolean.class);
    // An SQL NULL reads as false. Only wasNull() distinguishes it from a stored false.
    return b != null ? b : false;
  }

  @Override
  public boolean getBoolean(String columnLabel) throws SQLException {
    throwIfNotOpen();
    return getBoolean(getIndexForLabel(columnLabel));
  }

  @Override
  public byte getByte(int columnIndex) throws SQLException {
    throwIfNotOpen();

    Byte b = getColumnValueAs(columnIndex, Byte.class);
    // An SQL NULL reads as 0. Only wasNull() distinguishes it from a stored 0.
    return b != null ? b : 0;
  }

  @Override
  public byte getByte(String columnLabel) throws SQLException {
    throwIfNotOpen();
    return getByte(getIndexForLabel(columnLabel));
  }

  @Override
  public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
    throwIfNotOpen();
    return getColumnValueAs(columnIndex, BigDecimal.class);
  }

  @Override
  public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
    throwIfNotOpen();
    return getBigDecimal(getIndexForLabel(columnLabel));
  }

  @Override
  public byte[] getBytes(int columnIndex) throws SQLException {
    throwIfNotOpen();
    return getColumnValueAs(columnIndex, byte[].class);
  }

  @Override
  public byte[] getBytes(String columnLabel) throws SQLException {
    throwIfNotOpen();
    return getBytes(getIndexForLabel(columnLabel));
  }

  @Override
  public Reader getCharacterStream(int columnIndex) throws SQLException {
    throwIfNotOpen();
    // The whole value is converted to a String up front and wrapped in a reader. An SQL NULL gives
    // null.
    String data = getColumnValueAs(columnIndex, String.class);
    return data == null ? null : new StringReader(data);
  }

  @Override
  public Reader getCharacterStream(String columnLabel) throws SQLException {
    throwIfNotOpen();
    return getCharacterStream(getIndexForLabel(columnLabel));
  }

  @Override
  public Clob getClob(int columnIndex) throws SQLException {
    throwIfNotOpen();
    return getColumnValueAs(columnIndex, Clob.class);
  }

  @Override
  public Clob getClob(String columnLabel) throws SQLException {
    throwIfNotOpen();
    return getClob(getIndexForLabel(columnLabel));
  }

  @Override
  public String getCursorName() throws SQLException {
    throwIfNotOpen();
    return rpcOptions.getCursorName();
  }

  @Override
  public Date getDate(int columnIndex, Calendar cal) throws SQLException {
    throwIfNotOpen();
    // The date is read as for getDate(int), then handed to Util.convertTime with a default-zone
    // Calendar and the caller's cal.
    return Util.convertTime(getDate(columnIndex), Calendar.getInstance(), cal);
  }

  @Override
  public Date getDate(String columnLabel, Calendar cal) throws SQLException {
    throwIfNotOpen();
    return getDate(getIndexForLabel(columnLabel), cal);
  }

  @Override
  public Date getDate(int columnIndex) throws SQLException {
    throwIfNotOpen();
    return getColumnValueAs(columnIndex, Date.class);
  }

  @Override
  public Date getDate(String columnLabel) throws SQLException {
    throwIfNotOpen();
    return getDate(getIndexForLabel(columnLabel));
  }

  @Override
  public double getDouble(int columnIndex) throws SQLException {
    throwIfNotOpen();

    Double d = getColumnValueAs(columnIndex, Double.class);
    return d != null ? d : 0;
  }

  @Override
  public double getDouble(String columnLabel) throws SQLException {
    throwIfNotOpen();
    return getDouble(getIndexForLabel(columnLabel));
  }

  @Override
  public float getFloat(int columnIndex) throws SQLException {
    throwIfNotOpen();

    Float f = getColumnValueAs(columnIndex, Float.class);
    return f != null ? f : 0;
  }

  @Override
  public float getFloat(String columnLabel) throws SQLException {
    throwIfNotOpen();
    return getFloat(getIndexForLabel(columnLabel));
  }

  @Override
  public int getInt(int columnIndex) throws SQLException {
    throwIfNotOpen();

    Integer i = getColumnValueAs(columnIndex, Integer.class);
    return i != null ? i : 0;
  }

  @Override
  public int getInt(String columnLabel) throws SQLException {
    throwIfNotOpen();
    return getInt(getIndexForLabel(columnLabel));
  }

  @Override
  public long getLong(int columnIndex) throws SQLException {
    throwIfNotOpen();

    Long l = getColumnValueAs(columnIndex, Long.class);
    return l != null ? l : 0;
  }

  @Override
  public long getLong(String columnLabel) throws SQLException {
    throwIfNotOpen();
    return getLong(getIndexForLabel(columnLabel));
  }

  @Override
  public Reader getNCharacterStream(int columnIndex) throws SQLException {
    throwIfNotOpen();
    return getCharacterStream(columnIndex);
  }

  @Override
  public Reader getNCharacterStream(String columnLabel) throws SQLException {
    throwIfNotOpen();
    return getNCharacterStream(getIndexForLabel(columnLabel));
  }

  @Override
  public NClob getNClob(int columnIndex) throws SQLException {
    throwIfNotOpen();
    return getColumnValueAs(columnIndex, NClob.class);
  }

  @Override
  public NClob getNClob(String columnLabel) throws SQLException {
    throwIfNotOpen();
    return getNClob(getIndexForLabel(columnLabel));
  }

  @Override
  public String getNString(int columnIndex) throws SQLException {
    throwIfNotOpen();
    return getColumnValueAs(columnIndex, String.class);
  }

  @Override
  public String getNString(String columnLabel) throws SQLException {
    throwIfNotOpen();
    return getString(getIndexForLabel(columnLabel));
  }

  @Override
  public Ref getRef(int columnIndex) throws SQLException {
    throw newNotYetImplementedException();
  }

  @Override
  public Ref getRef(String columnLabel) throws SQLException {
    throw newNotYetImplementedException();
  }

  @Override
  public RowId getRowId(int columnIndex) throws SQLException {
    throw newNotYetImplementedException();
  }

  @Override
  public RowId getRowId(String columnLabel) throws SQLException {
    throw newNotYetImplementedException();
  }

  @Override
  public short getShort(int columnIndex) throws SQLException {
    throwIfNotOpen();

    Short s = getColumnValueAs(columnIndex, Short.class);
    return s != null ? s : 0;
  }

  @Override
  public short getShort(String columnLabel) throws SQLException {
    throwIfNotOpen();
    return getShort(getIndexForLabel(columnLabel));
  }

  @Override
  public SQLXML getSQLXML(int columnIndex) throws SQLException {
    throw newNotYetImplementedException();
  }

  @Override
  public SQLXML getSQLXML(String columnLabel) throws SQLException {
    throw newNotYetImplementedException();
  }

  @Override
  public Time getTime(int columnIndex) throws SQLException {
    throwIfNotOpen();
    return getColumnValueAs(columnIndex, Time.class);
  }

  @Override
  public Time getTime(String columnLabel) throws SQLException {
    throwIfNotOpen();
    return getTime(getIndexForLabel(columnLabel));
  }

  @Override
  public Time getTime(int columnIndex, Calendar cal) throws SQLException {
    throwIfNotOpen();
    // The time is read as for getTime(int), then passed to Util.convertTime with a default-zone
    // Calendar and the caller's cal.
    return Util.convertTime(getTime(columnIndex), Calendar.getInstance(), cal);
  }

  @Override
  public Time getTime(String columnLabel, Calendar cal) throws SQLException {
    throwIfNotOpen();
    return getTime(getIndexForLabel(columnLabel), cal);
  }

  @Override
  public Timestamp getTimestamp(int columnIndex) throws SQLException {
    throwIfNotOpen();
    return getColumnValueAs(columnIndex, Timestamp.class);
  }

  @Override
  public Timestamp getTimestamp(String columnLabel) throws SQLException {
    throwIfNotOpen();
    return getTimestamp(getIndexForLabel(columnLabel));
  }

  @Override
  public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
    throwIfNotOpen();
    // The timestamp is read as for getTimestamp(int), then passed to Util.convertTime with a
    // default-zone Calendar and the caller's cal.
    return Util.convertTime(getTimestamp(columnIndex), Calendar.getInstance(), cal);
  }

  @Override
  public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
    throwIfNotOpen();
    return getTimestamp(getIndexForLabel(columnLabel), cal);
  }

  @Override
  public URL getURL(int columnIndex) throws SQLException {
    throw newNotYetImplementedException();
  }

  @Override
  public URL getURL(String columnLabel) throws SQLException {
    throw newNotYetImplementedException();
  }

  @Deprecated
  @Override
  public InputStream getUnicodeStream(int columnIndex) throws SQLException {
    throw newNotSupportedException("getUnicodeStream has been deprecated");
  }

  @Deprecated
  @Override
  public InputStream getUnicodeStream(String columnLabel) throws SQLException {
    throw newNotSupportedException("getUnicodeStream has been deprecated");
  }

  @Override
  public int getType() throws SQLException {
    throwIfNotOpen();
    return rpcOptions.getResultSetType();
  }

  @Override
  public boolean last() throws SQLException {
    assertScrollableAndOpen();
    // With no rows this moves to -1, the before-first position, and returns false.
    return setCurrentRow(data.size() - 1);
  }

  @Override
  public boolean next() throws SQLException {
    throwIfNotOpen();
    // next() is the only forward move allowed on a forward-only set. Every other positioning
    // method goes through assertScrollableAndOpen().
    return setCurrentRow(current + 1);
  }

  @Override
  public Statement getStatement() throws SQLException {
    throwIfNotOpen();
    return stmt;
  }

  @Override
  public boolean previous() throws SQLException {
    assertScrollableAndOpen();
    return setCurrentRow(current - 1);
  }

  @Override
  public ResultSetMetaData getMetaData() throws SQLException {
    throwIfNotOpen();
    // Metadata is built fresh on each call from the same read-only column list and catalog.
    return new ResultSetMetaData(columns, catalog);
  }

  @Override
  public int getRow() throws SQLException {
    assertScrollableAndOpen();
    // current is 0-based, so +1 gives the JDBC row number. Off the rows (before the first, after
    // the last) there is no current row, which JDBC reports as 0.
    return current >= 0 && current < data.size() ? current + 1 : 0;
  }

  @Override
  public void clearWarnings() throws SQLException {
    throwIfNotOpen();
    this.warnings = null;
  }

  @Override
  public SQLWarning getWarnings() throws SQLException {
    throwIfNotOpen();
    return this.warnings;
  }

  @Override
  public int getHoldability() throws SQLException {
    throwIfNotOpen();
    return rpcOptions.getResultSetHoldability();
  }

  @Override
  public int getConcurrency() throws SQLException {
    throwIfNotOpen();
    return rpcOptions.getResultSetConcurrency();
  }

  @Override
  public boolean relative(int rows) throws SQLException {
    assertScrollableAndOpen();
    return setCurrentRow(current + rows);
  }

  @Override
  public void setFetchDirection(int fetchDirection) throws SQLException {
    throwIfNotOpen();
    // A forward-only set accepts only FETCH_FORWARD. The accepted value is written into the shared
    // rpcOptions object, so anything else holding that object sees the change.
    if (rpcOptions.getResultSetType() == ResultSet.TYPE_FORWARD_ONLY &&
        fetchDirection != ResultSet.FETCH_FORWARD) {
      throw Exceptions.newInvalidParameterException(
          "direction",
          fetchDirection,
          "Only FETCH_FORWARD is supported when the ResultSet is TYPE_FORWARD_ONLY.");
    }
    rpcOptions.setFetchDirection(fetchDirection);
  }

  @Override
  public void setFetchSize(int fetchSize) throws SQLException {
    throwIfNotOpen();
    rpcOptions.setFetchSize(fetchSize);
  }

  @Override
  public boolean wasNull() throws SQLException {
    throwIfNotOpen();
    return lastValueWasNull;
  }

  /**
   * This is package-level so the owning statement can replace the warnings. clearWarnings() and
   * close() set them to null.
   */
  void setWarnings(SQLWarning warnings) {
    this.warnings = warnings;
  }

  private void throwIfNotOpen() throws SQLException {
    if (!open) {
      throw newResultSetClosedException();
    }
  }

  private void assertScrollableAndOpen() throws SQLException {
    throwIfNotOpen();
    if (rpcOptions.getResultSetType() == ResultSet.TYPE_FORWARD_ONLY) {
      throw newNotSupportedOnForwardOnlyException();
    }
  }

  private int getIndexForLabel(String columnLabel) throws SQLException {
    Integer index = columnLabels.indexOf(columnLabel);
    // An unknown label is reported as a missing column. Callers never receive a null index.
    if (index == null) {
      throw resultSetDoesNotHaveColumn(columnLabel);
    }
    return index;
  }

  private <T> T getColumnValueAs(int columnIndex, Class<T> clazz) throws SQLException {
    throwIfNotOpen();
    // For an SQL NULL the converter receives null. The primitive getters below turn the resulting
    // null into 0 or false, and wasNull() tells the two apart.
    return DataTypeConverters.getConverter(clazz).toObject(getRawValue(columnIndex));
  }

  private ByteString getRawValue(int columnIndex) throws SQLException {
    ByteString value;
    // This is the same lock setCurrentRow holds, so a read sees either the old row's values or the
    // new row's, never a half-built list.
    synchronized (CURRENT_LOCK) {
      // A null list means the cursor is not on a row, for example before next() or after the end.
      // This is reported as a missing column rather than as a cursor error.
      if (currentValues == null) {
        throw resultSetDoesNotHaveColumn(columnIndex);
      }
      try {
        value = currentValues.get(columnIndex - 1);
        // wasNull() reflects only the last lookup that found a column. A failed lookup leaves the
        // previous flag unchanged.
        lastValueWasNull = value == null;
      } catch (IndexOutOfBoundsException e) {
        throw resultSetDoesNotHaveColumn(columnIndex);
      }
    }
    return value;
  }

  protected SqlRpcOptions getRpcOptions() {
    return rpcOptions;
  }

  /**
   * Replacing the rows leaves the cursor on the new first row, not before it. The return value
   * says whether any row exists.
   */
  protected boolean setData(List<Client.TupleProto> data) {
    this.data = data;
    return setCurrentRow(0);
  }

  private boolean setCurrentRow(int num) {
    synchronized (CURRENT_LOCK) {
      // Clearing first means a failed or off-row move never leaves the previous row's values
      // readable.
      currentValues = null;
      if (num >= 0 && num < data.size()) {
        Client.TupleProto tuple = data.get(num);
        currentValues = newArrayList(tuple.getValuesList());
        // Null columns are not among the tuple's values; reinsert them at their positions in ascending order.
        if (tuple.getNullsCount() != 0) {
          // A TreeSet both sorts the positions and drops duplicates. Ascending order matters
          // because each insert shifts every later element right, so positions must be applied
          // lowest first to land on their final 0-based slots. For example, values [b] with nulls
          // {2, 0} become [null, b] and then [null, b, null]. A repeated position would otherwise
          // insert a second null and shift every following column.
          Collection<Integer> nulls = Util.newTreeSet(tuple.getNullsList());
          for (Integer nullPosition : nulls) {
            currentValues.add(nullPosition, null);
          }
        }
      }
      // The cursor is stored even when out of range, so -1 means before the first row and
      // data.size() means after the last. Other values can also be reached through relative() or
      // previous(). In every such case currentValues stays null, so column getters report a
      // missing column.
      current = num;
      return (current < data.size() && current >= 0);
    }
  }

  /**
   * This maps column labels, bare names and TABLE.NAME pairs to 1-based indexes. Every key is
   * upper-cased, so lookups ignore case.
   */
  static class ColumnLabels {
    private final ConcurrentMap<String, Integer> columnLabels = newConcurrentHashMap();
    private final ConcurrentMap<String, Integer> columnNames = newConcurrentHashMap();
    private final ConcurrentMap<String, Integer> columnNamesWithTables = newConcurrentHashMap();

    ColumnLabels(List<Client.ColumnProto> columns) {
      int columnIndex = 1;
      for (Client.ColumnProto column : columns) {
        String label = column.getLabel();

        // A column with an empty label is not indexed by label and can still be found by its name.
        if (!isEmpty(label)) {
          // putIfAbsent keeps the first column when labels repeat. For example, two columns
          // labelled "id" make "ID" resolve to index 1.
          columnLabels.putIfAbsent(label.toUpperCase(), columnIndex);
        }

        String name = column.getName();

        if (!isEmpty(name)) {
          columnNames.putIfAbsent(name.toUpperCase(), columnIndex);

          String table = column.getTableName();

          // A qualified key exists only when both table and name are non-empty. Table "orders"
          // with name "id" gives the key "ORDERS.ID".
          if (!isEmpty(table)) {
            columnNamesWithTables
                .putIfAbsent(String.format("%s.%s", table.toUpperCase(), name.toUpperCase()),
                             columnIndex);
          }
        }

        columnIndex += 1;
      }
    }

    /**
     * Lookups try labels, then bare names, then TABLE.NAME keys. A label match therefore wins over
     * another column whose name is the same string.
     */
    Integer indexOf(String label) {
      // A null label yields null, which getIndexForLabel turns into a missing-column exception.
      if (label == null) {
        return null;
      }
      label = label.toUpperCase();
      Integer index = columnLabels.get(label);

      if (index != null) {
        return index;
      }

      index = columnNames.get(label);

      if (index != null) {
        return index;
      }

      return columnNamesWithTables.get(label); // return null if not found
    }

    @Override
    public String toString() {
      return "{" + columnLabels + "}\n"
             + "{" + columnNames + "}\n"
             + "{" + columnNamesWithTables + "}\n";
    }
  }
}
