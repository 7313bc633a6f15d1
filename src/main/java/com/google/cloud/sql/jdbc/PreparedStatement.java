/*
 * Keeps the values a caller binds, by index or by name, as BoundValues in two maps and turns them
 * into BindVariableProtos only when a request goes out. Its executeSqlImpl override sends the SQL
 * with the current binds through the connection's exec, and addBatch copies the current binds into
 * batchBindings so that executeBatchSqlImpl can send this statement's one SQL text with every copy
 * and then empty the list. Binds persist across executions until they are rebound or cleared.
 * Setters check that the statement is open, read streams and readers into memory at once, and tag
 * each value with a JdbcType; setObject with a target type first checks and converts the value as
 * that type requires.
 */
package com.google.cloud.sql.jdbc;

import com.google.appengine.repackaged.com.google.protobuf.ByteString;
import com.google.cloud.sql.jdbc.internal.BoundValue;
import com.google.cloud.sql.jdbc.internal.Charsets;
import com.google.cloud.sql.jdbc.internal.ClientSideBlob;
import com.google.cloud.sql.jdbc.internal.ClientSideClob;
import com.google.cloud.sql.jdbc.internal.ClientSideNClob;
import com.google.cloud.sql.jdbc.internal.DataTypeConverters;
import com.google.cloud.sql.jdbc.internal.Exceptions;
import com.google.cloud.sql.jdbc.internal.JdbcType;
import com.google.cloud.sql.jdbc.internal.SqlRpcOptions;
import com.google.cloud.sql.jdbc.internal.Url;
import com.google.cloud.sql.jdbc.internal.Util;
import com.google.protos.cloud.sql.Client;
import com.google.protos.cloud.sql.Client.BindVariableProto;
import com.google.protos.cloud.sql.ExecRequest;
import com.google.protos.cloud.sql.ExecResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Struct;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * An implementation of {@link java.sql.PreparedStatement}. The bound parameters travel with each
 * execution of its SQL, by position for index binds and by name for named binds.
 */
public class PreparedStatement extends Statement implements java.sql.PreparedStatement {
  /**
   * The statement's one SQL text, used by execute, executeQuery, executeUpdate and every batch.
   */
  private final String sql;
  /**
   * Index binds, which getBindVariables sends with each key as the variable's position.
   */
  private final Map<Integer, BoundValue> indexedBindParameters = Util.newTreeMap();
  /**
   * Binds by name, sent after the index binds with the key as the variable's name.
   */
  private final Map<String, BoundValue> namedBindParameters = Util.newTreeMap();
  /**
   * One entry per addBatch call, each a list of built protos taken at that moment, so later binds
   * do not alter earlier entries.
   */
  private final List<List<BindVariableProto>> batchBindings = Util.newArrayList();

  PreparedStatement(String sql, int resultSetType, int resultSetConcurrency,
      int resultSetHoldability, Connection conn, Url url) {
    super(resultSetType, resultSetConcurrency, resultSetHoldability, conn, url);
    this.sql = sql;
    // The statement type lives in the inherited options, and exec copies it into every request,
    // plain or batch.
    rpcOptions.setStatementType(ExecRequest.StatementType.PREPARED_STATEMENT);
  }

  /** Binds a value at an index, replacing the one bound there before. */
  void bindParameter(int parameterIndex, BoundValue typedValue) throws SQLException {
    // Values stay until clearParameters, so an unchanged index is sent again on the next execute
    // and in each later batch entry.
    indexedBindParameters.put(parameterIndex, typedValue);
  }

  /** Binds a value under a name, replacing the one bound there before. */
  void bindParameter(String parameterName, BoundValue typedValue) throws SQLException {
    namedBindParameters.put(parameterName, typedValue);
  }

  Map<Integer, BoundValue> getIndexedBindParametersMap() {
    // The map itself, not a copy, so changes made through it change what is sent.
    return indexedBindParameters;
  }

  Map<String, BoundValue> getNamedBindParametersMap() {
    return namedBindParameters;
  }

  /** The bound parameters as they cross the wire. */
  private List<BindVariableProto> getBindVariables() throws SQLException {
    // Builds a fresh list each call; index binds go first, then named ones, each carrying its key
    // as position or name.
    List<BindVariableProto> variables = Util.newArrayList();
    for (Map.Entry<Integer, BoundValue> entry : indexedBindParameters.entrySet()) {
      variables.add(toBindVariable(entry.getValue()).setPosition(entry.getKey()).build());
    }
    for (Map.Entry<String, BoundValue> entry : namedBindParameters.entrySet()) {
      variables.add(toBindVariable(entry.getValue()).setName(entry.getKey()).build());
    }
    return variables;
  }

  private static BindVariableProto.Builder toBindVariable(BoundValue value) throws SQLException {
    BindVariableProto.Builder variable = BindVariableProto.newBuilder()
        .setType(value.getDataType().getCode()).setDirection(value.getDirection());
    // A null bind carries its type and direction but no value field.
    if (!value.isNull()) {
      variable.setValue(DataTypeConverters.toByteString(value.getValue()));
    }
    return variable;
  }

  @Override
  protected ExecResponse executeSqlImpl(SqlRpcOptions options, String sql) throws SQLException {
    throwIfNotOpen();
    // The sql argument, not the field, is sent, with the binds as they stand at this moment
    // attached.
    return getConnection().exec(options,
        ExecRequest.newBuilder().setStatement(sql).addAllBindVariable(getBindVariables()));
  }

  /** Sends the parameter sets added with {@link #addBatch()}, and empties the batch. */
  @Override
  protected ExecResponse executeBatchSqlImpl(SqlRpcOptions options, List<String> batchSql)
      throws SQLException {
    throwIfNotOpen();
    // The text comes from the sql field; the batch holds one bindings entry per addBatch, in the
    // order they were added.
    Client.BatchProto.Builder batch = Client.BatchProto.newBuilder();
    for (List<BindVariableProto> bindings : batchBindings) {
      batch.addBindings(
          Client.BatchBindingsProto.newBuilder().addAllBindVariable(bindings).build());
    }
    // The list is emptied before exec runs, so after this call it is empty whether or not the
    // request succeeds.
    batchBindings.clear();
    return getConnection().exec(options,
        ExecRequest.newBuilder().setStatement(sql).setBatch(batch.build()));
  }

  @Override
  public void addBatch() throws SQLException {
    throwIfNotOpen();
    // Takes a copy of the current binds; they are not cleared, so the next entry starts from them.
    batchBindings.add(getBindVariables());
  }

  @Override
  public void clearBatch() throws SQLException {
    // Both the base class's batch and the local snapshots go, so neither carries into the next
    // executeBatch.
    super.clearBatch();
    batchBindings.clear();
  }

  @Override
  public int[] executeBatch() throws SQLException {
    throwIfNotOpen();
    // The one-element list stands for this statement's SQL; the batch entries come from
    // batchBindings.
    return executeBatchImpl(Collections.singletonList(sql));
  }

  @Override
  public void clearParameters() throws SQLException {
    throwIfNotOpen();
    // Batch entries already added keep their copies; only the pending binds are dropped.
    indexedBindParameters.clear();
    namedBindParameters.clear();
  }

  @Override
  public boolean execute() throws SQLException {
    return executeImpl(sql);
  }

  @Override
  public ResultSet executeQuery() throws SQLException {
    return executeQuery(sql);
  }

  @Override
  public int executeUpdate() throws SQLException {
    return executeUpdate(sql);
  }

  /** The metadata of the current result set, or null before a query has run. */
  @Override
  public java.sql.ResultSetMetaData getMetaData() throws SQLException {
    ResultSet rs = getResultSet();
    return rs == null ? null : rs.getMetaData();
  }

  @Override
  public ParameterMetaData getParameterMetaData() throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  /** Reads at most {@code length} bytes of the stream. */
  static byte[] toByteArray(InputStream is, long length) throws SQLException {
    try {
      // The length is capped at Integer.MAX_VALUE before the cast; readNBytes stops at that count
      // or at end of stream, so a 10-byte stream with length 4096 gives 10 bytes, and a negative
      // length throws IllegalArgumentException.
      return is.readNBytes((int) Math.min(length, Integer.MAX_VALUE));
    } catch (IOException e) {
      throw new SQLException("Cannot read the stream", e);
    }
  }

  /** Reads at most {@code length} characters of the reader. */
  static char[] toCharArray(Reader reader, long length) throws SQLException {
    // The buffer is sized for the full length before any reading, so the default of 4096 always
    // allocates 4096 chars.
    char[] buffer = new char[(int) Math.min(length, Integer.MAX_VALUE)];
    int read = 0;
    try {
      int n;
      // Reads until the buffer fills or the reader reports end of stream with -1.
      while (read < buffer.length && (n = reader.read(buffer, read, buffer.length - read)) >= 0) {
        read += n;
      }
    } catch (IOException e) {
      throw new SQLException("Cannot read the reader", e);
    }
    // Trims to what was read: a 5-character reader with length 4096 yields 5 chars.
    return Arrays.copyOf(buffer, read);
  }

  /** Throws unless {@code x} is an instance of one of {@code classes}. */
  static void throwIfNotOfClass(Object x, String methodName, Class<?>... classes)
      throws SQLException {
    for (Class<?> clazz : classes) {
      // Null matches no class, so a null x always throws, reported with a null class name.
      if (clazz.isInstance(x)) {
        return;
      }
    }
    throw Exceptions.newInvalidParameterException(methodName,
        x == null ? null : x.getClass().getName(), "Expected one of " + Arrays.toString(classes));
  }

  static Integer boolAsNumber(Boolean b) {
    // True gives 1 and false gives 0.
    return b ? 1 : 0;
  }

  /**
   * True for a true Boolean, a non-zero number, or text that reads as one of those, by the rule
   * that reads a boolean off the wire.
   */
  static boolean toBoolean(Object x) throws SQLException {
    if (x instanceof Boolean) {
      return (Boolean) x;
    }
    if (x instanceof Number) {
      // Goes through BigDecimal, so 0.0 and 0 both read false while 0.5 reads true, whatever the
      // Number class.
      return toBigDecimal((Number) x).signum() != 0;
    }
    // Anything not Boolean or Number is cast to String here; for BIT and BOOLEAN, setObject's
    // class checks let only those three types through. The text goes as UTF-8 bytes through the
    // converter that reads booleans from the wire.
    return DataTypeConverters.getConverter(Boolean.class)
        .toObject(ByteString.copyFromUtf8((String) x));
  }

  static BigDecimal toBigDecimal(Number x) {
    // Going through toString keeps the decimal form: a Double 0.1 becomes exactly 0.1, not the
    // long binary expansion that new BigDecimal(double) would give.
    return x instanceof BigDecimal ? (BigDecimal) x : new BigDecimal(x.toString());
  }

  @Override
  public void setArray(int parameterIndex, Array x) throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public void setAsciiStream(int parameterIndex, InputStream is) throws SQLException {
    throwIfNotOpen();
    // Without a length, at most 4096 bytes are read.
    setAsciiStream(parameterIndex, is, 4096L);
  }

  @Override
  public void setAsciiStream(int parameterIndex, InputStream is, int length)
      throws SQLException {
    // An int length is widened and handled by the long form.
    setAsciiStream(parameterIndex, is, (long) length);
  }

  @Override
  public void setAsciiStream(int parameterIndex, InputStream is, long length)
      throws SQLException {
    throwIfNotOpen();
    // The bytes decode as US-ASCII and bind as LONGVARCHAR text, not as binary.
    String data = new String(toByteArray(is, length), Charsets.US_ASCII);
    bindParameter(parameterIndex, BoundValue.of(data, JdbcType.JDBC_TYPE_LONGVARCHAR));
  }

  @Override
  public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
    throwIfNotOpen();
    bindParameter(parameterIndex, BoundValue.of(x, JdbcType.JDBC_TYPE_DECIMAL));
  }

  @Override
  public void setBinaryStream(int parameterIndex, InputStream is) throws SQLException {
    // Without a length the binary stream is cut at 4096 bytes, as with the ASCII one.
    setBinaryStream(parameterIndex, is, 4096L);
  }

  @Override
  public void setBinaryStream(int parameterIndex, InputStream is, int length)
      throws SQLException {
    setBinaryStream(parameterIndex, is, (long) length);
  }

  @Override
  public void setBinaryStream(int parameterIndex, InputStream is, long length)
      throws SQLException {
    throwIfNotOpen();
    // Reads up to length bytes now; later changes to the stream do not reach the bound value.
    bindParameter(parameterIndex,
        BoundValue.of(toByteArray(is, length), JdbcType.JDBC_TYPE_LONGVARBINARY));
  }

  @Override
  public void setBlob(int parameterIndex, Blob x) throws SQLException {
    throwIfNotOpen();
    bindParameter(parameterIndex, BoundValue.of(x, JdbcType.JDBC_TYPE_BLOB));
  }

  @Override
  public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
    // 4 * 1024 is the same 4096 cap the other streams use without a length.
    setBlob(parameterIndex, inputStream, 4 * 1024);
  }

  @Override
  public void setBlob(int parameterIndex, InputStream inputStream, long length)
      throws SQLException {
    // The stream is read into a client-side blob now and bound through setBlob(Blob), so it goes
    // as BLOB.
    setBlob(parameterIndex, new ClientSideBlob(toByteArray(inputStream, length)));
  }

  @Override
  public void setBoolean(int parameterIndex, boolean x) throws SQLException {
    throwIfNotOpen();
    bindParameter(parameterIndex, BoundValue.of(x, JdbcType.JDBC_TYPE_BOOLEAN));
  }

  @Override
  public void setByte(int parameterIndex, byte x) throws SQLException {
    throwIfNotOpen();
    bindParameter(parameterIndex, BoundValue.of(x, JdbcType.JDBC_TYPE_TINYINT));
  }

  @Override
  public void setBytes(int parameterIndex, byte[] x) throws SQLException {
    throwIfNotOpen();
    // A byte array binds as VARBINARY, while streamed bytes bind as LONGVARBINARY.
    bindParameter(parameterIndex, BoundValue.of(x, JdbcType.JDBC_TYPE_VARBINARY));
  }

  @Override
  public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
    setCharacterStream(parameterIndex, reader, 4096L);
  }

  @Override
  public void setCharacterStream(int parameterIndex, Reader reader, int length)
      throws SQLException {
    setCharacterStream(parameterIndex, reader, (long) length);
  }

  @Override
  public void setCharacterStream(int parameterIndex, Reader reader, long length)
      throws SQLException {
    throwIfNotOpen();
    // Characters are read now into a String and bound as LONGVARCHAR; the N variant below uses
    // LONGNVARCHAR.
    bindParameter(parameterIndex, BoundValue.of(new String(toCharArray(reader, length)),
        JdbcType.JDBC_TYPE_LONGVARCHAR));
  }

  @Override
  public void setClob(int parameterIndex, Clob x) throws SQLException {
    throwIfNotOpen();
    bindParameter(parameterIndex, BoundValue.of(x, JdbcType.JDBC_TYPE_CLOB));
  }

  @Override
  public void setClob(int parameterIndex, Reader reader) throws SQLException {
    setClob(parameterIndex, reader, 4 * 1024);
  }

  @Override
  public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
    // As with setBlob, the reader is read now into a client-side clob, capped at 4096 chars when
    // no length is given.
    setClob(parameterIndex, new ClientSideClob(toCharArray(reader, length)));
  }

  @Override
  public void setDate(int parameterIndex, Date x) throws SQLException {
    throwIfNotOpen();
    bindParameter(parameterIndex, BoundValue.of(x, JdbcType.JDBC_TYPE_DATE));
  }

  @Override
  public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
    // Converts from the caller's Calendar to the default one before binding.
    setDate(parameterIndex, Util.convertTime(x, cal, Calendar.getInstance()));
  }

  @Override
  public void setDouble(int parameterIndex, double x) throws SQLException {
    throwIfNotOpen();
    bindParameter(parameterIndex, BoundValue.of(x, JdbcType.JDBC_TYPE_DOUBLE));
  }

  @Override
  public void setFloat(int parameterIndex, float x) throws SQLException {
    throwIfNotOpen();
    bindParameter(parameterIndex, BoundValue.of(x, JdbcType.JDBC_TYPE_FLOAT));
  }

  @Override
  public void setInt(int parameterIndex, int x) throws SQLException {
    throwIfNotOpen();
    bindParameter(parameterIndex, BoundValue.of(x, JdbcType.JDBC_TYPE_INTEGER));
  }

  @Override
  public void setLong(int parameterIndex, long x) throws SQLException {
    throwIfNotOpen();
    bindParameter(parameterIndex, BoundValue.of(x, JdbcType.JDBC_TYPE_BIGINT));
  }

  @Override
  public void setNCharacterStream(int parameterIndex, Reader reader) throws SQLException {
    setNCharacterStream(parameterIndex, reader, 4096L);
  }

  @Override
  public void setNCharacterStream(int parameterIndex, Reader reader, long length)
      throws SQLException {
    throwIfNotOpen();
    bindParameter(parameterIndex, BoundValue.of(new String(toCharArray(reader, length)),
        JdbcType.JDBC_TYPE_LONGNVARCHAR));
  }

  @Override
  public void setNClob(int parameterIndex, NClob value) throws SQLException {
    throwIfNotOpen();
    bindParameter(parameterIndex, BoundValue.of(value, JdbcType.JDBC_TYPE_NCLOB));
  }

  @Override
  public void setNClob(int parameterIndex, Reader reader) throws SQLException {
    setNClob(parameterIndex, reader, 4 * 1024);
  }

  @Override
  public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
    setNClob(parameterIndex, new ClientSideNClob(toCharArray(reader, length)));
  }

  @Override
  public void setNString(int parameterIndex, String value) throws SQLException {
    throwIfNotOpen();
    bindParameter(parameterIndex, BoundValue.of(value, JdbcType.JDBC_TYPE_NCHAR));
  }

  @Override
  public void setNull(int parameterIndex, int sqlType) throws SQLException {
    setNull(parameterIndex, sqlType, null);
  }

  @Override
  public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
    throwIfNotOpen();
    // typeName has no part in the bind; only the SQL type code picks the JdbcType of the null.
    bindParameter(parameterIndex, BoundValue.nullValue(JdbcType.fromCode(sqlType)));
  }

  @Override
  public void setObject(int parameterIndex, Object x) throws SQLException {
    throwIfNotOpen();
    Class<?> clazz = x.getClass();
    // Boxed types and byte[] match by exact class; the rest use instanceof, so subclasses of
    // BigDecimal or Date bind by their base type.
    if (clazz == String.class) {
      setString(parameterIndex, (String) x);
    } else if (clazz == Boolean.class) {
      setBoolean(parameterIndex, (Boolean) x);
    } else if (clazz == Byte.class) {
      setByte(parameterIndex, (Byte) x);
    } else if (clazz == Short.class) {
      setShort(parameterIndex, (Short) x);
    } else if (clazz == Integer.class) {
      setInt(parameterIndex, (Integer) x);
    } else if (clazz == Long.class) {
      setLong(parameterIndex, (Long) x);
    } else if (clazz == Float.class) {
      setFloat(parameterIndex, (Float) x);
    } else if (clazz == Double.class) {
      setDouble(parameterIndex, (Double) x);
    } else if (clazz == byte[].class) {
      setBytes(parameterIndex, (byte[]) x);
    } else if (x instanceof BigDecimal) {
      setBigDecimal(parameterIndex, (BigDecimal) x);
    } else if (x instanceof Date) {
      // Only java.sql.Date lands here; Timestamp extends java.util.Date, not java.sql.Date, so it
      // falls through to its own branch below.
      setDate(parameterIndex, (Date) x);
    } else if (x instanceof Time) {
      setTime(parameterIndex, (Time) x);
    } else if (x instanceof Timestamp) {
      setTimestamp(parameterIndex, (Timestamp) x);
    } else if (x instanceof Blob) {
      setBlob(parameterIndex, (Blob) x);
    } else if (x instanceof NClob) {
      // NClob is tested before Clob because an NClob is also a Clob and would otherwise bind as
      // CLOB.
      setNClob(parameterIndex, (NClob) x);
    } else if (x instanceof Clob) {
      setClob(parameterIndex, (Clob) x);
    } else if (x instanceof Struct) {
      throw Exceptions.newNotYetImplementedException();
    } else if (x instanceof URL) {
      setURL(parameterIndex, (URL) x);
    } else if (x instanceof RowId) {
      setRowId(parameterIndex, (RowId) x);
    } else if (x instanceof SQLXML) {
      setSQLXML(parameterIndex, (SQLXML) x);
    } else {
      // Any other class, such as BigInteger or Character, ends here with an invalid-parameter
      // error.
      throw Exceptions.newInvalidParameterException("setObject", x.getClass());
    }
  }

  @Override
  public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
    // A scale of 0 is passed on, which matters only for DECIMAL and NUMERIC.
    setObject(parameterIndex, x, targetSqlType, 0);
  }

  /**
   * Binds {@code x} as {@code targetSqlType}, converted as the named form in
   * {@link CallableStatement} converts it.
   */
  @Override
  public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength)
      throws SQLException {
    throwIfNotOpen();
    JdbcType type = JdbcType.fromCode(targetSqlType);
    // value starts as x and only the converting cases replace it; the rest bind x as given once
    // its class passes.
    Object value = x;
    switch (type) {
      case JDBC_TYPE_BIGINT:
      case JDBC_TYPE_DOUBLE:
      case JDBC_TYPE_FLOAT:
      case JDBC_TYPE_INTEGER:
      case JDBC_TYPE_REAL:
      case JDBC_TYPE_SMALLINT:
      case JDBC_TYPE_TINYINT:
        throwIfNotOfClass(x, "setObject", String.class, Boolean.class, Number.class);
        // Converted to the Java class of the target type; for example the text "42" for SMALLINT
        // becomes Short 42.
        value = toNumber(x, type);
        break;
      case JDBC_TYPE_BINARY:
      case JDBC_TYPE_LONGVARBINARY:
      case JDBC_TYPE_VARBINARY:
        // Text or bytes pass through unchanged for the binary types.
        throwIfNotOfClass(x, "setObject", String.class, byte[].class);
        break;
      case JDBC_TYPE_BIT:
        throwIfNotOfClass(x, "setObject", String.class, Boolean.class, Number.class);
        // BIT binds an int: Boolean true, 2 or -0.5 give 1, while false or 0 give 0.
        value = toBoolean(x) ? 1 : 0;
        break;
      case JDBC_TYPE_BOOLEAN:
        throwIfNotOfClass(x, "setObject", String.class, Boolean.class, Number.class);
        value = toBoolean(x);
        break;
      case JDBC_TYPE_CHAR:
      case JDBC_TYPE_LONGVARCHAR:
      case JDBC_TYPE_VARCHAR:
      case JDBC_TYPE_NVARCHAR:
      case JDBC_TYPE_LONGNVARCHAR:
      case JDBC_TYPE_NCHAR:
        throwIfNotOfClass(x, "setObject", String.class, Number.class, Boolean.class, Date.class,
            Time.class, Timestamp.class);
        // Booleans become "1" or "0", BigDecimal uses toPlainString so 1E+3 becomes "1000", and
        // other values use String.valueOf.
        value = x instanceof Boolean ? ((Boolean) x ? "1" : "0")
            : x instanceof BigDecimal ? ((BigDecimal) x).toPlainString() : String.valueOf(x);
        break;
      case JDBC_TYPE_BLOB:
        throwIfNotOfClass(x, "setObject", Blob.class);
        break;
      case JDBC_TYPE_CLOB:
        throwIfNotOfClass(x, "setObject", Clob.class);
        break;
      case JDBC_TYPE_NCLOB:
        throwIfNotOfClass(x, "setObject", NClob.class);
        break;
      case JDBC_TYPE_DATALINK:
        // DATALINK hands the URL to setURL and returns, so the bind at the end is skipped; ROWID
        // and SQLXML below do the same.
        throwIfNotOfClass(x, "setObject", URL.class);
        setURL(parameterIndex, (URL) x);
        return;
      case JDBC_TYPE_DATE:
      case JDBC_TYPE_TIMESTAMP:
        // Date, Timestamp or text bind unchanged under the target type.
        throwIfNotOfClass(x, "setObject", Date.class, String.class, Timestamp.class);
        break;
      case JDBC_TYPE_DECIMAL:
      case JDBC_TYPE_NUMERIC:
        throwIfNotOfClass(x, "setObject", String.class, Boolean.class, Number.class);
        // A Boolean becomes 1 or 0 at the requested scale, so true with scale 2 gives 1.00; text
        // is parsed by new BigDecimal, which throws NumberFormatException on non-numeric text.
        value = x instanceof Boolean
            ? ((Boolean) x ? BigDecimal.ONE : BigDecimal.ZERO).setScale(scaleOrLength)
            : Util.createBigDecimalWithScale(x instanceof Number ? toBigDecimal((Number) x)
                : new BigDecimal((String) x), scaleOrLength);
        break;
      case JDBC_TYPE_ROWID:
        throwIfNotOfClass(x, "setObject", RowId.class);
        setRowId(parameterIndex, (RowId) x);
        return;
      case JDBC_TYPE_SQLXML:
        throwIfNotOfClass(x, "setObject", SQLXML.class);
        setSQLXML(parameterIndex, (SQLXML) x);
        return;
      case JDBC_TYPE_TIME:
        throwIfNotOfClass(x, "setObject", Time.class, String.class, Timestamp.class);
        if (x instanceof Timestamp) {
          // A Timestamp is cut down to a Time with the same millisecond value.
          value = new Time(((Timestamp) x).getTime());
        }
        break;
      case JDBC_TYPE_JAVA_OBJECT:
      case JDBC_TYPE_STRUCT:
      case JDBC_TYPE_DISTINCT:
      case JDBC_TYPE_NULL:
      case JDBC_TYPE_OTHER:
        throw Exceptions.newNotYetImplementedException();
      default:
        // Any type code not named above ends here.
        throw Exceptions.newInvalidParameterException("targetSqlType", targetSqlType);
    }
    // The value is tagged with the target type, not the type its Java class would have picked in
    // setObject(int, Object).
    bindParameter(parameterIndex, BoundValue.of(value, type));
  }

  /** Narrows a Boolean (as 1 or 0), a Number or numeric text to the class of a numeric type. */
  private static Number toNumber(Object x, JdbcType type) {
    // Numbers narrow with Java's primitive conversions, so Integer 300 as TINYINT becomes byte 44
    // and 3.9 as INTEGER becomes 3; text is parsed by valueOf instead, so "3.9" for INTEGER throws
    // NumberFormatException.
    Number n = x instanceof Boolean ? boolAsNumber((Boolean) x)
        : x instanceof Number ? (Number) x : null;
    String text = n == null ? (String) x : null;
    switch (type) {
      case JDBC_TYPE_BIGINT:
        return n != null ? n.longValue() : Long.valueOf(text);
      case JDBC_TYPE_INTEGER:
        return n != null ? n.intValue() : Integer.valueOf(text);
      case JDBC_TYPE_SMALLINT:
        return n != null ? n.shortValue() : Short.valueOf(text);
      case JDBC_TYPE_TINYINT:
        return n != null ? n.byteValue() : Byte.valueOf(text);
      case JDBC_TYPE_REAL:
        return n != null ? n.floatValue() : Float.valueOf(text);
      default:
        // DOUBLE, and FLOAT, which JDBC defines as double precision.
        return n != null ? n.doubleValue() : Double.valueOf(text);
    }
  }

  @Override
  public void setRef(int parameterIndex, Ref x) throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public void setRowId(int parameterIndex, RowId x) throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public void setShort(int parameterIndex, short x) throws SQLException {
    throwIfNotOpen();
    bindParameter(parameterIndex, BoundValue.of(x, JdbcType.JDBC_TYPE_SMALLINT));
  }

  @Override
  public void setString(int parameterIndex, String x) throws SQLException {
    throwIfNotOpen();
    bindParameter(parameterIndex, BoundValue.of(x, JdbcType.JDBC_TYPE_VARCHAR));
  }

  @Override
  public void setTime(int parameterIndex, Time x) throws SQLException {
    throwIfNotOpen();
    bindParameter(parameterIndex, BoundValue.of(x, JdbcType.JDBC_TYPE_TIME));
  }

  @Override
  public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
    // Shifts the time from cal to a fresh default Calendar through Util.convertTime before binding
    // it as TIME; setTimestamp with a Calendar follows the same path.
    setTime(parameterIndex, Util.convertTime(x, cal, Calendar.getInstance()));
  }

  @Override
  public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
    throwIfNotOpen();
    bindParameter(parameterIndex, BoundValue.of(x, JdbcType.JDBC_TYPE_TIMESTAMP));
  }

  @Override
  public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
    setTimestamp(parameterIndex, Util.convertTime(x, cal, Calendar.getInstance()));
  }

  @Override
  public void setURL(int parameterIndex, URL x) throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Deprecated
  @Override
  public void setUnicodeStream(int parameterIndex, InputStream x, int length)
      throws SQLException {
    throw Exceptions.newNotSupportedException("setUnicodeStream has been deprecated");
  }
}
