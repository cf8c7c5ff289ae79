/*
 * Loads the class named by the element's trimmed class string through ClassLoaders with the given
 * loader, then calls its no-argument constructor via Class.newInstance, which rethrows whatever
 * that constructor throws.
 */
package electric.util.reflect;

import electric.util.classloader.ClassLoaders;
import electric.xml.Element;

/**
 * Creates an object from an element whose "class" child names its class; the class needs a
 * no-argument constructor.
 */
public final class Creator
{
  public static Object newInstance( Element element, ClassLoader loader ) throws Exception
    {
    return ClassLoaders.loadClass( element.getString( "class" ).trim(), loader ).newInstance();
    }
}
