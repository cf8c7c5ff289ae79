/*
 * Switches on instrumentation from the instrumentation section: HTTP byte counting on socket
 * channels, and counting of service calls and failures.
 */
package electric.glue.config.pro;

import electric.glue.config.IGLUEConfigConstants;
import electric.net.socket.SocketChannel;
import electric.service.instrumentation.listener.InvocationCounter;
import electric.util.product.IConfig;
import electric.xml.Element;

/**
 * Reads the instrumentation section: instrumentHttp has socket channels count their bytes,
 * instrumentServices starts the counting of service requests and failures.
 */
public final class InstrumentationConfig implements IConfig, IGLUEConfigConstants
{
	public void config( Element config ) throws Throwable
	{
		Element element = config.getElement( INSTRUMENTATION );
		if ( element == null )
			return;

		// An explicit true or false is passed on; when the element is absent, the current setting
		// is left alone.
		if ( element.hasElement( INSTRUMENT_HTTP ) )
			SocketChannel.needInstrumentation( element.getBoolean( INSTRUMENT_HTTP ) );
		// Only true has an effect; false or absent never stops a counter that is already running.
		if ( element.hasElement( INSTRUMENT_SERVICE_CALLS ) && element.getBoolean( INSTRUMENT_SERVICE_CALLS ) )
			InvocationCounter.getInstance().start();
	}
}
