/*
 * Checks that the generated protocol outer classes Sql, ClientErrorCode and Client build file
 * descriptors with the expected file names, package and message names in declaration order.
 */
package com.google.protos.cloud.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.appengine.repackaged.com.google.protobuf.Descriptors;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;

public class DescriptorTest {
  /**
   * Returns message names in the order the descriptor keeps them, which is the order they are
   * declared in the file.
   */
  private static List<String> names(Descriptors.FileDescriptor file) {
    return file.getMessageTypes().stream().map(Descriptors.Descriptor::getName)
        .collect(Collectors.toList());
  }

  @Test
  public void sqlDescriptorListsItsTenMessages() {
    assertEquals("storage/speckle/proto/sql.proto", Sql.getDescriptor().getName());
    assertEquals(List.of("ExecRequest", "ExecResponse", "ExecOpRequest", "ExecOpResponse",
        "MetadataRequest", "MetadataResponse", "OpenConnectionRequest", "OpenConnectionResponse",
        "CloseConnectionRequest", "CloseConnectionResponse"), names(Sql.getDescriptor()));
    // The static descriptor field must be the very object at index 9, the tenth message, and not
    // an equal copy.
    assertSame(Sql.getDescriptor().getMessageTypes().get(9),
        Sql.internal_static_speckle_sql_CloseConnectionResponse_descriptor);
  }

  @Test
  public void clientErrorCodeDescriptorListsItsMessage() {
    assertEquals("storage/speckle/proto/client_error_code.proto",
        ClientErrorCode.getDescriptor().getName());
    assertEquals(List.of("SqlServiceClientError"), names(ClientErrorCode.getDescriptor()));
  }

  @Test
  public void clientDescriptorIsTheFileThatSqlImports() {
    // Building Sql's descriptor compares each import with its dependency's name, so this name must
    // exactly match the path that sql.proto imports.
    assertEquals("storage/speckle/proto/client.proto", Client.getDescriptor().getName());
    assertEquals("speckle", Client.getDescriptor().getPackage());
    assertEquals("ResultProto", Client.getDescriptor().getMessageTypes().get(1).getName());
  }
}
