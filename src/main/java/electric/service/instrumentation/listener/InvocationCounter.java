/*
 * Keeps one process-wide pair of counters. start registers this instance as the inbound
 * interceptor, which counts every request, and an inner outbound interceptor, which counts
 * responses flagged as exceptions. Every read and update of the counters is synchronized on the
 * instance.
 */
package electric.service.instrumentation.listener;

import electric.glue.context.ApplicationContext;
import electric.soap.ISOAPInterceptor;
import electric.soap.SOAPMessage;
import electric.util.Context;

/**
 * Counts the SOAP requests the services of this process receive and the responses that carry a
 * fault, once started as an application-wide interceptor.
 */
public final class InvocationCounter implements ISOAPInterceptor
{
  private static final InvocationCounter instance = new InvocationCounter();

  private boolean started;
  /**
   * Plain int counters; past Integer.MAX_VALUE they wrap to negative.
   */
  private int totalRequests;
  private int totalFailures;

  public static InvocationCounter getInstance()
  {
    return instance;
  }

  /**
   * Intercepts inbound requests and outbound responses from now on; a second call does nothing.
   */
  public synchronized void start()
  {
    // The flag stops a second registration, which would count each request and each failure twice.
    if ( started )
      return;

    started = true;
    ApplicationContext.addInboundSoapRequestInterceptor( this );
    ApplicationContext.addOutboundSoapResponseInterceptor( new ISOAPInterceptor()
    {
      public void intercept( SOAPMessage message, Context context )
      {
        if ( message.isException() )
          failed();
      }
    } );
  }

  public synchronized void intercept( SOAPMessage message, Context context )
  {
    totalRequests++;
  }

  private synchronized void failed()
  {
    totalFailures++;
  }

  public synchronized int getTotalRequests()
  {
    return totalRequests;
  }

  public synchronized int getTotalFailures()
  {
    return totalFailures;
  }
}
