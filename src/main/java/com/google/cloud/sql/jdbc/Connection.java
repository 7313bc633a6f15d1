/*
 * Holds one connection that a SqlService opens in the constructor, and sends each later request to
 * that service tagged with the URL's instance and the connection id it returned. Statements built
 * by the factory methods keep a reference to this object; PreparedStatement, for one, sends its
 * SQL through exec. Requests and factories refuse to run once close has cleared the open flag, and
 * any response that carries an SqlException is rethrown as an SQLException. A statement's
 * SqlRpcOptions are turned into ExecOptions on every exec, so option changes made between
 * executions reach the next request.
 */
package com.google.cloud.sql.jdbc;

import com.google.appengine.repackaged.com.google.protobuf.ByteString;
import com.google.cloud.sql.jdbc.internal.ClientSideBlob;
import com.google.cloud.sql.jdbc.internal.ClientSideClob;
import com.google.cloud.sql.jdbc.internal.ClientSideNClob;
import com.google.cloud.sql.jdbc.internal.ConnectionOperationHelper;
import com.google.cloud.sql.jdbc.internal.Exceptions;
import com.google.cloud.sql.jdbc.internal.SqlRpcOptions;
import com.google.cloud.sql.jdbc.internal.SqlService;
import com.google.cloud.sql.jdbc.internal.Url;
import com.google.cloud.sql.jdbc.internal.Wrapper;
import com.google.protos.cloud.sql.Client;
import com.google.protos.cloud.sql.CloseConnectionRequest;
import com.google.protos.cloud.sql.CloseConnectionResponse;
import com.google.protos.cloud.sql.ExecOpRequest;
import com.google.protos.cloud.sql.ExecOpResponse;
import com.google.protos.cloud.sql.ExecRequest;
import com.google.protos.cloud.sql.ExecResponse;
import com.google.protos.cloud.sql.OpenConnectionRequest;
import com.google.protos.cloud.sql.OpenConnectionResponse;

import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Struct;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * An implementation of {@link java.sql.Connection}: one connection of the SqlService, to which it
 * sends every request of its statements.
 */
public class Connection extends Wrapper implements java.sql.Connection {
  /**
   * Receives the open, exec, op and close requests of this connection, and stays the same for its
   * whole life.
   */
  private final SqlService service;
  /**
   * Supplies the instance name sent with every request and the database that getCatalog reports.
   */
  private final Url url;
  /**
   * Names this connection to the service, and is sent with every exec, op and close request.
   */
  private final ByteString connectionId;
  /**
   * Cleared once by close and never set again; throwIfClosed and isValid read it.
   */
  private boolean open = true;

  /**
   * Opens a connection to the URL's instance with the URL's properties.
   */
  Connection(SqlService service, Url url) throws SQLException {
    this.service = service;
    this.url = url;
    OpenConnectionRequest.Builder request =
        OpenConnectionRequest.newBuilder().setInstance(url.getInstance());
    Properties properties = url.getProperties();
    // Every string property of the URL, including ones that come only from the Properties
    // defaults, becomes one key/value pair of the open request.
    for (String key : properties.stringPropertyNames()) {
      request.addProperty(Client.Property.newBuilder().setKey(key)
          .setValue(properties.getProperty(key)).build());
    }
    OpenConnectionResponse response = service.openConnection(request.build());
    // A failed open throws out of the constructor, so no Connection exists to close and
    // connectionId is never read.
    throwIfFailed(response.hasSqlException(), response.getSqlException());
    this.connectionId = response.getConnectionId();
  }

  /** Runs one SQL statement. */
  ExecResponse executeSql(SqlRpcOptions options, String sql) throws SQLException {
    // The options decide the statement type and exec settings; the request only adds the SQL text.
    return exec(options, ExecRequest.newBuilder().setStatement(sql));
  }

  /** Runs the statements of a batch in order. */
  ExecResponse executeBatchSql(SqlRpcOptions options, List<String> batchSql)
      throws SQLException {
    // Statements enter the batch in list order; an empty list still sends a request with an empty
    // batch.
    Client.BatchProto.Builder batch = Client.BatchProto.newBuilder();
    for (String sql : batchSql) {
      batch.addStatement(sql);
    }
    return exec(options, ExecRequest.newBuilder().setBatch(batch.build()));
  }

  /** Fetches the next rows of the open cursor of a statement that the SqlService holds. */
  ExecResponse executeNext(SqlRpcOptions options, long statementId) throws SQLException {
    // No SQL is sent: the statement id alone tells the service which held cursor to advance.
    return exec(options, ExecRequest.newBuilder().setStatementId(statementId));
  }

  /** Fetches the next result of a statement that the SqlService holds. */
  ExecOpResponse getMoreResults(SqlRpcOptions options, long statementId) throws SQLException {
    return executeOp(options, ConnectionOperationHelper.nextResult(statementId));
  }

  /**
   * Sends one operation for this connection; the op request carries only instance, connection id
   * and the op itself, with no ExecOptions or statement type.
   */
  ExecOpResponse executeOp(SqlRpcOptions options, Client.OpProto op) throws SQLException {
    // Checked before the request is built, so a closed connection sends nothing.
    throwIfClosed();
    ExecOpResponse response = service.execOp(ExecOpRequest.newBuilder()
        .setInstance(url.getInstance()).setConnectionId(connectionId).setOp(op).build());
    throwIfFailed(response.hasSqlException(), response.getSqlException());
    return response;
  }

  /** Sends an Exec request of this connection with the statement's options. */
  ExecResponse exec(SqlRpcOptions options, ExecRequest.Builder request) throws SQLException {
    throwIfClosed();
    // Instance, connection id, options and statement type are set here over whatever the caller
    // put in the builder, while its statement, batch, statement id and bind variables pass through
    // unchanged.
    ExecResponse response = service.exec(request.setInstance(url.getInstance())
        .setConnectionId(connectionId).setOptions(toExecOptions(options))
        .setStatementType(options.getStatementType()).build());
    throwIfFailed(response.hasSqlException(), response.getSqlException());
    return response;
  }

  private static Client.ExecOptions toExecOptions(SqlRpcOptions options) {
    // Copies the scalar settings across on every call, so each request reflects the options as
    // they stand at send time.
    Client.ExecOptions.Builder builder = Client.ExecOptions.newBuilder()
        .setResultSetType(options.getResultSetType())
        .setResultSetConcurrency(options.getResultSetConcurrency())
        .setResultSetHoldability(options.getResultSetHoldability())
        .setFetchSize(options.getFetchSize())
        .setMaxRows(options.getMaxRows())
        .setMaxFieldSize(options.getMaxFieldSize())
        .setFetchDirection(options.getFetchDirection())
        .setEscapeProcessing(options.getEscapeProcessing())
        .setPoolable(options.isPoolable())
        .setIncludeGeneratedKeys(options.getIncludeExportedKeys());
    // Cursor name and timeout are copied only when set, since protobuf setters reject null; left
    // unset they stay absent from the request.
    if (options.getCursorName() != null) {
      builder.setCursorName(options.getCursorName());
    }
    if (options.getQueryTimeOutMillis() != null) {
      builder.setQueryTimeoutMillis(options.getQueryTimeOutMillis());
    }
    // Generated-key columns keep the order given, indices and names each in their own list.
    for (int index : options.getGeneratedColumnIndices()) {
      builder.addGeneratedColumnIndices(index);
    }
    for (String name : options.getGeneratedColumnNames()) {
      builder.addGeneratedColumnNames(name);
    }
    return builder.build();
  }

  /** Throws the SqlService's error as an SQLException with its SQLState and vendor code. */
  private static void throwIfFailed(boolean failed, Client.SqlException error)
      throws SQLException {
    // Callers pass the has/get pair of a response; the flag alone decides, since the error getter
    // returns a default message when the field is unset.
    if (failed) {
      throw new SQLException(error.getMessage(), error.getSqlState(), error.getCode());
    }
  }

  private void throwIfClosed() throws SQLException {
    // Every request path other than close starts here, as do the three factory methods that take a
    // holdability.
    if (!open) {
      throw Exceptions.newSqlException("The connection is closed.");
    }
  }

  @Override
  public Statement createStatement() throws SQLException {
    // Defaults chain down to the three-argument form: forward-only, read-only, and the holdability
    // that getHoldability fixes at HOLD_CURSORS_OVER_COMMIT.
    return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
  }

  @Override
  public Statement createStatement(int resultSetType, int resultSetConcurrency)
      throws SQLException {
    return createStatement(resultSetType, resultSetConcurrency, getHoldability());
  }

  @Override
  public Statement createStatement(int resultSetType, int resultSetConcurrency,
      int resultSetHoldability) throws SQLException {
    // Only this overload checks the flag, and every shorter createStatement reaches it, so each
    // refuses on a closed connection.
    throwIfClosed();
    return new Statement(resultSetType, resultSetConcurrency, resultSetHoldability, this, url);
  }

  @Override
  public PreparedStatement prepareStatement(String sql) throws SQLException {
    return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
  }

  @Override
  public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
      throws SQLException {
    // Built through the one-argument form first, so the closed check and default types apply
    // before the key flag is set.
    PreparedStatement statement = prepareStatement(sql);
    // True only for RETURN_GENERATED_KEYS; NO_GENERATED_KEYS or any other int gives false.
    statement.setIncludeExportedKeys(
        autoGeneratedKeys == java.sql.Statement.RETURN_GENERATED_KEYS);
    return statement;
  }

  @Override
  public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
      throws SQLException {
    PreparedStatement statement = prepareStatement(sql);
    statement.setGeneratedColumnIndices(columnIndexes);
    return statement;
  }

  @Override
  public PreparedStatement prepareStatement(String sql, String[] columnNames)
      throws SQLException {
    PreparedStatement statement = prepareStatement(sql);
    statement.setGeneratedColumnNames(columnNames);
    return statement;
  }

  @Override
  public PreparedStatement prepareStatement(String sql, int resultSetType,
      int resultSetConcurrency) throws SQLException {
    return prepareStatement(sql, resultSetType, resultSetConcurrency, getHoldability());
  }

  @Override
  public PreparedStatement prepareStatement(String sql, int resultSetType,
      int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    // The closed check runs at creation; the SQL itself is not sent until an execute.
    throwIfClosed();
    return new PreparedStatement(sql, resultSetType, resultSetConcurrency,
        resultSetHoldability, this, url);
  }

  @Override
  public CallableStatement prepareCall(String sql) throws SQLException {
    // Call statements get the same forward-only, read-only defaults and the same closed check as
    // prepared ones.
    return prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
  }

  @Override
  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
      throws SQLException {
    return prepareCall(sql, resultSetType, resultSetConcurrency, getHoldability());
  }

  @Override
  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
      int resultSetHoldability) throws SQLException {
    throwIfClosed();
    return new CallableStatement(sql, resultSetType, resultSetConcurrency,
        resultSetHoldability, this, url);
  }

  @Override
  public void close() throws SQLException {
    // Repeated close calls return quietly after the first.
    if (open) {
      // The flag drops before the request goes out, so even when the close response carries an
      // error and this throws, the connection stays closed and a second close sends nothing.
      open = false;
      CloseConnectionResponse response = service.closeConnection(CloseConnectionRequest
          .newBuilder().setInstance(url.getInstance()).setConnectionId(connectionId).build());
      throwIfFailed(response.hasSqlException(), response.getSqlException());
    }
  }

  @Override
  public boolean isClosed() {
    // Reports the local flag only; no request is made.
    return !open;
  }

  @Override
  public boolean isValid(int timeout) throws SQLException {
    // Answers from the local flag without a round trip to the service, so the timeout plays no
    // part.
    return open;
  }

  /** The database that the URL or the properties name. */
  @Override
  public String getCatalog() throws SQLException {
    return url.getDatabase();
  }

  @Override
  public int getHoldability() throws SQLException {
    // Fixed value; the createStatement, prepareStatement and prepareCall overloads that take no
    // holdability pass it on.
    return ResultSet.HOLD_CURSORS_OVER_COMMIT;
  }

  @Override
  public Blob createBlob() throws SQLException {
    // Builds an empty client-side blob on each call without contacting the service; createClob and
    // createNClob do the same for characters.
    return new ClientSideBlob(new byte[0]);
  }

  @Override
  public Clob createClob() throws SQLException {
    return new ClientSideClob(new char[0]);
  }

  @Override
  public NClob createNClob() throws SQLException {
    return new ClientSideNClob(new char[0]);
  }

  @Override
  public SQLWarning getWarnings() throws SQLException {
    throwIfClosed();
    // Always null on an open connection; the only effect is the closed check above.
    return null;
  }

  @Override
  public void clearWarnings() throws SQLException {
    // Does nothing beyond refusing on a closed connection, as getWarnings never holds any.
    throwIfClosed();
  }

  @Override
  public void abort(Executor executor) throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public void commit() throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public void rollback() throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public void rollback(Savepoint savepoint) throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public Savepoint setSavepoint() throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public Savepoint setSavepoint(String name) throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public void releaseSavepoint(Savepoint savepoint) throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public boolean getAutoCommit() throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public void setAutoCommit(boolean autoCommit) throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public int getTransactionIsolation() throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public void setTransactionIsolation(int level) throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public SQLXML createSQLXML() throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public Properties getClientInfo() throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public String getClientInfo(String name) throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public void setClientInfo(Properties properties) throws SQLClientInfoException {
    throw new SQLClientInfoException("Not yet implemented.", null);
  }

  @Override
  public void setClientInfo(String name, String value) throws SQLClientInfoException {
    throw new SQLClientInfoException("Not yet implemented.", null);
  }

  @Override
  public DatabaseMetaData getMetaData() throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public int getNetworkTimeout() throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public String getSchema() throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public void setSchema(String schema) throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public void setCatalog(String catalog) throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public void setHoldability(int holdability) throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public Map<String, Class<?>> getTypeMap() throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public boolean isReadOnly() throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public void setReadOnly(boolean readOnly) throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }

  @Override
  public String nativeSQL(String sql) throws SQLException {
    throw Exceptions.newNotYetImplementedException();
  }
}
