package com.google.cloud.sql.jdbc.internal;

import com.google.protos.cloud.sql.Client;

/**
 * Builds the operations that a connection sends on a statement the SqlService holds.
 */
public final class ConnectionOperationHelper {
  private ConnectionOperationHelper() {}

  public static Client.OpProto closeStatement(long statementId) {
    return op(Client.OpProto.OpType.CLOSE_STATEMENT, statementId);
  }

  public static Client.OpProto nextResult(long statementId) {
    return op(Client.OpProto.OpType.NEXT_RESULT, statementId);
  }

  private static Client.OpProto op(Client.OpProto.OpType type, long statementId) {
    // Only the type and the statement id are set on these operations.
    return Client.OpProto.newBuilder().setType(type).setStatementId(statementId).build();
  }
}
