/*
 * Carries the outcome of closing a connection, either nothing or a SqlException, and is set
 * through a single-use Builder.
 */
package com.google.protos.cloud.sql;

/**
 * speckle.sql.CloseConnectionResponse: empty, or the error that the close met.
 */
public final class CloseConnectionResponse {
  private Client.SqlException sqlException;

  private CloseConnectionResponse() {}

  public boolean hasSqlException() {
    return sqlException != null;
  }

  /**
   * When no error was set, this builds a fresh empty SqlException on each call, so use
   * hasSqlException to tell an empty error from no error.
   */
  public Client.SqlException getSqlException() {
    return sqlException != null ? sqlException : Client.SqlException.newBuilder().build();
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public static final class Builder {
    private CloseConnectionResponse result = new CloseConnectionResponse();

    private Builder() {}

    public Builder setSqlException(Client.SqlException value) {
      result.sqlException = value;
      return this;
    }

    public CloseConnectionResponse build() {
      CloseConnectionResponse built = result;
      result = null;
      return built;
    }
  }
}
