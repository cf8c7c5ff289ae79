/*
 * Runs Java2Schema on a nested class and checks the schema file it writes: its target namespace,
 * its type name and the XML type of an int field. It then loads the map file written to the same
 * folder and checks that it maps the type back to the Java class. Mappings are static, so they are
 * cleared after the class.
 */
package electric.xml.io.tools;

import static org.junit.Assert.*;

import electric.util.product.TestProduct;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.io.Mapping;
import electric.xml.io.Mappings;
import electric.xml.io.schema.SchemaProperties;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Java2SchemaTest
{
	public static class Point
	{
		public int x;
		public String label;
	}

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
	public void writesSchemaAndMapFilesForAClass() throws Exception
	{
		String dir = folder.getRoot().getPath();
		// The -d, -i and -o options all point at one temporary folder, so the schema and the map
		// file land side by side.
		Java2Schema.main( new String[] { Point.class.getName(), "-d", dir, "-i", dir, "-o", dir } );

		// The schema file and the type are named after the class name without its package, keeping
		// the "$" of the nested class.
		Element schema = new Document( new File( dir, "Java2SchemaTest$Point.xsd" ) ).getRoot();
		// The target namespace is the prefix from SchemaProperties followed by the package name of
		// Point.
		String namespace = SchemaProperties.getNamespaces() + "electric.xml.io.tools";
		assertEquals( namespace, schema.getAttributeValue( "targetNamespace" ) );
		Element type = schema.getElement( "complexType" );
		assertEquals( "Java2SchemaTest$Point", type.getAttributeValue( "name" ) );
		assertEquals( "xsd:int", type.getElement( "sequence" ).getElement( "element" ).getAttributeValue( "type" ) );

		// Reads every map file in the folder, so the lookup by namespace and type name finds the
		// Java name of Point.
		Mappings.readMappings( dir );
		Mapping mapping = Mappings.getMapping( namespace, "Java2SchemaTest$Point" );
		assertEquals( Point.class.getName(), mapping.getJavaName() );
	}
}
