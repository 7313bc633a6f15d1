/*
 * Names an instance and an ordered list of Property entries for opening a connection, filled
 * through a single-use Builder.
 */
package com.google.protos.cloud.sql;

import java.util.ArrayList;
import java.util.List;

/**
 * speckle.sql.OpenConnectionRequest: opens a connection to the instance with the given properties.
 */
public final class OpenConnectionRequest {
  private String instance = "";
  private List<Client.Property> property = new ArrayList<>();

  private OpenConnectionRequest() {}

  public String getInstance() {
    return instance;
  }

  public List<Client.Property> getPropertyList() {
    return property;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public static final class Builder {
    private OpenConnectionRequest result = new OpenConnectionRequest();

    private Builder() {}

    public Builder setInstance(String value) {
      result.instance = value;
      return this;
    }

    /**
     * Properties accumulate in call order, and duplicates are kept as separate entries.
     */
    public Builder addProperty(Client.Property value) {
      result.property.add(value);
      return this;
    }

    public OpenConnectionRequest build() {
      OpenConnectionRequest built = result;
      result = null;
      // Runs after the builder's reference is dropped, so the list in the built request is
      // whatever Client.frozen returns.
      built.property = Client.frozen(built.property);
      return built;
    }
  }
}
