/*
 * Models one publisherAssertion between two businesses, together with which side's publisher has
 * made it. The composite key from getAssertionKey identifies it on the server. setAsserted and
 * isAsserted let AddAssertions merge one side's change and decide whether to keep or erase it. The
 * two flags travel over XML only through the completionStatus attribute of an assertionStatusItem.
 */
package electric.uddi;

import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * A publisherAssertion: a relationship, given as a keyed reference, from one business to another.
 * It is complete once the publishers of both businesses have made it.
 */
public final class Assertion implements ISerializable, IUDDIConstants
{
  private String         fromKey;
  private String         toKey;
  private KeyedReference keyedReference;
  /**
   * Per-side flags, both false on a fresh instance until setAsserted or read changes them.
   */
  private boolean        fromAsserted;
  private boolean        toAsserted;

  public Assertion()
  {}

  public Assertion( String fromKey, String toKey, KeyedReference keyedReference )
  {
    this.fromKey        = fromKey;
    this.toKey          = toKey;
    this.keyedReference = keyedReference;
  }

  public String toString()
  {
    return getAssertionKey();
  }

  public String getFromKey()
  {
    return fromKey;
  }

  public String getToKey()
  {
    return toKey;
  }

  public KeyedReference getKeyedReference()
  {
    return keyedReference;
  }

  /**
   * Returns the key made of both business keys and the keyed reference.
   */
  public String getAssertionKey()
  {
    // Example: from A, to B, and a reference with tModelKey T, name n and value v give A|B|T|n|v.
    // A null keyedReference throws NullPointerException here.
    return fromKey + "|" + toKey + "|" + keyedReference.tModelKey + "|" + keyedReference.name + "|" + keyedReference.value;
  }

  /**
   * Returns the key of the other business.
   */
  public String getRelatedKey( String businessKey )
  {
    // Any key not equal to fromKey yields fromKey, so a key of neither business also returns
    // fromKey.
    return businessKey.equals( fromKey ) ? toKey : fromKey;
  }

  /**
   * Returns status:complete, or status:toKey_incomplete or status:fromKey_incomplete when only
   * the publisher of the other business has made it.
   */
  public String getCompletionStatus()
  {
    // With neither flag set it returns status:fromKey_incomplete, the same as when only toAsserted
    // holds.
    return fromAsserted && toAsserted ? "status:complete" : fromAsserted ? "status:toKey_incomplete" : "status:fromKey_incomplete";
  }

  /**
   * Makes or withdraws the assertion for the sides given.
   */
  void setAsserted( boolean from, boolean to, boolean asserted )
  {
    // A side not named keeps its flag. For example, from=true, to=false, asserted=false clears
    // only fromAsserted.
    fromAsserted = from ? asserted : fromAsserted;
    toAsserted   = to ? asserted : toAsserted;
  }

  boolean isAsserted()
  {
    return fromAsserted || toAsserted;
  }

  public void write( IWriter writer ) throws IOException
  {
    write( writer, "publisherAssertion" );
  }

  /**
   * Writes an element with the name; an assertionStatusItem carries the completion status.
   */
  void write( IWriter writer, String name ) throws IOException
  {
    IWriter node = writer.writeElement( name );

    if ( name.equals( "assertionStatusItem" ) )
    {
      node.writeAttribute( "completionStatus", getCompletionStatus() );
    }

    node.writeString( "fromKey", fromKey );
    node.writeString( "toKey", toKey );
    keyedReference.write( node );
  }

  public void read( IReader reader ) throws IOException
  {
    fromKey        = reader.readString( "fromKey" );
    toKey          = reader.readString( "toKey" );
    keyedReference = new KeyedReference();
    keyedReference.read( reader.getReader( "keyedReference" ) );
    String status  = reader.readAttributeValue( "completionStatus" );
    // Without a completionStatus both flags stay false. status:complete sets both, and each
    // incomplete status leaves just the named side false.
    fromAsserted   = status != null && !status.endsWith( "fromKey_incomplete" );
    toAsserted     = status != null && !status.endsWith( "toKey_incomplete" );
  }
}
