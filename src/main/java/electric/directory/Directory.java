package electric.directory;

import electric.util.Enumerations;
import electric.util.log.ILoggingConstants;
import electric.util.log.Log;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A directory is a container which stores and organizes entries. Storage allows both
 * objects and subdirectories to be stored within the container. Organization is
 * provided by a hierarchy so that directories can be stored within other directories.
 * Hence a directory may form a tree (or forest) of entries.
 *
 * <p>Directory allows entries to be stored and retrieved by name. Each
 * name is layed out as follows.</p>
 *
 * <blockquote><pre><code>
 * name := /object/hello
 *         /.
 *        /..
 *      parent/object/hello
 * </code></pre></blockquote>
 *
 * This class uses a Dictionary as the underlying implementation to store the objects.
 *
 * @see IDirectory
 */
public class Directory implements IDirectory, ILoggingConstants {

    /**
     * The dictionary used to store the directories objects in.
     */
    protected Dictionary dictionary;

    /** The optional parent directory */
    protected IDirectory parent;

    /**
     * Initializes an instance of IDirectory.
     */
    public Directory () {
	// Hashtable rejects null values, so put(name, null) fails inside putPrimitive and surfaces as
	// a DirectoryException.
	dictionary = new Hashtable();
    }


    /**
     * Initializes the directory to use the given dictionary to store its
     * objects in.
     */
    public Directory ( Dictionary dictionary ) {
	this.dictionary = dictionary;
    }


    public String toString() {
        return toString( "Directory" );
    }

    /**
     * Lists only keys, not values, in enumeration order. With no parent and keys a and b the
     * result is: Directory( parent="null" dictionary=" keys=( a, b )" );
     */
    protected String toString( String className ) {
        StringBuffer buffer = new StringBuffer();
        buffer.append( className+"( parent=\"" );
        buffer.append( parent );
        buffer.append( "\" dictionary=\"" );

        buffer.append( " keys=( " );
        boolean f = true;
        Enumeration e = dictionary.keys();
        while ( e.hasMoreElements() ) {
            if ( f )
                f = false;
            else
                buffer.append( ", " );
            buffer.append( e.nextElement() );
        }
        buffer.append( " )\" );" );

        return buffer.toString();
    }

    /**
     * Returns the name (prefixed by its parent path) of a given object. This directory
     * is searched to see if it contains the object. For each instance of IContainer
     * found, that container is searched as well. Returns null if the object is not found.
     */
    public String getPath( Object object ) throws DirectoryException {
	// Depth-first search by identity (==), with the first match in key enumeration order winning.
	// The result is relative to this directory, with no leading slash, e.g. "db/users".
	Enumeration en = keys();
	while ( en.hasMoreElements() ) {
	    String name = (String) en.nextElement();

	    // peek, not get, so the key is used as a plain name and is not parsed as a path.
	    Object obj = peek( name );
	    if ( obj == object )
		return name;

	    if ( obj instanceof IContainer ) {
		String subpath = ((IContainer)obj).getPath( object );
		if ( subpath != null ) {
		    if ( subpath.equals( "" ) )
			return name;
		    return name+"/"+subpath;
		}
	    }

	}
	return null;
    }

    /**
     * Returns the object associated with the name. If the name is a path the parent
     * hierarchy is retrievied. The root may be retrieved by starting the name with a /.
     * Hence a name like "/cannon/box/db" is a valid name.
     *
     * @see IDirectory
     */
    public Object get( String name ) throws DirectoryException {
	// Passing false means a lookup never creates directories. A plain name is read from the
	// dictionary, and a path through an absent directory yields null.
	Parts parts = getParts( name, false );
	if ( parts.directory == null )
	    return parts.tail == null ? getPrimitive( parts.head ) : null;

	if ( parts.tail != null )
	    return parts.directory.get( parts.tail );

	// Only "/", "." or ".." alone reach here, returning the root, this directory or the parent.
	return parts.directory;
    }


    /**
     * Gets the named entry directly from the dictionary; the name is not treated as a path.
     */
    private Object getPrimitive( String name ) throws DirectoryException {
	try {
	    return dictionary.get( name );
	} catch ( Throwable t ) {
	    if ( Log.isLogging( ILoggingConstants.EXCEPTION_EVENT ) )
		Log.log(  ILoggingConstants.EXCEPTION_EVENT, "error during get( "+name+" )", t );

	    throw new DirectoryException( t.toString() );
	}
    }

    /**
     * Returns the object associated with a name. The search is done exclusively
     * within the container. I.e. the name is not treated as a path. If the name does not
     * exist null is returned.
     *
     * @see IDirectory#get(java.lang.String)
     * @see electric.directory.DirectoryException
     */
    public Object peek( String name ) throws DirectoryException {
	return getPrimitive( name );
    }



    /**
     * Puts the named object into the dictionary. If the name is a path the parent
     * hierarchy is created. The root may be retrieved by starting the name with a /.
     * Hence a name like "/cannon/box/db" is a valid name.
     *
     * @see IDirectory
     * @see Directory#get( java.lang.String )
     * @see electric.directory.DirectoryException
     */
    public Object put( String name, Object object ) throws DirectoryException {
	// Passing true creates each missing intermediate directory, e.g. put("a/b/x", o) on an empty
	// directory creates a and a/b.
	Parts parts = getParts( name, true );
	if ( parts.directory == null ) {
	    if ( parts.head.equals( ".." ) )
		throw new DirectoryException( "cannot put path "+name );

	    return putPrimitive( parts.head, object );
	}

	if ( parts.tail != null )
	    return parts.directory.put( parts.tail, object );

	// "/", "." or ".." alone name a directory, not an entry, so they cannot be replaced or
	// removed.
	throw new DirectoryException( "cannot put path "+name );
    }


    /**
     * Puts the named object into the dictionary.
     */
    private Object putPrimitive( String name, Object object ) throws DirectoryException {
	try {
	    // A stored directory is re-parented to this one, replacing any earlier parent. Returns the
	    // previous value or null.
	    if ( object instanceof IDirectory )
		((IDirectory)object).setParent( this );

	    return dictionary.put( name, object );
	} catch ( Throwable t ) {
	    if ( Log.isLogging( ILoggingConstants.EXCEPTION_EVENT ) )
		Log.log(  ILoggingConstants.EXCEPTION_EVENT, "error during put( "+name+", "+object+" )", t );

	    throw new DirectoryException( t.toString() );
	}
    }


    /**
     * Removes the named object and returns the previous value associated with the name.
     * If the name is a path the parent hierarchy is considered. The root may be retrieved
     * by starting the name with a /. Hence a name like "/cannon/box/db" is a valid name.
     *
     * @see electric.directory.IDirectory#remove(java.lang.String)
     */
    public Object remove( String name ) throws DirectoryException {
	Parts parts = getParts( name, false );
	if ( parts.directory == null )
	    return parts.tail == null ? removePrimitive( parts.head ) : null;

	if ( parts.tail != null )
	    return parts.directory.remove( parts.tail );

	throw new DirectoryException( "cannot remove path "+name );
    }


    /**
     * Removes the named object.
     */
    private Object removePrimitive( String name ) throws DirectoryException {
	try {
	    return dictionary.remove( name );
	} catch ( Throwable t ) {
	    if ( Log.isLogging( ILoggingConstants.EXCEPTION_EVENT ) )
		Log.log(  ILoggingConstants.EXCEPTION_EVENT, "error during remove( "+name+" )", t );

	    throw new DirectoryException( t.toString() );
	}
    }


    /**
     * Sets the parent directory.
     *
     * @see electric.directory.IDirectory#setParent( electric.directory.IDirectory )
     */
    public void setParent( IDirectory parent ) {
	this.parent = parent;
    }


    /**
     * Gets the parent directory.
     *
     * @see electric.directory.IDirectory#getParent()
     */
    public IDirectory getParent() {
	return parent;
    }


    /**
     * Returns the root directory.
     */
    public IDirectory getRoot() {
	// The parent chain must end at a directory without a parent, or this recursion never ends.
	return parent == null ? this : parent.getRoot();
    }


    /**
     * Creates a new subdirectory with this directory as its parent and puts it
     * into this directory under the given name.
     *
     * @see electric.directory.IDirectory#newSubdirectory
     */
    public IDirectory newSubdirectory( String name ) throws DirectoryException {
        Directory subdirectory = new Directory();
        // For a name with slashes, putPrimitive resets the parent to the directory that actually
        // holds it. An existing entry under the name is replaced.
        subdirectory.setParent( this );
        this.put( name, subdirectory );
        return subdirectory;
    }


    /**
     * Deletes this directory. The base implementation does nothing.
     *
     * @see electric.directory.IDirectory#delete
     */
    public void delete() throws DirectoryException {
    }


    /**
     * The number of entries of this directory.
     */
    public int size() {
	return dictionary.size();
    }

    /**
     * Gets all the keys within this container.
     */
    public Enumeration keys() {
	return dictionary.keys();
    }


    /**
     * Removes the given object. Returns true if the object was removed.
     *
     * @see electric.directory.IDirectory#removeObject
     */
    public boolean removeObject( Object object ) throws DirectoryException {
	Enumeration en = keys();
	while ( en.hasMoreElements() ) {
	    String key = (String)en.nextElement();
	    // Identity comparison. Only the first match is removed, and the loop returns at once, so
	    // the enumeration is not advanced after the dictionary changes. Subdirectories are not
	    // searched.
	    if ( peek( key ) == object ) {
    		removePrimitive( key );
                return true;
            }
	}
	return false;
    }


    /**
     * Returns the parts of a relative name.
     */
    protected Parts getParts( String name, boolean dirsMayBeCreated ) throws DirectoryException {
	// "a/b/c" gives head "a", subdirectory a and tail "b/c". "/x" gives the root and "x", "../x"
	// gives the parent and "x", and "x" gives head "x" with no directory. A trailing slash leaves
	// an empty tail, which the recursive call rejects.
	Parts parts = new Parts();
	if ( name.length() == 0 )
	    throw new DirectoryException( "a path cannot be empty" );

	if ( name.startsWith("/") ) {
	    parts.head = "/";
	    parts.directory = getRoot();
	    parts.tail = name.length() == 1 ? null : name.substring(1);
	} else if ( name.startsWith("..") ) {
	    // This branch must come before the "." test, since every ".." name also starts with ".".
	    parts.head = "..";
	    parts.directory = getParent();

	    if ( name.length() > 2 ) {			// parts.tail may be null!
		// Names such as "..x" throw instead of being stored as plain names.
		if (  name.charAt(2) != '/' )
		    throw new DirectoryException( ".. must appear alone or followed by a /" );

		parts.tail = name.substring(3);
	    }
	} else if ( name.startsWith(".") ) {
	    parts.head = ".";
	    parts.directory = this;

	    if ( name.length() > 1 ) {			// parts.tail may be null!
		// Names such as ".hidden" throw for the same reason.
		if (  name.charAt(1) != '/' )
		    throw new DirectoryException( ". must appear alone or followed by a /" );

		parts.tail = name.substring(2);
	    }
	} else {
	    int i = name.indexOf('/');
	    if ( i != -1 ) {
		parts.head = name.substring(0,i);
		parts.directory = getSubdirectory( parts.head, dirsMayBeCreated );
		parts.tail = name.substring(i+1);
	    } else
		parts.head = name;
	}
	return parts;
    }


    /**
     * Gets a subdirectory. If a non-null object exists with name but is not a subdirectory then
     * a DirectoryException is thrown. If the subdirectory does not exist it is created if
     * the canCreate flag is true. Otherwise null is returned.
     */
    protected IDirectory getSubdirectory( String name, boolean canCreate ) throws DirectoryException {
        // The name is one component, so get reads this dictionary directly. A plain object under
        // the name blocks the path, e.g. "f/x" throws when f is not a directory.
        Object obj = get( name );
        if ( obj instanceof IDirectory )
            return (IDirectory) obj;

        if ( obj != null )
	    throw new DirectoryException( name+" is not a directory" );

        // null is returned if the subdirectory does not exist and cannot be created

        return (canCreate) ? newSubdirectory( name ) : null;
    }


    /**
     * Finds all entries in this directory that are selected by the selector. All
     * subdirectories are recursively searched. Entries are enumerated if the
     * selector selects them.
     *
     * @see ISelector#selects( java.lang.Object )
     */
    public Enumeration findAll( ISelector selector ) throws DirectoryException {
        Enumerations enumerations = new Enumerations();
        Vector local = new Vector();
        Enumeration en = keys();
        while ( en.hasMoreElements() ) {
            String key = (String)en.nextElement();
            // Directories are recursed into and never passed to the selector. Local matches are
            // added once, after the subdirectory results, and only if there are any.
            Object obj = this.get( key );
            if ( obj instanceof IDirectory )
                enumerations.add( ((IDirectory)obj).findAll( selector ) );
            else if ( selector.selects( obj ) )
                local.addElement( obj );
        }

        if ( ! local.isEmpty() )
            enumerations.add( local.elements() );

	return enumerations;
    }


    /**
     * Finds the first entry in this directory which is selected by the selector. All subdirectories
     * are recursively searched. Returns null if no entry is selected.
     *
     * @see  electric.directory.ISelector#selects( java.lang.Object )
     */
    public Object findFirst( ISelector selector ) throws DirectoryException {
        Object first = null;
        Enumeration en = keys();
        while ( en.hasMoreElements() ) {
            String key = (String)en.nextElement();
            Object obj = this.get( key );
            // A null from a subdirectory lets the search go on. Which match is first depends on
            // key enumeration order, which Hashtable does not define.
            if ( obj instanceof IDirectory )
                first = ((IDirectory)obj).findFirst( selector );
            else if ( selector.selects( obj ) )
                first = obj;

            if ( first != null )
                return first;
        }

        return null;
    }

}
