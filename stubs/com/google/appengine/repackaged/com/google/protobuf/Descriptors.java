// Stand-in for the repackaged protobuf runtime's Descriptors. FileDescriptor reads the serialized
// file descriptor that a generated outer class embeds (its name, package, imports and message
// names, in the protobuf wire format), checks the dependencies against the imports, and hands the
// built descriptor to the outer class's assigner.
package com.google.appengine.repackaged.com.google.protobuf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Descriptors {
  private Descriptors() {}

  public static final class FileDescriptor {
    private final String name;
    private final String packageName;
    private final List<Descriptor> messageTypes = new ArrayList<>();

    private FileDescriptor(String name, String packageName) {
      this.name = name;
      this.packageName = packageName;
    }

    public String getName() {
      return name;
    }

    public String getPackage() {
      return packageName;
    }

    public List<Descriptor> getMessageTypes() {
      return Collections.unmodifiableList(messageTypes);
    }

    public interface InternalDescriptorAssigner {
      ExtensionRegistry assignDescriptors(FileDescriptor root);
    }

    public static void internalBuildGeneratedFileFrom(String[] descriptorDataParts,
        FileDescriptor[] dependencies, InternalDescriptorAssigner descriptorAssigner) {
      // The generated code writes each byte as one ISO-8859-1 character.
      byte[] data = String.join("", descriptorDataParts).getBytes(StandardCharsets.ISO_8859_1);
      String name = "";
      String packageName = "";
      List<String> imports = new ArrayList<>();
      List<String> messageNames = new ArrayList<>();
      WireReader file = new WireReader(data, 0, data.length);
      while (file.hasMore()) {
        int tag = file.readTag();
        if (tag == 1) {
          name = file.readString();
        } else if (tag == 2) {
          packageName = file.readString();
        } else if (tag == 3) {
          imports.add(file.readString());
        } else if (tag == 4) {
          messageNames.add(file.readMessageName());
        } else {
          file.skip();
        }
      }
      if (imports.size() != dependencies.length) {
        throw new IllegalArgumentException(name + " imports " + imports + " but "
            + dependencies.length + " dependencies were given");
      }
      for (int i = 0; i < dependencies.length; i++) {
        if (!imports.get(i).equals(dependencies[i].getName())) {
          throw new IllegalArgumentException(name + " imports " + imports.get(i) + " but "
              + dependencies[i].getName() + " was given");
        }
      }
      // Each Descriptor in this stub holds only a message name, and nested types, enums, services
      // and options are skipped; the protobuf runtime builds full descriptors for all of these.
      FileDescriptor root = new FileDescriptor(name, packageName);
      for (String messageName : messageNames) {
        root.messageTypes.add(new Descriptor(messageName));
      }
      // The ExtensionRegistry the assigner returns is ignored in this stub, whereas the protobuf
      // runtime parses the descriptor again with that registry when it is not null.
      descriptorAssigner.assignDescriptors(root);
    }
  }

  public static final class Descriptor {
    private final String name;

    private Descriptor(String name) {
      this.name = name;
    }

    public String getName() {
      return name;
    }
  }

  /** Reads the fields of one serialized message in the protobuf wire format. */
  private static final class WireReader {
    private final byte[] data;
    private final int end;
    private int position;
    private int wireType;

    WireReader(byte[] data, int start, int end) {
      this.data = data;
      this.position = start;
      this.end = end;
    }

    boolean hasMore() {
      return position < end;
    }

    /** Returns the field number of the next field. */
    int readTag() {
      long tag = readVarint();
      wireType = (int) (tag & 7);
      return (int) (tag >>> 3);
    }

    long readVarint() {
      long value = 0;
      for (int shift = 0; ; shift += 7) {
        if (position >= end) {
          throw new IllegalArgumentException("Truncated descriptor data");
        }
        byte b = data[position++];
        value |= (long) (b & 0x7f) << shift;
        if (b >= 0) {
          return value;
        }
      }
    }

    /** Returns the bounds of a length-delimited field and moves past it. */
    int readLengthDelimited() {
      if (wireType != 2) {
        throw new IllegalArgumentException("Expected a length-delimited field");
      }
      int length = (int) readVarint();
      int start = position;
      position += length;
      if (position > end) {
        throw new IllegalArgumentException("Truncated descriptor data");
      }
      return start;
    }

    String readString() {
      int start = readLengthDelimited();
      return new String(data, start, position - start, StandardCharsets.UTF_8);
    }

    /** Reads a DescriptorProto and returns its name, field 1. */
    String readMessageName() {
      int start = readLengthDelimited();
      WireReader message = new WireReader(data, start, position);
      while (message.hasMore()) {
        if (message.readTag() == 1) {
          return message.readString();
        }
        message.skip();
      }
      return "";
    }

    void skip() {
      switch (wireType) {
        case 0:
          readVarint();
          break;
        case 1:
          position += 8;
          break;
        case 2:
          readLengthDelimited();
          break;
        case 5:
          position += 4;
          break;
        default:
          throw new IllegalArgumentException("Unknown wire type " + wireType);
      }
    }
  }
}
