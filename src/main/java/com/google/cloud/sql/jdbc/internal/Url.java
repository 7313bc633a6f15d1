package com.google.cloud.sql.jdbc.internal;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Properties;

/**
 * A parsed connection URL, {@code jdbc:google:rdbms://INSTANCE/DATABASE?key=value&...}, with the
 * properties that came with it. The database is the property {@code database}; the URL's own
 * properties override those that DriverManager passed.
 */
public final class Url {
  public static final String PREFIX = "jdbc:google:rdbms://";

  private final String instance;
  private final Properties properties;

  private Url(String instance, Properties properties) {
    this.instance = instance;
    this.properties = properties;
  }

  public static boolean accepts(String url) {
    return url != null && url.startsWith(PREFIX);
  }

  public static Url create(String url, Properties info) throws SQLException {
    Util.checkParameter(accepts(url), "Not a {0} URL: {1}", PREFIX, url);
    String rest = url.substring(PREFIX.length());
    Properties properties = new Properties();
    if (info != null) {
      properties.putAll(info);
    }
    // The query is cut off first, so a '/' inside a value such as ?x=a/b is not taken for the
    // database separator.
    int query = rest.indexOf('?');
    if (query >= 0) {
      for (String pair : rest.substring(query + 1).split("&")) {
        int equals = pair.indexOf('=');
        // The key must be non-empty, but the value may be empty. A doubled "&" or a bare "?"
        // leaves an empty pair and throws.
        Util.checkParameter(equals > 0, "Invalid URL property: {0}", pair);
        properties.setProperty(decode(pair.substring(0, equals)),
            decode(pair.substring(equals + 1)));
      }
      rest = rest.substring(0, query);
    }
    // A trailing slash sets no database, so a database from info stays. A database in the path
    // overrides ?database=.
    int slash = rest.indexOf('/');
    if (slash >= 0) {
      if (slash < rest.length() - 1) {
        properties.setProperty("database", decode(rest.substring(slash + 1)));
      }
      rest = rest.substring(0, slash);
    }
    Util.checkParameter(!rest.isEmpty(), "The URL names no instance: {0}", url);
    return new Url(rest, properties);
  }

  private static String decode(String text) {
    // URLDecoder turns '+' into a space and throws IllegalArgumentException on a malformed %
    // escape.
    return URLDecoder.decode(text, StandardCharsets.UTF_8);
  }

  public String getInstance() {
    return instance;
  }

  /** The database, or null when neither the URL nor the properties name one. */
  public String getDatabase() {
    return properties.getProperty("database");
  }

  public Properties getProperties() {
    return properties;
  }
}
