/*
 * Exercises callable statements against two stored procedures that are recreated before each test.
 * One procedure combines an IN, an OUT and an INOUT parameter, and the other returns eight OUT
 * values of different SQL types. The tests bind by index and by name, register OUT types, execute,
 * and read the results back. Along the way they check value conversions, the Java classes that
 * getObject returns, wasNull after a NULL, and the binding mistakes the driver refuses.
 */
package com.google.cloud.sql.jdbc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import org.junit.Before;
import org.junit.Test;

public class CallableStatementTest extends TestDatabase {

  /**
   * Drops each procedure before creating it, so every test starts from the same procedure
   * definitions whatever earlier runs left behind.
   */
  @Before
  public void createProcedures() throws SQLException {
    java.sql.Statement stmt = conn.createStatement();
    stmt.executeUpdate("DROP PROCEDURE IF EXISTS cs_double");
    // cs_double sets label to 'a=' followed by a, and adds twice a to total; with a=5 and
    // total=10, label becomes a=5 and total becomes 20.
    stmt.executeUpdate("CREATE PROCEDURE cs_double(IN a INT, OUT label VARCHAR(20), INOUT total INT)"
        + " BEGIN SET label = CONCAT('a=', a); SET total = total + 2 * a; END");
    stmt.executeUpdate("DROP PROCEDURE IF EXISTS cs_types");
    stmt.executeUpdate("CREATE PROCEDURE cs_types(OUT n INT, OUT d DECIMAL(6,2), OUT dt DATE,"
        + " OUT ts DATETIME, OUT b VARBINARY(4), OUT f DOUBLE, OUT flag BOOLEAN, OUT big BIGINT)"
        + " BEGIN SET n = NULL; SET d = 3.25; SET dt = '2024-07-08';"
        + " SET ts = '2024-07-08 09:10:11'; SET b = x'0a0b'; SET f = 0.5; SET flag = TRUE;"
        + " SET big = 9000000000; END");
  }

  @Test
  public void inOutAndInoutParametersByIndex() throws SQLException {
    java.sql.CallableStatement call = conn.prepareCall("{call cs_double(?, ?, ?)}");
    call.setInt(1, 5);
    call.registerOutParameter(2, Types.VARCHAR);
    call.setInt(3, 10);
    call.registerOutParameter(3, Types.INTEGER);
    // execute returns false because the call produces no result set.
    assertFalse(call.execute());
    assertEquals("a=5", call.getString(2));
    assertEquals(20, call.getInt(3));
    // An INTEGER OUT parameter comes back from getObject as an Integer.
    assertEquals(Integer.class, call.getObject(3).getClass());
    assertFalse(call.wasNull());
  }

  @Test
  public void inOutAndInoutParametersByName() throws SQLException {
    java.sql.CallableStatement call = conn.prepareCall("{call cs_double(?, ?, ?)}");
    call.setInt("a", 4);
    call.registerOutParameter("label", Types.VARCHAR);
    // With a=4 and total=1 the procedure yields 1 + 2*4 = 9, which getLong(3) reads again through
    // the same parameter's index.
    call.setInt("total", 1);
    call.registerOutParameter("total", Types.INTEGER);
    call.execute();
    assertEquals("a=4", call.getString("label"));
    assertEquals(9, call.getInt("total"));
    assertEquals(9L, call.getLong(3));
    // A value bound by name with a target type can be bound so again.
    java.sql.CallableStatement again = conn.prepareCall("{call cs_double(?, ?, ?)}");
    again.setObject("a", "2", Types.CHAR);
    again.setObject("a", "3", Types.CHAR);
    again.registerOutParameter("label", Types.VARCHAR);
    again.setInt("total", 0);
    again.registerOutParameter("total", Types.INTEGER);
    again.execute();
    assertEquals("a=3", again.getString("label"));
    // A name that no parameter has throws when read.
    assertThrows(SQLException.class, () -> call.getInt("missing"));
  }

  @Test
  public void outValuesReadByTheirTypesAndNullReadsAsSqlNull() throws SQLException {
    java.sql.CallableStatement call = conn.prepareCall("{call cs_types(?, ?, ?, ?, ?, ?, ?, ?)}");
    int[] types = {Types.INTEGER, Types.DECIMAL, Types.DATE, Types.TIMESTAMP, Types.VARBINARY,
        Types.DOUBLE, Types.BOOLEAN, Types.BIGINT};
    for (int i = 0; i < types.length; i++) {
      call.registerOutParameter(i + 1, types[i]);
    }
    call.execute();
    // n is SQL NULL, so numeric getters give 0, getBoolean gives false, object and stream getters
    // give null, and wasNull reports true after each read.
    assertEquals(0, call.getInt(1));
    assertTrue(call.wasNull());
    assertNull(call.getObject(1));
    assertNull(call.getString(1));
    assertFalse(call.getBoolean(1));
    assertEquals(0.0, call.getDouble(1), 0);
    assertTrue(call.wasNull());
    assertNull(call.getCharacterStream(1));
    assertNull(call.getNCharacterStream(1));
    // The getBigDecimal variant that takes a scale also returns null for NULL.
    assertNull(call.getBigDecimal(1, 2));
    assertEquals(new BigDecimal("3.25"), call.getBigDecimal(2));
    assertFalse(call.wasNull());
    assertEquals(BigDecimal.class, call.getObject(2).getClass());
    assertEquals(Date.valueOf("2024-07-08"), call.getDate(3));
    assertEquals(Timestamp.valueOf("2024-07-08 09:10:11"), call.getTimestamp(4));
    assertArrayEquals(new byte[] {10, 11}, call.getBytes(5));
    assertEquals(0.5, call.getDouble(6), 0);
    assertTrue(call.getBoolean(7));
    // 9000000000 exceeds the int range, so the BIGINT OUT is read with getLong and getObject gives
    // a Long.
    assertEquals(9000000000L, call.getLong(8));
    assertEquals(Long.class, call.getObject(8).getClass());
  }

  @Test
  public void bindingErrorsThatTheCodeChecks() throws SQLException {
    java.sql.CallableStatement call = conn.prepareCall("{call cs_double(?, ?, ?)}");
    // An INOUT registered with another type than the IN value bound there.
    call.setInt(3, 1);
    // Index 3 already holds an INTEGER value from setInt, so registering it as VARCHAR conflicts.
    assertThrows(SQLException.class, () -> call.registerOutParameter(3, Types.VARCHAR));
    // An OUT bound with a value.
    CallableStatement driverCall = call.unwrap(CallableStatement.class);
    // Reaches past the JDBC interface to the driver's bindParameter to put a value marked OUT into
    // the OUT slot, which is refused.
    assertThrows(SQLException.class, () -> driverCall.bindParameter(2,
        com.google.cloud.sql.jdbc.internal.BoundValue.of(1,
            com.google.cloud.sql.jdbc.internal.JdbcType.JDBC_TYPE_INTEGER,
            com.google.protos.cloud.sql.Client.BindVariableProto.Direction.OUT)));
    // A class that the target type does not take.
    assertThrows(SQLException.class, () -> call.setObject("a", new byte[0], Types.INTEGER));

    call.setInt(1, 1);
    call.registerOutParameter(2, Types.VARCHAR);
    call.registerOutParameter(3, Types.INTEGER);
    call.execute();
    // After execute, index 1 is an IN parameter with no OUT registration, and label was registered
    // by index only; both reads throw.
    assertThrows(SQLException.class, () -> call.getInt(1));
    assertThrows(SQLException.class, () -> call.getString("label"));

    java.sql.CallableStatement unknown = conn.prepareCall("{call cs_double(?, ?, ?)}");
    unknown.setInt("nope", 1);
    // setInt accepts the unknown name, and the failure comes only at execute.
    assertThrows(SQLException.class, unknown::execute);
  }
}
