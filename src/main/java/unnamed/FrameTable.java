/*
 * Reads map command scripts from resources. A command table, loaded once into static arrays, maps
 * each command id to a list of parameter type codes. Each instance reads a per-map offset table.
 * readAt decodes one block of commands into ids, per-command parameter slots and shared pools, and
 * resets a cursor. nextId or seekFrame then move the cursor, and flag, intParam and strParam read
 * parameters of the command under it, so readAt must run first and the cursor must be placed
 * before any parameter is read.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class FrameTable {
  private static String basePath = "/bin/";
  private static int[] cmdIds;
  private static byte[][] cmdData;
  private static boolean loaded = false;
  private int[] offsets;
  private int dataStart;
  private int[] ids;
  private int[][] paramIndex;
  private Vector intPool;
  private Vector intArrays;
  private Vector strings;
  private int current;

  /**
   * The table format is an int count, then for each entry an int id, a byte length and that many
   * type-code bytes.
   */
  private static void loadCommands() {
    try {
      DataInputStream input =
          new DataInputStream(
              FrameTable.class.getResourceAsStream(basePath + "cmd"));
      int count = input.readInt();
      cmdIds = new int[count];
      cmdData = new byte[count][];
      System.out.println("size=" + count);
      for (int i = 0; i < count; i++) {
        cmdIds[i] = input.readInt();
        int len = input.readByte();
        cmdData[i] = new byte[len];
        for (int j = 0; j < len; j++) {
          cmdData[i][j] = input.readByte();
        }
      }
      input.close();
    } catch (Exception err) {
      err.printStackTrace();
      loaded = false;
    }
    loaded = true;
  }

  /**
   * Reads the offset table of resource "m<mapId>s"; the offsets count from the end of that table,
   * not from the start of the file.
   */
  public FrameTable(int mapId) {
    if (!loaded) {
      loadCommands();
    }
    try {
      DataInputStream input =
          new DataInputStream(
              this.getClass()
                  .getResourceAsStream(basePath + "m" + mapId + "s"));
      int cnt = input.readInt();
      offsets = new int[cnt];
      for (int i = 0; i < cnt; i++) {
        offsets[i] = input.readInt();
      }
      // The header is one count int plus cnt offset ints, 4 bytes each; with cnt 3 it is 16 bytes,
      // so block idx starts at byte 16 + offsets[idx].
      dataStart = 4 * (1 + cnt);
      input.close();
    } catch (Exception err) {
    }
  }

  /**
   * Reopens the resource for GameState.currentMapId and returns the number of commands in block
   * idx, or -1 on IOException. Pools are rebuilt and the cursor goes back to -1, so the first
   * nextId yields command 0.
   */
  public final int readAt(int idx) {
    intPool = new Vector();
    intArrays = new Vector();
    strings = new Vector();
    current = -1;
    try {
      DataInputStream input =
          new DataInputStream(
              this.getClass()
                  .getResourceAsStream(
                      basePath + "m" + GameState.currentMapId + "s"));
      input.skip(offsets[idx] + dataStart);
      int size = input.readInt();
      ids = new int[size];
      paramIndex = new int[size][];
      for (int i = 0; i < size; i++) {
        ids[i] = input.readInt();
        // An id missing from the table gets an empty code list, so no parameter bytes are read for
        // it.
        byte[] signs = commandBytes(ids[i]);
        paramIndex[i] = new int[signs.length];
        for (int j = 0; j < signs.length; j++) {
          byte typeCode = signs[j];
          // Codes 1 and 4 store the int itself in the slot. Codes 2, 3 and 5 store a position in
          // intPool. Any other code reads nothing and leaves the slot 0.
          if (typeCode == 1) { // Int
            paramIndex[i][j] = input.readInt();
          } else if (typeCode == 2) { // UTF
            String str = input.readUTF();
            // A single string is pooled as a one-element array, so strParam reads it the same way
            // as code 3.
            int pos = addStringArray(new String[] {str}, intPool, strings);
            paramIndex[i][j] = pos;
          } else if (typeCode == 4) {
            paramIndex[i][j] = input.readInt();
          } else if (typeCode == 5) { // arrayInt
            int[] arr = readIntArray(input);
            int pos = addIntArray(arr, intPool, intArrays);
            paramIndex[i][j] = pos;
          } else if (typeCode == 3) { // arrayUTF
            String[] arr = readStringArray(input);
            int pos = addStringArray(arr, intPool, strings);
            paramIndex[i][j] = pos;
          }
        }
      }
      input.close();
      return size;
    } catch (IOException err) {
      return -1;
    }
  }

  public final int nextId() {
    current++;
    return current < ids.length ? ids[current] : -1;
  }

  public final int idAt(short index) {
    return ids[index];
  }

  /**
   * With the cursor still at -1 the range check passes and paramIndex[-1] throws, so nextId or
   * seekFrame must come first.
   */
  public final boolean flag(int idx) {
    if (current >= ids.length || idx >= paramIndex[current].length) {
      return false;
    }
    int val = paramIndex[current][idx];
    if (val != 0) return true;
    else return false;
  }

  /**
   * For pooled parameter types this returns the intPool position, not a value.
   */
  public final int intParam(int idx) {
    if (current >= ids.length || idx >= paramIndex[current].length) return -1;
    int val = paramIndex[current][idx];
    return val;
  }

  /**
   * Resolves in two steps: slot to intPool entry, and that entry's value to an index in strings;
   * only an array's first string is returned. Example: with strings holding 2 items and intPool 4,
   * pooling "a" writes 2 and 1 at intPool 4 and 5 and stores slot 4; strParam reads intPool[4] =
   * 2, then strings[2] = "a".
   */
  public final String strParam(int idx) {
    if (current >= ids.length || idx >= paramIndex[current].length) return "";
    int pos = paramIndex[current][idx];
    pos = ((Integer) intPool.elementAt(pos)).intValue();
    return (String) strings.elementAt(pos);
  }

  private static int[] readIntArray(DataInputStream input) throws IOException {
    int size = input.readInt();
    int[] res = new int[size];
    for (int i = 0; i < size; i++) {
      res[i] = input.readInt();
    }
    return res;
  }

  private static String[] readStringArray(DataInputStream input)
      throws IOException {
    int size = input.readInt();
    String[] res = new String[size];
    for (int i = 0; i < size; i++) {
      res[i] = input.readUTF();
    }
    return res;
  }

  private static byte[] commandBytes(int id) {
    for (int i = 0; i < cmdIds.length; i++) {
      if (cmdIds[i] == id) {
        return cmdData[i];
      }
    }
    return new byte[0];
  }

  /**
   * Appends the start index in body and the length to dst, then the elements to body, and returns
   * the start entry's position. String and int arrays share one intPool, but their start values
   * index different body vectors.
   */
  private static int addIntArray(int[] arr, Vector dst, Vector body) {
    int pos = dst.size();
    dst.addElement(new Integer(body.size()));
    dst.addElement(new Integer(arr.length));
    for (int i = 0; i < arr.length; i++) {
      body.addElement(new Integer(arr[i]));
    }
    return pos;
  }

  private static int addStringArray(String[] arr, Vector dst, Vector body) {
    int pos = dst.size();
    dst.addElement(new Integer(body.size()));
    dst.addElement(new Integer(arr.length));
    for (int i = 0; i < arr.length; i++) {
      body.addElement(arr[i]);
    }
    return pos;
  }

  /**
   * Places the cursor directly and returns that command's id, or -1 when idx is at or past the
   * count.
   */
  public final int seekFrame(int idx) {
    current = idx;
    return current < ids.length ? ids[current] : -1;
  }

  public final int count() {
    return ids.length;
  }
}
