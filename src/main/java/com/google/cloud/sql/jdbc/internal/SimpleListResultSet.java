package com.google.cloud.sql.jdbc.internal;

import com.google.appengine.repackaged.com.google.protobuf.ByteString;
import com.google.cloud.sql.jdbc.ResultSet;
import com.google.protos.cloud.sql.Client;

import java.sql.Types;
import java.util.List;

/**
 * Builds result sets from lists of values held by the client.
 */
public final class SimpleListResultSet {
  private SimpleListResultSet() {}

  /** A forward-only result set with one BIGINT column, {@code columnName}, a row a value. */
  public static java.sql.ResultSet oneColumnResultSet(List<String> values, String columnName) {
    // Rows keep the order of values, and each string is stored as its UTF-8 bytes. An empty list
    // gives a column with no rows.
    List<Client.TupleProto> rows = Util.newArrayList();
    for (String value : values) {
      rows.add(Client.TupleProto.newBuilder().addValues(ByteString.copyFromUtf8(value)).build());
    }
    // Name and label are both columnName, so a lookup by either finds the column.
    Client.ColumnProto column = Client.ColumnProto.newBuilder().setName(columnName)
        .setLabel(columnName).setType(Types.BIGINT).setColumnTypeName("BIGINT").build();
    return new ResultSet(null, rows, List.of(column), null, null,
        SqlRpcOptions.defaultOptions(null));
  }
}
