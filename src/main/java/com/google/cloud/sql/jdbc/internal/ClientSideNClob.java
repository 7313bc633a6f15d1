package com.google.cloud.sql.jdbc.internal;

import java.sql.NClob;

/**
 * An {@link NClob} held in memory.
 */
public class ClientSideNClob extends ClientSideClob implements NClob {
  /**
   * Keeps the same text and positions as ClientSideClob; only the NClob type differs.
   */
  public ClientSideNClob(char[] data) {
    super(data);
  }
}
