/*
 * Formats dates as XSD dateTime strings in GMT and parses such strings back into Date objects.
 * Parsing pads or trims the fractional seconds to three digits, then chooses among four
 * SimpleDateFormat patterns by whether milliseconds and a zone are present. Both methods are
 * synchronized because the formats are shared instance state, and parse briefly switches format1
 * and format3 to an offset zone before setting them back to GMT.
 */
package electric.util.time;

import electric.util.log.ILoggingConstants;
import electric.util.log.Log;
import electric.util.string.Strings;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Defines methods to format a date as an XML XSD date string.  It does this by
 * using a number of SimpleDateFormat instances.
 *
 */
public final class XSDDateFormat
	implements ILoggingConstants
{	
	private SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
	private SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz");
	private SimpleDateFormat format3 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	private SimpleDateFormat format4 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
	
	/**
	 * Creates an XSD Date Format
	 */
	public XSDDateFormat()
	{
		TimeZone timeZone = TimeZone.getTimeZone("GMT");
		
		format1.setTimeZone( timeZone );
		format2.setTimeZone( timeZone );
		format3.setTimeZone( timeZone );
		format4.setTimeZone( timeZone );
	}
	
	/**
	 * format a date object as an XSD date string
	 */
	public synchronized String format( Date date )
	{	
		// In GMT the z pattern writes "GMT", so a result like "2004-01-02T03:04:05.006GMT" becomes
		// "2004-01-02T03:04:05.006Z".
		String string = format2.format(date);
		
		if ( string.endsWith("GMT") )
		{
			return Strings.replace(string, "GMT", "Z");
		}
		else
		{
			return Strings.replace(string, "GMT", "");
		}
	}
	
	/**
	 * parse a XSD date string into a date object
	 */
	public synchronized Date parse( String dateString )
	{
		dateString = dateString.trim();
		
		int index = dateString.indexOf(':');
		
		// Needs two colons (hours:minutes:seconds); otherwise the string is not read as a date
		// time and null is returned.
		if ( index == -1 )
		{
			return null;
		}
				
		index = dateString.indexOf(':', index + 1 );
		
		if ( index == -1 )
		{
			return null;
		}
		
		// Scans the seconds digits, stopping on the last character at the latest, so a string
		// ending in seconds leaves index on its final digit.
		for ( index = index + 1; index < dateString.length() - 1; index++ )
		{
			if ( !Character.isDigit(dateString.charAt(index)) )
			{
				break;
			}
		}
		
		boolean isMillis = false;
		boolean isTimeZoneSpecified = false;
		
		if ( dateString.charAt(index) == '.' )
		{
			isMillis = true;
			
			// skip the decimal point and the three millisecond digits, padding a shorter
			// fraction with zeros so ".5" reads as 500 milliseconds
			index++;
			
			for ( int digits = 0; digits < 3; digits++, index++ )
			{
				if ( index == dateString.length() || !Character.isDigit(dateString.charAt(index)) )
				{
					dateString = dateString.substring(0, index) + "0" + dateString.substring(index);
				}
			}
			
			int start = index;
			
			for ( ; index < dateString.length(); index++ )
			{
				if ( !Character.isDigit(dateString.charAt(index)) )
				{
					break;
				}
			}
			
			// Digits beyond milliseconds, as in ".1234", are logged and cut, and index is set back
			// to start, where any zone text now begins.
			if ( index > start )
			{
				if ( Log.isLogging(ILoggingConstants.COMMENT_EVENT) )
				{
					Log.log(COMMENT_EVENT, "Formatting date resulted in a loss of precision.  Date was " + dateString + ".  Precision lost was " + dateString.substring(start, index) + ".");
				}
				
				dateString = dateString.substring(0, start) + dateString.substring(index);
				
				index -= index - start;
			}
		}
		else
		{
			// The scan stopped on the final digit because the string ends with seconds, so step
			// past it to mark the end.
			if ( Character.isDigit(dateString.charAt(index)) )
			{
				index++;
			}
		}
		
		if ( index == dateString.length() )
		{
			if ( isMillis )
			{
				return format1.parse(dateString, new ParsePosition(0));
			}
			else
			{
				return format3.parse(dateString, new ParsePosition(0));
			}
		}
		else if ( dateString.charAt(index) == '-' || dateString.charAt(index) == '+' )
		{
			int colon = dateString.indexOf(':', index);
			
			if ( colon != -1 )
			{
				isTimeZoneSpecified = true;
				
				// An offset such as "+05:30" becomes the zone "GMT+05:30"; the parse uses that
				// zone instead of a z pattern, and GMT is restored afterwards.
				TimeZone timezone = TimeZone.getTimeZone("GMT" + dateString.substring(index, colon + 3));
				
				format1.setTimeZone( timezone );
				format3.setTimeZone( timezone );
			}
			
			dateString = dateString.substring( 0, index );
		}
		
		if ( isTimeZoneSpecified )
		{
			Date date;
			
			if ( isMillis )
			{
				date = format1.parse(dateString, new ParsePosition(0));
			}
			else
			{
				date = format3.parse(dateString, new ParsePosition(0));
			}
			
			TimeZone timezone = TimeZone.getTimeZone("GMT");
			
			format1.setTimeZone( timezone );
			format3.setTimeZone( timezone );
			
			return date;
		}
		else
		{
			// "Z" is rewritten as "GMT" so the z patterns read the time as GMT.
			if ( dateString.charAt(index) == 'Z' )
			{
				dateString = dateString.substring(0, index) + "GMT";
			}			
		}
				
		if ( isMillis )
		{
			return format2.parse(dateString, new ParsePosition(0));
		}
		else
		{
			return format4.parse(dateString, new ParsePosition(0));
		}
	}	
}
