package electric.directory.persistent;

import electric.directory.Directory;
import electric.directory.DirectoryException;
import electric.directory.IDirectory;
import electric.util.dictionary.persistent.IEntry;
import electric.util.dictionary.transactional.TransactionalDictionary;
import electric.util.file.FileUtil;
import electric.util.string.Strings;

import java.io.File;
import java.util.Enumeration;

/**
 * A PersistentDirectory is a container which stores and organizes entries. The directory
 * is stored in file system files through a TransactionalDictionary. Hence it is a
 * persistent container.
 * <p>
 * Subdirectories correspond to file system directories below the root. Their names are
 * converted with Strings.toFilename and Strings.fromFilename.
 *
 * @see electric.directory.IDirectory
 * @see electric.util.dictionary.transactional.TransactionalDictionary
 */
public class PersistentDirectory extends Directory implements IEntry {

    /**
     * Same as PersistentDirectory(root, false).
     */
    public PersistentDirectory( String root ) throws DirectoryException {
        this( root, false );
    }


    /**
     * Initializes an instance of PersistentDirectory stored under the given root.
     * Existing subdirectories of the root are loaded as well.
     *
     * @param root the path of the root directory.
     * @param encoded the encoding flag.
     * @see electric.directory.IDirectory
     */
    public PersistentDirectory( String root, boolean encoded ) throws DirectoryException {
        // getTransactionalDictionary casts the dictionary field, so it must stay a
        // TransactionalDictionary.
        super( new TransactionalDictionary( root, encoded ) );

	// read in subdirectories

	File files[] = FileUtil.listFiles( new File(root) );
	// Each file system subdirectory becomes a nested PersistentDirectory, which loads its own
	// subdirectories in turn. fromFilename maps the file name back to the entry name that
	// toFilename produced.
	for ( int n=0; n<files.length; n++ ) {
	    File file = files[n];
	    if ( file.isDirectory() )
	        put( Strings.fromFilename( file.getName() ), new PersistentDirectory( file.getPath(), encoded ) );
	}
    }


    public String toString() {
        return toString( "PersistentDirectory" );
    }


    /**
     * Returns the entry directly from the transactional dictionary.
     */
    public Object peek( String name ) throws DirectoryException {
        // Reads the transactional dictionary without Directory's logging and DirectoryException
        // wrapping. Directory's getPath and removeObject go through this.
        return getTransactionalDictionary().peek( name );
    }

    public IDirectory newSubdirectory( String name ) throws DirectoryException {
	// The entry name is converted with toFilename to form the file system directory under this
	// root.
	String subFileName = Strings.toFilename(name);
	String subPath = getTransactionalDictionary().getRoot() + File.separator + subFileName;
	PersistentDirectory subdir = new PersistentDirectory( subPath );
        // Encoding and sync are copied from this directory. setSync runs after put and also
        // reaches the subdirectories the constructor loaded.
        subdir.setEncoded( getTransactionalDictionary().getEncoded() );
        subdir.setParent( this );
        put( name, subdir );
	subdir.setSync( getTransactionalDictionary().getSync() );
	return subdir;
    }


    /**
     * Deletes the underlying transactional dictionary.
     *
     * @see electric.directory.IDirectory#delete
     */
    public void delete() throws DirectoryException {
        // Any failure, unchecked ones included, is rethrown as a DirectoryException carrying only
        // its toString.
        try {
            getTransactionalDictionary().delete();
            super.delete();
        } catch ( Throwable t ) {
            throw new DirectoryException( t.toString() );
        }
    }


    protected TransactionalDictionary getTransactionalDictionary() {
        return (TransactionalDictionary) dictionary;
    }


    /**
     * Gets the encoding flag.
     *
     * @see electric.directory.persistent.PersistentDirectory#setEncoded
     */
    public boolean getEncoded() {
        return getTransactionalDictionary().getEncoded();
    }


    /**
     * Sets the encoding flag of the underlying dictionary.
     *
     * @see electric.util.dictionary.transactional.TransactionalDictionary#setEncoded(boolean)
     */
    public void setEncoded( boolean encoded ) {
        getTransactionalDictionary().setEncoded( encoded );
    }


    /**
     * Sets the sync flag on this directory and recursively on all persistent
     * subdirectories.
     *
     * @see electric.util.dictionary.transactional.TransactionalDictionary#setSync
     */
    public void setSync( boolean sync ) {
	// Only PersistentDirectory entries are recursed into; other entries are not touched. peek is
	// used, so keys are not parsed as paths.
	TransactionalDictionary dictionary = getTransactionalDictionary();
        dictionary.setSync( sync );
        Enumeration en = dictionary.keys();
        while ( en.hasMoreElements() ) {
            Object obj = dictionary.peek( (String)en.nextElement() );
            if ( obj instanceof PersistentDirectory )
                ((PersistentDirectory)obj).setSync( sync );
        }
    }


    /**
     * Gets the sync flag.
     *
     * @see electric.directory.persistent.PersistentDirectory#setSync
     */
    public boolean getSync() {
        return getTransactionalDictionary().getSync();
    }


    /**
     * Does nothing.
     *
     * @see electric.util.dictionary.persistent.IEntry
     */
    public void putEntry() {
    }


    /**
     * Deletes this directory when the entry is removed.
     *
     * @see electric.util.dictionary.persistent.IEntry
     */
    public void removedEntry() {
        try {
            // The caller gets no sign that deletion failed.
            delete();
        } catch ( Exception e ) {		// ignores errors
        }
    }


    /**
     * Returns this directory.
     *
     * @see electric.util.dictionary.persistent.IEntry
     */
    public Object loadEntry() {
        // Returns the live instance, not a copy.
        return this;
    }

}
