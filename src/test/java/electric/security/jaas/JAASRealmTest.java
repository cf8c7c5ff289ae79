/*
 * Tests JAASRealm end to end. The test starts the product, licenses the realm through the Enabler,
 * and expects construction to fail while no security manager is installed. It then writes a
 * temporary JAAS config whose entry "staff" requires the nested Module, installs a security
 * manager that allows everything, and checks password logins, the principal, the role and the
 * refusal of digest credentials. Module admits only ann with secret, and on commit adds her
 * BasicPrincipal and a Group named admin.
 */
package electric.security.jaas;

import static org.junit.Assert.*;

import electric.security.basic.BasicPrincipal;
import electric.security.credentials.DigestCredentials;
import electric.security.credentials.PasswordCredentials;
import electric.util.http.AuthHeaderData;
import electric.util.license.Enabler;
import electric.util.product.Product;
import electric.util.product.TestProduct;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.security.Principal;
import java.util.Hashtable;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.junit.Test;

/**
 * A realm that logs in through a JAAS login configuration, licensed and under a security manager.
 */
public class JAASRealmTest
{
	/**
	 * Adds nothing to BasicPrincipal but its own class; its name is handed to the realm, and
	 * Module.commit adds one named admin, which is the role isUserInRole reports for ann.
	 */
	public static class Group extends BasicPrincipal
	{
		public Group( String name )
		{
			super( name );
		}
	}

	/**
	 * Admits ann with the password secret, as a user and in the group admin.
	 */
	public static class Module implements LoginModule
	{
		/**
		 * Kept from initialize, which JAAS calls before login; login uses the handler and commit
		 * uses the subject.
		 */
		private Subject subject;
		private CallbackHandler handler;
		/**
		 * Set only by a successful login and read by commit.
		 */
		private String user;

		public void initialize( Subject subject, CallbackHandler handler, Map sharedState, Map options )
		{
			this.subject = subject;
			this.handler = handler;
		}

		public boolean login() throws LoginException
		{
			// Both callbacks go to the handler in one handle call, which fills in the name and
			// password from the credentials given to the realm.
			NameCallback name = new NameCallback( "user" );
			PasswordCallback password = new PasswordCallback( "password", false );

			try
			{
				handler.handle( new Callback[]{ name, password } );
			}
			catch( Exception e )
			{
				// Any handler failure, including an unsupported callback, becomes a plain
				// LoginException carrying the original's text.
				throw new LoginException( e.toString() );
			}

			// Only the pair ann and secret passes; with "wrong" this throws FailedLoginException,
			// which the realm reports as false from authenticate.
			if( !name.getName().equals( "ann" ) || !new String( password.getPassword() ).equals( "secret" ) )
				throw new FailedLoginException();

			user = name.getName();
			return true;
		}

		public boolean commit()
		{
			// Runs only after login succeeded, so user is set; the subject ends up with two
			// principals, the user and the admin Group.
			subject.getPrincipals().add( new BasicPrincipal( user ) );
			subject.getPrincipals().add( new Group( "admin" ) );
			return true;
		}

		/**
		 * Login changes nothing but the field user, so there is nothing to undo here or in logout.
		 */
		public boolean abort()
		{
			return true;
		}

		public boolean logout()
		{
			return true;
		}
	}

	@Test
	public void logsInThroughTheLoginConfiguration() throws Throwable
	{
		// The product must be running before Product.getProductConfig() can be read for the
		// Enabler.
		TestProduct.startup( "electric.glue.config.GLUEStd", new Hashtable(), null, false );

		try
		{
			Enabler.enableFeature( JAASRealm.class.getName(), Product.getProductConfig() );

			try
			{
				// Must run before a security manager is installed, since the test expects
				// SecurityException here.
				new JAASRealm( "staff" );
				fail( "a JAAS realm needs a security manager" );
			}
			catch( SecurityException e )
			{
			}

			File config = File.createTempFile( "jaas", ".config" );
			config.deleteOnExit();
			Files.write( config.toPath(), ("staff { " + Module.class.getName() + " required; };").getBytes() );
			// checkPermission does nothing, so this manager satisfies the realm's demand for one
			// without refusing any later call; the finally block removes it so later tests run
			// without one.
			System.setSecurityManager( new SecurityManager()
			{
				public void checkPermission( Permission permission )
				{
				}
			} );

			try
			{
				JAASRealm realm = new JAASRealm( "staff", config.getPath(), Group.class.getName() );
				assertFalse( realm.authenticate( new PasswordCredentials( "ann", "wrong" ) ) );
				assertTrue( realm.authenticate( new PasswordCredentials( "ann", "secret" ) ) );
				assertEquals( new BasicPrincipal( "ann" ), realm.getPrincipal( "ann" ) );
				assertTrue( realm.isUserInRole( "ann", new String[]{ "admin" } ) );

				try
				{
					// Anything other than PasswordCredentials is refused with SecurityException
					// rather than false.
					realm.authenticate( new DigestCredentials( new AuthHeaderData() ) );
					fail( "a JAAS realm takes passwords only" );
				}
				catch( SecurityException e )
				{
				}
			}
			finally
			{
				System.setSecurityManager( null );
			}
		}
		finally
		{
			// Runs even when an assertion fails, so the product is reset for other tests.
			TestProduct.reset();
		}
	}
}
