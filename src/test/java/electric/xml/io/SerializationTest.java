/*
 * Round-trip tests that write Java objects as SOAP-encoded and as literal XML, reparse the text,
 * and read the objects back, checking values, shared references and attribute forms. The Item and
 * Part classes supply the object graphs. newItem fills an Item and assertItem checks the fields it
 * set, so the two must change together. The class fixture runs all tests between
 * TestProduct.startup and TestProduct.reset, and the map test clears its global mappings in a
 * finally block.
 */
package electric.xml.io;

import static org.junit.Assert.*;

import electric.util.product.TestProduct;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.encoded.EncodedReader;
import electric.xml.io.encoded.EncodedWriter;
import electric.xml.io.literal.LiteralReader;
import electric.xml.io.literal.LiteralWriter;
import electric.xml.io.schema.SchemaException;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Java objects written as SOAP encoded and as literal XML and read back.
 */
public class SerializationTest
{
	/**
	 * Fields cover primitives, wrappers, a date, an array, a self link, collections, an untyped
	 * Object and an XML Element; note is private with a getter and setter, so its round trip
	 * covers a value held outside the public fields.
	 */
	public static class Item
	{
		public String name;
		public int count;
		public Integer total;
		public Date made;
		public double[] sizes;
		public Item next;
		public Vector tags;
		public Hashtable props;
		public Object any;
		public Element extra;
		private String note;

		public String getNote()
		{
			return note;
		}

		public void setNote( String note )
		{
			this.note = note;
		}
	}

	/**
	 * Has one field, whose XML name the map test changes to label.
	 */
	public static class Part
	{
		public String name;
	}

	@BeforeClass
	public static void start() throws Throwable
	{
		TestProduct.startup( false );
	}

	@AfterClass
	public static void stop() throws Exception
	{
		TestProduct.reset();
	}

	/**
	 * Leaves next null: the encoded test sets it to form a cycle, and the literal test expects it
	 * to stay null. As the fractional-seconds test confirms, 1000000000000 ms is
	 * 2001-09-09T01:46:40Z.
	 */
	private static Item newItem() throws Exception
	{
		Item item = new Item();
		item.name = "box";
		item.count = 3;
		item.total = Integer.valueOf( 7 );
		item.made = new Date( 1000000000000L );
		item.sizes = new double[] { 1.5, 2 };
		item.tags = new Vector();
		item.tags.addElement( "red" );
		item.tags.addElement( Integer.valueOf( 1 ) );
		item.props = new Hashtable();
		item.props.put( "k", "v" );
		item.any = "text";
		item.extra = new Document( "<a x='1'><b>t</b></a>" ).getRoot();
		item.setNote( "fragile" );
		return item;
	}

	/**
	 * The Vector is compared through its text, which checks order and values but cannot tell the
	 * Integer 1 from the string "1".
	 */
	private static void assertItem( Item item )
	{
		assertEquals( "box", item.name );
		assertEquals( 3, item.count );
		assertEquals( Integer.valueOf( 7 ), item.total );
		assertEquals( new Date( 1000000000000L ), item.made );
		assertEquals( 2.0, item.sizes[ 1 ], 0 );
		assertEquals( "[red, 1]", item.tags.toString() );
		assertEquals( "v", item.props.get( "k" ) );
		assertEquals( "text", item.any );
		assertEquals( "t", item.extra.getElement( "b" ).getString() );
		assertEquals( "fragile", item.getNote() );
	}

	@Test
	public void roundTripsAnObjectGraphThroughEncodedXML() throws Exception
	{
		Item item = newItem();
		// The self link and the two array slots holding one Item make the graph shared and cyclic;
		// the reader must rebuild a single object for the assertSame checks to pass.
		item.next = item;
		Object[] pair = { item, item };

		EncodedWriter writer = new EncodedWriter( "root" );
		writer.writeObject( "pair", pair );
		// Reparsing the writer's text, rather than reusing its element tree, shows that the id and
		// href links survive conversion to a string.
		Document document = new Document( writer.getDocument().toString() );
		Object[] read = (Object[])new EncodedReader( document ).readObject( "pair" );

		assertItem( (Item)read[ 0 ] );
		assertSame( read[ 0 ], read[ 1 ] );
		assertSame( read[ 0 ], ((Item)read[ 0 ]).next );
		// The first member of the pair carries the id of the shared Item, and the second member
		// refers to it with an href of "#" followed by that id.
		Elements members = document.getRoot().getElement( "pair" ).getElements();
		String id = members.next().getAttributeValue( "id" );
		assertEquals( "#" + id, members.next().getAttributeValue( "href" ) );
	}

	@Test
	public void roundTripsAnObjectGraphThroughLiteralXML() throws Exception
	{
		LiteralWriter writer = new LiteralWriter( "root" );
		writer.writeObject( "item", newItem() );
		Item item = (Item)new LiteralReader( new Document( writer.getDocument().toString() ) ).readObject( "item" );

		assertItem( item );
		// newItem left next null, so the literal round trip never meets a cycle and next reads
		// back null.
		assertNull( item.next );
	}

	@Test
	public void usesTheXMLNamesOfAMapFile() throws Exception
	{
		// Registers a mapping under the name shop.map that binds Part to the type Part in urn:shop
		// and binds its field name to the element label.
		Mappings.readMapping( "shop.map", new Document( "<map:mappings xmlns:map='http://www.product.example/map/'>" +
			"<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:shop'>" +
			"<xsd:complexType name='Part' map:java='" + Part.class.getName() + "'><xsd:sequence>" +
			"<xsd:element name='label' type='xsd:string' map:field='name'/></xsd:sequence></xsd:complexType>" +
			"</xsd:schema></map:mappings>" ) );
		try
		{
			Part part = new Part();
			part.name = "bolt";
			EncodedWriter writer = new EncodedWriter( "root" );
			writer.writeObject( "part", part );
			Element element = writer.getElement().getElement( "part" );
			// getQName resolves the prefix in the type attribute against the element's namespaces,
			// giving the namespace and local name joined as urn:shop:Part.
			assertEquals( "urn:shop:Part", element.getQName( element.getAttributeValue( "type" ) ) );
			assertEquals( "bolt", element.getString( "label" ) );
			assertEquals( "bolt", ((Part)new EncodedReader( new Document( writer.getDocument().toString() ) ).readObject( "part" )).name );
		}
		finally
		{
			// Clearing in finally keeps the Part mapping out of the other tests even when an
			// assertion fails.
			Mappings.clear();
		}
	}

	@Test
	public void writesNullAsNil() throws Exception
	{
		EncodedWriter writer = new EncodedWriter( "root" );
		writer.writeObject( "value", (Object)null );
		Element value = writer.getElement().getElement( "value" );

		// A null value is written as an element marked nil="1", and reading that element gives
		// null.
		assertEquals( "1", value.getAttributeValue( "nil" ) );
		assertNull( new EncodedReader( writer.getElement() ).readObject( "value" ) );
	}

	@Test
	public void readsArraysOfEachForm() throws Exception
	{
		EncodedWriter writer = new EncodedWriter( "root" );
		// The rows differ in length, so this array can only be written as an array of arrays.
		writer.writeObject( "jagged", new int[][] { { 1, 2 }, { 3 } } );
		int[][] jagged = (int[][])new EncodedReader( writer.getElement() ).readObject( "jagged" );
		assertEquals( 3, jagged[ 1 ][ 0 ] );

		// arrayType int[2,2] declares a two-dimensional array whose four flat items fill row by
		// row, so the third item lands at [1][0].
		Document document = new Document( "<root xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:soapenc='http://schemas.xmlsoap.org/soap/encoding/'>" +
			"<square soapenc:arrayType='xsd:int[2,2]'><i>1</i><i>2</i><i>3</i><i>4</i></square></root>" );
		int[][] square = (int[][])new EncodedReader( document ).readObject( "square" );
		assertEquals( 3, square[ 1 ][ 0 ] );

		// With the SOAP 1.2 encoding namespace, the writer stores the length in an arraySize
		// attribute, which is "2" for two ints. Taking the int[2] Type from the same Namespaces
		// object keeps the writer and reader in agreement.
		String soap12 = "http://www.w3.org/2003/05/soap-encoding";
		Namespaces namespaces = new Namespaces( "http://www.w3.org/2001/XMLSchema", soap12 );
		EncodedWriter writer12 = new EncodedWriter( new Document().setRoot( "root" ), namespaces, null, false, soap12 );
		Type type = namespaces.getTypeWithQName( "http://www.w3.org/2001/XMLSchema", "int[2]" );
		writer12.writeObject( "list", new int[] { 5, 6 }, type );
		assertEquals( "2", writer12.getElement().getElement( "list" ).getAttributeValue( "arraySize" ) );
		int[] read = (int[])new EncodedReader( writer12.getElement(), namespaces ).readObject( "list", type );
		assertEquals( 6, read[ 1 ] );
	}

	@Test
	public void failsOnAnUnknownSchemaType() throws Exception
	{
		Document document = new Document( "<root xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:u='urn:unknown'><v xsi:type='u:Nothing'/></root>" );
		try
		{
			// The reader must throw SchemaException with a message naming the unresolved type
			// Nothing; fail() catches the case where it returns instead.
			new LiteralReader( document ).readObject( "v" );
			fail();
		}
		catch ( SchemaException ex )
		{
			assertTrue( ex.getMessage(), ex.getMessage().contains( "Nothing" ) );
		}
	}

	@Test
	public void readsFractionalSecondsAndNonNilContent() throws Exception
	{
		// The fractions .5 and .25 add 500 and 250 ms to 1000000000000. A nil value of false or 0
		// means the content is still read rather than dropped.
		Document document = new Document( "<root xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema'>" +
			"<one xsi:type='xsd:dateTime'>2001-09-09T01:46:40.5Z</one><two xsi:type='xsd:dateTime'>2001-09-09T01:46:40.25Z</two>" +
			"<text xsi:type='xsd:string' xsi:nil='false'>kept</text><count xsi:type='xsd:int' xsi:nil='0'>4</count></root>" );
		EncodedReader encoded = new EncodedReader( document );
		assertEquals( 1000000000500L, ((Date)encoded.readObject( "one" )).getTime() );
		assertEquals( 1000000000250L, ((Date)encoded.readObject( "two" )).getTime() );
		assertEquals( "kept", encoded.readObject( "text" ) );
		assertEquals( Integer.valueOf( 4 ), encoded.readObject( "count" ) );
		LiteralReader literal = new LiteralReader( document );
		assertEquals( "kept", literal.readObject( "text" ) );
		assertEquals( Integer.valueOf( 4 ), literal.readObject( "count" ) );
	}

	@Test
	public void readsASameDocumentReferenceToAnAddedObject() throws Exception
	{
		// The href #x points to the id x; addObject registers "attached" under x beforehand, so
		// the reference resolves with no element carrying that id.
		EncodedReader encoded = new EncodedReader( new Document( "<root><part href='#x'/></root>" ) );
		encoded.addObject( "x", "attached" );
		assertEquals( "attached", encoded.readObject( "part" ) );
	}

	@Test
	public void writesEmptyGridsAndReadsArraysWithoutArrayType() throws Exception
	{
		Namespaces namespaces = new Namespaces( "http://www.w3.org/2001/XMLSchema" );
		Type grid = namespaces.getTypeWithQName( "http://www.w3.org/2001/XMLSchema", "int[,]" );
		EncodedWriter writer = new EncodedWriter( new Document().setRoot( "root" ), namespaces );
		// An empty int[0][0] written as int[,] gets arrayType int[0,0]; the writer picks the
		// prefix, hence the endsWith check.
		writer.writeObject( "grid", new int[ 0 ][ 0 ], grid );
		assertTrue( writer.getElement().getElement( "grid" ).getAttributeValue( "arrayType" ).endsWith( ":int[0,0]" ) );
		assertEquals( 0, ((int[][])new EncodedReader( writer.getElement(), namespaces ).readObject( "grid", grid )).length );

		// The list element is typed soapenc:Array with no arrayType, so its items come back as
		// strings in an Object[] ("6", not 6). The ints element has no type at all and needs the
		// int[] Type passed in.
		Document document = new Document( "<root xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:soapenc='http://schemas.xmlsoap.org/soap/encoding/'>" +
			"<list xsi:type='soapenc:Array'><i>5</i><i>6</i></list><ints><i>5</i><i>6</i></ints></root>" );
		Object[] any = (Object[])new EncodedReader( document.getRoot(), namespaces ).readObject( "list" );
		assertEquals( "6", any[ 1 ] );
		Type list = namespaces.getTypeWithQName( "http://www.w3.org/2001/XMLSchema", "int[]" );
		int[] read = (int[])new EncodedReader( document.getRoot(), namespaces ).readObject( "ints", list );
		assertEquals( 6, read[ 1 ] );
	}
}
