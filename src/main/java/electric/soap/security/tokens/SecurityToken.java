/*
 * Base of all security tokens: holds the wsu:Id and requires subclasses to convert themselves to
 * and from their header element.
 */
package electric.soap.security.tokens;

import electric.xml.Element;

/**
 * A token of a wsse:Security header. The id is the wsu:Id by which signatures refer to it.
 */
public abstract class SecurityToken
{
	/**
	 * Null until setId is called; nothing here generates it.
	 */
	protected String id;

	public String getId()
	{
		return id;
	}

	public void setId( String id )
	{
		this.id = id;
	}

	/**
	 * The token as a new element for a Security header.
	 */
	public abstract Element getElement();

	/**
	 * Reads the token from its element.
	 */
	public abstract void setElement( Element element );
}
