/*
 * Holds one statement parameter as three final fields set at construction. The factories default
 * the direction to IN unless one is given, and withNewType copies the value and direction under
 * another JdbcType.
 */
package com.google.cloud.sql.jdbc.internal;

import com.google.protos.cloud.sql.Client.BindVariableProto.Direction;

/**
 * A value bound to a statement parameter: the value (null for SQL NULL), its type and its
 * direction.
 */
public final class BoundValue {
  /**
   * A null here is SQL NULL and is what isNull reports, so of(null, type) and nullValue(type)
   * build equal states.
   */
  private final Object value;
  private final JdbcType dataType;
  private final Direction direction;

  private BoundValue(Object value, JdbcType dataType, Direction direction) {
    this.value = value;
    this.dataType = dataType;
    this.direction = direction;
  }

  public static BoundValue of(Object value, JdbcType dataType) {
    return new BoundValue(value, dataType, Direction.IN);
  }

  public static BoundValue of(Object value, JdbcType dataType, Direction direction) {
    return new BoundValue(value, dataType, direction);
  }

  public static BoundValue nullValue(JdbcType dataType) {
    return new BoundValue(null, dataType, Direction.IN);
  }

  public static BoundValue nullValue(JdbcType dataType, Direction direction) {
    return new BoundValue(null, dataType, direction);
  }

  /** The same value and direction under another type. */
  public static BoundValue withNewType(BoundValue old, JdbcType dataType) {
    // The value object is shared with old rather than copied, so a mutable value such as a byte
    // array is the same object in both.
    return new BoundValue(old.value, dataType, old.direction);
  }

  public Object getValue() {
    return value;
  }

  public JdbcType getDataType() {
    return dataType;
  }

  public Direction getDirection() {
    return direction;
  }

  public boolean isNull() {
    return value == null;
  }
}
