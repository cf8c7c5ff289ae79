/*
 * Builds named WS-Security templates from the wsSecurity section. Each signatureTemplate becomes a
 * WSSSignature with element references, a private key and a certificate taken from a key store.
 * Each encryptionTemplate becomes a WSSEncryption with one reference, an algorithm and a secret
 * key from a realm user or from Base64 text. Templates are registered under their trimmed names,
 * signatures first.
 */
package electric.glue.config.pro;

import electric.glue.config.IGLUEConfigConstants;
import electric.security.IRealm;
import electric.security.Realms;
import electric.soap.security.WSSConfigException;
import electric.soap.security.encryption.WSSEncryption;
import electric.soap.security.signature.WSSSignature;
import electric.soap.security.signature.xml.ElementReference;
import electric.soap.security.util.KeyStoreUtil;
import electric.util.product.IConfig;
import electric.util.string.Base64;
import electric.xml.Element;
import electric.xml.Elements;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Reads the named templates that WSSSignature and WSSEncryption can be made from:
 * <pre>
 * &lt;wsSecurity>
 *   &lt;signatureTemplate>&lt;name>..&lt;/name>&lt;reference>path&lt;/reference>...&lt;keyStore>..&lt;/keyStore>&lt;keyStorePassword>..&lt;/keyStorePassword>
 *     &lt;keyStoreType>JKS&lt;/keyStoreType>&lt;alias>..&lt;/alias>&lt;privateKeyPassword>..&lt;/privateKeyPassword>&lt;certificateAlias>..&lt;/certificateAlias>
 *   &lt;encryptionTemplate>&lt;name>..&lt;/name>&lt;reference>path&lt;/reference>&lt;algorithm>URI&lt;/algorithm>
 *     &lt;secretKey>&lt;user>key name&lt;/user>&lt;realm>..&lt;/realm> or &lt;base64Key>..&lt;/base64Key>&lt;/secretKey>
 * </pre>
 * The key store is a resource. The private key password defaults to the key store password and
 * the certificate alias to the alias; the realm holds the secret key as the user's Base64 password.
 */
public final class WSSecurityConfig implements IConfig, IGLUEConfigConstants
{
	public void config( Element config ) throws Throwable
	{
		Element section = config.getElement( WS_SECURITY );
		if ( section == null )
			return;

		for ( Elements elements = section.getElements( SIGNATURE_TEMPLATE ); elements.hasMoreElements(); )
		{
			Element element = elements.next();
			// The name is trimmed; a template without a name element cannot be registered.
			WSSSignature.addSignatureSpec( element.getString( SIGNATURE_NAME ).trim(), newSignature( element ) );
		}

		for ( Elements elements = section.getElements( ENCRYPTION_TEMPLATE ); elements.hasMoreElements(); )
		{
			Element element = elements.next();
			WSSEncryption.addEncryptionSpec( element.getString( ENCRYPTION_NAME ).trim(), newEncryption( element ) );
		}
	}

	private static WSSSignature newSignature( Element element ) throws Exception
	{
		WSSSignature signature = new WSSSignature();
		// Every reference element adds one ElementReference, so one signature can cover several
		// parts of a message.
		for ( Elements references = element.getElements( ELEMENT_REFERENCE ); references.hasMoreElements(); )
			signature.addReference( new ElementReference( references.next().getString().trim() ) );

		String password = element.getTrimTextString( KEY_STORE_PASSWORD );
		// Key store, password and type are read as trimmed text and passed straight to
		// KeyStoreUtil, which loads the store as a resource.
		KeyStore keyStore = KeyStoreUtil.loadKeyStoreResource( element.getTrimTextString( KEY_STORE ), password, element.getTrimTextString( KEY_STORE_TYPE ) );
		String alias = element.getTrimTextString( KEY_ALIAS );
		String keyPassword = element.getTrimTextString( PRIVATE_KEY_PASSWORD );
		// The private key password falls back to the key store password. For example, with
		// keyStorePassword "a" and no privateKeyPassword, the key is fetched with "a". The entry
		// must hold a PrivateKey for the cast to succeed.
		signature.setPrivateKey( (PrivateKey)keyStore.getKey( alias, (keyPassword == null ? password : keyPassword).toCharArray() ) );
		String certificateAlias = element.getTrimTextString( CERTIFICATE_ALIAS );
		// The certificate alias falls back to the key alias, so a single entry usually supplies
		// both the key and the certificate.
		signature.setCertificate( (X509Certificate)keyStore.getCertificate( certificateAlias == null ? alias : certificateAlias ) );
		return signature;
	}

	private static WSSEncryption newEncryption( Element element ) throws Exception
	{
		WSSEncryption encryption = new WSSEncryption();
		// Unlike a signature, an encryption template takes only the first reference element.
		encryption.setReference( new ElementReference( element.getString( ELEMENT_REFERENCE ).trim() ) );
		encryption.setAlgorithm( element.getTrimTextString( ENCRYPTION_ALGORITHM ) );

		// The secretKey element is required, because the next line reads from it directly.
		Element secretKey = element.getElement( ENCRYPTION_SECRET_KEY );
		encryption.setUserName( secretKey.getTrimTextString( ENCRYPTION_USER ) );
		String realmName = secretKey.getTrimTextString( ENCRYPTION_REALM );
		if ( realmName != null )
		{
			// The realm must already be registered in Realms, as SecurityConfig does for its
			// realms; otherwise a WSSConfigException names the missing realm.
			IRealm realm = Realms.getRealm( realmName );
			if ( realm == null )
				throw new WSSConfigException( "encryption template, realm not found: " + realmName );

			encryption.setRealm( realm );
		}

		String key = secretKey.getTrimTextString( ENCRYPTION_BASE64KEY );
		// The Base64 key is decoded to raw bytes. It is checked separately from the realm, so a
		// template may set both, either or neither.
		if ( key != null )
			encryption.setSecretKeyBytes( Base64.fromBase64( key ) );

		return encryption;
	}
}
