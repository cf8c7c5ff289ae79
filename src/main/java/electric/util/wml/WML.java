package electric.util.wml;

import electric.xml.DocType;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Instruction;
import electric.xml.Parent;

/**
 * Provides methods to create XML documents for the Wireless Markup Language (WML).
 * 
 */
public class WML extends Element
	implements IWMLConstants	
{
	/**
	 * These single shared instances are added to every document that newDocument creates.
	 */
	private static final Instruction VERSION = new Instruction("xml", "version=\"1.0\"");
	private static DocType DOCTYPE = new DocType( "wml" );
	
	static
	{
		DOCTYPE.setIds("-//WAPFORUM//DTD WML 1.1//EN", "http://www.wapforum.org/DTD/wml_1.1.xml" );		
	}
	
	public WML()
	{	
	}
	
	/**
	 * Creates new element for the specified name
	 * 
	 * @param name
	 */
	public WML( String name )
	{
		super( name );
	}
	
	/**
	 * Returns a new WML XML Document.
	 * 
	 * @return A WML XML Document
	 */
	public static WML newDocument()
	{		
		// The prolog and doctype come before the root. The method returns the root "wml" element,
		// not the Document; asString reaches the document through getDocument.
		Parent document = new Document();
		
		document.addChild( VERSION );
		document.addChild( DOCTYPE );		
		
		WML wml = new WML("wml");
		
		document.addChild( wml );

		return wml;
	}
	
	/**
	 * This element specifies a card within this deck.
	 * 
	 * @param id The attribute specifies a unique identifier for the card.
	 * @return A WML XML Card element. 
	 */
	public WML card( String id )
	{
		// Returns the new child, so further calls build inside the card. id, title and align
		// instead set attributes on this element and return it.
		WML card = newWML("card");
		
		card.setAttribute("id", id );
		
		return card;
	}
	
	/**
	 * Specifies a anchor identifier for a card
	 *
	 * @param id The value for the card identifier
	 */
	public WML id( String id )
	{
		// Sets the attribute on this element, so the calls can be chained.
		return newAttribute("id", id );
	}
	
	/**
	 * This attribute specifies an optional label to be used by the user agent
	 * in its presentation of this card. 
	 * 
	 * @param title The title string
	 */
	public WML title( String title )
	{
		return newAttribute("title", title );
	}

	/**
	 * This element specifies a deck header and it is mandatory when meta
	 * data is passed with the deck.
	 */
	public WML head()
	{
		return newWML("head");
	}
		
	/**
	 * This method allows deck dependent properties to be specified using
	 * the meta element.
	 */
	public WML meta()
	{
		return newWML("meta");
	}

	/**
	 * This element specifies a deck and it is mandatory for the whole deck.
	 */
	public WML wml()
	{
		return newWML("wml");
	}
	
	/**
	 * Inserts a new line.
	 */
	public WML newline()
	{
		// Returns this element, not the new br, so text that follows stays a sibling of the line
		// break.
		return newElement("br");
	}
	
	/**
	 * Generates a paragraph tag
	 */
	public WML paragraph()
	{
		return newWML("p");
	}
	
	/**
	 * Generates preformatted tags
	 */
	public WML preformatted()
	{
		return newWML("pre");
	}
	
	/**
	 * Generates bold tags
	 */
	public WML bold()
	{
		return newWML("b");
	}	
	
	/**
	 * Generates big tags
	 */
	public WML big()
	{
		return newWML("big");
	}		
	
	/**
	 * Generates emphasis tags
	 */
	public WML emphasized()
	{
		return newWML("em");
	}	
	
	/**
	 * Generates italic tags
	 */
	public WML italic()
	{
		return newWML("i");
	}
	
	/**
	 * Generates small tags
	 */
	public WML small()
	{
		return newWML("small");
	}	
	
	/**
	 * Generates strong tags
	 */
	public WML strong()
	{
		return newWML("strong");
	}	
	
	/**
	 * Generates underline tags
	 */
	public WML underline()
	{
		return newWML("u");
	}
	
	/**
	 * Specifies a list of options. The user agent may treat this as a pop-up list, radio-button list, or in other ways.
	 */
	public WML select( String name )
	{
		WML select = newWML("select");
		
		select.setAttribute("name", name );
		
		return select;
	}
	
	/**
	 * Specifies an individual option in a select list.
	 */
	public WML option( String value )
	{
		WML option = newWML("option");
		
		option.setAttribute("value", value );
		
		return option;
	}		
	
	/**
	 * An event handler that specifies the action to occur when the associated type event occurs.
	 */
	public WML when( String type )
	{
		// The method is named when, but it creates a "do" element whose type attribute names the
		// event.
		WML when = newWML("do");
		
		when.setAttribute("type", type );
		
		return when;		
	}
	
	/**
	 * Operates like a URL in HTML.  But instead of specifying a document to be retrieved, the URL is interpreted to refer to a card that must be displayed in the current WML deck or in a newly retrieved deck.
	 * 
	 * @param href the Uniform Resource Identifier
	 */
	public WML go( String href )
	{
		WML go = newWML("go");
		
		go.setAttribute("href", href );
		
		return go;		
	}
	
	/**
	 * Controls the alignment of text and images relative to the display.
	 * 
	 */
	public WML align( String align )
	{
		return newAttribute("align", align );
	}
	
	/**
	 * Adds text to the current XML element.
	 * @param text The text to add
	 */
	public WML text( String text )
	{
		// Returns this, so text and more elements can be chained on the same element.
		addText(text);
		
		return this;
	}
	
	/**
	 * Returns the markup as a string
	 */
	public String asString()
	{
		// Serializes the whole owning document, including prolog and doctype, not only this
		// element.
		return getDocument().toString( -1 );
	}
	
	/**
	 * Appends a child and returns that child for nesting. Compare newElement, which returns this.
	 */
	private WML newWML( String name )
	{
		WML wml = new WML( name );
		
		addChild(wml);
		
		return wml;
	}
	
	private WML newAttribute( String name, String value )
	{
		setAttribute(name, value);
		
		return this;
	}	
	
	private WML newElement( String name )
	{
		addChild( new WML(name) );
		
		return this;		
	}
}
