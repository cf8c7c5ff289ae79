/*
 * Fills a PersistentDirectory under a temporary root and removes one entry, then opens a second
 * directory on the same root to check that the entries were written to disk. It also checks that
 * removing a path prefix deletes the matching folder.
 */
package electric.directory.persistent;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;

import org.junit.Test;

public class PersistentDirectoryTest
{
	@Test
	public void keepsEntriesAcrossAReopen() throws Exception
	{
		String root = Files.createTempDirectory( "directory" ).toString();
		PersistentDirectory directory = new PersistentDirectory( root, true );
		directory.put( "a/b/x", "deep" );
		directory.put( "y", "top" );
		directory.put( "z", "gone" );
		assertEquals( "gone", directory.remove( "z" ) );
		assertEquals( "top", directory.findFirst( object -> "top".equals( object ) ) );

		PersistentDirectory reopened = new PersistentDirectory( root );
		assertEquals( "deep", reopened.get( "a/b/x" ) );
		// A leading slash names the same entry as the path without it.
		assertEquals( "top", reopened.get( "/y" ) );
		assertNull( reopened.get( "z" ) );
		assertEquals( "a/b/x", reopened.getPath( reopened.get( "a/b/x" ) ) );

		int count = 0;
		for ( Enumeration e = reopened.findAll( object -> true ); e.hasMoreElements(); e.nextElement() )
			count++;
		// Two entries are left: "a/b/x" and "y", since "z" was removed before the reopen.
		assertEquals( 2, count );

		// Removing the prefix "a" takes the nested entry "a/b/x" with it, down to the folder on
		// disk.
		reopened.remove( "a" );
		assertFalse( new File( root, "a" ).exists() );
	}
}
