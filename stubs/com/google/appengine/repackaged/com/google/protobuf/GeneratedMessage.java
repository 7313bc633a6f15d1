// Stand-in for the repackaged protobuf runtime's GeneratedMessage: only its FieldAccessorTable,
// which pairs a message descriptor with the camel-case names of the message's fields.
package com.google.appengine.repackaged.com.google.protobuf;

public abstract class GeneratedMessage {
  /**
   * Private here; protobuf's constructor is protected.
   */
  private GeneratedMessage() {}

  public static final class FieldAccessorTable {
    private final Descriptors.Descriptor descriptor;
    private final String[] camelCaseNames;

    public FieldAccessorTable(Descriptors.Descriptor descriptor, String[] camelCaseNames) {
      this.descriptor = descriptor;
      this.camelCaseNames = camelCaseNames.clone();
    }
  }
}
