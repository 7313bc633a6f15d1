/*
 * Implements JDBC callable statements on top of PreparedStatement. Setters and
 * registerOutParameter turn their arguments into BoundValue entries in the inherited indexed or
 * named bind maps, and getters read BindVariableProto results from the inherited outParametersMap.
 * Setters and registrations bind through the overridden bindParameter methods, which require out
 * values to be null, require a rebinding to keep the same JdbcType, and merge an in value followed
 * by an out registration into one INOUT entry. Reads go through getOutValue or getObject, which
 * set lastOutParameterWasNull so that wasNull reports on the latest read. Name-based getters map a
 * name to an index through parameterIndexMap, while name-based setters key the named bind map
 * directly.
 */
package com.google.cloud.sql.jdbc;

import com.google.cloud.sql.jdbc.internal.BoundValue;
import com.google.cloud.sql.jdbc.internal.Charsets;
import com.google.cloud.sql.jdbc.internal.ClientSideBlob;
import com.google.cloud.sql.jdbc.internal.ClientSideClob;
import com.google.cloud.sql.jdbc.internal.ClientSideNClob;
import com.google.cloud.sql.jdbc.internal.DataTypeConverters;
import com.google.cloud.sql.jdbc.internal.Exceptions;
import com.google.cloud.sql.jdbc.internal.JdbcType;
import com.google.cloud.sql.jdbc.internal.Url;
import com.google.cloud.sql.jdbc.internal.Util;
import com.google.protos.cloud.sql.Client.BindVariableProto;
import com.google.protos.cloud.sql.Client.BindVariableProto.Direction;
import com.google.protos.cloud.sql.ExecRequest;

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
import java.sql.SQLXML;
import java.sql.Struct;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * A client representation of a PreparedStatement used for stored procedures.
 */
public final class CallableStatement extends PreparedStatement implements
    java.sql.CallableStatement {

  /**
   * What the primitive getters return for an SQL NULL.
   */
  private static final Map<Class<?>, Object> NULL_AS_PRIMITIVE = Map.of(Boolean.class, false,
      Byte.class, (byte) 0, Short.class, (short) 0, Integer.class, 0, Long.class, 0L,
      Float.class, 0f, Double.class, 0d);

  /**
   * Is the last parameter read null?
   */
  private boolean lastOutParameterWasNull;

  /**
   * Hands every setting to PreparedStatement unchanged, then tags the inherited rpcOptions with
   * the CALLABLE_STATEMENT type, which is the only state this constructor adds.
   */
  CallableStatement(String sql, int resultSetType, int resultSetConcurrency,
      int resultSetHoldability, Connection conn, Url url) {
    super(sql, resultSetType, resultSetConcurrency, resultSetHoldability,
        conn, url);
    rpcOptions.setStatementType(ExecRequest.StatementType.CALLABLE_STATEMENT);
  }

  /**
   * Array, Ref, RowId, SQLXML, URL and typed getObject reads are not supported; each of these
   * getters throws before checking whether the statement is open, and leaves the null flag
   * untouched.
   */
  @Override
  public Array getArray(int parameterIndex) throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public Array getArray(String parameterName) throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  /**
   * Converts the out value with the converter DataTypeConverters returns for BigDecimal; an SQL
   * NULL gives null because BigDecimal has no entry in NULL_AS_PRIMITIVE.
   */
  @Override
  public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
    throwIfNotOpen();
    return getOutValue(parameterIndex, BigDecimal.class);
  }

  /**
   * The name is resolved to an index through parameterIndexMap before the out map is read, so an
   * unknown name fails there rather than in the out lookup.
   */
  @Override
  public BigDecimal getBigDecimal(String parameterName) throws SQLException {
    throwIfNotOpen();
    return getOutValue(parameterName, BigDecimal.class);
  }

  /**
   * Returns the out value at the given index with the given scale.
   */
  @SuppressWarnings("deprecation")
  @Deprecated
  @Override
  public BigDecimal getBigDecimal(int parameterIndex, int scale)
      throws SQLException {
    throwIfNotOpen();
    // setScale without a rounding mode throws ArithmeticException when digits would be dropped.
    // For example, 1.25 with scale 1 throws, while 1.2 with scale 3 gives 1.200. NULL gives null.
    BigDecimal value = getBigDecimal(parameterIndex);
    return value == null ? null : value.setScale(scale);
  }

  @Override
  public Blob getBlob(int parameterIndex) throws SQLException {
    throwIfNotOpen();
    // Uses the Blob converter on the returned value; an SQL NULL gives null, as Blob has no
    // default entry.
    return getOutValue(parameterIndex, Blob.class);
  }

  @Override
  public Blob getBlob(String parameterName) throws SQLException {
    throwIfNotOpen();
    return getOutValue(parameterName, Blob.class);
  }

  @Override
  public boolean getBoolean(int parameterIndex) throws SQLException {
    throwIfNotOpen();
    // An SQL NULL yields false through NULL_AS_PRIMITIVE; without that entry the null Boolean
    // would be unboxed here and throw NullPointerException.
    return getOutValue(parameterIndex, Boolean.class);
  }

  @Override
  public boolean getBoolean(String parameterName) throws SQLException {
    throwIfNotOpen();
    return getOutValue(parameterName, Boolean.class);
  }

  @Override
  public byte getByte(int parameterIndex) throws SQLException {
    throwIfNotOpen();
    // An SQL NULL yields (byte) 0, so only wasNull tells it apart from a real zero.
    return getOutValue(parameterIndex, Byte.class);
  }

  @Override
  public byte getByte(String parameterName) throws SQLException {
    throwIfNotOpen();
    return getOutValue(parameterName, Byte.class);
  }

  @Override
  public byte[] getBytes(int parameterIndex) throws SQLException {
    throwIfNotOpen();
    // byte[] has no entry in NULL_AS_PRIMITIVE, so an SQL NULL yields a null array rather than an
    // empty one.
    return getOutValue(parameterIndex, byte[].class);
  }

  @Override
  public byte[] getBytes(String parameterName) throws SQLException {
    throwIfNotOpen();
    return getOutValue(parameterName, byte[].class);
  }

  @Override
  public Reader getCharacterStream(int parameterIndex) throws SQLException {
    throwIfNotOpen();
    // The whole out value is loaded as a String before being wrapped, so nothing is streamed from
    // the server. NULL gives null.
    String value = getOutValue(parameterIndex, String.class);
    return value == null ? null : new StringReader(value);
  }

  @Override
  public Reader getCharacterStream(String parameterName) throws SQLException {
    throwIfNotOpen();
    // Resolves the name and reuses the index overload, so the name path also loads the whole value
    // as a String and sets the null flag the same way.
    return getCharacterStream(getIndexForName(parameterName));
  }

  @Override
  public Clob getClob(int parameterIndex) throws SQLException {
    throwIfNotOpen();
    // Uses the Clob converter on the returned value; an SQL NULL gives null.
    return getOutValue(parameterIndex, Clob.class);
  }

  @Override
  public Clob getClob(String parameterName) throws SQLException {
    throwIfNotOpen();
    return getOutValue(parameterName, Clob.class);
  }

  @Override
  public Date getDate(int parameterIndex) throws SQLException {
    throwIfNotOpen();
    // Converts with the java.sql.Date converter; an SQL NULL gives null, not a default date.
    return getOutValue(parameterIndex, Date.class);
  }

  @Override
  public Date getDate(String parameterName) throws SQLException {
    throwIfNotOpen();
    return getOutValue(parameterName, Date.class);
  }

  @Override
  public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
    throwIfNotOpen();
    // Reads the date as stored and passes it to Util.convertTime with a default-zone calendar as
    // source and cal as target; the Calendar setters below pass the two calendars in the opposite
    // order.
    return Util.convertTime(getDate(parameterIndex), Calendar
        .getInstance(), cal);
  }

  @Override
  public Date getDate(String parameterName, Calendar cal) throws SQLException {
    throwIfNotOpen();
    return Util.convertTime(getDate(parameterName), Calendar
        .getInstance(), cal);
  }

  @Override
  public double getDouble(int parameterIndex) throws SQLException {
    throwIfNotOpen();
    // An SQL NULL reads as 0d through NULL_AS_PRIMITIVE.
    return getOutValue(parameterIndex, Double.class);
  }

  @Override
  public double getDouble(String parameterName) throws SQLException {
    throwIfNotOpen();
    return getOutValue(parameterName, Double.class);
  }

  @Override
  public float getFloat(int parameterIndex) throws SQLException {
    throwIfNotOpen();
    // An SQL NULL reads as 0f through NULL_AS_PRIMITIVE.
    return getOutValue(parameterIndex, Float.class);
  }

  @Override
  public float getFloat(String parameterName) throws SQLException {
    throwIfNotOpen();
    return getOutValue(parameterName, Float.class);
  }

  @Override
  public int getInt(int parameterIndex) throws SQLException {
    throwIfNotOpen();
    // For example, an out value that came back without a value reads as 0 here, and a following
    // wasNull returns true.
    return getOutValue(parameterIndex, Integer.class);
  }

  @Override
  public int getInt(String parameterName) throws SQLException {
    throwIfNotOpen();
    return getOutValue(parameterName, Integer.class);
  }

  @Override
  public long getLong(int parameterIndex) throws SQLException {
    throwIfNotOpen();
    // An SQL NULL reads as 0L through NULL_AS_PRIMITIVE.
    return getOutValue(parameterIndex, Long.class);
  }

  @Override
  public long getLong(String parameterName) throws SQLException {
    throwIfNotOpen();
    return getOutValue(parameterName, Long.class);
  }

  @Override
  public Reader getNCharacterStream(int parameterIndex) throws SQLException {
    throwIfNotOpen();
    // Delegates to getCharacterStream, so national-character data comes back through the same
    // String path with no separate handling.
    return getCharacterStream(parameterIndex);
  }

  @Override
  public Reader getNCharacterStream(String parameterName) throws SQLException {
    throwIfNotOpen();
    return getCharacterStream(parameterName);
  }

  @Override
  public NClob getNClob(int parameterIndex) throws SQLException {
    throwIfNotOpen();
    // Uses the NClob converter on the returned value; an SQL NULL gives null.
    return getOutValue(parameterIndex, NClob.class);
  }

  @Override
  public NClob getNClob(String parameterName) throws SQLException {
    throwIfNotOpen();
    return getOutValue(parameterName, NClob.class);
  }

  @Override
  public String getNString(int parameterIndex) throws SQLException {
    throwIfNotOpen();
    // Identical to getString: both ask for the String converter, so no national-character
    // conversion happens here.
    return getOutValue(parameterIndex, String.class);
  }

  @Override
  public String getNString(String parameterName) throws SQLException {
    throwIfNotOpen();
    return getOutValue(parameterName, String.class);
  }

  @Override
  public Object getObject(int parameterIndex) throws SQLException {
    throwIfNotOpen();
    BindVariableProto variable = lookupOutBindVariable(parameterIndex);
    // An absent value returns null here without calling a converter.
    lastOutParameterWasNull = !variable.hasValue();
    if (lastOutParameterWasNull) {
      return null;
    }
    // The converter is picked from the type code stored in the returned variable, not from a
    // requested class as getOutValue does, so the Java type of the result follows that stored JDBC
    // type.
    JdbcType jdbcType = JdbcType.fromCode(variable.getType());
    return jdbcType.getConverter().toObject(variable.getValue());
  }

  @Override
  public Object getObject(String parameterName) throws SQLException {
    throwIfNotOpen();
    // Name lookup happens first, so an unknown name throws before the null flag changes.
    return getObject(getIndexForName(parameterName));
  }

  @Override
  public Object getObject(int parameterIndex, Map<String, Class<?>> typeMap)
      throws SQLException {
    // Reads with a type map are not supported; the statement state is not checked first.
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public Object getObject(String parameterName, Map<String, Class<?>> typeMap)
      throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public Ref getRef(int parameterIndex) throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public Ref getRef(String parameterName) throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public RowId getRowId(int parameterIndex) throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public RowId getRowId(String parameterName) throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public SQLXML getSQLXML(int parameterIndex) throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public SQLXML getSQLXML(String parameterName) throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public short getShort(int parameterIndex) throws SQLException {
    throwIfNotOpen();
    // An SQL NULL reads as (short) 0 through NULL_AS_PRIMITIVE.
    return getOutValue(parameterIndex, Short.class);
  }

  @Override
  public short getShort(String parameterName) throws SQLException {
    throwIfNotOpen();
    return getOutValue(parameterName, Short.class);
  }

  @Override
  public String getString(int parameterIndex) throws SQLException {
    throwIfNotOpen();
    // Uses the String converter on the returned value; an SQL NULL gives null.
    return getOutValue(parameterIndex, String.class);
  }

  @Override
  public String getString(String parameterName) throws SQLException {
    throwIfNotOpen();
    return getOutValue(parameterName, String.class);
  }

  @Override
  public Time getTime(int parameterIndex) throws SQLException {
    throwIfNotOpen();
    // Converts with the Time converter; an SQL NULL gives null.
    return getOutValue(parameterIndex, Time.class);
  }

  @Override
  public Time getTime(String parameterName) throws SQLException {
    throwIfNotOpen();
    return getOutValue(parameterName, Time.class);
  }

  @Override
  public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
    throwIfNotOpen();
    // Same conversion as the Calendar form of getDate: default-zone calendar as source, cal as
    // target.
    return Util.convertTime(getTime(parameterIndex), Calendar
        .getInstance(), cal);
  }

  @Override
  public Time getTime(String parameterName, Calendar cal) throws SQLException {
    throwIfNotOpen();
    return Util.convertTime(getTime(parameterName), Calendar
        .getInstance(), cal);
  }

  @Override
  public Timestamp getTimestamp(int parameterIndex) throws SQLException {
    throwIfNotOpen();
    // Converts with the Timestamp converter; an SQL NULL gives null.
    return getOutValue(parameterIndex, Timestamp.class);
  }

  @Override
  public Timestamp getTimestamp(String parameterName) throws SQLException {
    throwIfNotOpen();
    return getOutValue(parameterName, Timestamp.class);
  }

  @Override
  public Timestamp getTimestamp(int parameterIndex, Calendar cal)
      throws SQLException {
    throwIfNotOpen();
    // Same calendar order as the other Calendar getters, default-zone calendar first and cal
    // second.
    return Util.convertTime(getTimestamp(parameterIndex), Calendar
        .getInstance(), cal);
  }

  @Override
  public Timestamp getTimestamp(String parameterName, Calendar cal)
      throws SQLException {
    throwIfNotOpen();
    return Util.convertTime(getTimestamp(parameterName), Calendar
        .getInstance(), cal);
  }

  @Override
  public URL getURL(int parameterIndex) throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public URL getURL(String parameterName) throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public void registerOutParameter(int parameterIndex, int sqlType)
      throws SQLException {
    throwIfNotOpen();
    // Registers by binding a typed null with direction OUT. bindParameter then stores it, merges
    // it with an existing IN entry of the same JdbcType into one INOUT entry that keeps the IN
    // value, or throws if the types differ.
    bindParameter(parameterIndex, BoundValue
        .nullValue(JdbcType.fromCode(sqlType), Direction.OUT));
  }

  @Override
  public void registerOutParameter(String parameterName, int sqlType)
      throws SQLException {
    throwIfNotOpen();
    // Works on the named bind map only; the index that parameterIndexMap holds for this name is
    // not consulted.
    bindParameter(parameterName, BoundValue
        .nullValue(JdbcType.fromCode(sqlType), Direction.OUT));
  }

  @Override
  public void registerOutParameter(int parameterIndex, int sqlType, int scale)
      throws SQLException {
    // Registration with a scale is not supported and throws without checking whether the statement
    // is open.
    throw Exceptions
        .newNotYetImplementedException("Registering an output parameter with scale is not implemented yet.");
  }

  @Override
  public void registerOutParameter(int parameterIndex, int sqlType,
      String typeName) throws SQLException {
    throwIfNotOpen();
    // typeName is ignored; the registration is the same as the two-argument form.
    registerOutParameter(parameterIndex, sqlType);
  }

  @Override
  public void registerOutParameter(String parameterName, int sqlType, int scale)
      throws SQLException {
    throw Exceptions
        .newNotYetImplementedException("Registering an output parameter with scale is not implemented yet.");
  }

  @Override
  public void registerOutParameter(String parameterName, int sqlType,
      String typeName) throws SQLException {
    throwIfNotOpen();
    // typeName is ignored here as well, so this acts as the two-argument named form.
    registerOutParameter(parameterName, sqlType);
  }

  @Override
  public boolean wasNull() throws SQLException {
    throwIfNotOpen();
    // Reports the flag left by the latest getOutValue or getObject read that reached the out map;
    // a getter that throws before that point leaves the earlier value in place.
    return lastOutParameterWasNull;
  }

  /**
   * Sets a parameter by index for this statement. An out parameter must be
   * null; use {@link #registerOutParameter(int, int)} to set one.
   * <p/>
   * If there is already a parameter set at that index, its data type must
   * match the new one. If the old value has direction in and the new one has
   * direction out, the old value is kept and its direction is set to inout;
   * otherwise the new {@link BoundValue} replaces the old one.
   *
   * @throws SQLException if an out parameter is not null, or if the specified
   *   data type doesn't match with the old found value (if there is so)
   */
  @Override
  void bindParameter(int parameterIndex, BoundValue typedValue)
      throws SQLException {
    // Checked before the old entry is looked up, so a non-null OUT value is rejected even at an
    // index that has no entry yet.
    if (typedValue.getDirection() == Direction.OUT) {
      Util.checkParameter(typedValue.isNull(), "Output parameter @ index {0} is"
          + " not null", parameterIndex);
    }

    // Set a bind parameter for the statement.
    BoundValue old = getIndexedBindParametersMap().get(parameterIndex);
    // A first binding at this index needs no type or direction checks.
    if (old == null) {
      super.bindParameter(parameterIndex, typedValue);
      return;
    }

  // Checks if the data type matches with what originally was found.
  Util.checkParameter(old.getDataType() == typedValue.getDataType(),
      "Found inconsistent type for parameter {0}",
      parameterIndex);

  // Figure out the direction for the parameter.
  if (old.getDirection() == Direction.IN
      && typedValue.getDirection() == Direction.OUT) {
    // Reaching here means the types matched; for example, an entry bound as VARCHAR and then
    // rebound as NCHAR would have failed the check above. An IN value followed by an OUT
    // registration keeps the IN value and widens the direction to INOUT.
    super.bindParameter(parameterIndex, BoundValue.of(old.getValue(),
        old.getDataType(), Direction.INOUT));
    } else {
      // Any other pairing, such as IN over IN, OUT over OUT, OUT followed by IN, or OUT over
      // INOUT, replaces the old entry outright, so only the in-then-out order produces INOUT.
      super.bindParameter(parameterIndex, typedValue);
    }
  }

  /**
   * Sets a parameter by name for this statement. An out parameter must be
   * null; use {@link #registerOutParameter(String, int)} to set one.
   * <p/>
   * If there is already a parameter set with that name, its data type must
   * match the new one. If the old value has direction in and the new one has
   * direction out, the old value is kept and its direction is set to inout;
   * otherwise the new {@link BoundValue} replaces the old one.
   *
   * @throws SQLException if an out parameter is not null, or if the specified
   *   data type doesn't match with the old found value (if there is so)
   */
  @Override
  void bindParameter(String parameterName, BoundValue typedValue)
      throws SQLException {
    // Mirrors the indexed overload but checks only the named bind map, so a value bound by index
    // at the same position is never merged or type-checked here.
    if (typedValue.getDirection() == Direction.OUT) {
      Util.checkParameter(typedValue.isNull(), "Output parameter @ index {0}"
          + " is not null", parameterName);
    }

    // Set a bind parameter for the statement.
    BoundValue old = getNamedBindParametersMap().get(parameterName);
    // A first binding under this name needs no type or direction checks.
    if (old == null) {
      super.bindParameter(parameterName, typedValue);
      return;
    }

  // Checks if the data type matches with what originally was found.
  Util.checkParameter(old.getDataType() == typedValue.getDataType(),
      "Found inconsistent type for parameter {0}",
      parameterName);

  // Figure out the direction for the parameter.
  if (old.getDirection() == Direction.IN
      && typedValue.getDirection() == Direction.OUT) {
    // Same merge as the indexed overload: the IN value is kept and its direction becomes INOUT.
    super.bindParameter(parameterName, BoundValue.of(old.getValue(),
        old.getDataType(), Direction.INOUT));
    } else {
      // Every other direction pairing replaces the named entry with the new value.
      super.bindParameter(parameterName, typedValue);
    }
  }

  /**
   * Updates a parameter type for the parameter name specified.
   */
  private void updateParameterType(String parameterName, JdbcType dataType) {
    // Writes straight into the named map and bypasses bindParameter, so neither the type check nor
    // the direction merge runs. setObject calls this after a setter has already bound the value,
    // which is why the entry must exist; a missing name fails in Util.checkNotNull.
    BoundValue old = getNamedBindParametersMap().get(parameterName);
    Util.checkNotNull(old, "Unable to find parameter named " + parameterName);

    getNamedBindParametersMap().put(parameterName,
        BoundValue.withNewType(old, dataType));
  }

  @Override
  public void setAsciiStream(String parameterName, InputStream is)
      throws SQLException {
    throwIfNotOpen();
    // Without a length, 4096 is passed to toByteArray. The bytes are decoded as US-ASCII and bound
    // as LONGVARCHAR text, not as binary.
    String data = new String(toByteArray(is, 4096L),
        Charsets.US_ASCII);
    bindParameter(parameterName, BoundValue.of(data,
        JdbcType.JDBC_TYPE_LONGVARCHAR));
  }

  @Override
  public void setAsciiStream(String parameterName, InputStream is, int length)
      throws SQLException {
    throwIfNotOpen();
    // Same decoding and type as the unsized form, with the caller's length handed to toByteArray.
    String data = new String(toByteArray(is, length), Charsets.US_ASCII);
    bindParameter(parameterName, BoundValue.of(data,
        JdbcType.JDBC_TYPE_LONGVARCHAR));
  }

  @Override
  public void setAsciiStream(String parameterName, InputStream is, long length)
      throws SQLException {
    throwIfNotOpen();
    String data = new String(toByteArray(is, length), Charsets.US_ASCII);
    bindParameter(parameterName, BoundValue.of(data,
        JdbcType.JDBC_TYPE_LONGVARCHAR));
  }

  @Override
  public void setBigDecimal(String parameterName, BigDecimal x)
      throws SQLException {
    throwIfNotOpen();
    // Binds as DECIMAL; a later NUMERIC-typed rebinding of this name would fail the type check in
    // bindParameter.
    bindParameter(parameterName, BoundValue.of(x, JdbcType.JDBC_TYPE_DECIMAL));
  }

  @Override
  public void setBinaryStream(String parameterName, InputStream is)
      throws SQLException {
    throwIfNotOpen();
    // Without a length, 4096 is passed to toByteArray, and the bytes are bound as LONGVARBINARY.
    byte[] bytes = toByteArray(is, 4096L);
    bindParameter(parameterName, BoundValue.of(bytes,
        JdbcType.JDBC_TYPE_LONGVARBINARY));
  }

  @Override
  public void setBinaryStream(String parameterName, InputStream is, int length)
      throws SQLException {
    throwIfNotOpen();
    byte[] bytes = toByteArray(is, length);
    bindParameter(parameterName, BoundValue.of(bytes,
        JdbcType.JDBC_TYPE_LONGVARBINARY));
  }

  @Override
  public void setBinaryStream(String parameterName, InputStream is, long length)
      throws SQLException {
    throwIfNotOpen();
    byte[] bytes = toByteArray(is, length);
    bindParameter(parameterName, BoundValue.of(bytes,
        JdbcType.JDBC_TYPE_LONGVARBINARY));
  }

  @Override
  public void setBlob(String parameterName, Blob x) throws SQLException {
    throwIfNotOpen();
    // The caller's Blob is bound as given; nothing is read from it here.
    bindParameter(parameterName, BoundValue.of(x, JdbcType.JDBC_TYPE_BLOB));
  }

  @Override
  public void setBlob(String parameterName, InputStream inputStream)
      throws SQLException {
    throwIfNotOpen();
    // Default parameter size of 4k
    setBlob(parameterName, inputStream, 4 * 1024);
  }

  @Override
  public void setBlob(String parameterName, InputStream inputStream, long length)
      throws SQLException {
    throwIfNotOpen();
    // The long length is narrowed to int before reading, so for example 4294967297L becomes 1. The
    // bytes read are wrapped in a ClientSideBlob and bound as BLOB.
    Blob blob = new ClientSideBlob(toByteArray(inputStream, (int) length));
    bindParameter(parameterName, BoundValue.of(blob, JdbcType.JDBC_TYPE_BLOB));
  }

  @Override
  public void setBoolean(String parameterName, boolean b) throws SQLException {
    throwIfNotOpen();
    // Binds as BOOLEAN, the type setObject relabels for BIT targets only after setInt.
    bindParameter(parameterName, BoundValue.of(b, JdbcType.JDBC_TYPE_BOOLEAN));
  }

  @Override
  public void setByte(String parameterName, byte b) throws SQLException {
    throwIfNotOpen();
    // Binds as TINYINT.
    bindParameter(parameterName, BoundValue.of(b, JdbcType.JDBC_TYPE_TINYINT));
  }

  @Override
  public void setBytes(String parameterName, byte[] x) throws SQLException {
    throwIfNotOpen();
    // Byte arrays bind as VARBINARY, while the binary-stream setters bind LONGVARBINARY, so mixing
    // the two on one name fails the type check in bindParameter.
    bindParameter(parameterName,
        BoundValue.of(x, JdbcType.JDBC_TYPE_VARBINARY));
  }

  @Override
  public void setCharacterStream(String parameterName, Reader reader)
      throws SQLException {
    throwIfNotOpen();
    // Without a length, 4096 is passed to toCharArray, and the characters are bound as
    // LONGVARCHAR.
    char[] data = toCharArray(reader, 4096L);
    bindParameter(parameterName, BoundValue.of(new String(data),
        JdbcType.JDBC_TYPE_LONGVARCHAR));
  }

  @Override
  public void setCharacterStream(String parameterName, Reader reader, int length)
      throws SQLException {
    throwIfNotOpen();
    // Same conversion as the unsized form, with the caller's length handed to toCharArray.
    char[] data = toCharArray(reader, length);
    bindParameter(parameterName, BoundValue.of(new String(data),
        JdbcType.JDBC_TYPE_LONGVARCHAR));
  }

  @Override
  public void setCharacterStream(String parameterName, Reader reader,
      long length) throws SQLException {
    throwIfNotOpen();
    char[] data = toCharArray(reader, length);
    bindParameter(parameterName, BoundValue.of(new String(data),
        JdbcType.JDBC_TYPE_LONGVARCHAR));
  }

  @Override
  public void setClob(String parameterName, Clob x) throws SQLException {
    throwIfNotOpen();
    // The caller's Clob is bound as given under the CLOB type.
    bindParameter(parameterName, BoundValue.of(x, JdbcType.JDBC_TYPE_CLOB));
  }

  @Override
  public void setClob(String parameterName, Reader reader) throws SQLException {
    throwIfNotOpen();
    // Default parameter size of 4k
    setClob(parameterName, reader, 4 * 1024);
  }

  @Override
  public void setClob(String parameterName, Reader reader, long length)
      throws SQLException {
    throwIfNotOpen();
    // The long length is narrowed to int, with the same wraparound as setBlob, before the
    // characters are wrapped in a ClientSideClob.
    Clob clob = new ClientSideClob(toCharArray(reader, (int) length));
    bindParameter(parameterName, BoundValue.of(clob, JdbcType.JDBC_TYPE_CLOB));
  }

  @Override
  public void setDate(String parameterName, Date d) throws SQLException {
    throwIfNotOpen();
    // Binds as DATE.
    bindParameter(parameterName, BoundValue.of(d, JdbcType.JDBC_TYPE_DATE));
  }

  @Override
  public void setDate(String parameterName, Date d, Calendar cal)
      throws SQLException {
    throwIfNotOpen();
    // Converts from cal to a default-zone calendar before binding, the reverse of the getter's
    // order, then binds through the plain setDate so the DATE type is used.
    setDate(parameterName, Util.convertTime(d, cal, Calendar
        .getInstance()));
  }

  @Override
  public void setDouble(String parameterName, double d) throws SQLException {
    throwIfNotOpen();
    // Binds as DOUBLE.
    bindParameter(parameterName, BoundValue.of(d, JdbcType.JDBC_TYPE_DOUBLE));
  }

  @Override
  public void setFloat(String parameterName, float f) throws SQLException {
    throwIfNotOpen();
    // Binds as FLOAT, while setObject's REAL case also comes here and is relabeled afterwards.
    bindParameter(parameterName, BoundValue.of(f, JdbcType.JDBC_TYPE_FLOAT));
  }

  @Override
  public void setInt(String parameterName, int i) throws SQLException {
    throwIfNotOpen();
    // Binds as INTEGER; setObject's BIT case also binds through here before relabeling.
    bindParameter(parameterName, BoundValue.of(i, JdbcType.JDBC_TYPE_INTEGER));
  }

  @Override
  public void setLong(String parameterName, long l) throws SQLException {
    throwIfNotOpen();
    // Binds as BIGINT.
    bindParameter(parameterName, BoundValue.of(l, JdbcType.JDBC_TYPE_BIGINT));
  }

  @Override
  public void setNCharacterStream(String parameterName, Reader reader)
      throws SQLException {
    throwIfNotOpen();
    // Without a length, 4096 is passed to toCharArray, and the text is bound as LONGNVARCHAR
    // rather than LONGVARCHAR.
    char[] data = toCharArray(reader, 4096L);
    bindParameter(parameterName, BoundValue.of(new String(data),
        JdbcType.JDBC_TYPE_LONGNVARCHAR));
  }

  @Override
  public void setNCharacterStream(String parameterName, Reader reader,
      long length) throws SQLException {
    throwIfNotOpen();
    char[] data = toCharArray(reader, length);
    bindParameter(parameterName, BoundValue.of(new String(data),
        JdbcType.JDBC_TYPE_LONGNVARCHAR));
  }

  @Override
  public void setNClob(String parameterName, NClob value) throws SQLException {
    throwIfNotOpen();
    // The caller's NClob is bound as given under the NCLOB type.
    bindParameter(parameterName, BoundValue.of(value, JdbcType.JDBC_TYPE_NCLOB));
  }

  @Override
  public void setNClob(String parameterName, Reader reader)
      throws SQLException {
    throwIfNotOpen();
    // Default parameter size of 4k
    setNClob(parameterName, reader, 4 * 1024);
  }

  @Override
  public void setNClob(String parameterName, Reader reader, long length)
      throws SQLException {
    throwIfNotOpen();
    // The long length is narrowed to int before the characters are wrapped in a ClientSideNClob.
    NClob clob = new ClientSideNClob(toCharArray(reader, (int) length));
    bindParameter(parameterName, BoundValue.of(clob,
        JdbcType.JDBC_TYPE_NCLOB));
  }

  @Override
  public void setNString(String parameterName, String value)
      throws SQLException {
    throwIfNotOpen();
    // Binds as NCHAR, unlike setString's VARCHAR, so switching between the two on one name fails
    // the type check.
    bindParameter(parameterName, BoundValue.of(value,
        JdbcType.JDBC_TYPE_NCHAR));
  }

  @Override
  public void setNull(String parameterName, int sqlType) throws SQLException {
    throwIfNotOpen();
    // Passes a null typeName, which the three-argument form ignores.
    setNull(parameterName, sqlType, null);
  }

  @Override
  public void setNull(String parameterName, int sqlType, String typeName)
      throws SQLException {
    throwIfNotOpen();
    // Built with the single-argument nullValue, whereas registerOutParameter passes Direction.OUT
    // explicitly.
    bindParameter(parameterName, BoundValue
        .nullValue(JdbcType.fromCode(sqlType)));
  }

  @Override
  public void setObject(String parameterName, Object x) throws SQLException {
    throwIfNotOpen();
    Class<?> clazz = x.getClass();
    // Exact class comparisons pick the String, boxed primitive and byte[] setters, so other Number
    // types such as BigInteger fall past them. BigDecimal is matched by instanceof below, and
    // other Numbers reach the final exception.
    if (clazz == String.class) {
      setString(parameterName, (String) x);
    } else if (clazz == Boolean.class) {
      setBoolean(parameterName, (Boolean) x);
    } else if (clazz == Byte.class) {
      setByte(parameterName, (Byte) x);
    } else if (clazz == Short.class) {
      setShort(parameterName, (Short) x);
    } else if (clazz == Integer.class) {
      setInt(parameterName, (Integer) x);
    } else if (clazz == Long.class) {
      setLong(parameterName, (Long) x);
    } else if (clazz == Float.class) {
      setFloat(parameterName, (Float) x);
    } else if (clazz == Double.class) {
      setDouble(parameterName, (Double) x);
    } else if (clazz == byte[].class) {
      setBytes(parameterName, (byte[]) x);
    } else if (x instanceof BigDecimal) {
      setBigDecimal(parameterName, (BigDecimal) x);
    } else if (x instanceof Date) {
      // This tests java.sql.Date. Time and Timestamp extend java.util.Date, not java.sql.Date, so
      // they are not caught here and reach their own branches.
      setDate(parameterName, (Date) x);
    } else if (x instanceof Time) {
      setTime(parameterName, (Time) x);
    } else if (x instanceof Timestamp) {
      setTimestamp(parameterName, (Timestamp) x);
    } else if (x instanceof Blob) {
      setBlob(parameterName, (Blob) x);
    } else if (x instanceof Clob) {
      setClob(parameterName, (Clob) x);
    } else if (x instanceof NClob) {
      setNClob(parameterName, (NClob) x);
    } else if (x instanceof Struct) {
      // Struct values are not supported.
      throw Exceptions.newNotYetImplementedException();
    } else if (x instanceof URL) {
      setURL(parameterName, (URL) x);
    } else if (x instanceof RowId) {
      setRowId(parameterName, (RowId) x);
    } else if (x instanceof SQLXML) {
      setSQLXML(parameterName, (SQLXML) x);
    } else {
      // Any other class is rejected with the class named in the exception.
      throw Exceptions.newInvalidParameterException("setObject", x.getClass());
    }
  }

  @Override
  public void setObject(String parameterName, Object x, int targetSqlType)
      throws SQLException {
    throwIfNotOpen();
    // Delegates with scale 0, so DECIMAL and NUMERIC targets set through this overload carry no
    // fraction digits; for example, true becomes 1 with scale 0.
    setObject(parameterName, x, targetSqlType, 0);
  }

  @Override
  public void setObject(String parameterName, Object x, int targetSqlType,
      int scaleOrLength) throws SQLException {
    throwIfNotOpen();
    // An entry that already has the target type, such as one an earlier call retyped, is replaced
    // as a same-typed value is, not checked against the type the setter below binds.
    BoundValue old = getNamedBindParametersMap().get(parameterName);
    if (old != null && old.getDataType() == JdbcType.fromCode(targetSqlType)) {
      // For example, a first call with a BIT target leaves the entry typed BIT, and the setInt
      // below binds INTEGER. Without this removal, a second BIT call would fail bindParameter's
      // type check.
      getNamedBindParametersMap().remove(parameterName);
    }
    // Each case checks x with throwIfNotOfClass and binds through a typed setter whose JdbcType
    // may differ from the target. updateParameterType at the end then relabels the entry with the
    // target type.
    switch (JdbcType.fromCode(targetSqlType)) {
      case JDBC_TYPE_BIGINT:
        throwIfNotOfClass(x, "setObject", String.class, Boolean.class,
            Number.class);
        if (x instanceof Boolean) {
          // Booleans go through boolAsNumber. Numbers are narrowed by longValue, which drops any
          // fraction, so 3.9 becomes 3. A String goes through Long.valueOf, which throws
          // NumberFormatException on text such as "3.9".
          setLong(parameterName, boolAsNumber((Boolean) x).longValue());
        } else if (x instanceof Number) {
          setLong(parameterName, ((Number) x).longValue());
        } else {
          setLong(parameterName, Long.valueOf((String) x));
        }
        break;

      case JDBC_TYPE_BINARY:
      case JDBC_TYPE_LONGVARBINARY:
      case JDBC_TYPE_VARBINARY:
        throwIfNotOfClass(x, "setObject", String.class, byte[].class);
        Class<?> clazz = x.getClass();
        // A String is bound as VARCHAR text and only relabeled as the binary target afterwards; no
        // byte conversion happens here.
        if (clazz == byte[].class) {
          setBytes(parameterName, (byte[]) x);
        } else {
          setString(parameterName, (String) x);
        }
        break;

      case JDBC_TYPE_BIT:
        throwIfNotOfClass(x, "setObject", String.class, Boolean.class,
            Number.class);
        // Any accepted value is reduced by toBoolean and bound as INTEGER 1 or 0 before being
        // relabeled BIT.
        setInt(parameterName, toBoolean(x) ? 1 : 0);
        break;

      case JDBC_TYPE_BLOB:
        throwIfNotOfClass(x, "setObject", Blob.class);
        setBlob(parameterName, (Blob) x);
        break;

      case JDBC_TYPE_BOOLEAN:
        throwIfNotOfClass(x, "setObject", String.class, Boolean.class,
            Number.class);
        // Bound as BOOLEAN from toBoolean's result, so the later relabel leaves the type
        // unchanged.
        setBoolean(parameterName, toBoolean(x));
        break;

      case JDBC_TYPE_CHAR:
      case JDBC_TYPE_LONGVARCHAR:
      case JDBC_TYPE_VARCHAR:
      case JDBC_TYPE_NVARCHAR:
      case JDBC_TYPE_LONGNVARCHAR:
      case JDBC_TYPE_NCHAR:
        throwIfNotOfClass(x, "setObject", String.class, Number.class,
            Boolean.class, Date.class, Time.class, Timestamp.class);
        if (x instanceof Boolean) {
          // Booleans become "1" or "0", not "true". BigDecimal uses toPlainString, so 1E+3 is sent
          // as "1000". Every other accepted type, including dates, uses its toString form through
          // String.valueOf.
          setString(parameterName, ((Boolean) x) ? "1" : "0");
        } else if (x instanceof BigDecimal) {
          setString(parameterName, ((BigDecimal) x).toPlainString());
        } else {
          setString(parameterName, String.valueOf(x));
        }
        break;

      case JDBC_TYPE_CLOB:
        throwIfNotOfClass(x, "setObject", Clob.class);
        setClob(parameterName, (Clob) x);
        break;

      case JDBC_TYPE_NCLOB:
        throwIfNotOfClass(x, "setObject", NClob.class);
        setNClob(parameterName, (NClob) x);
        break;

      case JDBC_TYPE_DATALINK:
        // setURL throws a not-yet-implemented exception, so this target never completes and
        // updateParameterType is not reached.
        throwIfNotOfClass(x, "setObject", URL.class);
        setURL(parameterName, (URL) x);
        break;

      case JDBC_TYPE_DATE:
        throwIfNotOfClass(x, "setObject", Date.class, String.class,
            Timestamp.class);
        // A Timestamp is not a java.sql.Date, so it takes the second branch and is bound as
        // TIMESTAMP before being relabeled DATE; a String is bound as VARCHAR and relabeled.
        if (x instanceof Date) {
          setDate(parameterName, (Date) x);
        } else if (x instanceof Timestamp) {
          setTimestamp(parameterName, (Timestamp) x);
        } else {
          setString(parameterName, (String) x);
        }
        break;

      case JDBC_TYPE_DECIMAL:
      case JDBC_TYPE_NUMERIC:
        throwIfNotOfClass(x, "setObject", String.class, Boolean.class,
            Number.class);
        if (x instanceof Boolean) {
          // scaleOrLength sets the scale, so with 2, true becomes 1.00 and false 0.00. For
          // non-negative scales setScale on ONE or ZERO only adds zeros, so no rounding is needed.
          setBigDecimal(parameterName, (Boolean) x
              ? BigDecimal.ONE.setScale(scaleOrLength)
              : BigDecimal.ZERO.setScale(scaleOrLength));
        } else if (x instanceof Number) {
          // Numbers are converted by toBigDecimal and Strings are parsed by the BigDecimal
          // constructor, which throws NumberFormatException on non-numeric text. Both results are
          // then given scaleOrLength by Util.createBigDecimalWithScale.
          setBigDecimal(parameterName, Util.createBigDecimalWithScale(
              toBigDecimal((Number) x), scaleOrLength));
        } else {
          setBigDecimal(parameterName, Util.createBigDecimalWithScale(
              new BigDecimal((String) x), scaleOrLength));
        }
        break;

      case JDBC_TYPE_DOUBLE:
        throwIfNotOfClass(x, "setObject", String.class, Boolean.class,
            Number.class);
        if (x instanceof Boolean) {
          // Booleans go through boolAsNumber; Strings are parsed by Double.valueOf.
          setDouble(parameterName, boolAsNumber((Boolean) x).doubleValue());
        } else if (x instanceof Number) {
          setDouble(parameterName, ((Number) x).doubleValue());
        } else {
          setDouble(parameterName, Double.valueOf((String) x));
        }
        break;

      case JDBC_TYPE_FLOAT:
        throwIfNotOfClass(x, "setObject", String.class, Boolean.class,
            Number.class);
        if (x instanceof Boolean) {
          // A JDBC FLOAT target is bound through setDouble, so the value keeps double precision
          // and is relabeled FLOAT. The REAL case below is the one that narrows to float.
          setDouble(parameterName, boolAsNumber((Boolean) x).doubleValue());
        } else if (x instanceof Number) {
          setDouble(parameterName, ((Number) x).doubleValue());
        } else {
          setDouble(parameterName, Double.valueOf((String) x));
        }
        break;

      case JDBC_TYPE_INTEGER:
        throwIfNotOfClass(x, "setObject", String.class, Boolean.class,
            Number.class);
        if (x instanceof Boolean) {
          setInt(parameterName, boolAsNumber((Boolean) x).intValue());
        } else if (x instanceof Number) {
          // intValue narrows without a check, so 3000000000L becomes -1294967296. Integer.valueOf
          // rejects out-of-range or fractional text with NumberFormatException.
          setInt(parameterName, ((Number) x).intValue());
        } else {
          setInt(parameterName, Integer.valueOf((String) x));
        }
        break;

      case JDBC_TYPE_REAL:
        throwIfNotOfClass(x, "setObject", String.class, Boolean.class,
            Number.class);
        if (x instanceof Boolean) {
          setFloat(parameterName, boolAsNumber((Boolean) x).floatValue());
        } else if (x instanceof Number) {
          // floatValue narrows to single precision before binding, and the entry is then relabeled
          // REAL.
          setFloat(parameterName, ((Number) x).floatValue());
        } else {
          setFloat(parameterName, Float.valueOf((String) x));
        }
        break;

      case JDBC_TYPE_ROWID:
        throwIfNotOfClass(x, "setObject", RowId.class);
        // setRowId throws a not-yet-implemented exception, so this target never completes.
        setRowId(parameterName, (RowId) x);
        break;

      case JDBC_TYPE_SMALLINT:
        throwIfNotOfClass(x, "setObject", String.class, Boolean.class,
            Number.class);
        if (x instanceof Boolean) {
          setShort(parameterName, boolAsNumber((Boolean) x).shortValue());
        } else if (x instanceof Number) {
          // shortValue narrows without a check, so 70000 becomes 4464; Short.valueOf throws on
          // text outside the short range.
          setShort(parameterName, ((Number) x).shortValue());
        } else {
          setShort(parameterName, Short.valueOf((String) x));
        }
        break;

      case JDBC_TYPE_TINYINT:
        throwIfNotOfClass(x, "setObject", String.class, Boolean.class,
            Number.class);
        if (x instanceof Boolean) {
          setByte(parameterName, boolAsNumber((Boolean) x).byteValue());
        } else if (x instanceof Number) {
          // byteValue narrows without a check, so 300 becomes 44, while Byte.valueOf("300") throws
          // NumberFormatException.
          setByte(parameterName, ((Number) x).byteValue());
        } else {
          setByte(parameterName, Byte.valueOf((String) x));
        }
        break;

      case JDBC_TYPE_SQLXML:
        throwIfNotOfClass(x, "setObject", SQLXML.class);
        // setSQLXML throws a not-yet-implemented exception, so this target never completes.
        setSQLXML(parameterName, (SQLXML) x);
        break;

      case JDBC_TYPE_TIME:
        throwIfNotOfClass(x, "setObject", Time.class, String.class,
            Timestamp.class);
        if (x instanceof Time) {
          setTime(parameterName, (Time) x);
        } else if (x instanceof Timestamp) {
          // The Time is built from the Timestamp's full epoch milliseconds, so the date part stays
          // in its underlying millisecond value.
          setTime(parameterName, new Time(((Timestamp) x).getTime()));
        } else {
          setString(parameterName, (String) x);
        }
        break;
      case JDBC_TYPE_TIMESTAMP:
        throwIfNotOfClass(x, "setObject", Date.class, String.class,
            Timestamp.class);
        if (x instanceof Date) {
          // A java.sql.Date is bound as DATE and then relabeled TIMESTAMP; a String is bound as
          // VARCHAR and relabeled.
          setDate(parameterName, (Date) x);
        } else if (x instanceof Timestamp) {
          setTimestamp(parameterName, (Timestamp) x);
        } else {
          setString(parameterName, (String) x);
        }
        break;

      case JDBC_TYPE_JAVA_OBJECT:
      case JDBC_TYPE_STRUCT:
        // Java object and struct targets are not supported.
        throw Exceptions.newNotYetImplementedException();

      case JDBC_TYPE_DISTINCT:
      case JDBC_TYPE_NULL:
      case JDBC_TYPE_OTHER:
        // DISTINCT, NULL and OTHER targets are not supported either.
        throw Exceptions.newNotYetImplementedException();

      default:
        // Any JdbcType without a case above is rejected, naming the numeric code.
        throw Exceptions.newInvalidParameterException("targetSqlType",
            targetSqlType);
    }
    // Runs only when a case finished without throwing. It overwrites the type the setter used with
    // the target type, which later bindParameter type checks on this name compare against.
    updateParameterType(parameterName, JdbcType.fromCode(targetSqlType));
  }

  @Override
  public void setRowId(String parameterName, RowId x) throws SQLException {
    // Row IDs are not supported; the statement state is not checked first.
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public void setSQLXML(String parameterName, SQLXML xmlObject)
      throws SQLException {
    // SQLXML values are not supported; the statement state is not checked first.
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public void setShort(String parameterName, short s) throws SQLException {
    throwIfNotOpen();
    // Binds as SMALLINT.
    bindParameter(parameterName, BoundValue.of(s,
        JdbcType.JDBC_TYPE_SMALLINT));
  }

  @Override
  public void setString(String parameterName, String s) throws SQLException {
    throwIfNotOpen();
    // Binds as VARCHAR; setObject's character, binary, date and time cases also send Strings here,
    // so they start as VARCHAR before relabeling.
    bindParameter(parameterName, BoundValue.of(s, JdbcType.JDBC_TYPE_VARCHAR));
  }

  @Override
  public void setTime(String parameterName, Time t) throws SQLException {
    throwIfNotOpen();
    // Binds as TIME.
    bindParameter(parameterName, BoundValue.of(t, JdbcType.JDBC_TYPE_TIME));
  }

  @Override
  public void setTime(String parameterName, Time t, Calendar cal)
      throws SQLException {
    throwIfNotOpen();
    // Converts from cal to a default-zone calendar, the reverse of getTime's order, then binds as
    // TIME.
    setTime(parameterName, Util.convertTime(t, cal, Calendar
        .getInstance()));
  }

  @Override
  public void setTimestamp(String parameterName, Timestamp ts)
      throws SQLException {
    throwIfNotOpen();
    // Binds as TIMESTAMP.
    bindParameter(parameterName, BoundValue.of(ts,
        JdbcType.JDBC_TYPE_TIMESTAMP));
  }

  @Override
  public void setTimestamp(String parameterName, Timestamp ts, Calendar cal)
      throws SQLException {
    throwIfNotOpen();
    // Converts from cal to a default-zone calendar, the reverse of getTimestamp's order, then
    // binds as TIMESTAMP.
    setTimestamp(parameterName, Util.convertTime(ts, cal, Calendar
        .getInstance()));
  }

  @Override
  public void setURL(String parameterName, URL val) throws SQLException {
    // URLs are not supported; the statement state is not checked first.
    throw Exceptions.newNotYetImplementedException();
  }

  /**
   * Gets the proper value for the OUT or INOUT parameter index specified.
   *
   * @param parameterIndex index of parameter to get
   * @param clazz class of object that will be returned
   * @return property value typed as clazz
   */
  private <C> C getOutValue(int parameterIndex, Class<C> clazz)
      throws SQLException {
    // The null flag is set only after a successful lookup, so a missing index leaves wasNull
    // reporting the earlier read.
    BindVariableProto variable = lookupOutBindVariable(parameterIndex);
    lastOutParameterWasNull = !variable.hasValue();
    if (lastOutParameterWasNull) {
      // An SQL NULL reads as null, or as 0 or false for the primitive getters, as in ResultSet.
      return clazz.cast(NULL_AS_PRIMITIVE.get(clazz));
    }
    // The converter is chosen by the requested class, so the same stored value can be read as a
    // String or as an Integer depending on the getter; conversion errors come from that converter.
    return DataTypeConverters.getConverter(clazz).toObject(variable.getValue());
  }

  /**
   * Gets the proper value for the OUT or INOUT parameter name specified.
   *
   * @param parameterName name of parameter to get
   * @param clazz class of object that will be returned
   * @return property value typed as clazz
   * @throws SQLException if the parameterName is not found
   */
  private <C> C getOutValue(String parameterName, Class<C> clazz)
      throws SQLException {
    // Same as the index overload once the name is resolved; an unknown name throws from
    // getIndexForName before the flag changes.
    BindVariableProto variable = lookupOutBindVariable(
        getIndexForName(parameterName));
    lastOutParameterWasNull = !variable.hasValue();
    if (lastOutParameterWasNull) {
      // For a class with no map entry, the lookup gives null and clazz.cast of null is null, which
      // is what the object-returning getters hand back.
      return clazz.cast(NULL_AS_PRIMITIVE.get(clazz));
    }
    return DataTypeConverters.getConverter(clazz).toObject(variable.getValue());
  }

  /**
   * Get the index for a parameter by name.
   *
   * @param name name of the parameter to find
   * @return index of the parameter with the name specified
   * @throws SQLException if the parameter is not found
   */
  private int getIndexForName(String name) throws SQLException {
    // parameterIndexMap is the inherited name-to-index map; a name it lacks fails the check below
    // instead of being unboxed as null.
    Integer parameterIndex = parameterIndexMap.get(name);
    Util.checkParameter(parameterIndex != null,
        "Unable to find parameter {0}", name);
    // Unboxing is reached only after the check has confirmed the index is present.
    return parameterIndex;
  }

  /**
   * Looks up the binding variable returned at parameterIndex
   * for the current statement.
   *
   * @param parameterIndex index of the parameter value to be retrieved
   * @return {@link BindVariableProto} returned at index parameterIndex
   * @throws SQLException if the statement is closed or there is no out
   *   parameter at that index
   */
  private BindVariableProto lookupOutBindVariable(int parameterIndex)
      throws SQLException {
    throwIfNotOpen();
    // outParametersMap holds the returned variables keyed by index; an index absent from it gives
    // null and raises the SQLException below.
    BindVariableProto variable = outParametersMap.get(parameterIndex);
    if (variable == null) {
      throw Exceptions.newSqlException("No out parameter at index "
          + parameterIndex);
    }
    return variable;
  }
}
