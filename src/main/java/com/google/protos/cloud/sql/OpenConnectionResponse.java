/*
 * Returns either the id of a newly opened connection or a SqlException, built through a single-use
 * Builder.
 */
package com.google.protos.cloud.sql;

import com.google.appengine.repackaged.com.google.protobuf.ByteString;

/**
 * speckle.sql.OpenConnectionResponse: the new connection's id, or the error that refused it.
 */
public final class OpenConnectionResponse {
  /**
   * There is no has method for the id, so an unset id simply reads as an empty ByteString.
   */
  private ByteString connectionId = ByteString.EMPTY;
  private Client.SqlException sqlException;

  private OpenConnectionResponse() {}

  public ByteString getConnectionId() {
    return connectionId;
  }

  public boolean hasSqlException() {
    return sqlException != null;
  }

  /**
   * Builds a fresh empty SqlException on every call when none was set.
   */
  public Client.SqlException getSqlException() {
    return sqlException != null ? sqlException : Client.SqlException.newBuilder().build();
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public static final class Builder {
    private OpenConnectionResponse result = new OpenConnectionResponse();

    private Builder() {}

    public Builder setConnectionId(ByteString value) {
      result.connectionId = value;
      return this;
    }

    public Builder setSqlException(Client.SqlException value) {
      result.sqlException = value;
      return this;
    }

    /**
     * Drops the builder's reference so that the response it returns is not shared with further
     * setter calls.
     */
    public OpenConnectionResponse build() {
      OpenConnectionResponse built = result;
      result = null;
      return built;
    }
  }
}
