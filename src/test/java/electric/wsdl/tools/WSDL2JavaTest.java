/*
 * Runs WSDL2Java on the calc.wsdl resource into a temporary folder. It checks the generated
 * interface signatures and the map file, then compiles the generated sources with the system Java
 * compiler against the classpath entry that holds Registry. A result of 0 from the compiler shows
 * the sources are valid Java that use only the library.
 */
package electric.wsdl.tools;

import static org.junit.Assert.*;

import electric.registry.Registry;
import electric.util.product.TestProduct;

import java.io.File;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class WSDL2JavaTest
{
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

	@Test
	public void writesSourcesThatCompile() throws Exception
	{
		File dir = Files.createTempDirectory( "wsdl2java" ).toFile();
		WSDL2Java tool = new WSDL2Java();
		tool.setUrl( "electric/wsdl/calc.wsdl" );
		tool.setDir( dir.getPath() + File.separator );
		tool.setMapPath( dir.getPath() );
		tool.setMapDir( dir.getPath() );
		tool.setPkg( "calc" );
		tool.wsdl2java( "", null );

		String calc = new String( Files.readAllBytes( new File( dir, "ICalc.java" ).toPath() ), "UTF-8" );
		// The WSDL types become Java types: int parameters, String names and a generated Point
		// class.
		assertTrue( calc, calc.contains( "int add( int a, int b );" ) );
		assertTrue( calc, calc.contains( "Point getPoint( String name );" ) );
		assertTrue( new File( dir, "Calc.map" ).exists() );

		String[] files = { "ICalc.java", "CalcHelper.java", "Point.java" };
		// The four slots before the sources hold "-d", the folder, "-cp" and the library path.
		String[] args = new String[ files.length + 4 ];
		args[ 0 ] = "-d";
		args[ 1 ] = dir.getPath();
		args[ 2 ] = "-cp";
		// The code source of Registry is the jar or classes folder the library was loaded from, so
		// the generated code compiles against it.
		args[ 3 ] = new File( Registry.class.getProtectionDomain().getCodeSource().getLocation().toURI() ).getPath();
		for ( int i = 0; i < files.length; i++ )
			args[ i + 4 ] = new File( dir, files[ i ] ).getPath();

		// With null streams the compiler uses the standard ones; 0 means every file compiled.
		assertEquals( 0, ToolProvider.getSystemJavaCompiler().run( null, null, null, args ) );
	}
}
