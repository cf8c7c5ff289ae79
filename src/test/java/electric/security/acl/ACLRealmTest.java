/*
 * Writes WEB-INF/security/staff.xml under a temporary application directory, points Paths at that
 * directory, and builds ACLRealm instances named staff that read the file. The first test rewrites
 * the file, pushes its modified time forward and runs one ACLMonitor cycle by hand to make the
 * realm reload. The second test adds a user through one realm and reads it back through a new one.
 * The application path is static, so each test clears it in finally.
 */
package electric.security.acl;

import static org.junit.Assert.*;

import electric.security.credentials.PasswordCredentials;
import electric.util.path.Paths;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * A realm read from WEB-INF/security/&lt;name>.xml, reloaded when the file changes.
 */
public class ACLRealmTest
{
	@Test
	public void readsTheFileAndReloadsItWhenItChanges() throws Exception
	{
		File app = Files.createTempDirectory( "app" ).toFile();
		File file = new File( app, "WEB-INF/security/staff.xml" );
		file.getParentFile().mkdirs();
		// bob has no password, so the realm gives no principal for him.
		Files.write( file.toPath(), "<acls><user><name>ann</name><password>one</password><role>admin</role></user><user><name>bob</name></user></acls>".getBytes() );
		Paths.setAppPath( app.getPath() );

		try
		{
			ACLRealm realm = new ACLRealm( "staff" );
			assertTrue( realm.authenticate( new PasswordCredentials( "ann", "one" ) ) );
			assertFalse( realm.authenticate( new PasswordCredentials( "ann", "two" ) ) );
			// True when any one of the listed roles matches; ann has admin, though not guest.
			assertTrue( realm.isUserInRole( "ann", new String[]{ "guest", "admin" } ) );
			assertNull( realm.getPrincipal( "bob" ) );

			ACLMonitor monitor = new ACLMonitor( realm, realm.getFilename() );
			Files.write( file.toPath(), "<acls><user><name>ann</name><password>two</password></user></acls>".getBytes() );
			// Moved two seconds ahead so the monitor sees a newer time even where the file system
			// stores times coarsely.
			file.setLastModified( file.lastModified() + 2000 );
			// One check runs directly, so the reload does not depend on timing; the monitor is
			// stopped at once after it.
			monitor.cycle();
			monitor.stop();

			assertTrue( realm.authenticate( new PasswordCredentials( "ann", "two" ) ) );
			assertFalse( realm.authenticate( new PasswordCredentials( "ann", "one" ) ) );
			// The rewritten file gives ann no role, so the reload also dropped admin.
			assertFalse( realm.isUserInRole( "ann", new String[]{ "admin" } ) );
		}
		finally
		{
			Paths.setAppPath( null );
		}
	}

	@Test
	public void savesAddedUsersToTheFile() throws Exception
	{
		File app = Files.createTempDirectory( "app" ).toFile();
		File file = new File( app, "WEB-INF/security/staff.xml" );
		file.getParentFile().mkdirs();
		Files.write( file.toPath(), "<acls><user><name>ann</name><password>one</password></user></acls>".getBytes() );
		Paths.setAppPath( app.getPath() );

		try
		{
			// The added user is written to the file, and a fresh realm reading the same file must
			// see both cy and the existing ann.
			new ACLRealm( "staff" ).addUser( "cy", "two", new String[]{ "admin" } );
			ACLRealm realm = new ACLRealm( "staff" );
			assertTrue( realm.authenticate( new PasswordCredentials( "ann", "one" ) ) );
			assertTrue( realm.authenticate( new PasswordCredentials( "cy", "two" ) ) );
			assertTrue( realm.isUserInRole( "cy", new String[]{ "admin" } ) );
		}
		finally
		{
			Paths.setAppPath( null );
		}
	}
}
