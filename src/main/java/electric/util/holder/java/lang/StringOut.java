/*
 * A called method fills in this String so a result can come back through a parameter.
 */
package electric.util.holder.java.lang;

/**
 * Out holder of a String.
 */
public class StringOut
{
	public String value;
}
