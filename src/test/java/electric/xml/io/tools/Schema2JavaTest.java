/*
 * Writes a schema with a type reference, a repeated element, an attribute and an extension to a
 * file, and runs Schema2Java on it with the package gen.books. It compiles the three generated
 * classes together and checks that they land in the package folder. Finally it loads the generated
 * map file and checks that urn:books Book maps to the generated class. Mappings are static, so
 * they are cleared after the class.
 */
package electric.xml.io.tools;

import static org.junit.Assert.*;

import electric.util.product.TestProduct;
import electric.xml.io.Mappings;

import java.io.File;
import java.io.FileWriter;

import javax.tools.ToolProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Schema2JavaTest
{
	/**
	 * Book refers to Publisher and Novel extends Book, so the classes only compile as a set.
	 * author may repeat, and pages is an attribute, not an element.
	 */
	private static final String XSD =
		"<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:books' xmlns:tns='urn:books'>" +
		"<xsd:complexType name='Book'><xsd:sequence>" +
		"<xsd:element name='title' type='xsd:string'/>" +
		"<xsd:element name='author' type='xsd:string' maxOccurs='unbounded'/>" +
		"<xsd:element name='publisher' type='tns:Publisher'/>" +
		"</xsd:sequence><xsd:attribute name='pages' type='xsd:int'/></xsd:complexType>" +
		"<xsd:complexType name='Publisher'><xsd:sequence><xsd:element name='name' type='xsd:string'/></xsd:sequence></xsd:complexType>" +
		"<xsd:complexType name='Novel'><xsd:complexContent><xsd:extension base='tns:Book'><xsd:sequence>" +
		"<xsd:element name='hero' type='xsd:string'/></xsd:sequence></xsd:extension></xsd:complexContent></xsd:complexType>" +
		"</xsd:schema>";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Throwable
	{
		TestProduct.startup( false );
	}

	@AfterClass
	public static void stop() throws Exception
	{
		Mappings.clear();
		TestProduct.reset();
	}

	@Test
	public void writesJavaClassesThatCompileAndAMapFile() throws Exception
	{
		File dir = folder.getRoot();
		File xsd = new File( dir, "books.xsd" );
		FileWriter writer = new FileWriter( xsd );
		writer.write( XSD );
		writer.close();

		// -p sets the Java package of the generated classes; the sources, the map file and the
		// compiled output all go to the one temporary folder.
		Schema2Java.main( new String[] { xsd.getPath(), "-d", dir.getPath(), "-o", dir.getPath(), "-i", dir.getPath(), "-p", "gen.books", "-g" } );

		String[] sources = { new File( dir, "Book.java" ).getPath(), new File( dir, "Publisher.java" ).getPath(), new File( dir, "Novel.java" ).getPath() };
		assertEquals( 0, ToolProvider.getSystemJavaCompiler().run( null, null, null, sourcesWith( "-d", dir.getPath(), sources ) ) );
		// javac places a class under folders named after its package, so this file shows that
		// Novel was generated into gen.books.
		assertTrue( new File( dir, "gen/books/Novel.class" ).exists() );

		Mappings.readMappings( dir.getPath() );
		// The map file binds the XML type Book in urn:books to the generated class.
		assertEquals( "gen.books.Book", Mappings.getJavaName( "urn:books", "Book" ) );
	}

	/**
	 * Puts the option and its value before the sources: for ("-d", dir, {a, b, c}) the result is
	 * {"-d", dir, a, b, c}.
	 */
	private static String[] sourcesWith( String option, String value, String[] sources )
	{
		String[] args = new String[ sources.length + 2 ];
		args[ 0 ] = option;
		args[ 1 ] = value;
		System.arraycopy( sources, 0, args, 2, sources.length );
		return args;
	}
}
