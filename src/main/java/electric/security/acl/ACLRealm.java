package electric.security.acl;

import electric.application.Applications;
import electric.glue.IGLUELoggingConstants;
import electric.security.ICredentials;
import electric.security.IRealm;
import electric.security.basic.BasicPrincipal;
import electric.util.array.ArrayUtil;
import electric.util.log.Log;
import electric.util.path.Paths;
import electric.util.resourceloader.ResourceLoaders;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.Parent;
import electric.xml.ParseException;

import java.io.File;
import java.io.IOException;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <p>Simple realm for authentication that reads authentication information as XML from a
 * specified filename.  Centralized security authentication mechanism where users and their passwords are maintained
 * on the server.  By default the realm filename is resolved relative to the path "security".
 *
 * The following is an example of a realm file:
 *
 *<ul><pre>
 * 	&lt;acls&gt;
 *		&lt;user&gt;
 *			&lt;name&gt;user1&lt;/name&gt;
 *			&lt;password&gt;password1&lt;/password&gt;
 *			&lt;role&gt;foo&lt;/role&gt;
 *			&lt;role&gt;bar&lt;/role&gt;
 *		&lt;/user&gt;
 *		&lt;user&gt;
 *			&lt;name&gt;user2&lt;/name&gt;
 *			&lt;password&gt;password2&lt;/password&gt;
 *		&lt;/user&gt;
 *	&lt;/acls&gt;
 * </pre></ul>
 *
 */
public class ACLRealm implements IRealm, IGLUELoggingConstants {
	/**
	 * Users are held in three tables keyed by user name.
	 */
	private String         name;
	private Hashtable      nameToPrincipal = new Hashtable();
	private Hashtable      nameToPassword = new Hashtable();
	private Hashtable      nameToRoles = new Hashtable();
	private String         filename;
	
	/**
	 * constructs a new ACLRealm
	 */
	public ACLRealm( String name )
		throws IOException, ParseException
	{
		// For example, the name "admin" reads "security/admin.xml".
		this( name, "security/"+name+".xml" );
	}
	
	/**
	 * constructs a new ACLRealm given the filename holding the XML
	 */
	public ACLRealm( String name, String filename )
		throws IOException, ParseException 
	{
		this.filename = Paths.normalizePath(filename);
		this.name     = name;
		
		// A read failure escapes the constructor before any monitor is started.
		read();
		possiblyMonitor();
	}

	public String getName() {
		return name;
	}
	
	String getFilename() {
		return filename;
	}
	
	/**
	 * adds ( or updates ) a user with a new password
	 * @param user the user name
	 * @param password the user's password
	 * @param roles the user's roles
	 */
	public void addUser( String user, String password, String[] roles ) {
		// Replaces the stored entries for this user.
		addPrincipal( user, password, roles );
		save();
	}
	
	public Enumeration getPrincipals() {
		return nameToPrincipal.elements();
	}
	
	public Principal getPrincipal(String name) {
		return (Principal) nameToPrincipal.get( name );
	}

	void addPrincipal( String user, String password, String[] roles ) {
		// Always stores a new principal, replacing any earlier one for the user.
		nameToPrincipal.put( user, new BasicPrincipal(user) );
		// A null password or null roles leaves any earlier value for that user in place.
		if ( password != null )
			nameToPassword.put( user, password );
		if ( roles != null )
			nameToRoles.put( user, roles );
	}
	
	public String[] getRoles( String user ) {
		return (String[]) nameToRoles.get( user );
	}
	
	/**
	 * True if the user holds any of roleNames, which must not be null. A user without roles is
	 * never in a role.
	 */
	public boolean isUserInRole( String user, String[] roleNames ) {
		String[] roles = getRoles( user );
		if ( roles == null )
			return false;
		for ( int i=0; i<roles.length; i++ ) {
			for ( int j=0; j<roleNames.length; j++ ) {
				// Role names match exactly and are case-sensitive.
				if ( roles[i].equals(roleNames[j]) )
					return true;
			}
		}
		return false;
	}
	
	public String getPassword(String name) {
		return (String) nameToPassword.get( name );
	}
	
	public boolean authenticate( ICredentials credentials )
         throws SecurityException {
		// Null credentials fail without an exception, and other credentials check themselves
		// against this realm's passwords.
		if ( credentials != null )
			return credentials.authenticate( this );
		return false;
	}

	/**
	 * read from the XML file
	 */
	private void read()
		throws ParseException, IOException 
	{
		Document doc = new Document( ResourceLoaders.loadResource(filename) );
		Element  root = doc.getRoot();
		// Every child of the root counts as a user, whatever its tag name.
		Elements users = root.getElements();
		while ( users.hasMoreElements() ) {
			Parent user = users.next();
			Elements roleElements = user.getElements("role");
			String[] roles = new String[0];
			while ( roleElements.hasMoreElements() )
				roles = (String[]) ArrayUtil.addElement(roles, roleElements.next().getString());
			// A user without both name and password is logged and skipped, and the rest of the
			// file is still read.
			if ( user.hasElement("name") && user.hasElement("password") ) 
				addPrincipal( user.getElement("name").getString(), user.getElement("password").getString(), roles );
			else if ( Log.isLogging( SECURITY_EVENT ) )
				Log.log( SECURITY_EVENT, "user element invalid "+user );
		}
	}
	
	/**
	 * builds the XML document of the users
	 */
	private void write() {
		Document doc = new Document();
		Element root = doc.setRoot( "acls" );
		// Only users with a password are written, so principals added without one are left out.
		Enumeration enu = nameToPassword.keys();
		while ( enu.hasMoreElements() ) {
			String name     = (String) enu.nextElement();
			String password = (String) nameToPassword.get( name );
			String[] roles = (String[]) nameToRoles.get( name );
			Parent user = root.addElement( "user" );
			user.addElement( "name" ).setText( name );
			if ( password != null )
				user.addElement( "password" ).setText( password );
			if ( roles != null ) {
				for ( int i=0; i<roles.length; i++ ) 
					user.addElement( "role" ).addText( roles[i] );
			}
		}
		try {
			doc.write( new File( filename ) );
		}
		catch( Throwable t ){
			if ( Log.isLogging( ERROR_EVENT ) )
				Log.log( ERROR_EVENT, "unable to write "+filename, t );
		}
	}
	
	void clear(){
		nameToPassword.clear();
		nameToPrincipal.clear();
	   	nameToRoles.clear();
	}

	/**
	 * re-sync with the filename contents
	 */
	public void sync() 
		throws IOException, ParseException 
	{
		// Clearing and reading under one lock keeps sync and save from interleaving.
		synchronized( this ){ 
			clear();
			read();
		}
	}
	
	/**
	 * builds the XML form of the name/password pairs
	 */
	public void save() {
		synchronized( this ){ write(); }
	}
	
	/**
	 * Monitoring starts only when hotDeployment/enabled is true. A missing element or any error
	 * leaves the realm unmonitored and is only logged.
	 */
	public void possiblyMonitor(){
		try {
			Element root = Applications.getDefaultApplication().getConfig().getRoot();
			Element hotDep = root.getElement( "hotDeployment" );
			if ( hotDep == null )
				return;
			if ( hotDep.hasElement("enabled") && hotDep.getBoolean("enabled") )
				monitor();
		}
		catch( Throwable t ){
			if ( Log.isLogging( ERROR_EVENT ) )
				Log.log( ERROR_EVENT, "unable to setup monitoring for "+filename, t );
		}
	}

	public void monitor(){
		// The realm keeps no reference to the monitor, and each call starts another one.
		new ACLMonitor( this, filename );
	}
}
