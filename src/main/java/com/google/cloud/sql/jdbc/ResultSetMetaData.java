/*
 * Answers JDBC column-metadata queries from the list of column records a CloudSQL response
 * carries, one record per result column, in order. Every method that takes a column number
 * resolves it through getColumn, which maps JDBC's 1-based numbering onto the list and turns an
 * out-of-range number into an SQLException. Most answers copy one field of the record. Catalog,
 * label and name fall back to another value when empty, and nullability maps onto the three JDBC
 * constants.
 */
package com.google.cloud.sql.jdbc;

import com.google.cloud.sql.jdbc.internal.JdbcType;
import com.google.cloud.sql.jdbc.internal.Util;
import com.google.cloud.sql.jdbc.internal.Wrapper;
import com.google.protos.cloud.sql.Client;

import java.sql.SQLException;
import java.util.List;

/**
 * A metadata object for a {@link ResultSet}. Implements the
 * {@link java.sql.ResultSetMetaData} interface.
 */
public final class ResultSetMetaData extends Wrapper implements
    java.sql.ResultSetMetaData {
  
  /**
   * Its order defines column numbers: entry 0 answers for column 1.
   */
  private final List<Client.ColumnProto> columns;
  /**
   * Returned by getCatalogName for any column whose own catalog name is empty.
   */
  private final String defaultCatalogName;
  
  /**
   * Constructs a {@link ResultSetMetaData} from the specified {@code columns}
   * returned by CloudSQL.
   */
  ResultSetMetaData(List<Client.ColumnProto> columns, String defaultCatalogName) {
    this.columns = columns;
    this.defaultCatalogName = defaultCatalogName;
  }
  
  @Override
  public String getCatalogName(int column) throws SQLException {
    String columnName = getColumn(column).getCatalogName();
    return (!Util.isEmpty(columnName)) ? columnName : defaultCatalogName;
  }
  
  @Override
  public String getColumnClassName(int column) throws SQLException {
    // The numeric type code from the record is mapped through JdbcType to a Java class, and that
    // class's fully qualified name is returned.
    JdbcType dataType = JdbcType.fromCode(getColumn(column).getType());
    return dataType.getColumnClass().getName();
  }
  
  @Override
  public int getColumnCount() {
    return columns.size();
  }
  
  @Override
  public int getColumnDisplaySize(int column) throws SQLException {
    return getColumn(column).getDisplaySize();
  }
  
  @Override
  public String getColumnLabel(int columnNumber) throws SQLException {
    Client.ColumnProto column = getColumn(columnNumber);
    // Label and name fall back to each other in opposite directions. A column with an empty label
    // and a set name gives the name here, while getColumnName prefers the name and falls back to
    // the label.
    return (!Util.isEmpty(column.getLabel()))
        ? column.getLabel() : column.getName();
  }
  
  @Override
  public String getColumnName(int columnNumber) throws SQLException {
    Client.ColumnProto column = getColumn(columnNumber);
    return (!Util.isEmpty(column.getName()))
        ? column.getName() : column.getLabel();
  }
  
  @Override
  public int getColumnType(int column) throws SQLException {
    return getColumn(column).getType();
  }
  
  @Override
  public String getColumnTypeName(int column) throws SQLException {
    return getColumn(column).getColumnTypeName();
  }
  
  @Override
  public int getPrecision(int column) throws SQLException {
    return getColumn(column).getPrecision();
  }
  
  @Override
  public int getScale(int column) throws SQLException {
    return getColumn(column).getScale();
  }
  
  @Override
  public String getSchemaName(int column) throws SQLException {
    return getColumn(column).getSchemaName();
  }
  
  @Override
  public String getTableName(int column) throws SQLException {
    return getColumn(column).getTableName();
  }
  
  @Override
  public boolean isAutoIncrement(int column) throws SQLException {
    return getColumn(column).getAutoIncrement();
  }
  
  @Override
  public boolean isCaseSensitive(int column) throws SQLException {
    return getColumn(column).getCaseSensitive();
  }
  
  @Override
  public boolean isCurrency(int column) throws SQLException {
    return getColumn(column).getCurrency();
  }
  
  @Override
  public boolean isDefinitelyWritable(int column) throws SQLException {
    return getColumn(column).getDefinitelyWritable();
  }
  
  @Override
  public int isNullable(int column) throws SQLException {
    // There are three outcomes. A missing field gives columnNullableUnknown, a field set to true
    // gives columnNullable, and a field set to false gives columnNoNulls.
    if (!getColumn(column).hasNullable()) {
      return columnNullableUnknown;
    }
    return getColumn(column).getNullable() ? columnNullable : columnNoNulls;
  }
  
  @Override
  public boolean isReadOnly(int column) throws SQLException {
    return getColumn(column).getReadOnly();
  }
  
  @Override
  public boolean isSearchable(int column) throws SQLException {
    return getColumn(column).getSearchable();
  }
  
  @Override
  public boolean isSigned(int column) throws SQLException {
    return getColumn(column).getSigned();
  }
  
  @Override
  public boolean isWritable(int column) throws SQLException {
    return getColumn(column).getWritable();
  }
  
  /**
   * Returns the {@link Client.ColumnProto} at the specified {@code column}.
   */
  // The protocol defines column numbers starting from 1 to match how JDBC
  // refers to columns, for example in {@link java.sql.ResultSet#getBinaryStream}.
  // This method converts to a 0-based index which is how the list of column
  // information is presented in {@link #columns}.
  private Client.ColumnProto getColumn(int column) throws SQLException {
    try {
      return columns.get(column - 1);
    } catch (IndexOutOfBoundsException e) {
      // For example, column 0 becomes index -1, and the list's IndexOutOfBoundsException is kept
      // as the cause of the SQLException.
      throw new SQLException("column " + column + " does not exist in" +
          " resultset", e);
    }
  }
  
}
