/*
 * A RemoteException that carries the fields of a SOAP fault. SOAPMessage.setException writes them
 * into a Fault element, adding the soap: prefix to the code, and getSOAPException reads them back
 * with the prefix removed, so codes are held bare, such as "Server" or "Client".
 */
package electric.soap;

import java.rmi.RemoteException;

/**
 * A SOAP fault: the fault string as message, the fault code and optionally the fault actor and
 * the detail, which is the XML text of the detail element.
 */
public class SOAPException extends RemoteException
{
	private String faultcode;
	private String faultactor;
	/**
	 * Holds XML text. setException parses it and adds its root to the Fault, and falls back to
	 * plain text in a detail element when it does not parse.
	 */
	private String detail;

	/**
	 * A fault with code "Server".
	 */
	public SOAPException( String faultstring )
	{
		this( faultstring, "Server" );
	}

	public SOAPException( String faultstring, String faultcode )
	{
		this( faultstring, faultcode, null, null );
	}

	public SOAPException( String faultstring, String faultcode, String faultactor, String detail )
	{
		super( faultstring );
		this.faultcode = faultcode;
		this.faultactor = faultactor;
		this.detail = detail;
	}

	public String getFaultCode()
	{
		return faultcode;
	}

	public String getFaultActor()
	{
		return faultactor;
	}

	public String getDetail()
	{
		return detail;
	}
}
