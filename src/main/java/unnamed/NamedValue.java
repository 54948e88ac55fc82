/*
 * Holds a name and a description, with level starting at 0.
 */
package unnamed;

public final class NamedValue {
  int level;
  String name;
  String description;

  public NamedValue(int reserved, String name, String description) {
    this.level = 0;
    this.name = name;
    this.description = description;
  }
}
