package com.google.cloud.sql.jdbc.internal;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The character sets that the driver names.
 */
public final class Charsets {
  private Charsets() {}

  /**
   * The only charset named here; the in-memory CLOB uses it for its ASCII stream.
   */
  public static final Charset US_ASCII = StandardCharsets.US_ASCII;
}
