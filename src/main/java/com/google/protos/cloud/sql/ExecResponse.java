/*
 * Holds what an execution returned: a ResultProto, a SqlException or neither, with null marking an
 * unset field and has methods exposing that.
 */
package com.google.protos.cloud.sql;

/**
 * speckle.sql.ExecResponse: the result of an ExecRequest, or the error that stopped it.
 */
public final class ExecResponse {
  private Client.ResultProto result;
  private Client.SqlException sqlException;

  private ExecResponse() {}

  public boolean hasResult() {
    return result != null;
  }

  public Client.ResultProto getResult() {
    return result != null ? result : Client.ResultProto.newBuilder().build();
  }

  public boolean hasSqlException() {
    return sqlException != null;
  }

  /**
   * Returns a new empty SqlException on each call when none was set, so compare with
   * hasSqlException rather than with the getter.
   */
  public Client.SqlException getSqlException() {
    return sqlException != null ? sqlException : Client.SqlException.newBuilder().build();
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public static final class Builder {
    private ExecResponse result = new ExecResponse();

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
     * Single use: after this, setters on the builder throw NullPointerException.
     */
    public ExecResponse build() {
      ExecResponse built = result;
      result = null;
      return built;
    }
  }
}
