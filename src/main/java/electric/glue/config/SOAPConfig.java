/*
 * Applies the SOAP sections of a configuration to process-wide registries and static defaults. The
 * order is fixed: registries, reference factories, handler factories, interceptors, retries,
 * encoding, attachments, and last the service defaults. Classes are loaded through ClassLoaders;
 * registries and factories whose class is absent are skipped, but service initializers are loaded
 * without that check. getElements is also used by HTTPConfig for its list sections.
 */
package electric.glue.config;

import electric.registry.IRegistry;
import electric.registry.Registry;
import electric.service.descriptor.IInitializer;
import electric.service.descriptor.ServiceDescriptor;
import electric.service.wrapper.ServiceWrapper;
import electric.soap.handlers.SOAPHandlerFactories;
import electric.soap.http.reference.SOAPToHTTP;
import electric.soap.references.ISOAPReferenceFactory;
import electric.soap.references.SOAPReferenceFactories;
import electric.soap.util.SOAPEncodings;
import electric.soap.wsdl.SOAPBinding;
import electric.util.Context;
import electric.util.classloader.ClassLoaders;
import electric.util.constructor.Constructor;
import electric.util.mime.MIMEBuilder;
import electric.util.product.IConfig;
import electric.xml.Element;
import electric.xml.Elements;

/**
 * Reads the registries, the SOAP reference and handler factories, the application's SOAP
 * interceptors, the SOAP/HTTP retries, encoding and attachment root, and the services' default
 * style, wrapper and initializers:
 * <pre>
 * &lt;registries>&lt;registry name="rebind" priority="1">&lt;class>...&lt;/class>&lt;args>&lt;arg>...&lt;/arg>&lt;/args>&lt;/registry>...
 * &lt;soapReferenceFactories>&lt;factory name="local" priority="5">class&lt;/factory>...
 * &lt;soapHandlerFactories>&lt;factory name="logging">handler class&lt;/factory>...
 * &lt;soapInterceptors>&lt;inboundSoapRequestInterceptor>class&lt;/inboundSoapRequestInterceptor>...
 * &lt;soapHttp>&lt;invokeMaxRetry>2&lt;/invokeMaxRetry>&lt;/soapHttp>
 * &lt;soapEncoding>&lt;xmlEncoding>UTF-8&lt;/xmlEncoding>&lt;useSystemDefault>false&lt;/useSystemDefault>&lt;/soapEncoding>
 * &lt;soapAttachments>&lt;rootContentId>id of the SOAP part&lt;/rootContentId>&lt;/soapAttachments>
 * &lt;services>&lt;defaultStyle>rpc&lt;/defaultStyle>&lt;wrapper>class&lt;/wrapper>&lt;initializer>class&lt;/initializer>...
 * </pre>
 * A missing priority is 5. A registry or factory replaces the one of the same name, so the
 * configuration can be read again; one whose class is not in this build is skipped.
 */
public final class SOAPConfig implements IConfig, IGLUEConfigConstants
{
	public void config( Element config ) throws Throwable
	{
		for ( Elements elements = getElements( config, REGISTRIES, REGISTRY ); elements.hasMoreElements(); )
		{
			Element element = elements.next();
			// The class is loaded only to test that it exists; Constructor then builds the
			// instance from the whole element.
			if ( load( element.getString( "class" ) ) == null )
				continue;

			String name = element.getAttributeValue( REGISTRY_NAME );
			Registry.getCompoundRegistry().removeRegistry( name );
			// Priority comes from the priority attribute, so priority="1" gives 1.0.
			Registry.getCompoundRegistry().addRegistry( name, (IRegistry)new Constructor( element ).newInstance(), getPriority( element ) );
		}

		for ( Elements elements = getElements( config, SOAP_REFERENCE_FACTORIES, SOAP_REFERENCE_FACTORY ); elements.hasMoreElements(); )
		{
			Element element = elements.next();
			// Here the class name is the element's text, not a class child element.
			Class factory = load( element.getString() );
			if ( factory == null )
				continue;

			String name = element.getAttributeValue( SOAP_REFERENCE_FACTORY_NAME );
			SOAPReferenceFactories.removeFactory( name );
			// The instance is made with the public no-argument constructor through
			// Class.newInstance.
			SOAPReferenceFactories.addFactory( name, (ISOAPReferenceFactory)factory.newInstance(), getPriority( element ) );
		}

		for ( Elements elements = getElements( config, SOAP_HANDLER_FACTORIES, SOAP_HANDLER_FACTORY ); elements.hasMoreElements(); )
		{
			Element element = elements.next();
			Class handler = load( element.getString() );
			// Handler factories are registered as classes, not instances, and with no remove step
			// before adding.
			if ( handler != null )
				SOAPHandlerFactories.addFactory( element.getAttributeValue( SOAP_HANDLER_FACTORY_NAME ), handler );
		}

		Element interceptors = config.getElement( SOAP_INTERCEPTORS );
		if ( interceptors != null )
			for ( Elements elements = interceptors.getElements(); elements.hasMoreElements(); )
			{
				Element element = elements.next();
				Context.application().addProperty( element.getName(), element.getString().trim() );
			}

		Element soapHttp = config.getElement( SOAP_HTTP );
		if ( soapHttp != null && soapHttp.hasElement( SOAP_INVOKE_MAX_RETRY ) )
			SOAPToHTTP.setMaxRetries( soapHttp.getInt( SOAP_INVOKE_MAX_RETRY ) );

		Element encoding = config.getElement( SOAP_ENCODING );
		if ( encoding != null && encoding.hasElement( SOAP_XML_ENCODING ) )
			SOAPEncodings.setDefaultEncoding( encoding.getTrimTextString( SOAP_XML_ENCODING ) );
		if ( encoding != null && encoding.hasElement( SOAP_USE_SYSTEM_DEFAULT_ENCODING ) )
			SOAPEncodings.setUseSystemDefaultEncoding( encoding.getBoolean( SOAP_USE_SYSTEM_DEFAULT_ENCODING ) );

		Element attachments = config.getElement( ATTACHMENTS );
		if ( attachments != null && attachments.hasElement( SOAP_ATTACHMENT_ROOT_CONTENT_ID ) )
			MIMEBuilder.setRootContentId( attachments.getTrimTextString( SOAP_ATTACHMENT_ROOT_CONTENT_ID ) );

		Element services = config.getElement( SERVICES );
		// Without a services section the method stops here, with everything above already applied.
		if ( services == null )
			return;

		if ( services.hasElement( DEFAULT_STYLE ) )
			SOAPBinding.setDefaultStyle( services.getTrimTextString( DEFAULT_STYLE ) );

		if ( services.hasElement( SERVICE_WRAPPER ) )
			ServiceWrapper.setServiceWrapper( services.getString( SERVICE_WRAPPER ).trim() );

		// Unlike registries, an initializer whose class is missing makes loadClass throw
		// ClassNotFoundException out of config.
		for ( Elements elements = services.getElements( SERVICE_INITIALIZER ); elements.hasMoreElements(); )
			ServiceDescriptor.addInitializer( (IInitializer)ClassLoaders.loadClass( elements.next().getString().trim() ).newInstance() );
	}

	/**
	 * The children of the section; none when the section is missing.
	 */
	static Elements getElements( Element config, String section, String name )
	{
		Element element = config.getElement( section );
		// When the section is missing, config.getElements(section) looks for children with that
		// name, and there are none, so the result is empty rather than null.
		return element == null ? config.getElements( section ) : element.getElements( name );
	}

	/**
	 * Returns the named class, or null if it is not in this build.
	 */
	private static Class load( String name )
	{
		try
		{
			// Trimmed so that whitespace around the class name in the XML is ignored.
			return ClassLoaders.loadClass( name.trim() );
		}
		catch ( ClassNotFoundException ex )
		{
			return null;
		}
	}

	private static float getPriority( Element element )
	{
		String priority = element.getAttributeValue( REGISTRY_PRIORITY );
		// Registries and reference factories both read this attribute. "2.5" gives 2.5, a missing
		// attribute gives 5, and non-numeric text throws NumberFormatException.
		return priority == null ? 5 : Float.parseFloat( priority );
	}
}
