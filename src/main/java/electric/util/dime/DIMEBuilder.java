/*
 * Lays out a DIME message as a list of streams: for each record a built header, the data stream
 * and zero padding, joined by a SequenceInputStream. The content length is summed as the records
 * are added, so it is known before anything is read.
 */
package electric.util.dime;

import electric.util.io.ISource;
import electric.util.io.StreamSource;
import electric.util.mime.MIMEData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * Builds a DIME message: the root record and then one record for each attachment. The type of a
 * record is the Content-Type of its data, its id the Content-ID, and its format the typeFormat
 * header, a media type by default.
 */
public final class DIMEBuilder implements IDIMEConstants
{
	private Vector streams = new Vector();
	private long contentLength;

	public DIMEBuilder( MIMEData root, MIMEData[] attachments ) throws IOException
	{
		// The root is the first record, and also the last when there are no attachments; otherwise
		// the last attachment carries the end flag.
		addRecord( root, true, attachments.length == 0 );

		for( int i = 0; i < attachments.length; i++ )
			addRecord( attachments[ i ], false, i == attachments.length - 1 );
	}

	private void addRecord( MIMEData data, boolean first, boolean last ) throws IOException
	{
		byte[] id = getBytes( data.getContentId() );
		byte[] type = getBytes( data.getContentType() );
		int length = data.getContentLength();
		int format = data.headers.getIntHeader( TYPE_FORMAT );

		ByteArrayOutputStream header = new ByteArrayOutputStream();
		header.write( (DIME_VERSION << 3) | (first ? MB_FLAG : 0) | (last ? ME_FLAG : 0) );
		header.write( (format == -1 ? TYPE_MEDIA_TYPE : format) << 4 );
		// Options length, always 0, comes first. Then come the id, type and data lengths, the data
		// length split into high and low 16 bits: 70000 gives 0x0001 and 0x1170.
		writeShort( header, 0 );
		writeShort( header, id.length );
		writeShort( header, type.length );
		writeShort( header, length >>> 16 );
		writeShort( header, length );
		header.write( id );
		// The id, the type and the data are each padded with zeros to a multiple of 4 bytes.
		header.write( new byte[ padding( id.length ) ] );
		header.write( type );
		header.write( new byte[ padding( type.length ) ] );

		streams.addElement( new ByteArrayInputStream( header.toByteArray() ) );
		streams.addElement( data.getInputStream() );
		streams.addElement( new ByteArrayInputStream( new byte[ padding( length ) ] ) );
		contentLength += header.size() + length + padding( length );
	}

	private static byte[] getBytes( String text )
	{
		return text == null ? new byte[ 0 ] : text.getBytes( StandardCharsets.UTF_8 );
	}

	private static void writeShort( ByteArrayOutputStream output, int value )
	{
		// ByteArrayOutputStream.write keeps only the low 8 bits, so this writes the low 16 bits of
		// value, high byte first.
		output.write( value >>> 8 );
		output.write( value );
	}

	static int padding( int length )
	{
		// Bytes needed to reach a multiple of 4: a length of 5 gives 3, and 8 gives 0.
		return (4 - length % 4) % 4;
	}

	/**
	 * @return the message; it can be read once
	 */
	public InputStream getInputStream()
	{
		return new SequenceInputStream( streams.elements() );
	}

	public long getContentLength()
	{
		return contentLength;
	}

	/**
	 * @return the message as the source of a request
	 */
	public ISource getSource()
	{
		return new StreamSource( getInputStream(), (int) contentLength );
	}
}
