/*
 * Builds a java.security.KeyStore from a file path or from a resource loaded through
 * ResourceLoaders; both routes feed one private loader, which picks the store type and unlocks the
 * store with the given password.
 */
package electric.soap.security.util;

import electric.util.resourceloader.ResourceLoaders;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class KeyStoreUtil {
	public static KeyStore loadKeyStoreFile(String location, String password, String type) throws KeyStoreException, IOException, 
																		NoSuchAlgorithmException, CertificateException {
		return loadKeyStore( new FileInputStream( location ), password, type );
	}
	
	public static KeyStore loadKeyStoreResource(String location, String password, String type) throws KeyStoreException, IOException, 
																		NoSuchAlgorithmException, CertificateException {
		// The whole resource is read into memory and wrapped in a ByteArrayInputStream, so the
		// shared loader gets the same stream interface as for a file.
		byte bytes[] = ResourceLoaders.loadResource(location);
		
		return loadKeyStore( new ByteArrayInputStream( bytes ), password, type );
	}
	
	private static KeyStore loadKeyStore(InputStream input, String password, String type) throws KeyStoreException, IOException, 
																		NoSuchAlgorithmException, CertificateException {

		// A null type selects "JKS". The password must be non-null, since toCharArray is called on
		// it.
		if (type == null) type = "JKS";
		KeyStore keystore = KeyStore.getInstance(type);
		keystore.load(input, password.toCharArray());
		
		return keystore;
	}
}
