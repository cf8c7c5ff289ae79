/*
 * Parses a DIME stream into one MIMEData per record. Each read consumes a 12-byte header, then the
 * padded options, id and type fields, then lets the MIMEData read the body, and finally skips the
 * body's padding so the stream sits at the next header. The last field remembers whether that
 * record carried the ME flag, so callers loop on read while hasMoreElements is true, all on one
 * stream and in order.
 */
package electric.util.dime;

import electric.util.Context;
import electric.util.io.Streams;
import electric.util.mime.IDataHandler;
import electric.util.mime.MIMEData;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the records of a DIME message one by one, each as a MIMEData with the headers
 * Content-Type, Content-ID, Content-Length and typeFormat.
 */
public final class DIMEReader implements IDIMEConstants
{
	private DataInputStream input;
	private Context context;
	/**
	 * Set by every read from the ME flag; false before the first read, so a new reader always
	 * reports more elements.
	 */
	private boolean last;

	public DIMEReader( InputStream input, Context context )
	{
		this.input = new DataInputStream( input );
		this.context = context;
	}

	/**
	 * @return true until the record flagged last has been read
	 */
	public boolean hasMoreElements()
	{
		return !last;
	}

	/**
	 * reads the next record, with the data handler the context names for its type
	 */
	public MIMEData read() throws IOException
	{
		return read( null );
	}

	/**
	 * reads the next record into the handler
	 */
	public MIMEData read( IDataHandler handler ) throws IOException
	{
		int flags = input.readUnsignedByte();
		// The TYPE_T format is the high four bits of the second header byte; the shift drops the
		// low bits.
		int format = input.readUnsignedByte() >> 4;
		int optionsLength = input.readUnsignedShort();
		int idLength = input.readUnsignedShort();
		int typeLength = input.readUnsignedShort();
		int length = input.readInt();

		// The version occupies the bits above the three flag bits, hence the shift by three.
		if( (flags >> 3) != DIME_VERSION )
			throw new IOException( "unsupported DIME version " + (flags >> 3) );

		if( (flags & CF_FLAG) != 0 )
			throw new IOException( "chunked DIME records are not supported" );

		last = (flags & ME_FLAG) != 0;
		// Options are read only to move past them and their padding.
		readPadded( optionsLength );
		String id = readPadded( idLength );
		String type = readPadded( typeLength );

		MIMEData data = new MIMEData();
		data.setContentType( type );
		data.setContentLength( length );
		data.headers.setIntHeader( TYPE_FORMAT, format );

		// An empty id adds no Content-ID header, though the label is still set to the empty id.
		if( id.length() > 0 )
			data.headers.setHeader( "Content-ID", "<" + id + ">" );

		data.setContentLabel( id );
		data.setHandler( handler );
		data.readContent( input, context );
		// readContent leaves the padding after the body unread; skipping it here lines the stream
		// up with the next record header.
		input.skipBytes( DIMEBuilder.padding( length ) );
		return data;
	}

	private String readPadded( int length ) throws IOException
	{
		byte[] bytes = Streams.readFully( input, length );
		// Every field is followed by padding, skipped here so the next field starts aligned; the
		// bytes are decoded as UTF-8.
		input.skipBytes( DIMEBuilder.padding( length ) );
		return new String( bytes, StandardCharsets.UTF_8 );
	}
}
