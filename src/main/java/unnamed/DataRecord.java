package unnamed;

/**
 * One record of a ResourceFile table. values holds one entry per column: the int itself for
 * columns of type 1 and 4, an index into strings for type 2, into stringRefs for type 3 and into
 * intRefs for type 5.
 */
public final class DataRecord
{
  int[]    values;
  String[] strings;
  int[]    stringRefs;
  int[]    intRefs;
  int[]    intPool;
  
  public final String getString(final int column) {
    // Only valid for a type 2 column, whose value indexes strings.
    return this.strings[this.values[column]];
  }
  
  public final boolean getFlag(final int column) {
    return this.values[column] != 0;
  }
  
  public final int[] getIntArray(final int column) {
    final int ref = this.values[column];
    // intRefs holds start and length pairs: intRefs[ref] is the start in intPool and intRefs[ref +
    // 1] the length. The result is a fresh copy.
    final int[] array = new int[this.intRefs[ref + 1]];
    System.arraycopy(this.intPool, this.intRefs[ref], array, 0, array.length);
    return array;
  }
}
