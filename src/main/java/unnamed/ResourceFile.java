/*
 * Reads a table of records from a binary resource. The constructor reads only the header: the
 * field types that every record shares, and one offset per record. getRecord reopens the resource,
 * skips to the requested record and decodes its fields by type into a DataRecord. loadAll decodes
 * every record once and caches them, so later getRecord calls are served from memory. If the
 * constructor fails, it prints the offset index it reached and leaves the object partly set up.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class ResourceFile
{
  private String  resourcePath;
  private byte    entryTypeCount;
  private byte[]  entryTypes;
  private int     entryCount;
  private int[]   entryOffsets;
  private int     dataOffset;
  private boolean loaded;
  private Vector  entries;
  
  public ResourceFile(final String resourcePath) {
    this.loaded = false;
    this.entries = new Vector();
    this.resourcePath = resourcePath;
    DataInputStream dataInputStream = null;
    int i = 0;
    try {
      dataInputStream = new DataInputStream(this.getClass().getResourceAsStream(resourcePath));
      this.entryTypeCount = dataInputStream.readByte();
      this.entryTypes = new byte[this.entryTypeCount];
      for (int j = 0; j < this.entryTypeCount; ++j) {
        this.entryTypes[j] = dataInputStream.readByte();
      }
      this.entryCount = dataInputStream.readInt();
      // For 3 types and 10 entries the record data starts at 1 + 3 + 4 + 40 = 48 bytes, and each
      // entryOffsets value is relative to that point.
      this.entryOffsets = new int[this.entryCount];
      for (i = 0; i < this.entryCount; ++i) {
        this.entryOffsets[i] = dataInputStream.readInt();
      }
      // Header: type count byte, the type bytes, the entry count and one int offset per entry.
      this.dataOffset = 5 + this.entryTypeCount + (this.entryCount << 2);
    }
    catch (Exception ex) {
      System.out.println("i=" + i);
      ex.printStackTrace();
    }
    finally {
      try {
        if (dataInputStream != null) {
          dataInputStream.close();
        }
      }
      catch (Exception ex2) {}
    }
  }
  
  /**
   * After this call getRecord only indexes the cache, so n must be below entryCount.
   */
  public final void loadAll() {
    for (int i = 0; i < this.entryCount; ++i) {
      final DataRecord dataRecord = this.getRecord(i);
      this.entries.addElement(dataRecord);
    }
    this.loaded = true;
  }
  
  public final int getEntryCount() {
    return this.entryCount;
  }
  
  /**
   * Returns the cached record once loadAll has run; otherwise it decodes record n from a new
   * stream on every call.
   */
  public final DataRecord getRecord(final int n) {
    if (this.loaded) {
      return (DataRecord)this.entries.elementAt(n);
    }
    final DataRecord dataRecord = new DataRecord();
    final Vector vector = new Vector();
    final Vector vector2 = new Vector();
    final Vector vector3 = new Vector();
    final Vector vector4 = new Vector();
    final Vector vector5 = new Vector();
    try {
      final DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream(this.resourcePath));
      // The skip counts from the start of the stream, so it passes the whole header plus the
      // record's own offset.
      dataInputStream.skip(this.dataOffset + this.entryOffsets[n]);
      // For types [2, 3], reading "a", then a count of 2 with "b" and "c", gives values [0, 0],
      // strings [a, b, c] and stringRefs [1, 2].
      for (int i = 0; i < this.entryTypeCount; ++i) {
        final byte type = this.entryTypes[i];
        // Types 1 and 4 put the int itself in values. Types 2, 3 and 5 put an index there: into
        // strings for type 2, for type 3 into stringRefs, which holds a (start in strings, count)
        // pair, and for type 5 into intRefs, which holds a (start in intPool, count) pair.
        if (type == 1) {
          vector.addElement(new Integer(dataInputStream.readInt()));
        }
        if (type == 2) {
          vector.addElement(new Integer(vector2.size()));
          vector2.addElement(dataInputStream.readUTF());
        }
        if (type == 3) {
          vector.addElement(new Integer(vector3.size()));
          final int int1 = dataInputStream.readInt();
          vector3.addElement(new Integer(vector2.size()));
          vector3.addElement(new Integer(int1));
          for (int j = 0; j < int1; ++j) {
            vector2.addElement(dataInputStream.readUTF());
          }
        }
        if (type == 4) {
          vector.addElement(new Integer(dataInputStream.readInt()));
        }
        if (type == 5) {
          vector.addElement(new Integer(vector4.size()));
          final int int2 = dataInputStream.readInt();
          vector4.addElement(new Integer(vector5.size()));
          vector4.addElement(new Integer(int2));
          for (int k = 0; k < int2; ++k) {
            vector5.addElement(new Integer(dataInputStream.readInt()));
          }
        }
      }
      dataInputStream.close();
    }
    catch (IOException ex) {}
    // A read error is swallowed and the record keeps whatever fields were decoded before it. A
    // type outside 1 to 5 adds no value, so values can be shorter than entryTypeCount.
    dataRecord.values = toIntArray(vector);
    dataRecord.stringRefs = toIntArray(vector3);
    dataRecord.strings = toStringArray(vector2);
    dataRecord.intRefs = toIntArray(vector4);
    dataRecord.intPool = toIntArray(vector5);
    return dataRecord;
  }
  
  /**
   * Unboxes each element, which must be an Integer.
   */
  private static int[] toIntArray(final Vector vector) {
    final int[] array = new int[vector.size()];
    for (int i = 0; i < array.length; ++i) {
      array[i] = (Integer)vector.elementAt(i);
    }
    return array;
  }
  
  private static String[] toStringArray(final Vector vector) {
    final String[] array = new String[vector.size()];
    for (int i = 0; i < array.length; ++i) {
      array[i] = (String)vector.elementAt(i);
    }
    return array;
  }
}
