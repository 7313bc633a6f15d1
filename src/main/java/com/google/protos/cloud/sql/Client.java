/*
 * Each message keeps its fields in a private instance that only its nested Builder can reach. The
 * setters write straight into that instance, and build() hands it over and sets the builder's
 * reference to null, so any later setter call on that Builder throws NullPointerException. Before
 * handing over, build() wraps each list field in an unmodifiable view, so adding to a built
 * message's list throws UnsupportedOperationException. Getters fill in defaults for unset fields,
 * and a few fields are held as nullable objects with has-methods that tell unset from a value
 * equal to the default.
 */
package com.google.protos.cloud.sql;

import com.google.appengine.repackaged.com.google.protobuf.ByteString;
import com.google.appengine.repackaged.com.google.protobuf.Descriptors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The messages of storage/speckle/proto/client.proto (package speckle) that the driver and the
 * SqlService exchange, written in the shape protobuf code has: immutable messages built through a
 * nested Builder. A Builder is used up by build().
 */
public final class Client {
  private Client() {}

  /**
   * Returns the value stored by the static block's callback; nothing else writes the field.
   */
  public static Descriptors.FileDescriptor getDescriptor() {
    return descriptor;
  }
  /**
   * Declared before the static block and without an initializer: static initializers run in
   * textual order, so an initializer placed after the block would overwrite what the callback
   * stores.
   */
  private static Descriptors.FileDescriptor descriptor;
  static {
    // The serialized file descriptor: its name, package and message names.
    String[] descriptorData = {
      "\n\"storage/speckle/proto/client.proto\022" +
      "\007speckle\"\023\n\021BindVariableProto\"" +
      "\015\n\013ResultProto\"\015\n\013RowSetProto" +
      "\"\014\n\nTupleProto\"\015\n\013ColumnProto" +
      "\"\016\n\014SqlException\"\023\n\021Paramete" +
      "rMetadata\"\011\n\007OpProto\"\015\n\013Exec" +
      "Options\"\014\n\nBatchProto\"\024\n\022Batch" +
      "BindingsProto\"\n\n\010Property"
    };
    // The empty array gives the file no dependencies. The callback receives the built root
    // descriptor and keeps it in the static field.
    Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {}, root -> {
          descriptor = root;
          return null;
        });
  }

  /**
   * Wraps rather than copies. The backing list stays fixed because build() replaces the message's
   * only reference to it with the view, and the builder no longer reaches the message.
   */
  static <T> List<T> frozen(List<T> list) {
    return Collections.unmodifiableList(list);
  }

  /** A bound parameter: by position for index binds, by name for named binds. */
  public static final class BindVariableProto {
    /**
     * A builder that never calls setDirection leaves IN.
     */
    public enum Direction { IN, OUT, INOUT }

    private int position;
    private ByteString value;
    private int type;
    private String name = "";
    private Direction direction = Direction.IN;

    private BindVariableProto() {}

    public int getPosition() {
      return position;
    }

    /** False for an SQL NULL. */
    public boolean hasValue() {
      // Tests presence, not content: setValue(ByteString.EMPTY) makes this true with zero bytes,
      // so an empty value and an SQL NULL stay distinct.
      return value != null;
    }

    public ByteString getValue() {
      // Returns ByteString.EMPTY both for NULL and for an empty value, so a caller checks hasValue
      // first.
      return value != null ? value : ByteString.EMPTY;
    }

    /** The java.sql.Types code. */
    public int getType() {
      return type;
    }

    public String getName() {
      // Empty by default, and position is 0 by default, so a bind set only by name reads position
      // 0.
      return name;
    }

    public Direction getDirection() {
      return direction;
    }

    public static Builder newBuilder() {
      return new Builder();
    }

    public static final class Builder {
      /**
       * The message under construction; null once build() has run.
       */
      private BindVariableProto result = new BindVariableProto();

      private Builder() {}

      public Builder setPosition(int value) {
        result.position = value;
        return this;
      }

      /**
       * Passing null leaves the value unset, so hasValue turns false.
       */
      public Builder setValue(ByteString value) {
        result.value = value;
        return this;
      }

      public Builder setType(int value) {
        result.type = value;
        return this;
      }

      public Builder setName(String value) {
        result.name = value;
        return this;
      }

      public Builder setDirection(Direction value) {
        result.direction = value;
        return this;
      }

      /**
       * This message has no lists, so build() only hands the instance over; a second call on the
       * same Builder returns null.
       */
      public BindVariableProto build() {
        BindVariableProto built = result;
        result = null;
        return built;
      }
    }
  }

  /** The outcome of one execution: rows or an update count, and what came with it. */
  public static final class ResultProto {
    /**
     * Null until setRows; hasRows tests that, and getRows substitutes an empty row set.
     */
    private RowSetProto rows;
    private long rowsUpdated;
    /**
     * Each list starts empty and mutable so the Builder's add methods can append; build() later
     * swaps it for an unmodifiable view.
     */
    private List<Long> batchRowsUpdated = new ArrayList<>();
    private List<ByteString> generatedKeys = new ArrayList<>();
    private List<SqlException> warnings = new ArrayList<>();
    /**
     * Boxed so that an unset id differs from an id of 0.
     */
    private Long statementId;
    private boolean moreRows;
    private boolean moreResults;
    private List<BindVariableProto> outputVariable = new ArrayList<>();
    private List<ParameterMetadata> parameterMetadata = new ArrayList<>();

    private ResultProto() {}

    public boolean hasRows() {
      return rows != null;
    }

    public RowSetProto getRows() {
      // When unset, builds a fresh empty RowSetProto on each call, so two calls give distinct
      // objects whose column and tuple lists are both empty.
      return rows != null ? rows : RowSetProto.newBuilder().build();
    }

    public long getRowsUpdated() {
      return rowsUpdated;
    }

    public List<Long> getBatchRowsUpdatedList() {
      // Returns an empty list rather than null when no batch counts were added.
      return batchRowsUpdated;
    }

    public List<ByteString> getGeneratedKeysList() {
      return generatedKeys;
    }

    public List<SqlException> getWarningsList() {
      return warnings;
    }

    public boolean hasStatementId() {
      return statementId != null;
    }

    public long getStatementId() {
      // Gives 0 both when unset and when set to 0; only hasStatementId separates the two.
      return statementId != null ? statementId : 0L;
    }

    public boolean getMoreRows() {
      return moreRows;
    }

    public boolean getMoreResults() {
      return moreResults;
    }

    public List<BindVariableProto> getOutputVariableList() {
      return outputVariable;
    }

    public List<ParameterMetadata> getParameterMetadataList() {
      return parameterMetadata;
    }

    public static Builder newBuilder() {
      return new Builder();
    }

    public static final class Builder {
      private ResultProto result = new ResultProto();

      private Builder() {}

      public Builder setRows(RowSetProto value) {
        result.rows = value;
        return this;
      }

      public Builder setRowsUpdated(long value) {
        result.rowsUpdated = value;
        return this;
      }

      public Builder addBatchRowsUpdated(long value) {
        result.batchRowsUpdated.add(value);
        return this;
      }

      public Builder addGeneratedKeys(ByteString value) {
        result.generatedKeys.add(value);
        return this;
      }

      public Builder addWarnings(SqlException value) {
        result.warnings.add(value);
        return this;
      }

      /**
       * Autoboxes, so any call, even with 0, makes hasStatementId true.
       */
      public Builder setStatementId(long value) {
        result.statementId = value;
        return this;
      }

      public Builder setMoreRows(boolean value) {
        result.moreRows = value;
        return this;
      }

      public Builder setMoreResults(boolean value) {
        result.moreResults = value;
        return this;
      }

      public Builder addOutputVariable(BindVariableProto value) {
        result.outputVariable.add(value);
        return this;
      }

      public Builder addParameterMetadata(ParameterMetadata value) {
        result.parameterMetadata.add(value);
        return this;
      }

      /**
       * Wraps the five lists, and a second call throws NullPointerException at the first of them.
       * rows needs no wrapping here, because a RowSetProto can only be obtained from its own
       * build(), which has already frozen its lists.
       */
      public ResultProto build() {
        ResultProto built = result;
        result = null;
        built.batchRowsUpdated = frozen(built.batchRowsUpdated);
        built.generatedKeys = frozen(built.generatedKeys);
        built.warnings = frozen(built.warnings);
        built.outputVariable = frozen(built.outputVariable);
        built.parameterMetadata = frozen(built.parameterMetadata);
        return built;
      }
    }
  }

  /** Rows: the columns, then the tuples. */
  public static final class RowSetProto {
    /**
     * The two lists are filled independently; nothing here checks that a tuple's width matches the
     * number of columns.
     */
    private List<ColumnProto> columns = new ArrayList<>();
    private List<TupleProto> tuples = new ArrayList<>();

    private RowSetProto() {}

    public List<ColumnProto> getColumnsList() {
      return columns;
    }

    public List<TupleProto> getTuplesList() {
      return tuples;
    }

    public static Builder newBuilder() {
      return new Builder();
    }

    public static final class Builder {
      private RowSetProto result = new RowSetProto();

      private Builder() {}

      /**
       * Appends a column as given; a ColumnProto holds no lists, so it needs no wrapping.
       */
      public Builder addColumns(ColumnProto value) {
        result.columns.add(value);
        return this;
      }

      /**
       * Appends a tuple that is already frozen, because a TupleProto can only come from its own
       * build().
       */
      public Builder addTuples(TupleProto value) {
        result.tuples.add(value);
        return this;
      }

      /**
       * Freezes both lists; a second call throws NullPointerException.
       */
      public RowSetProto build() {
        RowSetProto built = result;
        result = null;
        built.columns = frozen(built.columns);
        built.tuples = frozen(built.tuples);
        return built;
      }
    }
  }

  /** One row: the values that are not NULL, and the 0-based positions of those that are. */
  public static final class TupleProto {
    private List<ByteString> values = new ArrayList<>();
    private List<Integer> nulls = new ArrayList<>();

    private TupleProto() {}

    public List<ByteString> getValuesList() {
      return values;
    }

    public List<Integer> getNullsList() {
      return nulls;
    }

    /**
     * Counts NULL positions only; the non-NULL values are counted by getValuesList().size().
     */
    public int getNullsCount() {
      return nulls.size();
    }

    public static Builder newBuilder() {
      return new Builder();
    }

    public static final class Builder {
      private TupleProto result = new TupleProto();

      private Builder() {}

      /**
       * Appends a non-NULL value in call order, separate from the null positions. A row of three
       * columns whose second is NULL takes two addValues calls and one addNulls(1).
       */
      public Builder addValues(ByteString value) {
        result.values.add(value);
        return this;
      }

      /**
       * Stores the position as given: nothing checks it against the column count, its order or
       * duplicates, so addNulls(1) twice leaves [1, 1].
       */
      public Builder addNulls(int value) {
        result.nulls.add(value);
        return this;
      }

      public TupleProto build() {
        TupleProto built = result;
        result = null;
        built.values = frozen(built.values);
        built.nulls = frozen(built.nulls);
        return built;
      }
    }
  }

  /** A column's metadata as the backend reports it. */
  public static final class ColumnProto {
    /**
     * Strings default to empty and numbers to 0. A setter passed null stores null, so the getter
     * then returns null instead of an empty string.
     */
    private String name = "";
    private String label = "";
    private int type;
    private String tableName = "";
    private String schemaName = "";
    private String catalogName = "";
    private int precision;
    private int scale;
    /**
     * Boxed so that an unset nullability stays distinct from false.
     */
    private Boolean nullable;
    private boolean searchable;
    private int displaySize;
    private boolean autoIncrement;
    private boolean caseSensitive;
    private boolean currency;
    private boolean definitelyWritable;
    private boolean readOnly;
    private boolean signed;
    private boolean writable;
    private String columnTypeName = "";

    private ColumnProto() {}

    public String getName() {
      return name;
    }

    public String getLabel() {
      return label;
    }

    public int getType() {
      return type;
    }

    public String getTableName() {
      return tableName;
    }

    public String getSchemaName() {
      return schemaName;
    }

    public String getCatalogName() {
      return catalogName;
    }

    public int getPrecision() {
      return precision;
    }

    public int getScale() {
      return scale;
    }

    public boolean hasNullable() {
      return nullable != null;
    }

    public boolean getNullable() {
      // Unset reads as false, the same as a value set to false; hasNullable separates them.
      return nullable != null && nullable;
    }

    public boolean getSearchable() {
      return searchable;
    }

    public int getDisplaySize() {
      return displaySize;
    }

    public boolean getAutoIncrement() {
      return autoIncrement;
    }

    public boolean getCaseSensitive() {
      return caseSensitive;
    }

    public boolean getCurrency() {
      return currency;
    }

    public boolean getDefinitelyWritable() {
      return definitelyWritable;
    }

    public boolean getReadOnly() {
      return readOnly;
    }

    public boolean getSigned() {
      return signed;
    }

    public boolean getWritable() {
      return writable;
    }

    public String getColumnTypeName() {
      return columnTypeName;
    }

    public static Builder newBuilder() {
      return new Builder();
    }

    public static final class Builder {
      private ColumnProto result = new ColumnProto();

      private Builder() {}

      public Builder setName(String value) {
        result.name = value;
        return this;
      }

      /**
       * Defaults to empty with no fallback to name, so a builder that sets only the name reads an
       * empty label.
       */
      public Builder setLabel(String value) {
        result.label = value;
        return this;
      }

      public Builder setType(int value) {
        result.type = value;
        return this;
      }

      public Builder setTableName(String value) {
        result.tableName = value;
        return this;
      }

      public Builder setSchemaName(String value) {
        result.schemaName = value;
        return this;
      }

      public Builder setCatalogName(String value) {
        result.catalogName = value;
        return this;
      }

      public Builder setPrecision(int value) {
        result.precision = value;
        return this;
      }

      public Builder setScale(int value) {
        result.scale = value;
        return this;
      }

      /**
       * Autoboxes, so even setNullable(false) makes hasNullable true.
       */
      public Builder setNullable(boolean value) {
        result.nullable = value;
        return this;
      }

      public Builder setSearchable(boolean value) {
        result.searchable = value;
        return this;
      }

      public Builder setDisplaySize(int value) {
        result.displaySize = value;
        return this;
      }

      public Builder setAutoIncrement(boolean value) {
        result.autoIncrement = value;
        return this;
      }

      public Builder setCaseSensitive(boolean value) {
        result.caseSensitive = value;
        return this;
      }

      public Builder setCurrency(boolean value) {
        result.currency = value;
        return this;
      }

      public Builder setDefinitelyWritable(boolean value) {
        result.definitelyWritable = value;
        return this;
      }

      public Builder setReadOnly(boolean value) {
        result.readOnly = value;
        return this;
      }

      public Builder setSigned(boolean value) {
        result.signed = value;
        return this;
      }

      public Builder setWritable(boolean value) {
        result.writable = value;
        return this;
      }

      public Builder setColumnTypeName(String value) {
        result.columnTypeName = value;
        return this;
      }

      /**
       * No lists to wrap, so a second build() on this Builder returns null rather than throwing.
       */
      public ColumnProto build() {
        ColumnProto built = result;
        result = null;
        return built;
      }
    }
  }

  /** An error or a warning: its message, vendor code and SQLState. */
  public static final class SqlException {
    /**
     * message and sqlState default to empty and code to 0 until set.
     */
    private String message = "";
    private int code;
    private String sqlState = "";

    private SqlException() {}

    public String getMessage() {
      return message;
    }

    public int getCode() {
      return code;
    }

    public String getSqlState() {
      return sqlState;
    }

    public static Builder newBuilder() {
      return new Builder();
    }

    public static final class Builder {
      private SqlException result = new SqlException();

      private Builder() {}

      public Builder setMessage(String value) {
        result.message = value;
        return this;
      }

      public Builder setCode(int value) {
        result.code = value;
        return this;
      }

      public Builder setSqlState(String value) {
        result.sqlState = value;
        return this;
      }

      public SqlException build() {
        SqlException built = result;
        result = null;
        return built;
      }
    }
  }

  /** A parameter of the called procedure, in declaration order. */
  public static final class ParameterMetadata {
    /**
     * Defaults to empty. Declaration order comes from the position in the list of
     * ParameterMetadata, not from a field here.
     */
    private String name = "";

    private ParameterMetadata() {}

    public String getName() {
      return name;
    }

    public static Builder newBuilder() {
      return new Builder();
    }

    public static final class Builder {
      private ParameterMetadata result = new ParameterMetadata();

      private Builder() {}

      public Builder setName(String value) {
        result.name = value;
        return this;
      }

      public ParameterMetadata build() {
        ParameterMetadata built = result;
        result = null;
        return built;
      }
    }
  }

  /** An operation on a statement that the SqlService holds. */
  public static final class OpProto {
    public enum OpType { CLOSE_STATEMENT, NEXT_RESULT }

    /**
     * Null until setType, and getType has no default, so it returns null then, unlike
     * BindVariableProto's direction, which defaults to IN.
     */
    private OpType type;
    /**
     * 0 until set; no has-method separates an unset id from 0.
     */
    private long statementId;

    private OpProto() {}

    public OpType getType() {
      return type;
    }

    public long getStatementId() {
      return statementId;
    }

    public static Builder newBuilder() {
      return new Builder();
    }

    public static final class Builder {
      private OpProto result = new OpProto();

      private Builder() {}

      /**
       * Passing null leaves type null, as if unset.
       */
      public Builder setType(OpType value) {
        result.type = value;
        return this;
      }

      public Builder setStatementId(long value) {
        result.statementId = value;
        return this;
      }

      public OpProto build() {
        OpProto built = result;
        result = null;
        return built;
      }
    }
  }

  /** The statement settings that travel with an execution. */
  public static final class ExecOptions {
    private int resultSetType;
    private int resultSetConcurrency;
    private int resultSetHoldability;
    private int fetchSize;
    private int maxRows;
    private int maxFieldSize;
    private int fetchDirection;
    /**
     * Null until setCursorName; getCursorName turns that into an empty string, and hasCursorName
     * reports presence.
     */
    private String cursorName;
    private boolean escapeProcessing;
    private boolean poolable;
    private boolean includeGeneratedKeys;
    private List<Integer> generatedColumnIndices = new ArrayList<>();
    private List<String> generatedColumnNames = new ArrayList<>();
    /**
     * Boxed for presence; getQueryTimeoutMillis gives 0 both when unset and when set to 0.
     */
    private Long queryTimeoutMillis;

    private ExecOptions() {}

    public int getFetchSize() {
      return fetchSize;
    }

    public int getMaxRows() {
      return maxRows;
    }

    public int getMaxFieldSize() {
      return maxFieldSize;
    }

    public int getFetchDirection() {
      return fetchDirection;
    }

    public boolean hasCursorName() {
      return cursorName != null;
    }

    public String getCursorName() {
      return cursorName != null ? cursorName : "";
    }

    public boolean getEscapeProcessing() {
      return escapeProcessing;
    }

    public boolean getPoolable() {
      return poolable;
    }

    public boolean getIncludeGeneratedKeys() {
      return includeGeneratedKeys;
    }

    /**
     * Empty unless indices were added, and frozen at build, so a caller cannot append through the
     * getter.
     */
    public List<Integer> getGeneratedColumnIndicesList() {
      return generatedColumnIndices;
    }

    public List<String> getGeneratedColumnNamesList() {
      return generatedColumnNames;
    }

    public boolean hasQueryTimeoutMillis() {
      return queryTimeoutMillis != null;
    }

    public long getQueryTimeoutMillis() {
      return queryTimeoutMillis != null ? queryTimeoutMillis : 0L;
    }

    public static Builder newBuilder() {
      return new Builder();
    }

    public static final class Builder {
      private ExecOptions result = new ExecOptions();

      private Builder() {}

      public Builder setResultSetType(int value) {
        result.resultSetType = value;
        return this;
      }

      public Builder setResultSetConcurrency(int value) {
        result.resultSetConcurrency = value;
        return this;
      }

      public Builder setResultSetHoldability(int value) {
        result.resultSetHoldability = value;
        return this;
      }

      public Builder setFetchSize(int value) {
        result.fetchSize = value;
        return this;
      }

      public Builder setMaxRows(int value) {
        result.maxRows = value;
        return this;
      }

      public Builder setMaxFieldSize(int value) {
        result.maxFieldSize = value;
        return this;
      }

      public Builder setFetchDirection(int value) {
        result.fetchDirection = value;
        return this;
      }

      /**
       * Storing null here leaves hasCursorName false.
       */
      public Builder setCursorName(String value) {
        result.cursorName = value;
        return this;
      }

      public Builder setEscapeProcessing(boolean value) {
        result.escapeProcessing = value;
        return this;
      }

      public Builder setPoolable(boolean value) {
        result.poolable = value;
        return this;
      }

      public Builder setIncludeGeneratedKeys(boolean value) {
        result.includeGeneratedKeys = value;
        return this;
      }

      /**
       * Nothing here keeps indices and names exclusive, so one ExecOptions may carry both lists
       * filled.
       */
      public Builder addGeneratedColumnIndices(int value) {
        result.generatedColumnIndices.add(value);
        return this;
      }

      public Builder addGeneratedColumnNames(String value) {
        result.generatedColumnNames.add(value);
        return this;
      }

      /**
       * Autoboxes, so hasQueryTimeoutMillis turns true even for 0.
       */
      public Builder setQueryTimeoutMillis(long value) {
        result.queryTimeoutMillis = value;
        return this;
      }

      /**
       * Wraps both generated-column lists; a second call throws NullPointerException.
       */
      public ExecOptions build() {
        ExecOptions built = result;
        result = null;
        built.generatedColumnIndices = frozen(built.generatedColumnIndices);
        built.generatedColumnNames = frozen(built.generatedColumnNames);
        return built;
      }
    }
  }

  /** A batch: the statements of a Statement, or the parameter sets of a PreparedStatement. */
  public static final class BatchProto {
    /**
     * Both lists are filled independently, and nothing here stops one batch from carrying
     * statements and bindings together.
     */
    private List<String> statement = new ArrayList<>();
    private List<BatchBindingsProto> bindings = new ArrayList<>();

    private BatchProto() {}

    public List<String> getStatementList() {
      return statement;
    }

    public List<BatchBindingsProto> getBindingsList() {
      return bindings;
    }

    public static Builder newBuilder() {
      return new Builder();
    }

    public static final class Builder {
      private BatchProto result = new BatchProto();

      private Builder() {}

      /**
       * Appends one SQL string in call order; null strings are accepted as they are.
       */
      public Builder addStatement(String value) {
        result.statement.add(value);
        return this;
      }

      /**
       * Appends a parameter set that is already frozen, because a BatchBindingsProto can only come
       * from its own build().
       */
      public Builder addBindings(BatchBindingsProto value) {
        result.bindings.add(value);
        return this;
      }

      public BatchProto build() {
        BatchProto built = result;
        result = null;
        built.statement = frozen(built.statement);
        built.bindings = frozen(built.bindings);
        return built;
      }
    }
  }

  /** One parameter set of a prepared batch. */
  public static final class BatchBindingsProto {
    private List<BindVariableProto> bindVariable = new ArrayList<>();

    private BatchBindingsProto() {}

    public List<BindVariableProto> getBindVariableList() {
      return bindVariable;
    }

    public static Builder newBuilder() {
      return new Builder();
    }

    public static final class Builder {
      private BatchBindingsProto result = new BatchBindingsProto();

      private Builder() {}

      /**
       * Appends each element in iteration order, copying the elements rather than keeping the
       * Iterable, so later changes to the source do not show. Null elements are added as they are;
       * a null Iterable throws NullPointerException.
       */
      public Builder addAllBindVariable(Iterable<BindVariableProto> values) {
        values.forEach(result.bindVariable::add);
        return this;
      }

      /**
       * Wraps the single list; a second call throws NullPointerException.
       */
      public BatchBindingsProto build() {
        BatchBindingsProto built = result;
        result = null;
        built.bindVariable = frozen(built.bindVariable);
        return built;
      }
    }
  }

  /** A connection property: database, user, password or one from the URL. */
  public static final class Property {
    /**
     * Both default to empty until set.
     */
    private String key = "";
    private String value = "";

    private Property() {}

    public String getKey() {
      return key;
    }

    public String getValue() {
      return value;
    }

    public static Builder newBuilder() {
      return new Builder();
    }

    public static final class Builder {
      private Property result = new Property();

      private Builder() {}

      public Builder setKey(String value) {
        result.key = value;
        return this;
      }

      public Builder setValue(String value) {
        result.value = value;
        return this;
      }

      /**
       * No lists; a second call returns null.
       */
      public Property build() {
        Property built = result;
        result = null;
        return built;
      }
    }
  }
}
