/*
 * Serializes a Map as two parallel Object[] children, "keys" and "values", where index i in one
 * matches index i in the other. Reading puts the pairs into the map the Value already holds, or
 * into a new one from ListType.newInstance with HashMap as the default.
 */
package electric.xml.io.collections;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.collections.sun.CollectionType;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A java.util map, written as a "keys" array and a "values" array of the same order. An interface
 * is read as a HashMap.
 */
public class MapType extends CollectionType
{
  public void writeSchema( Element root ) throws SchemaException
    {
    writeSchema( root, new String[] { "keys", "values" } );
    }

  public void writeObject( IWriter writer, Object object ) throws IOException
    {
    Map map = (Map)object;
    Object[] keys = map.keySet().toArray();
    // Each value is found by looking up its key, so positions in both arrays match.
    Object[] values = new Object[ keys.length ];
    for ( int i = 0; i < keys.length; i++ )
      values[ i ] = map.get( keys[ i ] );

    writeArray( writer, "keys", keys );
    writeArray( writer, "values", values );
    }

  public void readObject( IReader reader, Value value ) throws IOException
    {
    Map map = (Map)value.getObject();
    if ( map == null )
      value.setObject( map = (Map)ListType.newInstance( this, HashMap.class ) );

    // Pairs are matched by position: keys {a,b} and values {1,2} give a=1 and b=2. A repeated key
    // keeps the last value, since put replaces the earlier one.
    Object[] keys = readArray( reader, "keys" );
    Object[] values = readArray( reader, "values" );
    for ( int i = 0; i < keys.length; i++ )
      map.put( keys[ i ], values[ i ] );
    }
}
