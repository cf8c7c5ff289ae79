package electric.util.resourceloader;

import static org.junit.Assert.*;

import electric.util.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.junit.Test;

public class ResourceLoadersTest
{
    @Test
    public void asksTheAddedLoadersFirstThenFiles() throws Exception
    {
        ResourceLoaders.addResourceLoader( new IResourceLoader()
        {
            public byte[] loadResource( String name, Context context )
            {
                return name.startsWith( "test:/" ) ? name.getBytes() : null;
            }
        } );
        assertEquals( "test:/a", new String( ResourceLoaders.loadResource( "test:/a" ) ) );

        File file = File.createTempFile( "resource", ".xml" );
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream( file );
        out.write( "<a/>".getBytes() );
        out.close();
        assertEquals( "<a/>", new String( ResourceLoaders.loadResource( file.getPath() ) ) );

        try
        {
            ResourceLoaders.loadResource( file.getPath() + ".missing" );
            fail();
        }
        catch( FileNotFoundException e )
        {
        }
    }
}
