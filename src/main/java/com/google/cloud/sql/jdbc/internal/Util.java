package com.google.cloud.sql.jdbc.internal;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Small helpers shared by the driver's classes.
 */
public final class Util {
  private Util() {}

  /** Returns {@code reference}, or throws NullPointerException with {@code message}. */
  public static <T> T checkNotNull(T reference, String message) {
    if (reference == null) {
      throw new NullPointerException(message);
    }
    return reference;
  }

  /**
   * Throws an SQLException unless {@code condition} holds. The message is a
   * {@link MessageFormat} pattern, so {0} stands for the first argument.
   */
  public static void checkParameter(boolean condition, String pattern, Object... arguments)
      throws SQLException {
    if (!condition) {
      // MessageFormat treats ' as a quote and formats numbers by locale, so 1234 shows as "1,234"
      // in English.
      throw Exceptions.newSqlException(MessageFormat.format(pattern, arguments));
    }
  }

  /**
   * Returns a copy of {@code date} that shows in calendar {@code to} the same wall-clock fields
   * that {@code date} shows in calendar {@code from}. A null date gives null.
   */
  @SuppressWarnings("unchecked")
  public static <T extends java.util.Date> T convertTime(T date, Calendar from, Calendar to) {
    if (date == null) {
      return null;
    }
    // The calendars are cloned so the callers' calendars keep their state.
    Calendar source = (Calendar) from.clone();
    source.setTimeInMillis(date.getTime());
    Calendar target = (Calendar) to.clone();
    // clear() resets every field but keeps the time zone, so only the eight copied fields decide
    // the instant.
    target.clear();
    for (int field : new int[] {Calendar.ERA, Calendar.YEAR, Calendar.MONTH,
        Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND,
        Calendar.MILLISECOND}) {
      // For example, 12:00 read in a UTC calendar becomes 12:00 in a UTC+2 calendar, which is two
      // hours earlier as an instant.
      target.set(field, source.get(field));
    }
    T converted = (T) date.clone();
    converted.setTime(target.getTimeInMillis());
    // setTime keeps only whole milliseconds in nanos, so restoring the nanos keeps the digits
    // below a millisecond.
    if (date instanceof Timestamp) {
      ((Timestamp) converted).setNanos(((Timestamp) date).getNanos());
    }
    return converted;
  }

  /** Returns {@code value} at {@code scale}, rounding half up where digits are dropped. */
  public static BigDecimal createBigDecimalWithScale(BigDecimal value, int scale) {
    // For example, 2.345 at scale 2 gives 2.35 and -2.345 gives -2.35. A larger scale only adds
    // zeros.
    return value == null ? null : value.setScale(scale, RoundingMode.HALF_UP);
  }

  public static boolean isEmpty(String string) {
    return string == null || string.isEmpty();
  }

  public static <T> ArrayList<T> newArrayList() {
    return new ArrayList<T>();
  }

  public static <T> ArrayList<T> newArrayList(Collection<? extends T> elements) {
    return new ArrayList<T>(elements);
  }

  public static <K, V> TreeMap<K, V> newTreeMap() {
    return new TreeMap<K, V>();
  }

  public static <T> TreeSet<T> newTreeSet(Collection<? extends T> elements) {
    return new TreeSet<T>(elements);
  }

  public static <K, V> ConcurrentHashMap<K, V> newConcurrentHashMap() {
    return new ConcurrentHashMap<K, V>();
  }
}
