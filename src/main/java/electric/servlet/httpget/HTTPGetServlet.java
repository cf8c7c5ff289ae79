/*
 * Serves static files from the servlet context. service maps the request path to a real file. It
 * redirects the root and directories to the first welcome file that applies, refuses paths
 * containing "web-inf" or lying outside the context root, and answers 304 when the file has not
 * changed. Otherwise it streams the file through copyFile, which applies any byte ranges parsed by
 * getRanges. Welcome file names are copied from static defaults when the servlet is constructed.
 * Buffer size and directory listing are static settings shared by every instance.
 */
package electric.servlet.httpget;

import electric.util.array.ArrayUtil;
import electric.util.http.IHTTPConstants;
import electric.util.mime.MIMETypes;
import electric.util.string.Strings;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * HTTP Get Servlet is a default handler for HTTP get requests.
 */
public final class HTTPGetServlet extends HttpServlet implements IHTTPConstants
{
    /**
     * buffer size used when reading files for output
     */
    private static int      BUFFER_SIZE = 1024 * 16;

    /**
     * the default welcome files
     */
    private static String[] defaultWelcomeFiles;

    /**
     * if enable the http server will return a dir listing for directories
     */
    private static boolean  dirListing;

    /**
     * servlet context
     */
    private ServletContext context;

    /**
     * welcome files for this servlet
     */
    private String[] welcomeFiles = new String[0];


    /**
     * Welcome files are fixed here from the static defaults, so setDefaultWelcomeFiles only
     * affects servlets constructed afterwards.
     */
    public HTTPGetServlet()
    {
        initWelcomeFiles();
    }

    public void init( ServletConfig config ) throws ServletException
    {
        super.init( config );

        // Until init stores the context it is null, and service answers every request with 404.
        this.context = config.getServletContext();
    }

    protected void service( HttpServletRequest request, HttpServletResponse response ) throws java.io.IOException
    {
        response.setHeader( "Server", SERVER_TYPE );
        response.setDateHeader( "Date", new Date().getTime() );

        String contextPath = request.getContextPath();
        String servletPath = request.getServletPath();
        String pathInfo    = request.getPathInfo();

        // Without path info, for example under an extension mapping, the servlet path is the file
        // to serve.
        if( pathInfo == null )
            pathInfo = request.getServletPath();

        if( context == null )
        {
            response.sendError( HttpServletResponse.SC_NOT_FOUND, "cannot find " + pathInfo );
            return;
        }

        //if no path info then look in current directory
        if( pathInfo == null ||
            pathInfo.trim().equals( "" ) ||
            pathInfo.trim().equals( "/" ) )
        {
            // For the root, redirects to the first welcome file that exists, or to the first entry
            // with no dot, which is redirected without any check. The target is contextPath +
            // servletPath + name, joined by Strings.splice.
            for( int i=0; i<welcomeFiles.length; i++ )
            {
                if( new File( context.getRealPath( welcomeFiles[ i ] ) ).exists() ||
                    welcomeFiles[ i ].indexOf( "." ) == -1 )
                {
                    response.sendRedirect( Strings.splice( Strings.splice( contextPath, servletPath ), welcomeFiles[ i ] ) );
                    return;
                }
            }

            response.sendError( HttpServletResponse.SC_NOT_FOUND, "cannot find welcome file" );
            return;
        }

        String realPath = context.getRealPath( pathInfo );

        //security check
        if( realPath.toLowerCase().indexOf( "web-inf" ) != -1 )
        {
            response.sendError( HttpServletResponse.SC_FORBIDDEN, "access to " + realPath + " is forbidden" );
            return;
        }

        File file = new File( realPath );

        String rootPath = context.getRealPath( "/" );
        // Canonical paths catch "../" escapes and links out of the root. The check is skipped when
        // the context has no real root path.
        if( rootPath != null && !isWithin( new File( rootPath ), file ) )
        {
            response.sendError( HttpServletResponse.SC_FORBIDDEN, "access to " + pathInfo + " is forbidden" );
            return;
        }

        //if not found
        if( !file.exists() )
        {
            response.sendError( HttpServletResponse.SC_NOT_FOUND, "cannot find " + realPath );
            response.setContentType( "text/html" );
            PrintWriter out = response.getWriter();
            out.println( "<html><body><h2>" );
            out.println( "<p>File not found:</p>" );
            out.println( "<tt>" + request.getRequestURI() + "</tt>" );
            out.println( "<h2></body></html>" );
            return;
        }

        //if file is a directory then look for welcome files in that directory
        if( file.isDirectory() )
        {
            // A directory redirects to the first welcome file found inside it, using the original
            // path info. Otherwise it gets a listing or a 404.
            for( int i=0; i<welcomeFiles.length; i++ )
            {
                File welcome = new File( file, welcomeFiles[ i ] );
                if( welcome.exists() )
                {
                    response.sendRedirect( Strings.splice( Strings.splice( Strings.splice( contextPath, servletPath ), request.getPathInfo() ), welcomeFiles[ i ] ) );
                    return;
                }
            }

            if( dirListing )
                generateDirListing( file, response );
            else
                response.sendError( HttpServletResponse.SC_NOT_FOUND, "cannot find " + realPath );

            return;
        }

        //if the file is not modifed since the requested date
        long lastModified = file.lastModified();
        long ifModifiedSince = request.getDateHeader( "If-Modified-Since" );

        // Compared in whole seconds because HTTP dates carry no milliseconds, and -1 means the
        // header is absent. For example, a modification at 10,500 ms against a header of 10,000 ms
        // gives 10 <= 10, so the answer is 304.
        if( ifModifiedSince != -1 &&
            ( lastModified / 1000 <= ifModifiedSince / 1000 ) )
        {
            response.setStatus( HttpServletResponse.SC_NOT_MODIFIED );
            return;
        }

        //optional range header
        String rangesHeader = request.getHeader( "Range" );

        //send the file back to the client
        RandomAccessFile source = new RandomAccessFile( file, "r" );

        try
        {
            // The file is closed in finally even when copying fails.
            copyFile( source, rangesHeader, response, file.getName(), file.lastModified() );
        }
        finally
        {
            source.close();
        }
    }

    private void copyFile( RandomAccessFile source, String rangesHeader, HttpServletResponse response, String filename, long lastModified ) throws IOException
    {
        // Each range is {start, end, count}, and the counts add up to the Content-Length.
        long[][] ranges    = getRanges( rangesHeader, source.length() );
        long     totalSize = 0;

        for(int i = 0; i < ranges.length; i++ )
        {
            totalSize += ranges[ i ][ 2 ];
        }

        //set last modified header to the last modified date of underlying file
        response.setDateHeader( "Last-Modified", lastModified );

        //set content length
        response.setContentLength( (int)totalSize );

        //determine the mime type
        String mimeType = context.getMimeType( filename );
        // MIME type lookup: first the context, then the file-extension table, then the default
        // type.
        if( mimeType == null )
            mimeType = MIMETypes.getMimeType( Strings.extension( filename ) );
        if( mimeType == null )
            mimeType = MIMETypes.getDefaultMimeType();

        response.setContentType( mimeType );
        response.addHeader( "Accept-Ranges", "bytes" );

        // Without a Range header the status is 200. Otherwise it is 206, and Content-Range is set
        // only for a single range, with multiple ranges written back to back. For example,
        // "bytes=0-99" on a 1000-byte file gives "bytes 0-99/1000".
        if( rangesHeader == null )
            response.setStatus( HttpServletResponse.SC_OK );
        else
        {
            response.setStatus( HttpServletResponse.SC_PARTIAL_CONTENT );
            if( ranges.length == 1 )
                response.setHeader( "Content-Range", "bytes " + ranges[ 0 ][ 0 ] + "-" + ranges[ 0 ][ 1 ] + "/" + source.length() );
        }

        //create a buffer for copying
        byte[] buffer = new byte[ BUFFER_SIZE ];
        OutputStream output = response.getOutputStream();

        for( int i=0; i<ranges.length; i++ )
        {
            source.seek( ranges[ i ][ 0 ] );

            // Each read asks for at most the bytes left in the range, and the loop stops early at
            // end of file.
            for( long count = ranges[ i ][ 2 ]; count > 0; )
            {
                int n = source.read( buffer, 0, (int)Math.min( buffer.length, count ) );
                if( n < 0 )
                    break;
                count -= n;
                output.write( buffer, 0, n );
            }
        }
    }

    /**
     * Static and shared. It is read only when a servlet is constructed.
     */
    public static void setDefaultWelcomeFiles( String[] defaultWelcomeFiles )
    {
        HTTPGetServlet.defaultWelcomeFiles = defaultWelcomeFiles;
    }

    /**
     * The built-in names are used only when no defaults were set or none were given, for example
     * after setDefaultWelcomeFiles(null).
     */
    private void initWelcomeFiles()
    {
        //initalize any welcome files set by setDefaultWelcomeFiles
        if( defaultWelcomeFiles != null )
        {
            for( int i=0; i<defaultWelcomeFiles.length; i++ )
                addWelcomeFile( defaultWelcomeFiles[ i ] );
        }

        //if no welcome files added then add default
        if( welcomeFiles.length == 0 )
        {
            //add default welcome files
            addWelcomeFile( "index.html" );
            addWelcomeFile( "index.htm" );
            addWelcomeFile( "index.jsp" );
        }
    }

    /**
     * add a welcome file
     *
     * @param file file name to be resolved against the current direcotry
     */
    public void addWelcomeFile( String file )
    {
        this.welcomeFiles = (String[])ArrayUtil.addElement( welcomeFiles, file );
    }

    /**
     * remove a welcome file
     *
     * @param file file name to be resolved against the current direcotry
     */
    public void removeWelcomeFile( String file )
    {
        this.welcomeFiles = (String[])ArrayUtil.removeElement( welcomeFiles, file );
    }

    /** returns 2-d array of offset, endOffset, offsetCount = {offset,endOffset,offsetCount} */
    private long[][] getRanges( String rangesHeader, long length )
    {
        if( rangesHeader == null )
        {
            return new long[][]{{ 0, length-1, length}};
        }

        if( rangesHeader.startsWith( "bytes=" ) )
            rangesHeader = rangesHeader.substring( 6 );

        StringTokenizer tokenizer = new StringTokenizer( rangesHeader, "," );
        int size = tokenizer.countTokens();
        long[][] ranges = new long[ size ][ 3 ];

        for( int i = 0; i < size; i++ )
        {
            String current = tokenizer.nextToken().trim();
            int index = current.indexOf( '-' );
            if( index == 0 )
            {
                ranges[ i ][ 0 ] = length - Long.parseLong( current.substring( 1 ) );
                ranges[ i ][ 1 ] = length-1;
            }
            else if( index == current.length()-1 )
            {
                ranges[ i ][0] = Long.parseLong( current.substring( 0, index ) );
                ranges[ i ][1] = length-1;
            }
            else
            {
                ranges[ i ][ 0 ] = Long.parseLong( current.substring( 0, index ) );
                ranges[ i ][ 1 ] = Long.parseLong( current.substring( index + 1 ) );
            }

            // A suffix longer than the file gives a negative start, which is raised to 0.
            if( ranges[ i ][ 0 ] < 0 )
                ranges[ i ][ 0 ] = 0;
            if( ranges[ i ][ 1 ] > length-1 )
                ranges[ i ][ 1 ] = length-1;

            // When start is past end, for example "600-500", the count is 0 and no bytes are sent
            // for that range.
            ranges[ i ][ 2 ] = Math.max( 0, ranges[ i ][ 1 ] - ranges[ i ][ 0 ] + 1 );
        }
        
        return ranges;
    }

    private static boolean isWithin( File base, File file ) throws IOException
    {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();

        if( filePath.equals( basePath ) )
            return true;

        // The separator is appended so that "/root2/x" is not taken to be inside "/root".
        if( !basePath.endsWith( File.separator ) )
            basePath += File.separator;

        return filePath.startsWith( basePath );
    }

    
    
    
    /**
     * Shared by all instances. Every copyFile call allocates a new buffer of this size.
     */
    public static void setBufferSize( int bufferSize )
    {
        BUFFER_SIZE = bufferSize;
    }

    public static int getBufferSize()
    {
        return BUFFER_SIZE;
    }

    /**
     *  if enable the http server will return a dir listing for directories
     */
    public static void enableDirectoryListing( boolean enable )
    {
        dirListing = enable;
    }
    
    
    /**
     * Always answers 501, whatever the directory.
     */
    private void generateDirListing( File dir, HttpServletResponse response ) throws IOException
    {
        response.sendError( 501, "directory listing is currently not supported" );
    }
}
