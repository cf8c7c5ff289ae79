/*
 * Splits a multipart body into parts: readParts skips the preamble up to the first boundary, then
 * repeatedly lets MIMEData read one part and examines what follows it to decide whether another
 * part comes. Lines are read byte by byte through Streams.readLine, so the stream stays positioned
 * for the part readers.
 */
package electric.util.mime;

import electric.util.Context;
import electric.util.array.ArrayUtil;
import electric.util.encoding.StringEncodings;
import electric.util.http.IHTTPConstants;
import electric.util.io.Streams;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the parts of a multipart body, such as a SOAP message with MIME attachments.
 */
public final class MIMEReader implements IHTTPConstants, IMIMEConstants
{
	/**
	 * @param contentType the Content-Type of the body, which names the boundary
	 * @param context where the data handlers of the parts are looked up
	 * @return the parts in the order sent
	 */
	public static MIMEData[] readParts( InputStream input, String contentType, Context context )
		throws IOException
	{
		// Example: boundary=xyz gives the delimiter "--xyz", and the closing line is then
		// "--xyz--".
		String delimiter = "--" + getParameter( contentType, BOUNDARY );
		String line;

		// the preamble ends at the first delimiter
		do
		{
			line = readLine( input );
		}
		while( !line.trim().equals( delimiter ) );

		MIMEData[] parts = new MIMEData[ 0 ];

		while( true )
		{
			MIMEData part = new MIMEData( input, null, delimiter, context );
			parts = (MIMEData[]) ArrayUtil.addElement( parts, part );

			// a part read by its length is followed by line breaks up to the delimiter; a part read
			// up to the delimiter is followed by the rest of the delimiter line
			line = readLine( input );

			if( part.getContentLength() != -1 )
			{
				while( !line.startsWith( delimiter ) )
					line = readLine( input );

				// What is left is the tail of the delimiter line, the same text a part read up to
				// the delimiter leaves behind.
				line = line.substring( delimiter.length() );
			}

			// For example "--xyz--\r\n" leaves "--\r\n" and ends the body, while "--xyz\r\n"
			// leaves "\r\n" and another part follows.
			if( line.trim().startsWith( "--" ) )
				return parts;
		}
	}

	private static String readLine( InputStream input ) throws IOException
	{
		String line = Streams.readLine( input, StringEncodings.getProtocolEncoding() );

		if( line == null )
			throw new EOFException( "multipart body ended early" );

		return line;
	}

	/**
	 * @return the value of a parameter of a header such as Content-Type, without quotes, or null
	 */
	public static String getParameter( String header, String name )
	{
		String[] parameters = header.split( ";" );

		// Index 0 is the media type itself and is skipped; names match in any case, e.g. boundary
		// in 'multipart/related; Boundary="abc"' gives abc.
		for( int i = 1; i < parameters.length; i++ )
		{
			String parameter = parameters[ i ].trim();
			int equals = parameter.indexOf( '=' );

			if( equals != -1 && parameter.substring( 0, equals ).trim().equalsIgnoreCase( name ) )
			{
				String value = parameter.substring( equals + 1 ).trim();
				// Quotes are removed only when the value starts and ends with one and is longer
				// than a single character.
				return value.startsWith( "\"" ) && value.endsWith( "\"" ) && value.length() > 1 ? value.substring( 1, value.length() - 1 ) : value;
			}
		}

		return null;
	}
}
