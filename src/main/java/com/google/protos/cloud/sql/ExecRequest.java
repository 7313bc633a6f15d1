/*
 * Gathers everything one execution needs: the instance, the connection id, optional statement text
 * or statement id, bind variables, options, the statement type and an optional batch. Optional
 * fields are kept as null and paired with has methods, while their getters return a default when
 * unset: 0, an empty string, or a freshly built empty message. The Builder fills one instance in
 * place. On build, it swaps the bind list for the value of Client.frozen before handing the
 * request over.
 */
package com.google.protos.cloud.sql;

import com.google.appengine.repackaged.com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.List;

/**
 * speckle.sql.ExecRequest: runs a statement, a batch, or, with a statement_id and no statement,
 * fetches the next rows of that open cursor.
 */
public final class ExecRequest {
  public enum StatementType { STATEMENT, PREPARED_STATEMENT, CALLABLE_STATEMENT }

  private String instance = "";
  /**
   * Boxed so that an unset id (null) differs from an id of 0; getStatementId hides that
   * difference.
   */
  private Long statementId;
  /**
   * Null means there is no statement text, which hasStatement reports even though getStatement
   * then returns an empty string.
   */
  private String statement;
  private List<Client.BindVariableProto> bindVariable = new ArrayList<>();
  private ByteString connectionId = ByteString.EMPTY;
  private Client.ExecOptions options;
  /**
   * Defaults to STATEMENT when the builder never sets one.
   */
  private StatementType statementType = StatementType.STATEMENT;
  private Client.BatchProto batch;

  private ExecRequest() {}

  public String getInstance() {
    return instance;
  }

  public boolean hasStatementId() {
    return statementId != null;
  }

  public long getStatementId() {
    return statementId != null ? statementId : 0L;
  }

  public boolean hasStatement() {
    return statement != null;
  }

  public String getStatement() {
    return statement != null ? statement : "";
  }

  public List<Client.BindVariableProto> getBindVariableList() {
    return bindVariable;
  }

  public ByteString getConnectionId() {
    return connectionId;
  }

  public Client.ExecOptions getOptions() {
    return options != null ? options : Client.ExecOptions.newBuilder().build();
  }

  public StatementType getStatementType() {
    return statementType;
  }

  public boolean hasBatch() {
    return batch != null;
  }

  public Client.BatchProto getBatch() {
    return batch != null ? batch : Client.BatchProto.newBuilder().build();
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public static final class Builder {
    private ExecRequest result = new ExecRequest();

    private Builder() {}

    public Builder setInstance(String value) {
      result.instance = value;
      return this;
    }

    public Builder setStatementId(long value) {
      result.statementId = value;
      return this;
    }

    public Builder setStatement(String value) {
      result.statement = value;
      return this;
    }

    /**
     * Appends in iteration order after any earlier values, so calling it twice concatenates both
     * sets.
     */
    public Builder addAllBindVariable(Iterable<Client.BindVariableProto> values) {
      values.forEach(result.bindVariable::add);
      return this;
    }

    public Builder setConnectionId(ByteString value) {
      result.connectionId = value;
      return this;
    }

    public Builder setOptions(Client.ExecOptions value) {
      result.options = value;
      return this;
    }

    public Builder setStatementType(StatementType value) {
      result.statementType = value;
      return this;
    }

    public Builder setBatch(Client.BatchProto value) {
      result.batch = value;
      return this;
    }

    /**
     * The reference is cleared before the list is replaced, so the builder cannot add to the
     * finished request's list.
     */
    public ExecRequest build() {
      ExecRequest built = result;
      result = null;
      built.bindVariable = Client.frozen(built.bindVariable);
      return built;
    }
  }
}
