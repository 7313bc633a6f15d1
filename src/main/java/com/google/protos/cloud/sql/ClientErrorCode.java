/*
 * Builds the protobuf file descriptor for a client error code proto from serialized data when the
 * class loads, and exposes it through getDescriptor. The static block hands the string parts to
 * the protobuf library. The library then calls the assigner, which fills the shared static fields
 * in order: first the root descriptor, then the first message type's descriptor, then an accessor
 * table built from that descriptor.
 */
package com.google.protos.cloud.sql;

/**
 * Holds the file descriptor for storage/speckle/proto/client_error_code.proto,
 * which enumerates the client error codes.
 */
public final class ClientErrorCode {
  /**
   * The private constructor blocks instantiation, since the class only holds static descriptor
   * state.
   */
  private ClientErrorCode() {}
  /**
   * Stays null until the assigner runs during static initialization.
   */
  static com.google.appengine.repackaged.com.google.protobuf.Descriptors.Descriptor
    internal_static_speckle_sql_SqlServiceClientError_descriptor;
  /**
   * Built with an empty field-name array, so it maps no field accessors.
   */
  static
    com.google.appengine.repackaged.com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_speckle_sql_SqlServiceClientError_fieldAccessorTable;

  /**
   * The body is empty, so calling this leaves the registry unchanged.
   */
  public static void registerAllExtensions(
      com.google.appengine.repackaged.com.google.protobuf.ExtensionRegistry registry) {
  }
  /**
   * Callers outside the class see the assigned value, because the static block runs when the class
   * loads.
   */
  public static com.google.appengine.repackaged.com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static com.google.appengine.repackaged.com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  // Builds the file descriptor from its serialized form.
  static {
    // The serialized descriptor is split into two array elements, which the library joins before
    // parsing.
    java.lang.String[] descriptorData = {
      "\n-storage/speckle/proto/client_error_co" +
      "de.proto\022\013speckle.sql\"\246\006\n\025SqlServiceClie" +
      "ntError\"\214\006\n\017ClientErrorCode\022\006\n\002OK\020\000\022\023\n\017" +
      "TRANSIENT_ERROR\020\001\022\022\n\016INTERNAL_ERROR\020\002\022\023\n" +
      "\017INVALID_REQUEST\020\003\022\013\n\007TIMEOUT\020\004\022\022\n\016NOT_A" +
      "UTHORIZED\020\005\022\017\n\013RDBMS_ERROR\020\006\022\"\n\035ERROR_PU" +
      "BLIC_ERROR_CODE_START\020\350\007\022\020\n\013ERROR_RDBMS\020" +
      "\351\007\022\022\n\rERROR_TIMEOUT\020\352\007\022\031\n\024ERROR_NOT_AUTHO" +
      "RIZED\020\353\007\022\035\n\030ERROR_INSTANCE_SUSPENDED\020\354\007\022\034" +
      "\n\027ERROR_INVALID_PARAMETER\020\355\007\022\"\n\035ERROR_NO" +
      "T_ALL_VARIABLES_BOUND\020\356\007\022\035\n\030ERROR_UNKNOW" +
      "N_CONNECTION\020\357\007\022\034\n\027ERROR_UNKNOWN_STATEME",
      "NT\020\360\007\022\032\n\025ERROR_UNKNOWN_CATALOG\020\361\007\022\031\n\024ERR" +
      "OR_UNKNOWN_CURSOR\020\362\007\022\033\n\026ERROR_CURSOR_EXH" +
      "AUSTED\020\374\007\022\036\n\031ERROR_NOT_YET_IMPLEMENTED\020\206" +
      "\010\022\032\n\025ERROR_NOT_IMPLEMENTED\020\207\010\022\037\n\032ERROR_I" +
      "NSTANCE_MAINTENANCE\020\210\010\022\'\n\"ERROR_TOO_MANY" +
      "_CONCURRENT_REQUESTS\020\211\010\022\"\n\035ERROR_RESOURC" +
      "E_DOES_NOT_EXIST\020\212\010\022\"\n\035ERROR_RESOURCE_ALR" +
      "EADY_EXISTS\020\213\010\022\034\n\027ERROR_CONNECTION_IN_US" +
      "E\020\214\010\022!\n\034ERROR_CLIENT_VERSION_TOO_OLD\020\215\010\022" +
      "\033\n\026ERROR_RESPONSE_PENDING\020\216\010B%\n\033com.goog" +
      "le.protos.cloud.sql\020\002 \002(\002P\001"
    };
    com.google.appengine.repackaged.com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new com.google.appengine.repackaged.com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public com.google.appengine.repackaged.com.google.protobuf.ExtensionRegistry assignDescriptors(
            com.google.appengine.repackaged.com.google.protobuf.Descriptors.FileDescriptor root) {
          descriptor = root;
          // Index 0 means the message must be the first type declared in the file. The call goes
          // through getDescriptor, so descriptor has to be assigned first, as the line above does.
          internal_static_speckle_sql_SqlServiceClientError_descriptor =
            getDescriptor().getMessageTypes().get(0);
          internal_static_speckle_sql_SqlServiceClientError_fieldAccessorTable = new
            com.google.appengine.repackaged.com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_speckle_sql_SqlServiceClientError_descriptor,
              new java.lang.String[] { });
          // Returning null tells the library there is no extension registry to apply.
          return null;
        }
      };
    // The empty dependency array means this descriptor is built without referencing other proto
    // files.
    com.google.appengine.repackaged.com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.appengine.repackaged.com.google.protobuf.Descriptors.FileDescriptor[] {
        }, assigner);
  }
}
