package com.google.cloud.sql.jdbc.internal;

import com.google.protos.cloud.sql.ExecRequest;

import java.sql.ResultSet;

/**
 * The settings of a statement that travel with each of its requests. The setters that a statement
 * calls while it is built return this object, so they chain.
 */
public final class SqlRpcOptions implements Cloneable {
  /**
   * A new statement starts forward-only and read-only, with cursors held over commit, escape
   * processing on and no timeout.
   */
  private int resultSetType = ResultSet.TYPE_FORWARD_ONLY;
  private int resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
  private int resultSetHoldability = ResultSet.HOLD_CURSORS_OVER_COMMIT;
  private boolean includeExportedKeys;
  /**
   * Both arrays are empty, never null, when no columns are named. At most one of the two is ever
   * non-empty.
   */
  private int[] generatedColumnIndices = new int[0];
  private String[] generatedColumnNames = new String[0];
  private int fetchSize;
  private int fetchDirection = ResultSet.FETCH_FORWARD;
  private int maxRows;
  private int maxFieldSize;
  private String cursorName;
  private boolean escapeProcessing = true;
  private boolean poolable;
  private Long queryTimeOutMillis;
  private ExecRequest.StatementType statementType = ExecRequest.StatementType.STATEMENT;

  private SqlRpcOptions() {}

  /** The options of a new statement on a connection to {@code url}. */
  public static SqlRpcOptions defaultOptions(Url url) {
    return new SqlRpcOptions();
  }

  public int getResultSetType() {
    return resultSetType;
  }

  public SqlRpcOptions setResultSetType(int resultSetType) {
    this.resultSetType = resultSetType;
    return this;
  }

  public int getResultSetConcurrency() {
    return resultSetConcurrency;
  }

  public SqlRpcOptions setResultSetConcurrency(int resultSetConcurrency) {
    this.resultSetConcurrency = resultSetConcurrency;
    return this;
  }

  public int getResultSetHoldability() {
    return resultSetHoldability;
  }

  public SqlRpcOptions setResultSetHoldability(int resultSetHoldability) {
    this.resultSetHoldability = resultSetHoldability;
    return this;
  }

  public boolean getIncludeExportedKeys() {
    return includeExportedKeys;
  }

  /** Asks for the generated keys, or for none; either way no columns are named. */
  public SqlRpcOptions setIncludeExportedKeys(boolean includeExportedKeys) {
    this.includeExportedKeys = includeExportedKeys;
    this.generatedColumnIndices = new int[0];
    this.generatedColumnNames = new String[0];
    return this;
  }

  /**
   * This returns the array itself. Callers must not write into it, since clones share it.
   */
  public int[] getGeneratedColumnIndices() {
    return generatedColumnIndices;
  }

  /** Asks for the keys of these columns, replacing any names asked for. */
  public void setGeneratedColumnIndices(int... generatedColumnIndices) {
    this.generatedColumnIndices = generatedColumnIndices.clone();
    this.generatedColumnNames = new String[0];
  }

  public String[] getGeneratedColumnNames() {
    return generatedColumnNames;
  }

  /** Asks for the keys of these columns, replacing any indices asked for. */
  public void setGeneratedColumnNames(String... generatedColumnNames) {
    this.generatedColumnNames = generatedColumnNames.clone();
    this.generatedColumnIndices = new int[0];
  }

  public int getFetchSize() {
    return fetchSize;
  }

  public void setFetchSize(int fetchSize) {
    this.fetchSize = fetchSize;
  }

  public int getFetchDirection() {
    return fetchDirection;
  }

  public void setFetchDirection(int fetchDirection) {
    this.fetchDirection = fetchDirection;
  }

  public int getMaxRows() {
    return maxRows;
  }

  public void setMaxRows(int maxRows) {
    this.maxRows = maxRows;
  }

  public int getMaxFieldSize() {
    return maxFieldSize;
  }

  public void setMaxFieldSize(int maxFieldSize) {
    this.maxFieldSize = maxFieldSize;
  }

  public String getCursorName() {
    return cursorName;
  }

  public void setCursorName(String cursorName) {
    this.cursorName = cursorName;
  }

  public boolean getEscapeProcessing() {
    return escapeProcessing;
  }

  public void setEscapeProcessing(boolean escapeProcessing) {
    this.escapeProcessing = escapeProcessing;
  }

  public boolean isPoolable() {
    return poolable;
  }

  public void setPoolable(boolean poolable) {
    this.poolable = poolable;
  }

  /** Null when no timeout is set. */
  public Long getQueryTimeOutMillis() {
    return queryTimeOutMillis;
  }

  /**
   * The value is boxed on store, so an explicit 0 stays distinct from no timeout (null).
   */
  public void setQueryTimeOutMillis(long queryTimeOutMillis) {
    this.queryTimeOutMillis = queryTimeOutMillis;
  }

  public void clearQueryTimeOutMillis() {
    this.queryTimeOutMillis = null;
  }

  public ExecRequest.StatementType getStatementType() {
    return statementType;
  }

  public void setStatementType(ExecRequest.StatementType statementType) {
    this.statementType = statementType;
  }

  /**
   * This is a shallow copy. A statement can change its copy's settings without touching the
   * original.
   */
  @Override
  public SqlRpcOptions clone() {
    try {
      // The arrays are replaced, never changed in place, so a copy may share them.
      return (SqlRpcOptions) super.clone();
    } catch (CloneNotSupportedException e) {
      // This is unreachable, because the class implements Cloneable.
      throw new AssertionError(e);
    }
  }
}
