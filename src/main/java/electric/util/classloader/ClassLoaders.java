package electric.util.classloader;

import electric.util.Context;
import electric.util.io.Streams;
import electric.util.java.VMOptions;
import electric.util.log.ILoggingConstants;
import electric.util.log.Log;
import electric.util.path.Paths;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.net.URL;

public class ClassLoaders
	implements ILoggingConstants
{
	private static String CLASSLOADER = "CLASSLOADER";
	
	
	/**
	 * @returns the context classloader, or the classloader of this class if there is none
	 */
	public static ClassLoader getServletClassLoader()
	{
		ClassLoader classloader = getContextClassLoader();
		if ( classloader == null )
		{
			// The class is looked up once and cached in classLoadersClass.
			classloader = (classLoadersClass == null ? (classLoadersClass = classForName( "electric.util.classloader.ClassLoaders" )) : classLoadersClass).getClassLoader();
		}
		
		return classloader;
	}

	
	/**
	 * Loads class <code>className</code> with the given class loader, or with
	 * the servlet class loader if none is given.
	 */
	public static Class loadClass( String className, ClassLoader classLoader )
		throws ClassNotFoundException
	{
	    // check for array class
		if ( className.startsWith( "[" ) )
		{
			// Each leading "[" adds one array dimension. Example: "[Ljava.lang.String;" gives
			// "Ljava.lang.String;", then "java.lang.String", then String[].
			return Array.newInstance( loadClass( className.substring( 1 ), classLoader ), 0 ).getClass();
		}
		else
		if ( className.endsWith( ";" ) )
		{
			// Ljava.lang.Foo; -> java.lang.Foo
			return loadClass( className.substring( 1, className.length()-1 ), classLoader );
		}
		else
		{
			// Falls back to Class.forName only when neither a loader is given nor a context or own
			// loader is found.
			if ( classLoader == null )
			{
				classLoader = getServletClassLoader();
			}
			
			if ( classLoader != null )
			{
				return classLoader.loadClass( className );
			}
			else
			{
				return Class.forName( className );
			}
		}
	}
	
	
	/**
	 * Resolve classname for name.
	 */
	public static Class loadClass( String className )
		throws ClassNotFoundException
	{
	    // check for array class
		if ( className.startsWith( "[" ) )
		{
			return Array.newInstance( loadClass( className.substring( 1 ) ), 0 ).getClass();
		}
		else
		if ( className.endsWith( ";" ) )
		{
			// Ljava.lang.Foo; -> java.lang.Foo
			return loadClass( className.substring( 1, className.length()-1 ) );
		}
		else
		{
			ClassLoader classloader = getServletClassLoader();

			if (classloader != null)
			{
				return classloader.loadClass( className );
			}
			else
			{
				return Class.forName( className );
			}
		}
	}
	
	
	/**
	 * @returns the bytes resources <code>name</code>
	 */
	public static byte[] loadResource( String name )
		throws IOException
	{
		InputStream is = getInputStream( name );
		
		try
		{
			return Streams.readFully( is );
		}
		finally
		{
			// Closed even when reading fails.
			is.close();
		}
	}
	

	/**
	 * Creates and returns an input stream for a resource based upon it's URL
	 * path.
	 */
	public static InputStream getInputStream(String urlPath) throws IOException {
		// strip out path information
		if (urlPath.startsWith("file:/")) return getInputStreamForFile(urlPath.substring(6));

		// Any text without "file:/" is taken as a URL; a malformed one throws.
		return getInputStreamForURL(urlPath);
	}

	/**
	 * Create an input stream for the file, looking it up on the class path
	 * first and on the file system otherwise.
	 */
	private static InputStream getInputStreamForFile(String file) throws IOException {
		// Resource names use forward slashes, so Windows separators are converted for the class
		// path lookup only.
		String classpathFile = file.replace('\\', '/');

		ClassLoader classloader = getServletClassLoader();

		// A class path match wins over a file of the same name on disk.
		InputStream is = null;
		if (classloader == null) {
			is = ClassLoader.getSystemResourceAsStream(classpathFile);
		} else {
			is = classloader.getResourceAsStream(classpathFile);
		}

		if (is != null) {
			// The extra getResource lookup is done only when resource logging is on.
			if (Log.isLogging(RESOURCES_EVENT)) {
				String s = "found in classpath: ";
				if (classloader == null)
					s += ClassLoader.getSystemResource(classpathFile);
				else
					s += classloader.getResource(classpathFile);

				Log.log(RESOURCES_EVENT, s);
			}

			return is;
		}

		// Throws FileNotFoundException if absent, so this method never returns null.
		return new FileInputStream(Paths.normalizeSlashes(file));
	}

	/**
	 * Create an input stream for the URL.
	 */
	private static InputStream getInputStreamForURL(String url) throws IOException {
		return new URL(url).openStream();
	}

	/**
	 * Return the context classloader, if supported
	 */
	public static ClassLoader getContextClassLoader() {
		// Both getter and setter pick the store by the same check, so a value set through one is
		// seen by the other.
		return VMOptions.supportsContextClassLoader() ? Thread.currentThread().getContextClassLoader() : getCtxtClassLoader();
	}

	/**
	 * Set the context classloader, if support or set the context property CLASSLOADER
	 */
	public static void setContextClassLoader(ClassLoader classloader) {
		if (VMOptions.supportsContextClassLoader())
			Thread.currentThread().setContextClassLoader(classloader);
		else
			setCtxtClassLoader(classloader);
	}

	/**
	 * Return the currently associated context classloader
	 */
	private static ClassLoader getCtxtClassLoader() {
		return (ClassLoader) Context.thread().getProperty(CLASSLOADER);
	}

	/**
	 * Push context classloader
	 */
	private static void setCtxtClassLoader(ClassLoader classloader) {
		Context.thread().setProperty(CLASSLOADER, classloader);
	}

	/**
	 * @returns true if loader1 is an ancestor of loader2
	 * 
	 * note: if getParent() is not supported only simple comparisons are made
	 */
	public static boolean isAncestor(ClassLoader loader1, ClassLoader loader2) {
		// A null loader1 stands for the root of every chain and is ancestor of all; equal loaders
		// count as ancestors.
		if (loader1 == null)
			return true;
		if (loader2 == null)
			return false;
		if (loader1.equals(loader2))
			return true;
		if (!VMOptions.supportsGetParent())
			return false;
		for (ClassLoader parent = loader2.getParent(); parent != null; parent = parent.getParent()) {
			if (parent.equals(loader1))
				return true;
		}
		return false;
	}

	/**
	 * @returns true if the class loader can load type
	 */
	public static boolean canLoad(ClassLoader classloader, Class type) {
		try {
			// Compares Class objects, since the same name loaded by another loader is a different
			// class.
			return type.equals(classloader.loadClass(type.getName()));
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	static Class classForName(String name)
	{
		try
		{
			return Class.forName( name );
		}
		catch ( ClassNotFoundException exception )
		{
			throw new NoClassDefFoundError( exception.getMessage() );
		}
	}
	
	static Class classLoadersClass;
}
