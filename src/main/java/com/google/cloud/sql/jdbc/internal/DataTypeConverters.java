package com.google.cloud.sql.jdbc.internal;

import com.google.appengine.repackaged.com.google.protobuf.ByteString;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The converters between wire values and Java classes. On the wire a value is UTF-8 text as the
 * backend prints it (decimal numbers, booleans as 1 and 0, DATE yyyy-MM-dd, TIME HH:mm:ss,
 * TIMESTAMP yyyy-MM-dd HH:mm:ss[.f]), and a binary or BLOB value is its raw bytes.
 */
public final class DataTypeConverters {
  private DataTypeConverters() {}

  private interface Reader<T> {
    T read(ByteString value) throws SQLException;
  }

  private interface Writer<T> {
    ByteString write(T value) throws SQLException;
  }

  /** Looked up by exact class first, then in this order by the first class that fits. */
  private static final Map<Class<?>, DataTypeConverter<?>> CONVERTERS = new LinkedHashMap<>();

  static {
    text(String.class, s -> s);
    // Reads true or false in any case, or any number, with nonzero counting as true. Writes 1 or
    // 0, never the words.
    register(Boolean.class, v -> parseBoolean(v.toStringUtf8()),
        b -> ByteString.copyFromUtf8(b ? "1" : "0"));
    // Parsed through BigDecimal so that text like "12.0" or "1e2" still reads; any fraction is
    // dropped, so "12.7" gives 12.
    text(Byte.class, s -> new BigDecimal(s.trim()).byteValue());
    text(Short.class, s -> new BigDecimal(s.trim()).shortValue());
    text(Integer.class, s -> new BigDecimal(s.trim()).intValue());
    text(Long.class, s -> new BigDecimal(s.trim()).longValue());
    text(Float.class, s -> Float.valueOf(s.trim()));
    text(Double.class, s -> Double.valueOf(s.trim()));
    register(BigDecimal.class, v -> new BigDecimal(v.toStringUtf8().trim()),
        d -> ByteString.copyFromUtf8(d.toPlainString()));
    register(byte[].class, ByteString::toByteArray, ByteString::copyFrom);
    // A DATETIME read as a DATE keeps its date; a TIME drops any date and fraction.
    text(Date.class, s -> Date.valueOf(s.length() > 10 ? s.substring(0, 10) : s));
    // With no space, indexOf gives -1 and the whole text is kept. "yyyy-MM-dd HH:mm:ss.f" keeps
    // only "HH:mm:ss".
    text(Time.class, s -> Time.valueOf(s.substring(s.indexOf(' ') + 1).split("\\.")[0]));
    // A bare 10-character date reads as midnight of that day.
    text(Timestamp.class, s -> Timestamp.valueOf(s.length() == 10 ? s + " 00:00:00" : s));
    register(Blob.class, v -> new ClientSideBlob(v.toByteArray()),
        b -> ByteString.copyFrom(b.getBytes(1, (int) b.length())));
    // NClob must come before Clob. The fallback takes the first assignable class in insertion
    // order, so ClientSideNClob would otherwise get the Clob converter.
    register(NClob.class, v -> new ClientSideNClob(v.toStringUtf8().toCharArray()),
        c -> ByteString.copyFromUtf8(c.getSubString(1, (int) c.length())));
    register(Clob.class, v -> new ClientSideClob(v.toStringUtf8().toCharArray()),
        c -> ByteString.copyFromUtf8(c.getSubString(1, (int) c.length())));
    // Types with no class of their own read as their text.
    register(Object.class, ByteString::toStringUtf8,
        o -> ByteString.copyFromUtf8(String.valueOf(o)));
  }

  private static boolean parseBoolean(String text) {
    text = text.trim();
    if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")) {
      return Boolean.parseBoolean(text);
    }
    // Non-numeric text throws here, and toObject reports it as an SQLException.
    return new BigDecimal(text).signum() != 0;
  }

  private static <T> void text(Class<T> clazz, java.util.function.Function<String, T> parser) {
    register(clazz, v -> parser.apply(v.toStringUtf8()),
        t -> ByteString.copyFromUtf8(String.valueOf(t)));
  }

  private static <T> void register(Class<T> clazz, Reader<T> reader, Writer<T> writer) {
    CONVERTERS.put(clazz, new DataTypeConverter<T>() {
      @Override
      public T toObject(ByteString value) throws SQLException {
        try {
          // Parse failures of any kind surface as SQLException naming the text and the target
          // class. The writer side is not wrapped.
          return value == null ? null : reader.read(value);
        } catch (RuntimeException e) {
          throw new SQLException("Cannot read '" + value.toStringUtf8() + "' as "
              + clazz.getSimpleName(), e);
        }
      }

      @Override
      public ByteString toByteString(T value) throws SQLException {
        return value == null ? null : writer.write(value);
      }
    });
  }

  /** Returns the converter for {@code clazz}, or for the first registered class it extends. */
  @SuppressWarnings("unchecked")
  public static <T> DataTypeConverter<T> getConverter(Class<T> clazz) throws SQLException {
    // An exact match wins over the ordered scan, so a registered subclass never falls through to a
    // broader entry.
    DataTypeConverter<?> converter = CONVERTERS.get(clazz);
    if (converter == null) {
      for (Map.Entry<Class<?>, DataTypeConverter<?>> entry : CONVERTERS.entrySet()) {
        if (entry.getKey().isAssignableFrom(clazz)) {
          converter = entry.getValue();
          break;
        }
      }
    }
    // Null only when no registered class fits, for example a primitive class object.
    return (DataTypeConverter<T>) converter;
  }

  /** Converts a bound value to its wire form by its own class. A null gives null. */
  @SuppressWarnings("unchecked")
  public static ByteString toByteString(Object value) throws SQLException {
    // Chosen by the value's runtime class. A ClientSideNClob goes by NClob, an unlisted class goes
    // by Object, and its String.valueOf text is sent.
    return value == null ? null
        : ((DataTypeConverter<Object>) getConverter(value.getClass())).toByteString(value);
  }
}
