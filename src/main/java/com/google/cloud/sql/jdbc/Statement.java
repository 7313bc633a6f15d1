package com.google.cloud.sql.jdbc;

import com.google.appengine.repackaged.com.google.protobuf.ByteString;
import com.google.cloud.sql.jdbc.internal.ConnectionOperationHelper;
import com.google.cloud.sql.jdbc.internal.DataTypeConverters;
import com.google.cloud.sql.jdbc.internal.Exceptions;
import com.google.cloud.sql.jdbc.internal.SimpleListResultSet;
import com.google.cloud.sql.jdbc.internal.SqlRpcOptions;
import com.google.cloud.sql.jdbc.internal.Url;
import com.google.cloud.sql.jdbc.internal.Util;
import com.google.cloud.sql.jdbc.internal.Wrapper;
import com.google.protos.cloud.sql.Client;
import com.google.protos.cloud.sql.ExecOpResponse;
import com.google.protos.cloud.sql.ExecResponse;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * An implementation for {@link java.sql.Statement}. Implements the
 * {@link java.sql.Statement} interface.
 */
public class Statement extends Wrapper implements java.sql.Statement {
  /**
   * A single zero-length array is shared by every call, since it has no elements a caller could
   * change.
   */
  private static final int[] EMPTY_ROWS_UPDATED = new int[0];
  
  private final Connection conn;
  private final Url url; // Needed to spawn a CLOSE SQL RPC.
  
  protected final SqlRpcOptions rpcOptions;
  
  protected boolean open = true;
  
  private ResultSet rs;
  private SQLWarning warnings;
  /**
   * -1 means no update count is available. It stays -1 after a query that returned rows.
   */
  private long rowsUpdated = -1;
  private List<Long> batchRowsUpdated = Collections.emptyList();
  private List<BigDecimal> generatedKeys = Collections.emptyList();
  /**
   * Null until a result carries a handle. close only sends a close request when it is set, and
   * getMoreResults requires it.
   */
  private Long statementId;
  protected boolean hasMoreResults;
  private List<String> batchSql;
  protected final Map<Integer, Client.BindVariableProto> outParametersMap =
      Util.newTreeMap();
  protected final Map<String, Integer> parameterIndexMap = Util.newTreeMap();
  private int queryTimeoutSeconds = 0;
  
  /**
   * Constructs a new {@link Statement}.
   */
  Statement(int resultSetType, int resultSetConcurrency,
      int resultSetHoldability, Connection conn, Url url) {
    this.conn = conn;
    this.url = url;
    this.rpcOptions = SqlRpcOptions.defaultOptions(url)
        .setResultSetType(resultSetType)
        .setResultSetConcurrency(resultSetConcurrency)
        .setResultSetHoldability(resultSetHoldability)
        .setIncludeExportedKeys(true);
    this.batchSql = Util.newArrayList();
  }
  
  @Override
  public void addBatch(String sql) throws SQLException {
    throwIfNotOpen();
    this.batchSql.add(sql);
  }
  
  @Override
  public void cancel() throws SQLException {
    // Nothing is sent to the backend. The only effect is the closed-statement check.
    throwIfNotOpen();
  }
  
  @Override
  public void clearBatch() throws SQLException {
    throwIfNotOpen();
    this.batchSql.clear();
  }
  
  @Override
  public void clearWarnings() throws SQLException {
    throwIfNotOpen();
    warnings = null;
  }
  
  @Override
  public void close() throws SQLException {
    // Closing twice does not throw, because clearState nulls statementId and no open check runs
    // here.
    try {
      if (statementId != null) {
        conn.executeOp(SqlRpcOptions.defaultOptions(url),
            ConnectionOperationHelper.closeStatement(statementId));
      }
    } finally {
      // Runs in finally so the statement ends up closed even if the close request throws.
      clearState();
      open = false;
    }
  }
  
  @Override
  public boolean execute(String sql) throws SQLException {
    // The flag stays in rpcOptions for later calls. The overloads taking indices or names leave it
    // as the previous call set it.
    setIncludeExportedKeys(true);
    return executeImpl(sql);
  }
  
  protected boolean executeImpl(String sql) throws SQLException {
    throwIfNotOpen();
    // State is cleared before sending, so a failing request leaves no result, warnings or keys
    // from the previous execution.
    clearState();
    ExecResponse response = executeSqlImpl(rpcOptions, sql);
    // A response with no result counts as "no rows", and the update count stays -1.
    return response.hasResult()
        ? processResultProto(response.getResult()) : false;
  }
  
  /**
   * Executes a batch of SQL statements and stores the
   * {@link Client.ResultProto}.
   * <p>
   * Sets {@code batchRowsUpdated} as a list of update counts for each executed
   * statement, in the order that they are listed in the protobuffer.
   * 
   * @param batchSql  a list of SQL strings
   * @return an array of update counts containing one element for each command
   *         in the batch. The elements of the array are ordered according to
   *         the order in which commands were executed in the batch.
   * @throws SQLException
   */
  protected int[] executeBatchImpl(List<String> batchSql) throws SQLException {
    throwIfNotOpen();
    // clearState also empties batchSql, which is why executeBatch passes a copy.
    clearState();
    ExecResponse response = executeBatchSqlImpl(rpcOptions, batchSql);
    if (response.hasResult()) {
      // A batch that yields rows reports no update counts.
      if (processResultProto(response.getResult())) {
        return EMPTY_ROWS_UPDATED;  // Empty array for no rows.
      }
      int[] rowsUpdatedIntArray = new int[batchRowsUpdated.size()];
      int currentRow = 0;
      for (Long updated : batchRowsUpdated) {
        // intValue truncates large counts: 3000000000 becomes -1294967296.
        rowsUpdatedIntArray[currentRow++] = updated.intValue();
      }
      return rowsUpdatedIntArray;
    }
    return EMPTY_ROWS_UPDATED;
  }
  
  /**
   * Sets all the state related to execute operations using the data in the
   * {@code result} protobuffer. Returns {@code true} if the result protobuffer
   * contains row information and false otherwise (for example, a result
   * protobuffer containing an UPDATE statement will return false).
   */
  private boolean processResultProto(Client.ResultProto resultProto)
      throws SQLException {
    // Warnings are set first because both result set kinds are built with them.
    warnings = createSqlWarnings(resultProto.getWarningsList());
    generatedKeys = getGeneratedKeysAsBigDecimal(resultProto);
    hasMoreResults = resultProto.getMoreResults();
    if (resultProto.hasStatementId()) {
      // Set before the rows check, because the streaming decision below depends on it.
      statementId = resultProto.getStatementId();
    }
    for (Client.BindVariableProto variable : resultProto.getOutputVariableList()) {
      // Keyed by position, so a repeated position keeps the later variable.
      outParametersMap.put(variable.getPosition(), variable);
    }
    // Names are numbered from 1 in the order received. For example, names a and b map to 1 and 2,
    // and a repeated name keeps its later number.
    int namedParameterIndex = 1;
    for (Client.ParameterMetadata param : resultProto.getParameterMetadataList()) {
      parameterIndexMap.put(param.getName(), namedParameterIndex++);
    }
    if (resultProto.hasRows()) {
      Client.RowSetProto rsp = resultProto.getRows();
      // Streaming is used only when the backend supplied a handle and reported more rows.
      // Otherwise every row is in this response. Within getMoreResults the handle may be the
      // restored one rather than one from this result.
      if (statementId != null && resultProto.getMoreRows()) {
        rs = new StreamingResultSet(this,
            resultProto,
            warnings,
            conn.getCatalog(),
            rpcOptions.clone(),
            statementId);
      } else {
      
      rs = new ResultSet(this,
          rsp.getTuplesList(),
          rsp.getColumnsList(),
          warnings,
          conn.getCatalog(),
          rpcOptions.clone());
      }
      return true;
    } else {
      // Update counts are read only for row-less results.
      rowsUpdated = resultProto.getRowsUpdated();
      batchRowsUpdated = resultProto.getBatchRowsUpdatedList();
      return false;
    }
  }
  
  /**
   * Converts the {@link Client.ResultProto} to a list of {@link BigDecimal}s
   * representing generated keys. If no keys are generated, a 0-length list
   * will be returned.
   */
  private static List<BigDecimal> getGeneratedKeysAsBigDecimal(
      Client.ResultProto result) throws SQLException {
    List<BigDecimal> generatedKeys = Util.newArrayList();
    for (ByteString keyString : result.getGeneratedKeysList()) {
      // Empty key bytes are skipped, so this list can be shorter than the proto's key list.
      if (keyString.size() > 0) {
        generatedKeys.add(DataTypeConverters.getConverter(BigDecimal.class)
            .toObject(keyString));
      }
    }
    return generatedKeys;
  }
  
  /**
   * Creates a chain of {@link SQLWarning}s, one for each warning, with its
   * {@code code}, {@code sqlState} and {@code message}.
   * <pre>
   * {@code
   * SQLWarning w = createSqlWarnings(warningsList);
   * while (w != null) {
   *   // do something with w
   *   w = w.getNextWarning()
   * }
   * }
   * </pre>
   * 
   * @param warningsList a list of {@link Client.SqlException} warnings
   * @return the first warning in the linked list of warnings
   */
  static SQLWarning createSqlWarnings(List<Client.SqlException> warningsList) {
    // Null rather than an empty chain, because JDBC getWarnings reports "no warnings" as null.
    if (warningsList.size() == 0) {
      return null;
    }
    
    SQLWarning firstWarning = null;
    SQLWarning lastWarning = null;
    for (Client.SqlException w : warningsList) {
      // SQLWarning takes reason, SQLState and vendor code, in that order.
      SQLWarning current =
          new SQLWarning(w.getMessage(), w.getSqlState(), w.getCode());
      if (firstWarning == null) {
        firstWarning = current;
      }
      if (lastWarning != null) {
        lastWarning.setNextWarning(current);
      }
      lastWarning = current;
    }
    return firstWarning;
  }
  
  /**
   * Sends the set of {@code rpcOptions} to {@code sql} over to the backend for
   * execution. Returns an {@link ExecResponse} response from the SQL call.
   */
  protected ExecResponse executeSqlImpl(SqlRpcOptions options, String sql)
      throws SQLException {
    throwIfNotOpen();
    return this.conn.executeSql(options, sql);
  }
  
  protected ExecResponse executeBatchSqlImpl(SqlRpcOptions options,
      List<String> batchSql) throws SQLException {
    throwIfNotOpen();
    return this.conn.executeBatchSql(options, batchSql);
  }
  
  @Override
  public boolean execute(String sql, int autoGeneratedKeys)
      throws SQLException {
    // Any value other than RETURN_GENERATED_KEYS turns exported keys off.
    setIncludeExportedKeys(autoGeneratedKeys ==
        java.sql.Statement.RETURN_GENERATED_KEYS);
    return executeImpl(sql);
  }
  
  @Override
  public boolean execute(String sql, int[] columnIndexes) throws SQLException {
    setGeneratedColumnIndices(columnIndexes);
    return executeImpl(sql);
  }
  
  @Override
  public boolean execute(String sql, String[] columnNames) throws SQLException {
    setGeneratedColumnNames(columnNames);
    return executeImpl(sql);
  }
  
  @Override
  public int[] executeBatch() throws SQLException {
    throwIfNotOpen();
    // A copy is passed because executeBatchImpl clears batchSql before sending. After this call
    // the batch is empty.
    return executeBatchImpl(Util.newArrayList(batchSql));
  }
  
  @Override
  public ResultSet executeQuery(String sql) throws SQLException {
    throwIfNotOpen();
    // The SQL has already run on the backend when this throws.
    if (!executeImpl(sql)) {
      throw Exceptions.newStatementExecuteQueryNullResultSetException();
    }
    return rs;
  }
  
  @Override
  public int executeUpdate(String sql) throws SQLException {
    return executeUpdateImpl(sql);
  }
  
  private int executeUpdateImpl(String sql) throws SQLException {
    throwIfNotOpen();
    // Likewise, the SQL has already run when a result set causes this to throw.
    if (executeImpl(sql)) {
      throw Exceptions.newStatementExecuteUpdateWithResultSetException();
    }
    // Truncates a long count to int. Returns -1 if the response carried no result.
    return (int) rowsUpdated;
  }
  
  @Override
  public int executeUpdate(String sql, int autoGeneratedKeys)
      throws SQLException {
    setIncludeExportedKeys(autoGeneratedKeys ==
        java.sql.Statement.RETURN_GENERATED_KEYS);
    return executeUpdateImpl(sql);
  }
  
  @Override
  public int executeUpdate(String sql, int[] columnIndexes)
      throws SQLException {
    setGeneratedColumnIndices(columnIndexes);
    return executeUpdateImpl(sql);
  }
  
  @Override
  public int executeUpdate(String sql, String[] columnNames)
      throws SQLException {
    setGeneratedColumnNames(columnNames);
    return executeUpdateImpl(sql);
  }
  
  @Override
  public Connection getConnection() throws SQLException {
    throwIfNotOpen();
    return this.conn;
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
  public java.sql.ResultSet getGeneratedKeys() throws SQLException {
    throwIfNotOpen();
    List<String> keys = Util.newArrayList();
    for (BigDecimal key : generatedKeys) {
      // toPlainString avoids exponent form, so 1E+3 is reported as "1000".
      keys.add(key.toPlainString());
    }
    return SimpleListResultSet.oneColumnResultSet(keys, "GENERATED_KEY");
  }
  
  @Override
  public int getMaxFieldSize() throws SQLException {
    throwIfNotOpen();
    return rpcOptions.getMaxFieldSize();
  }
  
  @Override
  public int getMaxRows() throws SQLException {
    throwIfNotOpen();
    return rpcOptions.getMaxRows();
  }
  
  @Override
  public boolean getMoreResults() throws SQLException {
    return getMoreResults(CLOSE_CURRENT_RESULT);
  }
  
  @Override
  public boolean getMoreResults(int current) throws SQLException {
    throwIfNotOpen();
    validateGetMoreResultsArgument(current);
    if (rs != null) {
      // The current result set is closed even when no further result follows.
      rs.close();
    }
    if (!hasMoreResults) {
      return false;
    }
    Util.checkNotNull(statementId,
        "Encountered invalid statement handle when there are more results");
    // clearState wipes statementId, so it is saved and restored to name the backend statement for
    // the fetch.
    long currentStatementId = statementId;
    clearState();
    statementId = currentStatementId;
    ExecOpResponse response = conn.getMoreResults(rpcOptions, statementId);
    return response.hasResult()
        ? processResultProto(response.getResult()) : false;
  }
  
  @Override
  public int getQueryTimeout() throws SQLException {
    throwIfNotOpen();
    return queryTimeoutSeconds;
  }
  
  @Override
  public ResultSet getResultSet() throws SQLException {
    throwIfNotOpen();
    return rs;
  }
  
  @Override
  public int getResultSetConcurrency() throws SQLException {
    throwIfNotOpen();
    return rpcOptions.getResultSetConcurrency();
  }
  
  @Override
  public int getResultSetHoldability() throws SQLException {
    throwIfNotOpen();
    return rpcOptions.getResultSetHoldability();
  }
  
  @Override
  public int getResultSetType() throws SQLException {
    throwIfNotOpen();
    return rpcOptions.getResultSetType();
  }
  
  @Override
  public int getUpdateCount() throws SQLException {
    throwIfNotOpen();
    int lastRowsUpdated = (int) rowsUpdated;
    // Each count is reported once. The next call returns -1, which JDBC callers treat as the end
    // of update counts.
    rowsUpdated = -1;
    return lastRowsUpdated;
  }
  
  @Override
  public SQLWarning getWarnings() throws SQLException {
    throwIfNotOpen();
    return warnings;
  }
  
  @Override
  public boolean isClosed() {
    return !open;
  }
  
  @Override
  public void closeOnCompletion() throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public boolean isCloseOnCompletion() throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public boolean isPoolable() throws SQLException {
    throwIfNotOpen();
    return rpcOptions.isPoolable();
  }
  
  @Override
  public void setCursorName(String cursorName) throws SQLException {
    throwIfNotOpen();
    rpcOptions.setCursorName(cursorName);
  }
  
  @Override
  public void setEscapeProcessing(boolean escapeProcessing)
      throws SQLException {
    throwIfNotOpen();
    rpcOptions.setEscapeProcessing(escapeProcessing);
  }
  
  @Override
  public void setFetchDirection(int direction) throws SQLException {
    throwIfNotOpen();
    rpcOptions.setFetchDirection(direction);
  }
  
  @Override
  public void setFetchSize(int fetchSize) throws SQLException {
    throwIfNotOpen();
    rpcOptions.setFetchSize(fetchSize);
  }
  
  @Override
  public void setMaxFieldSize(int maxFieldSize) throws SQLException {
    throwIfNotOpen();
    rpcOptions.setMaxFieldSize(maxFieldSize);
  }
  
  @Override
  public void setMaxRows(int maxRows) throws SQLException {
    throwIfNotOpen();
    rpcOptions.setMaxRows(maxRows);
  }
  
  @Override
  public void setPoolable(boolean poolable) throws SQLException {
    throwIfNotOpen();
    rpcOptions.setPoolable(poolable);
  }
  
  @Override
  public void setQueryTimeout(int seconds) throws SQLException {
    throwIfNotOpen();
    if (seconds < 0) {
      throw Exceptions.newSqlException("Seconds must be >= 0.");
    }
    // Zero means no limit, so the timeout is removed rather than sent as 0 ms. A value of 30 is
    // sent as 30000 ms.
    if (seconds == 0) {
      rpcOptions.clearQueryTimeOutMillis();
    } else {
      rpcOptions.setQueryTimeOutMillis(TimeUnit.SECONDS.toMillis(seconds));
    }
    queryTimeoutSeconds = seconds;
  }
  
  /**
   * Set a boolean flag on whether to populate exported keys when executing
   * INSERT statements.
   */
  void setIncludeExportedKeys(boolean includeExportedKeys) {
    rpcOptions.setIncludeExportedKeys(includeExportedKeys);
  }
  
  /**
   * Set the generated column indices for returning auto-generated keys.
   */
  void setGeneratedColumnIndices(int... generatedColumnIndices) {
    rpcOptions.setGeneratedColumnIndices(generatedColumnIndices);
  }
  
  /**
   * Set the generated column names for returning auto-generated keys.
   */
  void setGeneratedColumnNames(String... generatedColumnNames) {
    rpcOptions.setGeneratedColumnNames(generatedColumnNames);
  }
  
  /**
   * Throws a {@link SQLException} if this {@link Statement} is not open.
   * 
   * @throws SQLException if the {@code Statement} is not open
   */
  protected void throwIfNotOpen() throws SQLException {
    if (!open) {
      throw Exceptions.newStatementClosedException();
    }
  }
  
  /**
   * Sets the {@link SQLWarning} object.
   */
  void setWarnings(SQLWarning warnings) {
    this.warnings = warnings;
  }
  
  /**
   * Throws a {@link SQLException} unless {@code jdbcConstant} is
   * {@code CLOSE_CURRENT_RESULT}; keeping the current result or closing all
   * results is not supported.
   */
  private static void validateGetMoreResultsArgument(int jdbcConstant)
      throws SQLException {
    // Only CLOSE_CURRENT_RESULT is accepted. The other two JDBC constants are reported as
    // unimplemented, and anything else as invalid.
    switch (jdbcConstant) {
      case CLOSE_CURRENT_RESULT:
        return;
      case CLOSE_ALL_RESULTS:
      case KEEP_CURRENT_RESULT:
        throw Exceptions.newNotYetImplementedException(
            "Multiple open results not supported.");
      default:
        throw Exceptions.newSqlException(
            "Invalid JDBC constant for getMoreResults(): " + jdbcConstant);
    }
  }
  
  /**
   * Sets all relevant state on this class to default values. Should be
   * called by any method that executes a query or update because this class
   * does not support multiple open result sets.
   */
  private void clearState() {
    // The current result set is closed, not only dropped, so a caller holding it sees it closed.
    if (rs != null) {
      rs.close();
    }
    rs = null;
    warnings = null;
    rowsUpdated = -1;
    batchRowsUpdated = Collections.emptyList();
    generatedKeys = Collections.emptyList();
    statementId = null;
    hasMoreResults = false;
    outParametersMap.clear();
    parameterIndexMap.clear();
    // Any execution therefore discards statements queued with addBatch.
    batchSql.clear();
  }
}
