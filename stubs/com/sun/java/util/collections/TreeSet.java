// Stand-in for the TreeSet of the old com.sun.java.util.collections library, which no registry serves.
package com.sun.java.util.collections;

/**
 * A sorted set; the members TreeSetType calls come from java.util.TreeSet.
 */
public class TreeSet extends java.util.TreeSet
{
}
