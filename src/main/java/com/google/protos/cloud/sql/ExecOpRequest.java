/*
 * Names an instance, a connection id and one OpProto to run on that connection, filled through a
 * single-use Builder whose build hands over the only instance it ever made.
 */
package com.google.protos.cloud.sql;

import com.google.appengine.repackaged.com.google.protobuf.ByteString;

/**
 * speckle.sql.ExecOpRequest: an operation on a statement of the connection.
 */
public final class ExecOpRequest {
  private String instance = "";
  private ByteString connectionId = ByteString.EMPTY;
  private Client.OpProto op;

  private ExecOpRequest() {}

  public String getInstance() {
    return instance;
  }

  public ByteString getConnectionId() {
    return connectionId;
  }

  /**
   * Unlike the other getters, this returns null when no op was set, because op has no default.
   */
  public Client.OpProto getOp() {
    return op;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public static final class Builder {
    private ExecOpRequest result = new ExecOpRequest();

    private Builder() {}

    public Builder setInstance(String value) {
      result.instance = value;
      return this;
    }

    public Builder setConnectionId(ByteString value) {
      result.connectionId = value;
      return this;
    }

    public Builder setOp(Client.OpProto value) {
      result.op = value;
      return this;
    }

    /**
     * Clears the builder's reference, so setters called after build fail with
     * NullPointerException.
     */
    public ExecOpRequest build() {
      ExecOpRequest built = result;
      result = null;
      return built;
    }
  }
}
