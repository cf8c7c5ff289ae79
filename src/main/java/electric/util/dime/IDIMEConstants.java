/*
 * Holds the DIME record header constants that DIMEReader tests each record against.
 */
package electric.util.dime;

/**
 * Constants of DIME, Direct Internet Message Encapsulation. Each record has a 12 byte header:
 * version and the MB (first), ME (last) and CF (chunked) flags; the TYPE_T format; the lengths of
 * options, id, type and data. Options, id, type and data follow, each padded to 4 bytes.
 */
public interface IDIMEConstants
{
	/**
	 * Stored in the bits above the three flags, which DIMEReader gets by shifting the first header
	 * byte right by three.
	 */
	int DIME_VERSION = 1;
	int MB_FLAG = 0x04;
	int ME_FLAG = 0x02;
	int CF_FLAG = 0x01;

	/**
	 * TYPE_T formats, kept in the "typeFormat" header of a MIMEData
	 */
	int TYPE_MEDIA_TYPE = 1;
	String TYPE_FORMAT = "typeFormat";
}
