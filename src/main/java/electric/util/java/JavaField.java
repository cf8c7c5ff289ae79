/*
 * Holds the four parts of a generated field declaration and prints them as one indented line of
 * Java source.
 */
package electric.util.java;

import java.io.PrintWriter;

/**
 * A field declaration in generated Java source.
 */
public final class JavaField
{
  public String modifiers;
  public String type;
  public String name;
  public String initializer;

  public JavaField( String modifiers, String type, String name, String initializer )
    {
    this.modifiers = modifiers;
    this.type = type;
    this.name = name;
    this.initializer = initializer;
    }

  /**
   * Writes the declaration, e.g. "  public int x;".
   */
  public void writeJava( PrintWriter out )
    {
    // A null initializer drops the " = " part, e.g. ("private static", "int", "count", "0") prints
    // "  private static int count = 0;".
    out.println( "  " + modifiers + " " + type + " " + name + (initializer == null ? "" : " = " + initializer) + ";" );
    }
}
