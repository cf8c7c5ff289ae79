/*
 * Reads and writes ZIP-format archives with java.util.zip. saveFile adds or replaces one entry by
 * copying every other entry into a temporary archive and then moving that archive over the target.
 * jarDirectory walks a directory tree recursively into one archive. unjarFile extracts an archive
 * stream into a directory and rejects entries that resolve outside it. Private helpers read one
 * entry fully and write one byte-array entry.
 */
package electric.util.jar;

import electric.util.file.FileUtil;
import electric.util.io.Streams;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * A simple class that loads and saves a JAR file.
 *
 */
public final class Jar
{

    private static final String PREFIX = "MAP";

    private static final String SUFFIX = "TMP";

    /**
     * A relative name, so the temporary archive is created in the process working directory rather
     * than next to the target JAR.
     */
    private static final String TMP_FILENAME = PREFIX + "." + SUFFIX;

    /**
     * Utility method for quick saving of content to a JAR file.  If file does
     * not exist, it will be created.  If entryName already exists, it will be
     * replaced with the supplied content.
     */
    public static void saveFile( String jarFilename, String entryName, String content ) throws IOException
    {
        ZipInputStream zin = null;
        ZipOutputStream zout = null;
	 try
	 {
	     File jarfile = new File( jarFilename );
	     File tmpfile = new File( TMP_FILENAME );     
	     
	     // The temporary archive is opened before the existing JAR is read, so a failure here
	     // leaves the original file untouched.
	     FileOutputStream tmp = new FileOutputStream( tmpfile );
	     zout = new ZipOutputStream( tmp );
	     
	     if ( jarfile.exists() )
	     {
		 FileInputStream f = null;
		 f = new FileInputStream( jarfile );
		 zin = new ZipInputStream( f );
		 ZipEntry e = null;
		 
		 // Every entry except the one being replaced is copied as raw bytes under its original
		 // name. writeEntry builds a fresh ZipEntry, so timestamps and other entry metadata are
		 // not carried over.
		 while ( (e=zin.getNextEntry())!=null )
		 {
		     if ( !e.getName().equals( entryName ) )
		     {
		         byte[] buf = readEntry( zin );
		         writeEntry( zout, e.getName(), buf );
		     }
		 }
		 // zin is closed and set to null before the original is deleted, so the finally block does
		 // not close it a second time.
		 zin.close();
		 zin = null;
		 jarfile.delete();
	     }
	     // The new entry is written last, so a replaced entry moves to the end of the archive.
	     // getBytes uses the platform default charset.
	     writeEntry( zout, entryName, content.getBytes() );
	     System.out.println( "jar file "+entryName+" to "+jarFilename);
	     // Closing writes the archive's central directory, which must happen before the temporary
	     // file is renamed or copied.
	     zout.close();
            zout = null;
	     //
	     // if the destination directory does not exist, create it.
	     //
	     String jarDirectory = jarFilename.substring( 0, jarFilename.length() - jarfile.getName().length() );
	     // jarDirectory is the path minus its trailing file name: for "out/lib/app.jar" the name
	     // "app.jar" is 7 characters, leaving "out/lib/".
	     File destinationDirectory = new File( jarDirectory );
	     if ( !destinationDirectory.exists() )
	     {
		 destinationDirectory.mkdirs();
	     }
	     // renameTo can fail, for example across file systems; the fallback copies the bytes into
	     // the target and then deletes the temporary file.
	     if ( !tmpfile.renameTo( jarfile ) )
	     {
		 InputStream in = new FileInputStream( tmpfile );
		 OutputStream out = null;
		 try
		 {
		     out = new FileOutputStream( jarfile );
		     Streams.copy( in, out, (int)tmpfile.length(), 10240 );
		 }
		 finally
		 {
		     in.close();
		     if ( out != null ) {
			 out.close();
		     }
		 }
		 tmpfile.delete();
	     }
            
	 }
	 catch ( FileNotFoundException e )
	 {
	     // A missing file is rethrown as a plain IOException carrying only the original message.
	     throw new IOException( e.getMessage() );
	 } finally {
	     // Closes whichever stream was not already closed and set to null on the normal path.
	     if ( zin != null ) {
		 zin.close();
            }
	     if ( zout != null ) {
		 zout.close();
            }
	 }
    }
    
   /**
     * Jars a directory to a JAR file.
     */
    public static void jarDirectory( String directoryPath, String basePath, File destinationJarFile) throws IOException {

	    // Buffered so the many small entry writes reach the file in larger blocks. Closing the
	    // ZipOutputStream writes the central directory.
	    ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(destinationJarFile)));
        jarDirectory(directoryPath, basePath, out);
        out.close();
    }
    
    /**
     * Recurses into subdirectories with the same basePath, so every entry name stays relative to
     * the top-level root. Directories get no entry of their own; only files do.
     */
    private static void jarDirectory( String directoryPath, String basePath, ZipOutputStream out) throws IOException
    {
        File directory = new File( directoryPath );
        if ( !directory.exists() )
        {
            // A nonexistent path raises FileNotFoundException with no message; an existing
            // non-directory raises IllegalArgumentException instead.
            throw new FileNotFoundException();
        } 
        else
        {
            if ( !directory.isDirectory() )
            {
                throw new IllegalArgumentException( directoryPath+" must be a directory" );
            }
            else
            {
                //
                // ensure basePath ends in / 
                //
                if ( !basePath.endsWith( File.separator ) )
                {
                    basePath += File.separator;
                }

                File[] files = FileUtil.listFiles( directory );
                Calendar calendar = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
                for ( int i=0; i<files.length; i++ )
                {
                    File file = files[i];
                    String absolutePath = file.getAbsolutePath();
                    if ( file.isDirectory() )
                    {
                        jarDirectory( absolutePath, basePath, out );
                    }
                    else
                    {
                        // The entry name is the absolute path with basePath removed: with basePath
                        // "/src/" and file "/src/a/b.txt" the entry is "a/b.txt". basePath must
                        // therefore be an absolute prefix of every file under directoryPath.
                        String relativePath = absolutePath.substring( basePath.length() );
                        ZipEntry e = new ZipEntry( relativePath);
                        // The file's modification time is passed through a GMT calendar before it
                        // is set as the entry time.
                        calendar.setTime(new Date(file.lastModified()));
                        e.setTime( calendar.getTime().getTime() );
                        out.putNextEntry( e );
                        InputStream in = new FileInputStream ( file );
                        Streams.copy( in, out, (int)file.length(), 10240 );
                        in.close();
                        out.closeEntry();
                    }
                }
            }
            
        }
    }

    /**
     * Unjar a jarfile to a directory.
     */
    public static void unjarFile( File destinationDirectory, ZipInputStream zin) throws IOException
    {
        destinationDirectory.mkdir();
        ZipEntry e = null;
        try {
            while ( (e=zin.getNextEntry())!=null )
            {
                String entryName = e.getName();
                // Entry names are split on File.separator. "a/b/c.txt" splits into rootDirectory
                // "a/b" and fileName "c.txt"; a top-level entry has an empty rootDirectory.
                int separatorIndex = entryName.lastIndexOf( File.separator );
                String rootDirectory = separatorIndex < 0 ? "" : entryName.substring( 0, separatorIndex );
                String fileName = entryName.substring( separatorIndex + 1 );
                File directory = new File( destinationDirectory, rootDirectory );
                File file = new File( directory, fileName );
                // Checked before any directory is created or file is opened, so an entry such as
                // "../x" fails before anything is written.
                if ( !isInsideDirectory( destinationDirectory, file ) ) {
                    throw new IOException( "entry " + entryName + " is outside the destination directory" );
                }
                // Creates every missing intermediate directory of the entry, including the
                // destination itself if its parents were absent.
                directory.mkdirs();
                OutputStream out = new FileOutputStream( file );
                Streams.copy( zin, out, (int)e.getCompressedSize(), 10240 );
                out.close();
                zin.closeEntry();
            }
        } catch ( IOException ex ) {
            // On any failure the destination is deleted, which File.delete only manages when it is
            // empty. The original exception survives only as text in the new message.
            destinationDirectory.delete();
            throw new IOException( "unable to extract file from JAR. exception - "+ex.toString()); 
        }
        
    }
    
    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The separator is appended
     * so that a base of "/out" does not accept "/out2/x".
     */
    private static boolean isInsideDirectory( File baseDirectory, File file ) throws IOException
    {
        String basePath = baseDirectory.getCanonicalPath();
        if ( !basePath.endsWith( File.separator ) ) {
            basePath += File.separator;
        }
        return file.getCanonicalPath().startsWith( basePath );
    }

    /**
     * Returns the whole current entry and closes it even if the read fails, leaving zin positioned
     * for the next getNextEntry.
     */
    private static byte[] readEntry( ZipInputStream zin ) throws IOException
    {
        InputStream in = null;
        try {
            return Streams.readFully( zin );
        } finally {
            zin.closeEntry();
        }
    }
    
    /**
     * Writes one complete entry with a fresh ZipEntry, so only its name is set, and the stream's
     * default compression applies.
     */
    private static void writeEntry( ZipOutputStream zout, String entryName, byte[] buf ) throws IOException
    {
        ZipEntry e = new ZipEntry( entryName );
        zout.putNextEntry( e );
        zout.write( buf, 0, buf.length );
        zout.closeEntry();
    }

}
