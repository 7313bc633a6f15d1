// Stand-in for the SqlService server that the driver's requests go to. The real service is a
// remote server that cannot be had here; this one runs in the driver's process and carries out
// each request on MariaDB through the MariaDB JDBC driver. It keeps one backend connection per
// connection_id, and a backend statement under a statement_id while rows or further results
// remain. The backend URL is the system property sqlservice.backend.url (default
// jdbc:mariadb://localhost:3306/) followed by the connection's database; user and password are
// the connection's properties. The instance that a request names is not used.
package standin;

import com.google.appengine.repackaged.com.google.protobuf.ByteString;
import com.google.cloud.sql.jdbc.internal.SqlService;
import com.google.protos.cloud.sql.Client;
import com.google.protos.cloud.sql.Client.BindVariableProto;
import com.google.protos.cloud.sql.CloseConnectionRequest;
import com.google.protos.cloud.sql.CloseConnectionResponse;
import com.google.protos.cloud.sql.ExecOpRequest;
import com.google.protos.cloud.sql.ExecOpResponse;
import com.google.protos.cloud.sql.ExecRequest;
import com.google.protos.cloud.sql.ExecResponse;
import com.google.protos.cloud.sql.OpenConnectionRequest;
import com.google.protos.cloud.sql.OpenConnectionResponse;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MariaDbSqlService implements SqlService {
  public static final String BACKEND_URL_PROPERTY = "sqlservice.backend.url";
  private static final String DEFAULT_BACKEND_URL = "jdbc:mariadb://localhost:3306/";
  private static final Pattern CALLED_PROCEDURE =
      Pattern.compile("(?i)call\\s+(?:`?([^`\\s.(]+)`?\\.)?`?([^`\\s.(]+)`?");

  private final AtomicLong ids = new AtomicLong();
  private final Map<ByteString, Backend> backends = new ConcurrentHashMap<>();

  /** A backend connection and the statements kept for it. */
  private static final class Backend {
    final Connection connection;
    final Map<Long, Cursor> cursors = new ConcurrentHashMap<>();

    Backend(Connection connection) {
      this.connection = connection;
    }
  }

  /** A backend statement, and its result set while rows remain to be sent. */
  private static final class Cursor {
    final Statement statement;
    ResultSet rows;
    /** True when rows stands on a row that has not been sent. */
    boolean pending;

    Cursor(Statement statement) {
      this.statement = statement;
    }
  }

  /** An OUT or INOUT parameter at its place in the backend call. */
  private record Out(int position, int type) {}

  @Override
  public OpenConnectionResponse openConnection(OpenConnectionRequest request) {
    Properties properties = new Properties();
    for (Client.Property property : request.getPropertyList()) {
      properties.setProperty(property.getKey(), property.getValue());
    }
    Properties credentials = new Properties();
    for (String key : new String[] {"user", "password"}) {
      if (properties.containsKey(key)) {
        credentials.setProperty(key, properties.getProperty(key));
      }
    }
    String url = System.getProperty(BACKEND_URL_PROPERTY, DEFAULT_BACKEND_URL)
        + properties.getProperty("database", "");
    try {
      Connection connection = DriverManager.getConnection(url, credentials);
      ByteString id = ByteString.copyFromUtf8(Long.toString(ids.incrementAndGet()));
      backends.put(id, new Backend(connection));
      return OpenConnectionResponse.newBuilder().setConnectionId(id).build();
    } catch (SQLException e) {
      return OpenConnectionResponse.newBuilder().setSqlException(toProto(e)).build();
    }
  }

  @Override
  public CloseConnectionResponse closeConnection(CloseConnectionRequest request) {
    Backend backend = backends.remove(request.getConnectionId());
    try {
      if (backend != null) {
        backend.connection.close();
      }
      return CloseConnectionResponse.newBuilder().build();
    } catch (SQLException e) {
      return CloseConnectionResponse.newBuilder().setSqlException(toProto(e)).build();
    }
  }

  @Override
  public ExecResponse exec(ExecRequest request) {
    try {
      Backend backend = backend(request.getConnectionId());
      Client.ExecOptions options = request.getOptions();
      Client.ResultProto result;
      if (request.hasBatch()) {
        result = execBatch(backend, request);
      } else if (!request.hasStatement()) {
        result = nextRows(backend, request.getStatementId(), options.getFetchSize());
      } else {
        result = execStatement(backend, request, options);
      }
      return ExecResponse.newBuilder().setResult(result).build();
    } catch (SQLException e) {
      return ExecResponse.newBuilder().setSqlException(toProto(e)).build();
    }
  }

  @Override
  public ExecOpResponse execOp(ExecOpRequest request) {
    try {
      Backend backend = backend(request.getConnectionId());
      long id = request.getOp().getStatementId();
      Cursor cursor = backend.cursors.remove(id);
      if (request.getOp().getType() == Client.OpProto.OpType.CLOSE_STATEMENT) {
        // A statement that is no longer kept has nothing left to close.
        if (cursor != null) {
          cursor.statement.close();
        }
        return ExecOpResponse.newBuilder().build();
      }
      if (cursor == null) {
        throw new SQLException("Unknown statement " + id);
      }
      // NEXT_RESULT: the statement already stands on the result that follows.
      Client.ResultProto result = result(Client.ResultProto.newBuilder(), backend, cursor,
          cursor.statement.getResultSet() != null, 0, false, id);
      return ExecOpResponse.newBuilder().setResult(result).build();
    } catch (SQLException e) {
      return ExecOpResponse.newBuilder().setSqlException(toProto(e)).build();
    }
  }

  private Backend backend(ByteString connectionId) throws SQLException {
    Backend backend = backends.get(connectionId);
    if (backend == null) {
      throw new SQLException("Unknown connection " + connectionId.toStringUtf8());
    }
    return backend;
  }

  private Client.ResultProto execBatch(Backend backend, ExecRequest request)
      throws SQLException {
    Client.ResultProto.Builder result = Client.ResultProto.newBuilder();
    long[] counts;
    if (request.hasStatement()) {
      try (PreparedStatement statement =
          backend.connection.prepareStatement(request.getStatement())) {
        for (Client.BatchBindingsProto bindings : request.getBatch().getBindingsList()) {
          bind(backend, statement, request.getStatement(), bindings.getBindVariableList());
          statement.addBatch();
        }
        counts = statement.executeLargeBatch();
      }
    } else {
      try (Statement statement = backend.connection.createStatement()) {
        for (String sql : request.getBatch().getStatementList()) {
          statement.addBatch(sql);
        }
        counts = statement.executeLargeBatch();
      }
    }
    for (long count : counts) {
      result.addBatchRowsUpdated(count);
    }
    return result.build();
  }

  private Client.ResultProto execStatement(Backend backend, ExecRequest request,
      Client.ExecOptions options) throws SQLException {
    String sql = request.getStatement();
    int[] keyIndices = options.getGeneratedColumnIndicesList().stream()
        .mapToInt(Integer::intValue).toArray();
    String[] keyNames = options.getGeneratedColumnNamesList().toArray(new String[0]);
    boolean wantKeys = options.getIncludeGeneratedKeys() || keyIndices.length > 0
        || keyNames.length > 0;
    int keys = wantKeys ? Statement.RETURN_GENERATED_KEYS : Statement.NO_GENERATED_KEYS;
    Connection connection = backend.connection;
    Client.ResultProto.Builder result = Client.ResultProto.newBuilder();
    Statement statement;
    boolean isResultSet;
    if (request.getStatementType() == ExecRequest.StatementType.STATEMENT) {
      statement = connection.createStatement();
      apply(statement, options);
      isResultSet = keyIndices.length > 0 ? statement.execute(sql, keyIndices)
          : keyNames.length > 0 ? statement.execute(sql, keyNames) : statement.execute(sql, keys);
    } else {
      boolean callable =
          request.getStatementType() == ExecRequest.StatementType.CALLABLE_STATEMENT;
      PreparedStatement prepared = callable ? connection.prepareCall(sql)
          : keyIndices.length > 0 ? connection.prepareStatement(sql, keyIndices)
          : keyNames.length > 0 ? connection.prepareStatement(sql, keyNames)
          : connection.prepareStatement(sql, keys);
      statement = prepared;
      apply(statement, options);
      List<String> names = bind(backend, prepared, sql, request.getBindVariableList());
      List<Out> outs = new ArrayList<>();
      for (BindVariableProto variable : request.getBindVariableList()) {
        if (variable.getDirection() != BindVariableProto.Direction.IN) {
          int position = position(variable, names);
          outs.add(new Out(position, variable.getType()));
          ((CallableStatement) prepared).registerOutParameter(position, variable.getType());
        }
      }
      isResultSet = prepared.execute();
      for (Out out : outs) {
        CallableStatement call = (CallableStatement) prepared;
        BindVariableProto.Builder variable =
            BindVariableProto.newBuilder().setPosition(out.position()).setType(out.type());
        ByteString value = isBinary(out.type()) ? bytes(call.getBytes(out.position()))
            : text(out.type(), call.getString(out.position()));
        if (value != null) {
          variable.setValue(value);
        }
        result.addOutputVariable(variable.build());
      }
      if (names != null) {
        for (String name : names) {
          result.addParameterMetadata(Client.ParameterMetadata.newBuilder().setName(name).build());
        }
      }
    }
    return result(result, backend, new Cursor(statement), isResultSet, options.getFetchSize(),
        wantKeys, 0);
  }

  /** Applies the options that the backend statement has a setter for. */
  private static void apply(Statement statement, Client.ExecOptions options)
      throws SQLException {
    statement.setFetchSize(options.getFetchSize());
    statement.setMaxRows(options.getMaxRows());
    statement.setMaxFieldSize(options.getMaxFieldSize());
    statement.setFetchDirection(options.getFetchDirection());
    if (options.hasCursorName()) {
      try {
        statement.setCursorName(options.getCursorName());
      } catch (SQLFeatureNotSupportedException e) {
        // MariaDB has no named cursors, so its setter refuses every name.
      }
    }
    statement.setEscapeProcessing(options.getEscapeProcessing());
    statement.setPoolable(options.getPoolable());
    if (options.hasQueryTimeoutMillis()) {
      statement.setQueryTimeout((int) ((options.getQueryTimeoutMillis() + 999) / 1000));
    }
  }

  /**
   * Binds the IN and INOUT values. Returns the called procedure's parameter names in declaration
   * order when a variable is bound by name, else null.
   */
  private static List<String> bind(Backend backend, PreparedStatement statement, String sql,
      List<BindVariableProto> variables) throws SQLException {
    List<String> names = null;
    for (BindVariableProto variable : variables) {
      if (names == null && !variable.getName().isEmpty()) {
        names = procedureParameters(backend.connection, sql);
      }
      int position = position(variable, names);
      if (variable.getDirection() == BindVariableProto.Direction.OUT) {
        continue;
      }
      if (!variable.hasValue()) {
        statement.setNull(position, variable.getType());
      } else if (isBinary(variable.getType())) {
        statement.setBytes(position, variable.getValue().toByteArray());
      } else if (isBoolean(variable.getType())) {
        statement.setObject(position, variable.getValue().toStringUtf8(), variable.getType());
      } else {
        statement.setString(position, variable.getValue().toStringUtf8());
      }
    }
    return names;
  }

  private static int position(BindVariableProto variable, List<String> names)
      throws SQLException {
    if (variable.getName().isEmpty()) {
      return variable.getPosition();
    }
    for (int i = 0; i < names.size(); i++) {
      if (names.get(i).equalsIgnoreCase(variable.getName())) {
        return i + 1;
      }
    }
    throw new SQLException("Unknown parameter " + variable.getName(), "42000");
  }

  private static List<String> procedureParameters(Connection connection, String sql)
      throws SQLException {
    Matcher matcher = CALLED_PROCEDURE.matcher(sql);
    if (!matcher.find()) {
      throw new SQLException("Named parameters need a CALL statement: " + sql, "42000");
    }
    List<String> names = new ArrayList<>();
    try (PreparedStatement query = connection.prepareStatement(
        "SELECT PARAMETER_NAME FROM information_schema.PARAMETERS"
            + " WHERE SPECIFIC_SCHEMA = COALESCE(?, DATABASE()) AND SPECIFIC_NAME = ?"
            + " AND ORDINAL_POSITION > 0 ORDER BY ORDINAL_POSITION")) {
      query.setString(1, matcher.group(1));
      query.setString(2, matcher.group(2));
      try (ResultSet rows = query.executeQuery()) {
        while (rows.next()) {
          names.add(rows.getString(1));
        }
      }
    }
    return names;
  }

  /**
   * Fills the result of the statement's current result, then keeps the statement under an id
   * (a new one when {@code id} is 0) while rows or further result sets remain, or closes it.
   */
  private Client.ResultProto result(Client.ResultProto.Builder result, Backend backend,
      Cursor cursor, boolean isResultSet, int fetchSize, boolean wantKeys, long id)
      throws SQLException {
    Statement statement = cursor.statement;
    for (SQLWarning w = statement.getWarnings(); w != null; w = w.getNextWarning()) {
      result.addWarnings(toProto(w));
    }
    statement.clearWarnings();
    boolean moreRows = false;
    if (isResultSet) {
      cursor.rows = statement.getResultSet();
      ResultSetMetaData metaData = cursor.rows.getMetaData();
      Client.RowSetProto.Builder rows = Client.RowSetProto.newBuilder();
      for (int i = 1; i <= metaData.getColumnCount(); i++) {
        rows.addColumns(column(metaData, i));
      }
      moreRows = readRows(cursor, rows, fetchSize);
      result.setRows(rows.build());
    } else {
      result.setRowsUpdated(statement.getLargeUpdateCount());
      if (wantKeys) {
        try (ResultSet keys = statement.getGeneratedKeys()) {
          while (keys.next()) {
            result.addGeneratedKeys(text(Types.BIGINT, keys.getString(1)));
          }
        }
      }
    }
    return keep(result, backend, cursor, moreRows, id);
  }

  /** Sends the next rows of a kept statement. */
  private Client.ResultProto nextRows(Backend backend, long id, int fetchSize)
      throws SQLException {
    Cursor cursor = backend.cursors.get(id);
    if (cursor == null || cursor.rows == null) {
      throw new SQLException("No open cursor for statement " + id);
    }
    Client.RowSetProto.Builder rows = Client.RowSetProto.newBuilder();
    boolean moreRows = readRows(cursor, rows, fetchSize);
    return keep(Client.ResultProto.newBuilder().setRows(rows.build()), backend, cursor,
        moreRows, id);
  }

  /**
   * Keeps the statement while rows remain or a further result set follows it; the statement then
   * stands on that result set. Otherwise closes it.
   */
  private Client.ResultProto keep(Client.ResultProto.Builder result, Backend backend,
      Cursor cursor, boolean moreRows, long id) throws SQLException {
    boolean moreResults = !moreRows && cursor.statement.getMoreResults();
    result.setMoreRows(moreRows).setMoreResults(moreResults);
    if (moreRows || moreResults) {
      long kept = id != 0 ? id : ids.incrementAndGet();
      backend.cursors.put(kept, cursor);
      result.setStatementId(kept);
    } else {
      backend.cursors.remove(id);
      cursor.statement.close();
    }
    return result.build();
  }

  /** Reads up to fetchSize rows (all when it is 0); returns whether more rows remain. */
  private static boolean readRows(Cursor cursor, Client.RowSetProto.Builder rows, int fetchSize)
      throws SQLException {
    ResultSet resultSet = cursor.rows;
    ResultSetMetaData metaData = resultSet.getMetaData();
    int count = 0;
    while ((fetchSize <= 0 || count < fetchSize) && (cursor.pending || resultSet.next())) {
      cursor.pending = false;
      Client.TupleProto.Builder tuple = Client.TupleProto.newBuilder();
      for (int i = 1; i <= metaData.getColumnCount(); i++) {
        int type = metaData.getColumnType(i);
        ByteString value = isBinary(type) ? bytes(resultSet.getBytes(i))
            : text(type, resultSet.getString(i));
        if (value == null) {
          tuple.addNulls(i - 1);
        } else {
          tuple.addValues(value);
        }
      }
      rows.addTuples(tuple.build());
      count++;
    }
    cursor.pending = fetchSize > 0 && count == fetchSize && resultSet.next();
    if (!cursor.pending) {
      cursor.rows = null;
    }
    return cursor.pending;
  }

  private static Client.ColumnProto column(ResultSetMetaData metaData, int i)
      throws SQLException {
    Client.ColumnProto.Builder column = Client.ColumnProto.newBuilder()
        .setName(metaData.getColumnName(i))
        .setLabel(metaData.getColumnLabel(i))
        .setType(metaData.getColumnType(i))
        .setTableName(nonNull(metaData.getTableName(i)))
        .setSchemaName(nonNull(metaData.getSchemaName(i)))
        .setCatalogName(nonNull(metaData.getCatalogName(i)))
        .setPrecision(metaData.getPrecision(i))
        .setScale(metaData.getScale(i))
        .setSearchable(metaData.isSearchable(i))
        .setDisplaySize(metaData.getColumnDisplaySize(i))
        .setAutoIncrement(metaData.isAutoIncrement(i))
        .setCaseSensitive(metaData.isCaseSensitive(i))
        .setCurrency(metaData.isCurrency(i))
        .setDefinitelyWritable(metaData.isDefinitelyWritable(i))
        .setReadOnly(metaData.isReadOnly(i))
        .setSigned(metaData.isSigned(i))
        .setWritable(metaData.isWritable(i))
        .setColumnTypeName(nonNull(metaData.getColumnTypeName(i)));
    int nullable = metaData.isNullable(i);
    if (nullable != ResultSetMetaData.columnNullableUnknown) {
      column.setNullable(nullable == ResultSetMetaData.columnNullable);
    }
    return column.build();
  }

  private static boolean isBinary(int type) {
    return type == Types.BINARY || type == Types.VARBINARY || type == Types.LONGVARBINARY
        || type == Types.BLOB;
  }

  private static boolean isBoolean(int type) {
    return type == Types.BIT || type == Types.BOOLEAN;
  }

  /** A value as text; a boolean, which MariaDB prints as true or false, as 1 or 0. */
  private static ByteString text(int type, String value) {
    if (value != null && isBoolean(type)) {
      value = value.equals("true") ? "1" : value.equals("false") ? "0" : value;
    }
    return value == null ? null : ByteString.copyFromUtf8(value);
  }

  private static ByteString bytes(byte[] value) {
    return value == null ? null : ByteString.copyFrom(value);
  }

  private static String nonNull(String value) {
    return value == null ? "" : value;
  }

  private static Client.SqlException toProto(SQLException e) {
    return Client.SqlException.newBuilder().setMessage(nonNull(e.getMessage()))
        .setCode(e.getErrorCode()).setSqlState(nonNull(e.getSQLState())).build();
  }
}
