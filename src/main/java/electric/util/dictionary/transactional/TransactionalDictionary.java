/*
 * Implements Dictionary over one file per key below a root directory, with a memory cache in
 * front. Opening the dictionary only indexes the existing files; a value is deserialized on first
 * access through peek, which every read, put and remove goes through. A write serializes into
 * memory, writes a temporary file and renames it over the old one atomically. The entries and
 * files tables together make up the key set: a key may be in files only (not yet loaded), in both,
 * or in entries only for IEntry values, which have no file.
 */
package electric.util.dictionary.transactional;

import electric.util.dictionary.persistent.IEntry;
import electric.util.string.Base64;
import electric.util.string.Strings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A dictionary kept in files below a root directory: each value is serialized into a file named
 * after its key. A value is written to a temporary file first, which then replaces the old file
 * in one step, so a crash leaves either the old or the new value; temporary files left over are
 * discarded when the dictionary is opened. Encoded values are stored in base64. With sync on,
 * every write is forced to the disk before it replaces the old file.
 * <p>
 * Values that implement IEntry keep their own state: they are held in memory only and are told
 * when they are put and removed.
 */
public class TransactionalDictionary extends Dictionary
{
	private static final String EXTENSION = ".dat";
	private static final String TEMPORARY = ".tmp";

	private File root;
	private boolean encoded;
	private boolean sync;
	/**
	 * The values loaded or put so far.
	 */
	private Hashtable entries = new Hashtable();
	/**
	 * The keys that have a file, with the file.
	 */
	private Hashtable files = new Hashtable();

	public TransactionalDictionary( String root, boolean encoded )
	{
		this.root = new File( root );
		this.encoded = encoded;
		this.root.mkdirs();

		// Leftover .tmp files come from writes that never reached their rename, so they are
		// deleted; .dat files are indexed by their decoded key but not read yet.
		String[] names = this.root.list();
		for ( int i = 0; i < names.length; i++ )
		{
			File file = new File( this.root, names[ i ] );
			if ( names[ i ].endsWith( TEMPORARY ) )
				file.delete();
			else if ( names[ i ].endsWith( EXTENSION ) && file.isFile() )
				files.put( Strings.fromFilename( names[ i ].substring( 0, names[ i ].length() - EXTENSION.length() ) ), file );
		}
	}

	public String toString()
	{
		return "TransactionalDictionary( root=" + root + " )";
	}

	public String getRoot()
	{
		return root.getPath();
	}

	public boolean getEncoded()
	{
		return encoded;
	}

	public void setEncoded( boolean encoded )
	{
		this.encoded = encoded;
	}

	public boolean getSync()
	{
		return sync;
	}

	public void setSync( boolean sync )
	{
		this.sync = sync;
	}

	/**
	 * Returns the value with the name, loading it from its file on first use.
	 */
	public synchronized Object peek( String name )
	{
		Object value = entries.get( name );
		if ( value == null && files.get( name ) != null )
			entries.put( name, value = read( (File)files.get( name ) ) );

		// An IEntry is asked for its object on every call, so callers get what loadEntry returns
		// rather than the entry itself.
		return value instanceof IEntry ? ((IEntry)value).loadEntry() : value;
	}

	public Object get( Object key )
	{
		return peek( (String)key );
	}

	public synchronized Object put( Object key, Object value )
	{
		// peek may load the old value from disk just to return it.
		Object previous = peek( (String)key );
		if ( value instanceof IEntry )
		{
			((IEntry)value).putEntry();
			// Deleting the old file keeps a reopened dictionary from bringing back the value that
			// this entry replaced.
			File file = (File)files.remove( key );
			if ( file != null )
				file.delete();
		}
		else
			files.put( key, write( (String)key, value ) );

		// Runs after the write, so a write that throws leaves the cached value as it was.
		entries.put( key, value );
		return previous;
	}

	public synchronized Object remove( Object key )
	{
		Object previous = peek( (String)key );
		Object entry = entries.remove( key );
		File file = (File)files.remove( key );
		if ( file != null )
			file.delete();

		if ( entry instanceof IEntry )
			((IEntry)entry).removedEntry();

		return previous;
	}

	public synchronized Enumeration keys()
	{
		// Merging both tables gives each key once, whether it is on disk, in memory or both.
		Hashtable keys = new Hashtable( files );
		keys.putAll( entries );
		return keys.keys();
	}

	public synchronized Enumeration elements()
	{
		Hashtable values = new Hashtable();
		// Loads every value that has not been read yet.
		for ( Enumeration e = keys(); e.hasMoreElements(); )
		{
			String key = (String)e.nextElement();
			values.put( key, peek( key ) );
		}

		return values.elements();
	}

	public synchronized int size()
	{
		Hashtable keys = new Hashtable( files );
		keys.putAll( entries );
		return keys.size();
	}

	public boolean isEmpty()
	{
		return size() == 0;
	}

	/**
	 * Deletes the files of the values, removes the self-keeping entries and then the root
	 * directory.
	 */
	public synchronized void delete()
	{
		for ( Enumeration e = files.elements(); e.hasMoreElements(); )
			((File)e.nextElement()).delete();

		for ( Enumeration e = entries.elements(); e.hasMoreElements(); )
		{
			Object entry = e.nextElement();
			if ( entry instanceof IEntry )
				((IEntry)entry).removedEntry();
		}

		files.clear();
		entries.clear();
		root.delete();
	}

	private File write( String key, Object value )
	{
		File file = new File( root, Strings.toFilename( key ) + EXTENSION );
		File temporary = new File( root, file.getName() + TEMPORARY );
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Serializing into memory first means the temporary file is opened only after the
			// whole value has serialized.
			ObjectOutputStream output = new ObjectOutputStream( bytes );
			output.writeObject( value );
			output.close();

			FileOutputStream stream = new FileOutputStream( temporary );
			try
			{
				// Base64 text is ASCII, so its first byte is never the 0xAC that starts a
				// serialized stream. read relies on this to tell the format file by file, so
				// changing encoded later does not break files written before.
				stream.write( encoded ? Base64.toBase64( bytes.toByteArray() ).getBytes( "ASCII" ) : bytes.toByteArray() );
				// Syncing before the rename puts the data on disk before the new file appears
				// under its name.
				if ( sync )
					stream.getFD().sync();
			}
			finally
			{
				stream.close();
			}

			// The temporary name is the final name plus .tmp, so a crash before this point leaves
			// a file that the constructor deletes.
			Files.move( temporary.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE );
			return file;
		}
		catch ( IOException ex )
		{
			// Removes a partly written temporary file.
			temporary.delete();
			throw new IllegalStateException( "could not write " + key + ": " + ex );
		}
	}

	/**
	 * A file that does not start as a serialized stream was written encoded.
	 */
	private Object read( File file )
	{
		try
		{
			byte[] bytes = Files.readAllBytes( file.toPath() );
			// An empty file is left as it is and then fails in ObjectInputStream.
			if ( bytes.length > 0 && bytes[ 0 ] != (byte)0xAC )
				bytes = Base64.fromBase64( new String( bytes, "ASCII" ) );

			ObjectInputStream input = new ObjectInputStream( new ByteArrayInputStream( bytes ) );
			try
			{
				return input.readObject();
			}
			finally
			{
				input.close();
			}
		}
		catch ( Exception ex )
		{
			throw new IllegalStateException( "could not read " + file + ": " + ex );
		}
	}
}
