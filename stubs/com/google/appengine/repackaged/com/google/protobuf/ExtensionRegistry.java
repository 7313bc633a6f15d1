// Stand-in for the repackaged protobuf runtime's ExtensionRegistry. The protocol files declare no
// extensions, so the registry holds nothing; it is only the type their methods take and return.
package com.google.appengine.repackaged.com.google.protobuf;

public final class ExtensionRegistry {
  /**
   * Unlike protobuf, this has no newInstance or getEmptyRegistry.
   */
  private ExtensionRegistry() {}
}
