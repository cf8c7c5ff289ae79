/*
 * Runs the Holder tool twice for electric.xml.Element[] into a temporary folder, once as is and
 * once with -r. It compiles the three generated sources with the system Java compiler and loads
 * them through a class loader over that folder. It then checks how GLUEHolderType and Holders
 * classify the loaded classes.
 */
package electric.holder.tools;

import static org.junit.Assert.*;

import electric.holder.Holders;
import electric.util.holder.GLUEHolderType;
import electric.xml.Element;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HolderTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The holder type in Holders is shared by the whole JVM, so it is set back to the GLUE type
	 * after each test.
	 */
	@After
	public void restore()
	{
		Holders.setHolderType( new GLUEHolderType() );
	}

	@Test
	public void writesHoldersInBothStyles() throws Exception
	{
		String dir = folder.getRoot().getPath() + File.separator;
		Holder.main( new String[] { "electric.xml.Element[]", "-d", dir } );
		// The two runs together must leave the three sources listed below.
		Holder.main( new String[] { "electric.xml.Element[]", "-r", "-d", dir } );

		String[] sources = { dir + "ElementArrayOut.java", dir + "ElementArrayInOut.java", dir + "ArrayOfElementHolder.java" };
		// The compiler returns 0 on success. The test classpath lets the generated code see the
		// library types, and -d puts the class files under package folders in the same temporary
		// folder.
		assertEquals( 0, ToolProvider.getSystemJavaCompiler().run( null, null, null, "-cp", System.getProperty( "java.class.path" ), "-d", dir, sources[ 0 ], sources[ 1 ], sources[ 2 ] ) );

		// The parent is the test's class loader, so Element[] in the generated classes is the same
		// class the assertion below compares with.
		ClassLoader loader = new URLClassLoader( new URL[] { folder.getRoot().toURI().toURL() }, getClass().getClassLoader() );
		Class inOut = loader.loadClass( "electric.util.holder.electric.xml.ElementArrayInOut" );
		GLUEHolderType glue = new GLUEHolderType();
		assertTrue( glue.isInOut( inOut ) );
		assertFalse( glue.isOut( inOut ) );
		// The in-out holder extends an out holder: only its superclass counts as out.
		assertTrue( glue.isOut( inOut.getSuperclass() ) );
		assertEquals( Element[].class, glue.getField( inOut ).getType() );
		assertTrue( Holders.isHolder( loader.loadClass( "electric.xml.holders.ArrayOfElementHolder" ) ) );
	}
}
