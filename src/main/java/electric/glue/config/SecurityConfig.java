/*
 * Registers the configured realms in Realms, then sets the realm and authentication method that
 * HTTPContext uses by default. Realms are added before any default is set. The top-level defaults
 * are applied first and the webServer values second. Because setDefaults skips nulls, a webServer
 * value replaces a default only when it is present.
 */
package electric.glue.config;

import electric.security.IRealm;
import electric.security.Realms;
import electric.servlet.HTTPContext;
import electric.util.constructor.Constructor;
import electric.util.product.IConfig;
import electric.xml.Element;
import electric.xml.Elements;

/**
 * Reads the realms and how the web server authenticates:
 * <pre>
 * &lt;realms>&lt;realm>&lt;class>electric.security.acl.ACLRealm&lt;/class>&lt;args>&lt;arg>admin&lt;/arg>&lt;/args>&lt;/realm>...
 * &lt;defaultRealm>admin&lt;/defaultRealm>
 * &lt;http>&lt;defaultAuthMethod>Basic&lt;/defaultAuthMethod>...
 * &lt;webServer>&lt;realm>admin&lt;/realm>&lt;authMethod>Digest&lt;/authMethod>...
 * </pre>
 * Each realm is registered in Realms by its own name. The webServer's realm and authMethod, when
 * given, win over defaultRealm and defaultAuthMethod.
 */
public final class SecurityConfig implements IConfig, IGLUEConfigConstants
{
	public void config( Element config ) throws Throwable
	{
		Element realms = config.getElement( REALMS );
		if ( realms != null )
			for ( Elements elements = realms.getElements( REALM ); elements.hasMoreElements(); )
				Realms.addRealm( (IRealm)new Constructor( elements.next() ).newInstance() );

		Element http = config.getElement( HTTP );
		// An absent http section passes a null auth method, so only defaultRealm can take effect
		// here.
		setDefaults( config.getTrimTextString( DEFAULT_REALM ), http == null ? null : http.getTrimTextString( DEFAULT_HTTP_AUTH_METHOD ) );

		// This runs after the defaults, so a webServer realm or authMethod that is given overrides
		// them, and one that is absent keeps them.
		Element webServer = config.getElement( WEB_SERVER );
		if ( webServer != null )
			setDefaults( webServer.getTrimTextString( WEB_SERVER_REALM ), webServer.getTrimTextString( WEB_SERVER_AUTH_METHOD ) );
	}

	/**
	 * Sets what is given; a null leaves the earlier value.
	 */
	private static void setDefaults( String realm, String authMethod )
	{
		if ( realm != null )
			HTTPContext.setDefaultRealm( realm );

		if ( authMethod != null )
			HTTPContext.setDefaultAuthMethod( authMethod );
	}
}
