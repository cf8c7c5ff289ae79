/*
 * Holds a signed duration in years, months, days, hours, minutes and seconds, read from and
 * written as text such as "-P1Y2MT3H". The string constructor splits the text at "T", giving the
 * date part to parseDate and the time part to parseTime, which fill the fields in place. toString
 * rebuilds the text from the fields, and equals compares durations after folding years into months
 * and days through minutes into seconds.
 */
package electric.util.time;

import electric.xml.io.schema.SchemaException;

/**
 * represents a time duration
 *
 */
public class Duration
{
	private boolean isNegative = false;
	private int years;
	private int months;
	private int days;
	private int hours;
	private int minutes;
	private double seconds;
	
	public Duration()
	{
	}
	
	public Duration( boolean isNegative, int years, int months, int days, int hours, int minutes, double seconds )
	{
		this.isNegative = isNegative;
		this.years = years;
		this.months = months;
		this.days = days;
		this.hours = hours;
		this.minutes = minutes;
		this.seconds = seconds;
	}
	
	public Duration( String string )
		throws SchemaException
	{
		// Starts past the "P", so the designator is expected at index 0, or at index 1 after a
		// leading "-".
		int pos = 1;
		
		int t = string.indexOf("T");
		
		if( string.indexOf("P") == -1 )
		{
			throw new SchemaException("duration must contain a P");
		}
		
		if( string.startsWith("-") )
		{
			isNegative = true;
			pos++;
		}
		
		// Example "-P1Y2MT3H": t is 6, parseTime gets "3H" and parseDate gets "1Y2M" from index 2
		// up to t.
		if( t != -1 )
		{
			parseTime(string.substring(t+1));
		}
		else
		{
			t = string.length();
		}
		
		parseDate(string.substring(pos, t));
	}
	
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("P");
		
		if( years != 0 )
		{
			buffer.append(years+"Y");
		}
		
		if( months != 0 )
		{
			buffer.append(months+"M");
		}
		
		if( days != 0 )
		{
			buffer.append(days+"D");
		}
		
		if( hours != 0 || minutes != 0 || seconds != 0 )
		{
			buffer.append("T");
			
			if( hours != 0 )
			{
				buffer.append(hours+"H");
			}
			
			if( minutes != 0 )
			{
				buffer.append(minutes+"M");
			}
			
			if( seconds != 0 )
			{
				// Whole seconds print without a fraction: 5.0 gives "5S", while 1.5 gives "1.5S".
				if( seconds == (int)seconds )
				{
					buffer.append(((int)seconds)+"S");
				}
				else
				{
					buffer.append(seconds+"S");
				}
			}
		}
		
		// Only "P" was written, so every field is zero; this yields "PT0S", or "-PT0S" when
		// negative.
		if( buffer.length() == 1 )
		{
			buffer.append("T0S");
		}
		
		if( isNegative )
		{
			buffer.insert(0, "-");
		}
		
		return buffer.toString();
	}
	
	public boolean equals( Object other )
	{
		if( other == this )
		{
			return true;
		}
		
		if( !(other instanceof Duration) )
		{
			return false;
		}
		
		Duration that = (Duration)other;
		
		// Years count as 12 months, so P1Y equals P12M and PT1H equals PT60M; months and seconds
		// are never converted into each other.
		int thisMonths = this.years * 12 + this.months;
		int thatMonths = that.years * 12 + that.months;
		
		double thisSeconds = ((( this.days * 24 + this.hours ) * 60 + this.minutes ) * 60 + this.seconds );
		double thatSeconds = ((( that.days * 24 + that.hours ) * 60 + that.minutes ) * 60 + that.seconds );
		
		return ( this.isNegative == that.isNegative ) && ( thisMonths == thatMonths ) && ( thisSeconds == thatSeconds );
	}
	
	public int hashCode()
	{
		// Uses the same folding as equals, so durations that compare equal get the same hash.
		return (int)((isNegative? 1: 0) + years * 12 + months + ((( days * 24 + hours ) * 60 + minutes ) * 60 + seconds ));
	}
	
	/**
	 * Reads hours, minutes and seconds in that order, each number starting where the previous
	 * designator ended; an absent designator leaves its field unchanged.
	 */
	public void parseTime( String string )
	{
		int pos = 0;
		
		int h = string.indexOf("H");
		
		if( h != -1 )
		{
			hours = Integer.parseInt(string.substring(0, h));
			pos = h + 1;
		}
		
		int m = string.indexOf("M");
		
		if( m != -1 )
		{
			minutes = Integer.parseInt(string.substring(pos, m));
			pos = m + 1;
		}
		
		int s = string.indexOf("S");
		
		if( s != -1 )
		{
			seconds = Double.parseDouble(string.substring(pos, s));
		}
	}
	
	/**
	 * Same scheme for years, months and days; it is given only the text before "T", so a minutes
	 * "M" is never read as months.
	 */
	public void parseDate( String string )
	{
		int pos = 0;
		
		int y = string.indexOf("Y");
		
		if( y != -1 )
		{
			years = Integer.parseInt(string.substring(0, y));
			pos = y + 1;
		}
		
		int m = string.indexOf("M");
		
		if( m != -1 )
		{
			months = Integer.parseInt(string.substring(pos, m));
			pos = m + 1;
		}
		
		int d = string.indexOf("D");
		
		if( d != -1 )
		{
			days = Integer.parseInt(string.substring(pos, d));
		}
	}

	public boolean isNegative()
	{
		return isNegative;
	}

	public void setNegative( boolean isNegative )
	{
		this.isNegative = isNegative;
	}

	public int getYears()
	{
		return years;
	}

	public void setYears( int years )
	{
		this.years = years;
	}

	public int getMonths()
	{
		return months;
	}

	public void setMonths( int months )
	{
		this.months = months;
	}

	public int getDays()
	{
		return days;
	}

	public void setDays( int days )
	{
		this.days = days;
	}

	public int getHours()
	{
		return hours;
	}

	public void setHours( int hours )
	{
		this.hours = hours;
	}

	public int getMinutes()
	{
		return minutes;
	}

	public void setMinutes( int minutes )
	{
		this.minutes = minutes;
	}

	public double getSeconds()
	{
		return seconds;
	}

	public void setSeconds( int seconds )
	{
		this.seconds = seconds;
	}
}
