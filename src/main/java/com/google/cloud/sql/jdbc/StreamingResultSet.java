/*
 * Extends ResultSet so that rows beyond the first batch are pulled on demand. When the buffered
 * rows run out and the server said more remain, next() asks the connection for the following batch
 * by statement id and loads it through setData.
 */
package com.google.cloud.sql.jdbc;

import com.google.cloud.sql.jdbc.internal.SqlRpcOptions;
import com.google.protos.cloud.sql.Client;
import com.google.protos.cloud.sql.ExecResponse;

import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * Result set that fetches more data
 */
public class StreamingResultSet extends ResultSet {
  private final Connection conn;
  private final long statementId;
  
  /**
   * Set from each response's more-rows flag. Once it is false, next() behaves like the plain
   * result set.
   */
  boolean moreRows;
  
  public StreamingResultSet(Statement stmt,
      Client.ResultProto result,
      SQLWarning warnings,
      String catalog,
      SqlRpcOptions rpcOptions,
      long statementId) {
    super(stmt, result.getRows().getTuplesList(), result.getRows()
        .getColumnsList(), warnings, catalog, rpcOptions);
    moreRows = result.getMoreRows();
    try {
      conn = stmt.getConnection();
    } catch (SQLException e) {
      throw new IllegalStateException("getConnection should not throw exception.", e);
    }
    this.statementId = statementId;
  }
  
  @Override
  public boolean next() throws SQLException {
    boolean next = super.next();
    // Fetches only when the buffer is exhausted and the last response flagged more rows. A
    // response without a result ends streaming.
    if (!next && moreRows) {
      ExecResponse response = conn.executeNext(getRpcOptions(), statementId);
      if (!response.hasResult()) {
        moreRows = false;
        return false;
      }
      Client.ResultProto result = response.getResult();
      moreRows = result.getMoreRows();
      return setData(result.getRows().getTuplesList());
    }
    return next;
  }
}
