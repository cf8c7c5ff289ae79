/*
 * Runs the NewApp and StartApp tools in a separate Java process, the way the scripts do, and
 * checks their exit codes, their output and the files they leave behind. Each test goes through
 * run, which joins the exit code and the merged output into one string, so a single startsWith or
 * contains can check both. The child process gets the test classpath, glue.home set to the working
 * directory and glue.apphome set to one temporary directory. That directory is shared by every
 * test, so each test uses its own application name.
 */
package electric.application.tools;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * newapp and startapp run as the scripts run them, in a virtual machine of their own.
 */
public class ToolsTest
{
	/**
	 * Set once in makeHome before any test runs, and passed to every child process as
	 * glue.apphome.
	 */
	private static File apps;

	@BeforeClass
	public static void makeHome() throws Exception
	{
		apps = Files.createTempDirectory( "apps" ).toFile();
	}

	/**
	 * @return the exit code, a space and the output
	 */
	private static String run( String tool, String... args ) throws Exception
	{
		// Uses the java binary from the running JVM's java.home, so the child runs on the same
		// Java and sees the same classes as the test.
		String[] command = { new File( System.getProperty( "java.home" ), "bin/java" ).getPath(), "-cp", System.getProperty( "java.class.path" ), "-Dglue.home=" + new File( "" ).getAbsolutePath(), "-Dglue.apphome=" + apps, "electric.application.tools." + tool };
		String[] all = new String[ command.length + args.length ];
		System.arraycopy( command, 0, all, 0, command.length );
		System.arraycopy( args, 0, all, command.length, args.length );

		// Standard error is merged into standard output, so the error messages the tests look for
		// are part of the output. The output is read to its end before waitFor, so the child
		// cannot block on a full pipe.
		Process process = new ProcessBuilder( all ).redirectErrorStream( true ).start();
		String output = new String( process.getInputStream().readAllBytes() );
		// exitValue below throws if the process is still running, so the test fails here if the
		// process has not ended within 60 seconds.
		assertTrue( process.waitFor( 60, TimeUnit.SECONDS ) );
		// For example, "0 " followed by the output on success, or "255 " followed by the message
		// for the refusals below.
		return process.exitValue() + " " + output;
	}

	@Test
	public void newappCopiesTheTemplate() throws Exception
	{
		// an absolute path is taken as it is, not under the application home
		assertTrue( run( "NewApp", new File( apps, "copied" ).getAbsolutePath() ).startsWith( "0 " ) );
		// The copy must carry the template's WEB-INF configuration, the system service descriptor
		// and the maps folder.
		assertTrue( new File( apps, "copied/WEB-INF/glue-config.xml" ).isFile() );
		assertTrue( new File( apps, "copied/WEB-INF/web.xml" ).isFile() );
		assertTrue( new File( apps, "copied/WEB-INF/services/system/application.xml" ).isFile() );
		assertTrue( new File( apps, "copied/WEB-INF/maps" ).isDirectory() );
	}

	@Test
	public void newappRefusesASecondApplicationName() throws Exception
	{
		String result = run( "NewApp", "one", "two" );
		assertTrue( result, result.startsWith( "255 " ) && result.contains( "cannot set more than one application name two" ) );
		// Nothing is created for the first name either, so the arguments are checked before any
		// copying starts.
		assertFalse( new File( apps, "one" ).exists() );
	}

	@Test
	public void startappStopsWithTheLicenceMessage() throws Exception
	{
		// An application is made first, so the failure StartApp reports is about the licence and
		// not about a missing application.
		run( "NewApp", "unlicensed" );
		String result = run( "StartApp", "unlicensed" );
		assertTrue( result, result.startsWith( "255 " ) && result.contains( "unable to find licensing information" ) );
	}
}
