/*
 * Builds, once when the class is initialized, the protobuf file descriptor for ten SQL service
 * messages: the exec, exec-op, metadata, open-connection and close-connection requests and their
 * responses. It also caches a descriptor and a reflection accessor table for each of these
 * messages in package-private static fields. The static initializer passes the serialized
 * descriptor and the descriptor from Client to the protobuf library. The library then calls back
 * an assigner that stores the root and fills every field pair by message index. Until that
 * callback has run, getDescriptor and all cached fields hold null.
 */
package com.google.protos.cloud.sql;

import com.google.appengine.repackaged.com.google.protobuf.ExtensionRegistry;

/**
 * Only a holder for static state: the class is final and cannot be instantiated.
 */
public final class Sql {
  /**
   * Private so no instances can be made; all members are static.
   */
  private Sql() {}

  /**
   * The body is empty, so the registry passed in is left unchanged. A null argument is never
   * dereferenced and causes no error.
   */
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
  }
  /**
   * Descriptor of ExecRequest, taken from position 0 of the file's message types. It stays null
   * until the assigner below runs during class initialization.
   */
  static com.google.appengine.repackaged.com.google.protobuf.Descriptors.Descriptor
      internal_static_speckle_sql_ExecRequest_descriptor;
  /**
   * Reflection table for ExecRequest that pairs its field descriptors with the camel-case names
   * given in the assigner.
   */
  static com.google.appengine.repackaged.com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_speckle_sql_ExecRequest_fieldAccessorTable;
  /**
   * ExecResponse descriptor at message index 1; the same null-until-initialized rule applies to
   * every descriptor field below.
   */
  static com.google.appengine.repackaged.com.google.protobuf.Descriptors.Descriptor
      internal_static_speckle_sql_ExecResponse_descriptor;
  static com.google.appengine.repackaged.com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_speckle_sql_ExecResponse_fieldAccessorTable;
  static com.google.appengine.repackaged.com.google.protobuf.Descriptors.Descriptor
      internal_static_speckle_sql_ExecOpRequest_descriptor;
  static com.google.appengine.repackaged.com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_speckle_sql_ExecOpRequest_fieldAccessorTable;
  /**
   * ExecOpResponse descriptor, index 3; its table lists six field names.
   */
  static com.google.appengine.repackaged.com.google.protobuf.Descriptors.Descriptor
      internal_static_speckle_sql_ExecOpResponse_descriptor;
  static com.google.appengine.repackaged.com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_speckle_sql_ExecOpResponse_fieldAccessorTable;
  static com.google.appengine.repackaged.com.google.protobuf.Descriptors.Descriptor
      internal_static_speckle_sql_MetadataRequest_descriptor;
  static com.google.appengine.repackaged.com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_speckle_sql_MetadataRequest_fieldAccessorTable;
  static com.google.appengine.repackaged.com.google.protobuf.Descriptors.Descriptor
      internal_static_speckle_sql_MetadataResponse_descriptor;
  static com.google.appengine.repackaged.com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_speckle_sql_MetadataResponse_fieldAccessorTable;
  /**
   * OpenConnectionRequest descriptor at index 6, paired with a table of three names.
   */
  static com.google.appengine.repackaged.com.google.protobuf.Descriptors.Descriptor
      internal_static_speckle_sql_OpenConnectionRequest_descriptor;
  static com.google.appengine.repackaged.com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_speckle_sql_OpenConnectionRequest_fieldAccessorTable;
  static com.google.appengine.repackaged.com.google.protobuf.Descriptors.Descriptor
      internal_static_speckle_sql_OpenConnectionResponse_descriptor;
  static com.google.appengine.repackaged.com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_speckle_sql_OpenConnectionResponse_fieldAccessorTable;
  static com.google.appengine.repackaged.com.google.protobuf.Descriptors.Descriptor
      internal_static_speckle_sql_CloseConnectionRequest_descriptor;
  static com.google.appengine.repackaged.com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_speckle_sql_CloseConnectionRequest_fieldAccessorTable;
  /**
   * CloseConnectionResponse descriptor, the last message at index 9; its table has a single name.
   */
  static com.google.appengine.repackaged.com.google.protobuf.Descriptors.Descriptor
      internal_static_speckle_sql_CloseConnectionResponse_descriptor;
  static com.google.appengine.repackaged.com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_speckle_sql_CloseConnectionResponse_fieldAccessorTable;

  /**
   * Any outside call to this method triggers class initialization first, so callers get the fully
   * built root. Inside the assigner, it returns whatever was last stored in descriptor.
   */
  public static com.google.appengine.repackaged.com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Root descriptor for the whole file, written exactly once by the assigner callback.
   */
  private static com.google.appengine.repackaged.com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized descriptor bytes, one per char, split into literals that are joined by
    // concatenation. The order of messages inside the data fixes the indexes 0 to 9 used below.
    // Changing these bytes without matching every get(i) and name array would wire descriptors to
    // the wrong fields.
    String[] descriptorData = {
      "\n\037storage/speckle/proto/sql.proto\022\013spec" +
      "kle.sql\032\"storage/speckle/proto/client.pro" +
      "to\"\214\003\n\013ExecRequest\022\020\n\010instance\030\001 \002(\t\022\024\n\014" +
      "statement_id\030\002 \001(\004\022\021\n\tstatement\030\003 \001(\t\0221" +
      "\n\rbind_variable\030\004 \003(\0132\032.speckle.BindVari" +
      "ableProto\022\025\n\rconnection_id\030\005 \002(\014\022%\n\007opti" +
      "ons\030\006 \001(\0132\024.speckle.ExecOptions\022I\n\016state" +
      "ment_type\030\t \001(\0162&.speckle.sql.ExecReques" +
      "t.StatementType:\tSTATEMENT\022\"\n\005batch\030\n \001(" +
      "\0132\023.speckle.BatchProto\022\022\n\nrequest_id\030\013 \001" +
      "(\004\"N\n\rStatementType\022\r\n\tSTATEMENT\020\001\022\026\n\022PR" +
      "EPARED_STATEMENT\020\002\022\026\n\022CALLABLE_STATEMENT" +
      "\020\003\"b\n\014ExecResponse\022$\n\006result\030\001 \001(\0132\024.spe" +
      "ckle.ResultProto\022,\n\rsql_exception\030\002 \001(\0132" +
      "\025.speckle.SqlException\"j\n\rExecOpRequest\022" +
      "\020\n\010instance\030\001 \002(\t\022\025\n\rconnection_id\030\002 \002(" +
      "\014\022\034\n\002op\030\003 \002(\0132\020.speckle.OpProto\022\022\n\nreque" +
      "st_id\030\010 \001(\004\"\355\001\n\016ExecOpResponse\022\022\n\nnative" +
      "_sql\030\001 \001(\t\022%\n\tsavepoint\030\002 \001(\0132\022.speckle." +
      "SavePoint\022,\n\rsql_exception\030\003 \001(\0132\025.speck" +
      "le.SqlException\022$\n\006result\030\004 \001(\0132\024.speckl" +
      "e.ResultProto\0220\n\020cached_rpc_error\030\005 \001(\0132" +
      "\026.speckle.RpcErrorProto\022\032\n\016cached_payloa" +
      "d\030\006 \001(\014B\002\010\001\"\252\001\n\017MetadataRequest\022\020\n\010instan" +
      "ce\030\001 \002(\t\022\'\n\010metadata\030\003 \002(\0162\025.speckle.Met" +
      "adataType\0221\n\rbind_variable\030\004 \003(\0132\032.speck" +
      "le.BindVariableProto\022\025\n\rconnection_id\030\005 " +
      "\002(\014\022\022\n\nrequest_id\030\010 \001(\004\"\252\001\n\020MetadataResp" +
      "onse\022$\n\006result\030\001 \001(\0132\024.speckle.ResultProt" +
      "o\022B\n\026jdbc_database_metadata\030\002 \001(\0132\".spec" +
      "kle.JdbcDatabaseMetaDataProto\022,\n\rsql_exc" +
      "eption\030\003 \001(\0132\025.speckle.SqlException\"k\n\025O" +
      "penConnectionRequest\022\020\n\010instance\030\001 \002(\t\022#" +
      "\n\010property\030\002 \003(\0132\021.speckle.Property\022\033\n\020p" +
      "rotocol_version\030\005 \001(\004:\0011\"\206\001\n\026OpenConnecti" +
      "onResponse\022\025\n\rconnection_id\030\001 \001(\014\022,\n\rsql" +
      "_exception\030\002 \001(\0132\025.speckle.SqlException\022" +
      "\'\n\010warnings\030\006 \003(\0132\025.speckle.SqlException\"A" +
      "\n\026CloseConnectionRequest\022\020\n\010instance\030\001 " +
      "\002(\t\022\025\n\rconnection_id\030\002 \002(\014\"G\n\027CloseConne" +
      "ctionResponse\022,\n\rsql_exception\030\001 \001(\0132\025.s" +
      "peckle.SqlException2\245\003\n\nSqlService\022?\n\004Ex" +
      "ec\022\030.speckle.sql.ExecRequest\032\031.speckle.s" +
      "ql.ExecResponse\"\002P\001\022E\n\006ExecOp\022\032.speckle." +
      "sql.ExecOpRequest\032\033.speckle.sql.ExecOpRe" +
      "sponse\"\002P\001\022N\n\013GetMetadata\022\034.speckle.sql." +
      "MetadataRequest\032\035.speckle.sql.MetadataRe" +
      "sponse\"\002P\001\022]\n\016OpenConnection\022\".speckle.s" +
      "ql.OpenConnectionRequest\032#.speckle.sql.O" +
      "penConnectionResponse\"\002P\001\022`\n\017CloseConnec" +
      "tion\022#.speckle.sql.CloseConnectionReques" +
      "t\032$.speckle.sql.CloseConnectionResponse\"" +
      "\002P\001B0\n\033com.google.protos.cloud.sql\020\002 \002(\002" +
      "P\001xd\200\001\000\210\001\000\220\001\000"
    };
    // Callback the library invokes after it has parsed descriptorData and linked it against the
    // dependency. This is the only place the static fields are assigned.
    com.google.appengine.repackaged.com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
        new com.google.appengine.repackaged.com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
          public com.google.appengine.repackaged.com.google.protobuf.ExtensionRegistry assignDescriptors(
              com.google.appengine.repackaged.com.google.protobuf.Descriptors.FileDescriptor root) {
            // Must run before the get calls that follow, because getDescriptor reads this field;
            // reversing the order would throw a NullPointerException.
            descriptor = root;
            // Index 0 is ExecRequest; each later block takes the next index in the same order as
            // the fields declared above.
            internal_static_speckle_sql_ExecRequest_descriptor =
              getDescriptor().getMessageTypes().get(0);
            // The names are matched to the message's fields by position. ExecRequest has nine,
            // from Instance through RequestId, and the count must equal the descriptor's field
            // count.
            internal_static_speckle_sql_ExecRequest_fieldAccessorTable = new
              com.google.appengine.repackaged.com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                internal_static_speckle_sql_ExecRequest_descriptor,
                new java.lang.String[] { "Instance", "StatementId", "Statement", "BindVariable", "ConnectionId", "Options", "StatementType", "Batch", "RequestId", });
            internal_static_speckle_sql_ExecResponse_descriptor =
              getDescriptor().getMessageTypes().get(1);
            // ExecResponse has two fields, so exactly two names: Result and SqlException.
            internal_static_speckle_sql_ExecResponse_fieldAccessorTable = new
              com.google.appengine.repackaged.com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                internal_static_speckle_sql_ExecResponse_descriptor,
                new java.lang.String[] { "Result", "SqlException", });
            internal_static_speckle_sql_ExecOpRequest_descriptor =
              getDescriptor().getMessageTypes().get(2);
            // Four names for ExecOpRequest, in descriptor field order.
            internal_static_speckle_sql_ExecOpRequest_fieldAccessorTable = new
              com.google.appengine.repackaged.com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                internal_static_speckle_sql_ExecOpRequest_descriptor,
                new java.lang.String[] { "Instance", "ConnectionId", "Op", "RequestId", });
            internal_static_speckle_sql_ExecOpResponse_descriptor =
              getDescriptor().getMessageTypes().get(3);
            // Six names, ending with CachedRpcError and CachedPayload, one for each ExecOpResponse
            // field in order.
            internal_static_speckle_sql_ExecOpResponse_fieldAccessorTable = new
              com.google.appengine.repackaged.com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                internal_static_speckle_sql_ExecOpResponse_descriptor,
                new java.lang.String[] { "NativeSql", "Savepoint", "SqlException", "Result", "CachedRpcError", "CachedPayload", });
            internal_static_speckle_sql_MetadataRequest_descriptor =
              getDescriptor().getMessageTypes().get(4);
            // MetadataRequest carries five names, with Metadata in second position.
            internal_static_speckle_sql_MetadataRequest_fieldAccessorTable = new
              com.google.appengine.repackaged.com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                internal_static_speckle_sql_MetadataRequest_descriptor,
                new java.lang.String[] { "Instance", "Metadata", "BindVariable", "ConnectionId", "RequestId", });
            internal_static_speckle_sql_MetadataResponse_descriptor =
              getDescriptor().getMessageTypes().get(5);
            // Three names for MetadataResponse, including JdbcDatabaseMetadata between Result and
            // SqlException.
            internal_static_speckle_sql_MetadataResponse_fieldAccessorTable = new
              com.google.appengine.repackaged.com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                internal_static_speckle_sql_MetadataResponse_descriptor,
                new java.lang.String[] { "Result", "JdbcDatabaseMetadata", "SqlException", });
            internal_static_speckle_sql_OpenConnectionRequest_descriptor =
              getDescriptor().getMessageTypes().get(6);
            // OpenConnectionRequest has three names: Instance, Property, ProtocolVersion.
            internal_static_speckle_sql_OpenConnectionRequest_fieldAccessorTable = new
              com.google.appengine.repackaged.com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                internal_static_speckle_sql_OpenConnectionRequest_descriptor,
                new java.lang.String[] { "Instance", "Property", "ProtocolVersion", });
            internal_static_speckle_sql_OpenConnectionResponse_descriptor =
              getDescriptor().getMessageTypes().get(7);
            // OpenConnectionResponse names follow the same positional rule: ConnectionId,
            // SqlException, Warnings.
            internal_static_speckle_sql_OpenConnectionResponse_fieldAccessorTable = new
              com.google.appengine.repackaged.com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                internal_static_speckle_sql_OpenConnectionResponse_descriptor,
                new java.lang.String[] { "ConnectionId", "SqlException", "Warnings", });
            internal_static_speckle_sql_CloseConnectionRequest_descriptor =
              getDescriptor().getMessageTypes().get(8);
            // CloseConnectionRequest needs only Instance and ConnectionId.
            internal_static_speckle_sql_CloseConnectionRequest_fieldAccessorTable = new
              com.google.appengine.repackaged.com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                internal_static_speckle_sql_CloseConnectionRequest_descriptor,
                new java.lang.String[] { "Instance", "ConnectionId", });
            internal_static_speckle_sql_CloseConnectionResponse_descriptor =
              getDescriptor().getMessageTypes().get(9);
            // A single-element array, since CloseConnectionResponse has one field.
            internal_static_speckle_sql_CloseConnectionResponse_fieldAccessorTable = new
              com.google.appengine.repackaged.com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                internal_static_speckle_sql_CloseConnectionResponse_descriptor,
                new java.lang.String[] { "SqlException", });
            // Returning null tells the library that no extension registry is needed to re-parse
            // this file's options.
            return null;
          }
        };
    // Calling Client.getDescriptor() initializes that class first, so its types exist when
    // cross-file references in descriptorData are resolved. It is the only dependency listed. If
    // building fails, the exception escapes the static initializer and the class cannot be used
    // afterwards.
    com.google.appengine.repackaged.com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.appengine.repackaged.com.google.protobuf.Descriptors.FileDescriptor[] {
          com.google.protos.cloud.sql.Client.getDescriptor(),
        }, assigner);
  }

  // @@protoc_insertion_point(outer_class_scope)
}
