/*
 * Builds HTML pages as an in-memory tree on top of the electric.xml Element class and renders them
 * to a string. document() creates the html, head, title and body skeleton and hands back the body,
 * from which callers grow the page with fluent calls. Tag methods attach a new child and return it
 * so the caller can descend into it. Attribute methods set a value on the current element and
 * return it for chaining. Most form-field helpers and the empty-tag helpers add a child but return
 * the parent. asString() renders from the tree's root, so it can be called on any element of a
 * page.
 */
package electric.util.html;

import electric.xml.Attribute;
import electric.xml.Element;
import electric.xml.Parent;
import electric.xml.Text;

/**
 * Simple HTML DOM for generating HTML
 */

public class HTML extends Element implements IHTMLConstants
{
    public HTML()
    {
    }

    /**
     * The name is the tag this element renders as, e.g. "td" for a table cell.
     */
    public HTML( String name )
    {
        super( name );
    }


    /**
     * create a new html document and return its body
     */

    public static HTML document( String title )
    {
        // The head is a plain Element rather than an HTML, so it has none of this class's helpers;
        // callers only get the body returned below.
        Element head = new Element();
        head.setName( "head" );

        Element titleElement = new HTML( "title" );
        titleElement.setText( title );

        head.addChild( titleElement );

        // Head is attached before body so it is written first, since children are kept in the
        // order they are added.
        Parent document = new HTML( "html" );
        document.addChild( head );

        HTML body = new HTML( "body" );

        document.addChild( body );

        // Only the body is returned, but the html root stays reachable through getRoot(), which
        // asString() uses, so document("Report").paragraph().text("x") still renders the whole
        // page with its title.
        return body;
    }

    /**
     * add a body child to this element;
     * return the new child.
     */

    public HTML body()
    {
        // Each tag method goes through newHTML: the child is appended after any existing children
        // and returned, so calls nest, e.g. table().row().cell() yields table > tr > td.
        return newHTML( "body" );
    }

    public HTML division()
    {
        return newHTML( "div" );
    }

    public HTML span()
    {
        return newHTML( "span" );
    }

    public HTML heading( int level )
    {
        // The level is concatenated without a check, so heading(2) gives h2 while 0 or 7 give tags
        // outside h1 to h6.
        return newHTML( "h" + level );
    }

    public HTML head()
    {
        return newHTML( "head" );
    }

    public HTML ruler()
    {
        // Goes through newElement, so the hr is added but this element is returned; the rule
        // itself can't be given attributes through this call, and chaining continues on the
        // parent.
        return newElement( "hr" );
    }

    public HTML html()
    {
        return newHTML( "html" );
    }

    public HTML title()
    {
        return newHTML( "title" );
    }

    public HTML newline()
    {
        // Like ruler(), returns this element rather than the br, so text("a").newline().text("b")
        // keeps writing into the same parent.
        return newElement( "br" );
    }

    public HTML code()
    {
        return newHTML( "code" );
    }

    public HTML paragraph()
    {
        return newHTML( "p" );
    }

    public HTML preformatted()
    {
        return newHTML( "pre" );
    }

    public HTML subscript()
    {
        return newHTML( "sub" );
    }

    public HTML superscript()
    {
        return newHTML( "sup" );
    }



    public HTML bold()
    {
        return newHTML( "b" );
    }

    public HTML big()
    {
        return newHTML( "big" );
    }

    public HTML font()
    {
        return newHTML( "font" );
    }

    public HTML italic()
    {
        return newHTML( "i" );
    }

    public HTML small()
    {
        return newHTML( "small" );
    }

    public HTML typewriter()
    {
        return newHTML( "tt" );
    }

    public HTML underline()
    {
        return newHTML( "u" );
    }

    public HTML bulletList()
    {
        return newHTML( "ul" );
    }

    public HTML numberList()
    {
        return newHTML( "ol" );
    }

    public HTML item()
    {
        return newHTML( "lI" );
    }

    public HTML definitionList()
    {
        return newHTML( "dl" );
    }

    public HTML definitionKey()
    {
        return newHTML( "dt" );
    }

    public HTML definitionValue()
    {
        return newHTML( "dd" );
    }

    public HTML link( String href )
    {
        // Built by hand rather than through newHTML because the href is added as an Attribute
        // object flagged with setRaw(true), the only attribute in this class set that way; all
        // others go through setAttribute with plain strings.
        HTML anchor = new HTML( "a" );
        Attribute raw = new Attribute( "href", href );
        raw.setRaw( true );

        anchor.setAttribute( raw );
        addChild( anchor );

        // The anchor is returned so its visible text can be added to it, e.g.
        // link(url).text("Home").
        return anchor;
    }

    public HTML table()
    {
        return newHTML( "table" );
    }

    public HTML cols( String number )
    {
        // Numeric attributes such as this one take a String and pass it through unchanged, so
        // callers format the number themselves.
        return newAttribute( "cols", number );
    }

    public HTML cell()
    {
        return newHTML( "td" );
    }

    public HTML cellHeading()
    {
        return newHTML( "th" );
    }

    public HTML row()
    {
        return newHTML( "tr" );
    }

    public HTML frameset()
    {
        return newHTML( "frameset" );
    }

    public HTML frame()
    {
        return newHTML( "frame" );
    }

    public HTML image()
    {
        return newHTML( "img" );
    }


    //<style> html element
    public HTML style()
    {
        return newHTML( "style" );
    }

    public HTML styleclass( String styleClassName )
    {
        return newAttribute( "class", styleClassName );
    }

    //end <style>

    //form html elements
    public HTML form( String method, String action )
    {
        // The form is returned so fields can be added inside it; the field helpers below return
        // the element they were called on, so several can be chained onto one form.
        HTML form = new HTML( "form" );
        form.setAttribute( "method", method );
        form.setAttribute( "action", action );

        addChild( form );

        return form;
    }

    public HTML hidden( String name, String value )
    {
        Element field = new HTML( "input" );
        field.setAttribute( "type", "hidden" );
        field.setAttribute( "name", name );
        field.setAttribute( "value", value );

        addChild( field );

        // Returns this, not the input, so hidden(...).submit(...) keeps adding siblings to the
        // same form.
        return this;
    }

    public HTML submit( String value )
    {
        Element field = new HTML( "input" );
        field.setAttribute( "type", "submit" );
        field.setAttribute( "value", value );

        addChild( field );

        return this;
    }

    public HTML button( String src )
    {
        Element field = new HTML( "input" );
        field.setAttribute( "type", "image" );
        field.setAttribute( "src", src );

        addChild( field );

        return this;
    }

    public HTML reset( String value )
    {
        Element field = new HTML( "input" );
        field.setAttribute( "type", "reset" );
        field.setAttribute( "value", value );

        addChild( field );

        return this;
    }


    public HTML option( String value, boolean selected, String description )
    {
        // Meant for the select returned by dropMenu or scrollMenu: the option is added to this
        // element and this is returned, so options chain, e.g. dropMenu("c").option("1", true,
        // "One").option("2", false, "Two").
        Element option = new HTML( "option" );
        option.setText( description );

        option.setAttribute( "value", value );

        // An unselected option gets no selected attribute at all, not one holding a false value.
        if( selected )
            option.setAttribute( "selected", "selected" );

        addChild( option );

        return this;
    }

    public HTML textBox( String name, int size, int maxLength, String value )
    {
        Element field = new HTML( "input" );
        field.setAttribute( "type", "text" );
        field.setAttribute( "name", name );
        field.setAttribute( "value", value );
        // Size is always written, but maxlength only when positive, so textBox("q", 20, 0, "")
        // renders size="20" with no length limit, while a maxLength of 40 adds maxlength="40".
        field.setAttribute( "size", Integer.toString( size ) );

        if( maxLength > 0 )
            field.setAttribute( "maxlength", Integer.toString( maxLength ) );

        addChild( field );

        return this;
    }

    public HTML checkbox( String name, boolean checked, String value )
    {
        Element field = new HTML( "input" );
        field.setAttribute( "type", "checkbox" );
        field.setAttribute( "name", name );
        field.setAttribute( "value", value );

        // The checked attribute appears only when true; leaving it out is what leaves the box
        // unticked.
        if( checked )
            field.setAttribute( "checked", "checked" );

        addChild( field );

        return this;
    }

    public HTML radio( String name, boolean checked, String value )
    {
        Element field = new HTML( "input" );
        field.setAttribute( "type", "radio" );
        field.setAttribute( "name", name );
        field.setAttribute( "value", value );

        if( checked )
            field.setAttribute( "checked", "checked" );

        addChild( field );

        return this;
    }

    public HTML textArea( String name, int rows, int cols )
    {
        // Unlike the input helpers, the textarea is returned so its initial text can be added
        // inside it.
        HTML field = new HTML( "textarea" );
        field.setAttribute( "name", name );
        field.setAttribute( "rows", Integer.toString( rows ) );
        field.setAttribute( "cols", Integer.toString( cols ) );

        addChild( field );

        return field;
    }

    public HTML dropMenu( String name )
    {
        HTML select = new HTML( "select" );
        select.setAttribute( "name", name );

        addChild( select );

        return select;
    }

    public HTML scrollMenu( String name, int size, boolean multiple )
    {
        HTML select = new HTML( "select" );
        select.setAttribute( "name", name );
        // Size is always set; multiple is added only when asked for, so otherwise a single choice
        // is allowed.
        select.setAttribute( "size", Integer.toString( size ) );

        if( multiple )
            select.setAttribute( "multiple", "multiple" );

        addChild( select );

        return select;
    }


    // end form html elements


    /**
     * get this document as a String.
     */

    public String asString()
    {
        // Renders from the root rather than from this element, so calling it on a nested element,
        // such as the body from document(), still yields the whole page.
        return getRoot().toString( -1 );
    }


    //set attribute methods
    public HTML backgroundColor( String color )
    {
        return newAttribute( "bgcolor", color );
    }

    public HTML textColor( String color )
    {
        return newAttribute( "text", color );
    }

    public HTML linkColor( String color )
    {
        return newAttribute( "link", color );
    }

    public HTML vlinkColor( String color )
    {
        return newAttribute( "vlink", color );
    }

    public HTML alinkColor( String color )
    {
        return newAttribute( "alink", color );
    }

    public HTML backgroundImage( String url )
    {
        return newAttribute( "background", url );
    }

    /**
     * Add raw text to this element
     */

    public HTML raw( String text )
    {
        // Differs from text() only in wrapping the string in a Text node flagged with setRaw(true)
        // before adding it; text() hands the plain string to addText.
        Text newText = new Text( text );
        newText.setRaw( true );
        addText( newText );

        return this;
    }


    /**
     * Add text to this element.
     */

    public HTML text( String text )
    {
        addText( text );

        return this;
    }

    public HTML fontColor( String color )
    {
        return newAttribute( "color", color );
    }

    public HTML fontSize( int size )
    {
        return newAttribute( "size", Integer.toString( size ) );
    }

    public HTML fontFace( String face )
    {
        return newAttribute( "face", face );
    }

    public HTML strike()
    {
        return newHTML( "strike" );
    }


    public HTML align( String alignment )
    {
        return newAttribute( "align", alignment );
    }

    public HTML valign( String alignment )
    {
        return newAttribute( "valign", alignment );
    }

    public HTML stylesheet( String filename )
    {
        // Intended for the head: adds a link element with rel fixed to stylesheet and the given
        // filename as its href, and returns the new element.
        HTML stylesheet = new HTML( "link" );
        stylesheet.setAttribute( "rel", "stylesheet" );
        stylesheet.setAttribute( "href", filename );

        addChild( stylesheet );

        return stylesheet;
    }

    public HTML source( String path )
    {
        return newAttribute( "src", path );
    }

    public HTML alt( String alt )
    {
        return newAttribute( "alt", alt );
    }

    public HTML verticalSpace( String number )
    {
        return newAttribute( "vspace", number );
    }

    public HTML horizontalSpace( String number )
    {
        return newAttribute( "hspace", number );
    }

    public HTML border( String pixels )
    {
        return newAttribute( "border", pixels );
    }

    public HTML cellSpacing( String space )
    {
        return newAttribute( "cellspacing", space );
    }

    public HTML cellPadding( String space )
    {
        return newAttribute( "cellpadding", space );
    }


    public HTML width( String width )
    {
        return newAttribute( "width", width );
    }

    public HTML rowSpan( String rowSpan )
    {
        return newAttribute( "rowspan", rowSpan );
    }

    public HTML colSpan( String colSpan )
    {
        return newAttribute( "colspan", colSpan );
    }

    public HTML rows( String rows )
    {
        return newAttribute( "rows", rows );
    }

    public HTML name( String name )
    {
        return newAttribute( "name", name );
    }

    public HTML target( String target )
    {
        return newAttribute( "target", target );
    }

    //end set attribute methods

    /**
     * add child of given name.
     */

    private HTML newHTML( String name )
    {
        // Shared by the tag methods: appends the child and returns it, so the caller continues
        // inside the new element.
        HTML child = new HTML( name );
        addChild( child );

        return child;
    }

    /**
     * set an attribute of this element;
     * return this
     */

    private HTML newAttribute( String name, String text )
    {
        // Sets the attribute on this element and returns this, so attribute calls string together,
        // e.g. table().border("1").width("100%").
        setAttribute( name, text );

        return this;
    }

    /**
     * add child of given name but return this.
     */

    private HTML newElement( String name )
    {
        // Used for the empty tags hr and br: appends the child but returns this, since nothing
        // goes inside such a tag.
        addChild( new HTML( name ) );

        return this;
    }
}
