/*
 * Holds one factory argument: its name and the schema entry it is read from. Both fields are
 * public and can be changed after construction.
 */
package electric.xml.io.complex.factories;

import electric.xml.io.schema.SchemaEntry;

/**
 * One argument of a factory: its name and the element or attribute it is read from.
 */
public final class ArgData
{
  public String argName;
  public SchemaEntry argEntry;

  public ArgData( String argName, SchemaEntry argEntry )
    {
    this.argName = argName;
    this.argEntry = argEntry;
    }
}
