/*
 * Wraps the outcome of an op: a ResultProto, a SqlException or neither, with null marking an unset
 * field and a has/get pair exposing it.
 */
package com.google.protos.cloud.sql;

/**
 * speckle.sql.ExecOpResponse: the result of an ExecOpRequest, or the error that stopped it.
 */
public final class ExecOpResponse {
  private Client.ResultProto result;
  private Client.SqlException sqlException;

  private ExecOpResponse() {}

  public boolean hasResult() {
    return result != null;
  }

  /**
   * Falls back to a fresh empty ResultProto when unset, so callers must check hasResult to tell an
   * empty result from none.
   */
  public Client.ResultProto getResult() {
    return result != null ? result : Client.ResultProto.newBuilder().build();
  }

  public boolean hasSqlException() {
    return sqlException != null;
  }

  public Client.SqlException getSqlException() {
    return sqlException != null ? sqlException : Client.SqlException.newBuilder().build();
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public static final class Builder {
    private ExecOpResponse result = new ExecOpResponse();

    private Builder() {}

    public Builder setResult(Client.ResultProto value) {
      result.result = value;
      return this;
    }

    public Builder setSqlException(Client.SqlException value) {
      result.sqlException = value;
      return this;
    }

    /**
     * A builder yields one response, and its reference is cleared here.
     */
    public ExecOpResponse build() {
      ExecOpResponse built = result;
      result = null;
      return built;
    }
  }
}
