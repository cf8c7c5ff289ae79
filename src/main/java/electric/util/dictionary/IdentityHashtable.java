package electric.util.dictionary;

import java.util.IdentityHashMap;

/**
 * A hashtable that compares its keys by identity (==) rather than by equals.
 */
public class IdentityHashtable extends IdentityHashMap
{
}
