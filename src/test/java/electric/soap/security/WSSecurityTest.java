/*
 * Protects four services with the WS-Security elements of their descriptors and calls them through
 * proxies. Setup generates an RSA key pair with keytool, builds a trust store from its
 * certificate, and adds a user realm and a realm holding a random secret key. It then extends the
 * default config with security factories, a handler, an initializer and signature and encryption
 * templates, starts the product, enables the features, and adds a factory that puts a Wire into
 * every bound reference. call sends add(1, 2) with one outgoing token, signature or encryption,
 * and refused expects a fault whose message is "security".
 */
package electric.soap.security;

import static org.junit.Assert.*;

import electric.glue.config.pro.WSSecurityConfig;
import electric.glue.context.ProxyContext;
import electric.registry.Registry;
import electric.security.Realms;
import electric.security.basic.BasicRealm;
import electric.service.descriptor.ServiceDescriptor;
import electric.soap.SOAPMessage;
import electric.soap.handlers.SOAPHandlerFactories;
import electric.soap.references.SOAPReferenceFactories;
import electric.soap.references.chain.ChainedSOAPReference;
import electric.soap.security.encryption.WSSEncryption;
import electric.soap.security.encryption.xml.XMLEncryptionProcessor;
import electric.soap.security.signature.WSSSignature;
import electric.soap.security.tokens.SecurityTokenFactory;
import electric.soap.security.tokens.UsernameToken;
import electric.soap.security.util.KeyStoreUtil;
import electric.util.Context;
import electric.util.XURL;
import electric.util.license.Enabler;
import electric.util.product.IProductConfig;
import electric.util.product.TestProduct;
import electric.util.string.Base64;
import electric.wsdl.WSDL;
import electric.xml.Document;
import electric.xml.Element;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.UndeclaredThrowableException;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Services protected by the WS-Security elements of their descriptors, called by proxies whose
 * context holds a WSSContext. Messages pass from their bytes, as over a network.
 */
public class WSSecurityTest
{
	public interface ICalc
	{
		int add( int a, int b );
	}

	public static class Calc implements ICalc
	{
		public int add( int a, int b )
		{
			return a + b;
		}
	}

	/**
	 * Read by every Wire; set only by refusesATamperedSignedMessage, which clears it again in
	 * finally.
	 */
	private static boolean tamper;

	/**
	 * Passes the message on read back from its bytes; with tamper set, changes the first argument.
	 */
	static class Wire extends ChainedSOAPReference
	{
		public SOAPMessage handle( SOAPMessage message, Context context ) throws RemoteException
		{
			// Rebuilding from the bytes means signatures and encryption must survive
			// serialization, as they would on a network.
			SOAPMessage copy = new SOAPMessage();
			try
			{
				copy.setBytes( message.getByteArray().getBytes(), message.getOptimizations(), null );
			}
			catch ( Exception ex )
			{
				throw new RemoteException( "unreadable", ex );
			}

			if ( tamper )
				copy.getBody().getFirstElement().getFirstElement().setText( "9" );

			return nextReference.handle( copy, context );
		}

		public WSDL getWSDL()
		{
			return nextReference.getWSDL();
		}

		public XURL getEndpoint()
		{
			return nextReference.getEndpoint();
		}
	}

	@BeforeClass
	public static void start() throws Throwable
	{
		File dir = Files.createTempDirectory( "wss" ).toFile();
		String keyStore = new File( dir, "client.jks" ).getPath();
		String trustStore = new File( dir, "trust.jks" ).getPath();
		// Creates a JKS keystore holding an RSA key pair under alias client, with "secret" for
		// store and key; exit code 0 shows keytool finished and succeeded.
		Process keytool = new ProcessBuilder( System.getProperty( "java.home" ) + "/bin/keytool", "-genkeypair", "-keyalg", "RSA", "-alias", "client",
			"-dname", "CN=client", "-storetype", "JKS", "-keystore", keyStore, "-storepass", "secret", "-keypass", "secret" ).inheritIO().start();
		assertEquals( 0, keytool.waitFor() );
		// The trust store holds only the client's certificate, so the signed service accepts
		// signatures made with that key.
		KeyStore trust = KeyStore.getInstance( "JKS" );
		trust.load( null, null );
		trust.setCertificateEntry( "client", KeyStoreUtil.loadKeyStoreFile( keyStore, "secret", null ).getCertificate( "client" ) );
		try ( FileOutputStream out = new FileOutputStream( trustStore ) )
		{
			trust.store( out, "secret".toCharArray() );
		}

		// bob has no roles and ann has admin, both with the password pw.
		BasicRealm users = new BasicRealm( "users" );
		users.addPrincipal( "bob", "pw" );
		users.addPrincipal( "ann", "pw", new String[]{ "admin" } );
		Realms.addRealm( users );
		// Fresh random 24 bytes on each run, stored Base64 as the password of user k in realm
		// keys; the sealed template and the sealed service both name that realm.
		byte[] key = new byte[ 24 ];
		new SecureRandom().nextBytes( key );
		BasicRealm keys = new BasicRealm( "keys" );
		keys.addPrincipal( "k", Base64.toBase64( key ) );
		Realms.addRealm( keys );

		Element config = TestProduct.getDefaultConfig();
		// Security references come in at priority 3 and the Wire factory at 4.
		add( config, "soapReferenceFactories", "<factory name='security' priority='3'>electric.soap.security.references.SecuritySOAPReferenceFactory</factory>" );
		add( config, "soapHandlerFactories", "<factory name='security'>electric.soap.security.handlers.SecurityHandler</factory>" );
		add( config, "services", "<initializer>electric.soap.security.initializer.Security</initializer>" );
		// WSSSignature("client") and WSSEncryption("sealed") in the tests refer to these templates
		// by name.
		add( config, "wsSecurity", "<signatureTemplate><name>client</name><reference>//Body</reference><keyStore>" + keyStore
			+ "</keyStore><keyStorePassword>secret</keyStorePassword><alias>client</alias></signatureTemplate>" );
		add( config, "wsSecurity", "<encryptionTemplate><name>sealed</name><reference>//Body/*</reference><secretKey><realm>keys</realm><user>k</user></secretKey></encryptionTemplate>" );
		IProductConfig product = TestProduct.startup( "electric.glue.config.GLUEStd", new Hashtable(), config, false );
		Enabler.enableFeature( WSSContext.class.getName(), product );
		Enabler.enableFeature( XMLEncryptionProcessor.class.getName(), product );
		new WSSecurityConfig().config( config );
		// Every reference bound after this gets a Wire, so every call in these tests is
		// reserialized in transit.
		SOAPReferenceFactories.addFactory( "wire", ( references, endpoint, wsdl, context ) ->
		{
			references.addElement( new Wire() );
			return false;
		}, 4 );

		// user needs a token valid in realm users, and admin also needs the role admin.
		publish( "user", "<wssAuthenticate><realm>users</realm></wssAuthenticate>" );
		publish( "admin", "<wssAuthenticate><realm>users</realm><role>admin</role></wssAuthenticate>" );
		// signed needs a signature over the body made with a key the trust store holds, and sealed
		// needs the body's children encrypted with the key from realm keys.
		publish( "signed", "<wssSignature><trustStore>" + trustStore + "</trustStore><trustStorePassword>secret</trustStorePassword><reference>//Body</reference></wssSignature>" );
		publish( "sealed", "<wssEncryption><reference>//Body/*</reference><secretKey><realm>keys</realm></secretKey></wssEncryption>" );
	}

	@AfterClass
	public static void stop() throws Exception
	{
		SOAPReferenceFactories.removeFactory( "wire" );
		SOAPReferenceFactories.removeFactory( "security" );
		SOAPHandlerFactories.removeFactory( "security" );
		Registry.unpublish( "user" );
		Registry.unpublish( "admin" );
		Registry.unpublish( "signed" );
		Registry.unpublish( "sealed" );
		TestProduct.reset();
	}

	private static void add( Element config, String section, String xml ) throws Exception
	{
		// Creates the section if absent and otherwise appends to it, so the two wsSecurity
		// templates share one section.
		Element parent = config.getElement( section );
		(parent == null ? config.addElement( section ) : parent).addElement( new Document( xml ).getRoot() );
	}

	private static void publish( String path, String security ) throws Throwable
	{
		// The security element is appended to an ordinary descriptor, and its context, published
		// with the object, carries the protection.
		ServiceDescriptor descriptor = new ServiceDescriptor( new Document( "<service><constructor><class>" + Calc.class.getName()
			+ "</class></constructor><interface>" + ICalc.class.getName() + "</interface>" + security + "</service>" ) );
		Registry.publish( path, descriptor.getObject(), descriptor.getContext() );
	}

	/**
	 * Adds 1 and 2 at the path with a token, signature or encryption in the outgoing messages.
	 */
	private static int call( String path, Object security ) throws Exception
	{
		WSSContext wss = new WSSContext();
		// Dispatches on type: tokens and signatures go to their lists, and anything else is
		// treated as an encryption.
		if ( security instanceof UsernameToken )
			wss.out.getSecurityTokens().addElement( security );
		else if ( security instanceof WSSSignature )
			wss.out.getSignatures().addElement( security );
		else
			wss.out.getEncryptions().addElement( security );

		ProxyContext context = new ProxyContext();
		context.setWSSContext( wss );
		// Returns 3 when the service accepts the message.
		return ((ICalc)Registry.bind( "soaplocal:///" + path, ICalc.class, context )).add( 1, 2 );
	}

	private static void refused( String path, Object security ) throws Exception
	{
		try
		{
			call( path, security );
			fail();
		}
		catch ( UndeclaredThrowableException ex )
		{
			// A refusal reaches the caller as UndeclaredThrowableException whose cause has the
			// message "security".
			assertEquals( "security", ex.getCause().getMessage() );
		}
	}

	@Test
	public void protectsCallsAsTheDescriptorsSay() throws Exception
	{
		assertEquals( 3, call( "user", new UsernameToken( "bob", "pw" ) ) );
		// A token with a digested password is accepted just like the plain one.
		assertEquals( 3, call( "user", new UsernameToken( "bob", "pw", IWSSConstants.PASSWORD_DIGEST, true ) ) );
		refused( "user", new UsernameToken( "bob", "wrong" ) );

		assertEquals( 3, call( "signed", new WSSSignature( "client" ) ) );
		// A service that requires a signature refuses a call carrying only a token, and the sealed
		// service refuses one carrying only a signature.
		refused( "signed", new UsernameToken( "bob", "pw" ) );

		assertEquals( 3, call( "sealed", new WSSEncryption( "sealed" ) ) );
		refused( "sealed", new WSSSignature( "client" ) );
	}

	@Test
	public void guardsRoles() throws Exception
	{
		assertEquals( 3, call( "admin", new UsernameToken( "ann", "pw" ) ) );
		// bob authenticates but lacks the role admin.
		refused( "admin", new UsernameToken( "bob", "pw" ) );
	}

	@Test
	public void refusesATamperedSignedMessage() throws Exception
	{
		tamper = true;
		try
		{
			refused( "signed", new WSSSignature( "client" ) );
		}
		finally
		{
			tamper = false;
		}
	}

	@Test
	public void passesOnTheDigestOfAReceivedToken() throws Exception
	{
		UsernameToken sent = new UsernameToken( "bob", "pw", IWSSConstants.PASSWORD_DIGEST, true );
		// Rebuilding the token from its element, as a receiver would, keeps the digest in
		// Password, and sending it on still authenticates.
		UsernameToken received = (UsernameToken)new SecurityTokenFactory().createToken( sent.getElement() );
		assertEquals( sent.getDigestedPassword(), received.getElement().getTextString( "Password" ) );
		assertEquals( 3, call( "user", received ) );
	}

	@Test
	public void failsToPublishWithAGuardThatCannotBeCreated() throws Throwable
	{
		try
		{
			publish( "guarded", "<wssGuard><class>electric.soap.security.guards.NoSuchGuard</class></wssGuard>" );
			fail();
		}
		catch ( ClassNotFoundException ex )
		{
			// When the guard class cannot be loaded, nothing is left published under "guarded".
			assertNull( Registry.get( "guarded" ) );
		}
	}
}
