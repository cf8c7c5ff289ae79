/*
 * Defines the strategy an operation uses for one style and use. It supplies a reader for incoming
 * bodies and writers that start the request or response body. It also filters the optimizations
 * the style accepts, gives a message its envelope and builds the operation's parameters from the
 * WSDL messages. The request and response names it keeps are the element names the rpc writers
 * wrap the body in.
 */
package electric.soap.wsdl;

import electric.soap.SOAPMessage;
import electric.soap.SOAPOptimizations;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.schema.SchemaException;

/**
 * Reads and writes the body of the SOAP messages of an operation in one style and use, and builds
 * the operation's parameters from its WSDL messages.
 */
public interface ISOAPWriter
{
    /**
     * Returns a reader over the body of an incoming message of this style.
     */
    public IReader getReader( SOAPMessage message );

    public IWriter getRequestWriter( SOAPMessage message );

    public IWriter getResponseWriter( SOAPMessage message );

    /**
     * Returns the optimizations this style keeps from those offered; the rpc writer keeps them
     * all.
     */
    public SOAPOptimizations selectOptimizations( SOAPOptimizations optimizations );

    /**
     * True for rpc/encoded messages.
     */
    public boolean isRPC();

    /**
     * Writes the style attribute on a <soap:binding> or <soap:operation>.
     */
    public void writeStyle( Element binding );

    /**
     * Gives the message a new envelope of this style.
     */
    public void setDocument( SOAPMessage message, SOAPOptimizations optimizations );

    /**
     * Fills the operation's return value, parameters and in/out counts from its WSDL input and
     * output messages.
     */
    public void setParameters()
        throws SchemaException;

    public String getRequestName();

    public void setRequestName( String requestName );

    public String getResponseName();

    public void setResponseName( String responseName );
}
