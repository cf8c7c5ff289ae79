/*
 * Keeps a static registry of named reference factories, ordered by priority, and uses it to build
 * a chain of SOAP references for an endpoint. A factory is added with a priority and goes before
 * the first entry with a strictly greater priority, so factories with equal priorities stay in the
 * order they were added. newSOAPReference asks each factory in turn, from a given index, to append
 * references to a shared Vector until one reports success. It then links the collected references
 * so that each forwards to the next.
 */
package electric.soap.references;

import electric.soap.references.chain.IChainedSOAPReference;
import electric.util.Context;
import electric.util.XURL;
import electric.util.array.ArrayUtil;
import electric.wsdl.WSDL;

import java.util.Vector;

public class SOAPReferenceFactories {
    private static final int DEFAULT_PRIORITY = 5;

    /**
     * Sorted by ascending priority; a lower number is asked earlier by newSOAPReference.
     */
    private static Entry[] entries = new Entry[0];


    public static void addFactory(String name, ISOAPReferenceFactory factory) {
        addFactory( name, factory, DEFAULT_PRIORITY );
    }

    public static void addFactory(String name, ISOAPReferenceFactory factory, float priority) {
        Entry entry = new Entry( name, priority, factory );

        // now add the factory where it fits
        for ( int i=0; i<entries.length; i++ ) {
            // The test is strict, so for priorities [3,5,7] a new 5 is inserted at index 2, after
            // the existing 5 and before 7.
            if ( priority < entries[i].priority ) {
                entries = (Entry[])ArrayUtil.insertElementAt( entries, entry, i );
                return;
            }
        }
        // Reached when the array is empty or no entry has a higher priority, so the factory goes
        // last.
        entries = (Entry[])ArrayUtil.addElement( entries, entry );
    }

    public static void removeFactory(String name) {
        for ( int i=0; i<entries.length; i++ ) {
            if ( entries[i].name.equals( name )) {
                entries = (Entry[])ArrayUtil.removeElement( entries, entries[i] );
            }
        }
    }

    /**
     * Returns the first entry with that name, or null if none; addFactory does not reject repeated
     * names.
     */
    public static ISOAPReferenceFactory getFactory(String name) {
        for ( int i=0; i<entries.length; i++ ) {
            if ( entries[i].name.equals( name )) {
                return entries[i].factory;
            }
        }
        return null;
    }

    /**
     * Compares by identity, not equals, and returns -1 for a factory that was never added; the
     * rebind factory uses this to resume the search at its own position.
     */
    public static int getIndex(ISOAPReferenceFactory factory) {
        for ( int i=0; i<entries.length; i++ ) {
            if ( entries[i].factory == factory ) {
                return i;
            }
        }
        return -1;
    }

    public static ISOAPReference newSOAPReference(XURL endpoint, WSDL wsdl, Context context) {
        return newSOAPReference( endpoint, wsdl, context, 0 );
    }

    public static ISOAPReference newSOAPReference(XURL endpoint, WSDL wsdl, Context context, int startIndex) {
        Vector references = new Vector();

        boolean found = false;
        // Each factory may append references even when it returns false, and those stay in the
        // vector; the first factory that returns true ends the search.
        for ( int i=startIndex; i<entries.length; i++ ) {
            found = entries[i].factory.newSOAPReference( references, endpoint, wsdl, context );
            if ( found ) {
                break;
            }
        }

        // Also null when startIndex is at or past the end of the array, because the loop never
        // runs.
        if ( !found ) {
            return null;
        }

        // link the chained references
        for ( int i=0; i<references.size()-1; i++ ) {
            // Every element except the last must implement IChainedSOAPReference, or this cast
            // throws ClassCastException; the last element is the end of the chain.
            IChainedSOAPReference chainedReference = (IChainedSOAPReference)references.elementAt( i );
            ISOAPReference next = (ISOAPReference)references.elementAt( i+1 );

            chainedReference.setNext( next );
        }

        // return the head of the chain
        return (ISOAPReference)references.elementAt( 0 );
    }

}
