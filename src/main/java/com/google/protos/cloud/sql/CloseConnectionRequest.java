/*
 * Holds the instance name and connection id that a close request carries, filled through a
 * single-use Builder; unset fields read as an empty string and an empty ByteString.
 */
package com.google.protos.cloud.sql;

import com.google.appengine.repackaged.com.google.protobuf.ByteString;

/**
 * speckle.sql.CloseConnectionRequest: ends a connection.
 */
public final class CloseConnectionRequest {
  private String instance = "";
  private ByteString connectionId = ByteString.EMPTY;

  private CloseConnectionRequest() {}

  public String getInstance() {
    return instance;
  }

  public ByteString getConnectionId() {
    return connectionId;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public static final class Builder {
    private CloseConnectionRequest result = new CloseConnectionRequest();

    private Builder() {}

    public Builder setInstance(String value) {
      result.instance = value;
      return this;
    }

    public Builder setConnectionId(ByteString value) {
      result.connectionId = value;
      return this;
    }

    /**
     * Hands over the one instance the builder filled and drops its own reference, so a builder
     * yields one message; setters called afterwards would dereference null.
     */
    public CloseConnectionRequest build() {
      CloseConnectionRequest built = result;
      result = null;
      return built;
    }
  }
}
