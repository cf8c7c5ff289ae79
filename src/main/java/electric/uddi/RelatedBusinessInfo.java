/*
 * Holds one entry of a related-businesses reply: a business's key, names and descriptions, plus
 * the keyed references that link it to the business asked about. The two-argument constructor
 * fills these from a Business and adds the first relationship, and addRelationship appends further
 * ones. write produces a relatedBusinessInfo element with the references under
 * sharedRelationships, and read takes the fields back in the same order.
 */
package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.util.array.ArrayUtil;
import electric.util.named.INamed;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * Summary information about a business related to another one: its key, names and descriptions,
 * and the keyed references of the relationships they share.
 */
public final class RelatedBusinessInfo implements ISerializable, INamed, IUDDIConstants
{
  private String           businessKey   = "";
  private Name[]           names         = new Name[0];
  private Description[]    descriptions  = new Description[0];
  private KeyedReference[] relationships = new KeyedReference[0];

  public RelatedBusinessInfo()
  {}

  public RelatedBusinessInfo( Business business, KeyedReference relationship )
  {
    businessKey  = business.getBusinessKey();
    names        = business.getNames();
    descriptions = business.getDescriptions();
    addRelationship( relationship );
  }

  public void addRelationship( KeyedReference relationship )
  {
    // The result of ArrayUtil.addElement is assigned back, so each call replaces relationships. No
    // duplicate check is made here before the reference is added.
    relationships = (KeyedReference[]) ArrayUtil.addElement( relationships, relationship );
  }

  public String getBusinessKey()
  {
    return businessKey;
  }

  public Name[] getNames()
  {
    return names;
  }

  public String getName()
  {
    // The first name stands for the business. This is null when there are no names, as after the
    // no-argument constructor until read runs.
    return names.length == 0 ? null : names[0].getText();
  }

  public Description[] getDescriptions()
  {
    return descriptions;
  }

  public KeyedReference[] getRelationships()
  {
    return relationships;
  }

  public void write( IWriter writer ) throws IOException
  {
    IWriter node = writer.writeElement( "relatedBusinessInfo" );
    node.writeString( "businessKey", businessKey );
    Name.writeList( node, names );
    Description.writeList( node, descriptions );
    UDDIUtil.writeList( node, "sharedRelationships", relationships );
  }

  public void read( IReader reader ) throws IOException
  {
    businessKey   = reader.readString( "businessKey" );
    names         = Name.readList( reader );
    descriptions  = Description.readList( reader );
    // The shared references sit in a sharedRelationships child element, which matches what write
    // produces.
    relationships = (KeyedReference[]) UDDIUtil.readList( reader.getReader( "sharedRelationships" ), KeyedReference.class );
  }
}
