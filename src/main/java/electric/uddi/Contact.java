package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.util.array.ArrayUtil;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * Person name and contact point information: names, descriptions,
 * phone numbers, email addresses and postal addresses.
 */

public final class Contact implements ISerializable, IUDDIConstants
{
  /**
   * Lists start empty rather than null so that write can loop over them without null tests.
   */
  private Name[]        personNames      = new Name[0];
  private String        useType          ;
  private Description[] descriptions     = new Description[0];
  private Phone[]       phones           = new Phone[0];
  private Email[]       emails           = new Email[0];
  private Address[]     addresses        = new Address[0];
  
  public Contact()
  {}
  
  public Contact( String personName )
  {
    addPersonName( new Name( personName ) );
  }
  
  /**
   * Shows only the first person name, or null when there are none.
   */
  public String toString()
  {
    return new StringBuffer()
                             .append( "Contact( name:" )
                             .append( " " )
                             .append( getPersonName() )
                             .append( " )" ).toString();
  }

  /**
   * Returns the list of names of this contact.
   */

  public Name[] getPersonNames()
  {
    return personNames;
  }
  
  /**
   * Set the list of names of this contact
   */

  public void setPersonNames( Name[] names )
  {
    this.personNames = names;
  }
  
  /**
   * Adds a non-unique, human readable string that names the
   * contact to this contact.
   */

  public void addPersonName( Name name )
  {
    personNames = (Name[]) ArrayUtil.addElement( personNames, name  );
  }

  /**
   * Removes a non-unique, human readable string that names the
   * contact from this contact.
   */

  public void removePersonName( Name name )
  {
    personNames = (Name[]) ArrayUtil.removeElement( personNames, name  );
  }
  
  /**
   * Returns a non-unique, human readable string that names the contact.
   */

  public String getPersonName()
  {
    // Returns only the first name; null when the contact has no names.
    return personNames.length == 0 ? null : personNames[0].getText();
  }

  /**
   * Sets a non-unique, human readable string that names the contact.
   */
  
  public void setPersonName( String name )
  {
    // Replaces every existing name, including language-tagged ones, with one name.
    personNames = new Name[] { new Name( name  ) };
  }

  /**
   * Sets a string that defines the type of contact, such as 'Implementation Manager'
   */

  public void setUseType( String useType )
  {
    this.useType = useType;
  }

  /**
   * Returns A string that defines the type of contact, such as 'Implementation Manager'.
   */

  public String getUseType()
  {
    return useType;
  }
  
  /**
   * Returns a set of descriptive language-specific strings that describe the
   * purpose or functionality of this contact. Multiple descriptions are allowed
   * to provide the same description in multiple languages.
   */

  public Description[] getDescriptions()
  {
    return descriptions;
  }

  /**
   * Sets the set of descriptive language-specific strings of this contact.
   */

  public void setDescriptions( Description[] descriptions )
  {
    this.descriptions = descriptions;
  }

  /**
   * Adds another description to this contact.
   */

  public void addDescription( Description description )
  {
    descriptions = (Description[]) ArrayUtil.addElement( descriptions, description );
  }

  /**
   * Removes a description from this contact
   */

  public void removeDescription( Description description )
  {
    descriptions = (Description[]) ArrayUtil.removeElement( descriptions, description );
  }

  /**
   * Adds a phone number to this contact
   */

  public void addPhone( Phone phone )
  {
    phones = (Phone[]) ArrayUtil.addElement( phones, phone );
  }
  
  /**
   * Removes a phone number from this contact.
   */

  public void removePhone( Phone phone )
  {
    phones = (Phone[]) ArrayUtil.removeElement( phones, phone );
  }
  
  /**
   * Returns all the phone numbers associated with this contact.
   */

  public Phone[] getPhones()
  {
    return phones;
  }
  
  /**
   * Adds a email address to this contact
   */

  public void addEmail( Email email )
  {
    emails = (Email[]) ArrayUtil.addElement( emails, email );
  }
  
  /**
   * Removes a email address from this contact.
   */

  public void removeEmail( Email email )
  {
    emails = (Email[]) ArrayUtil.removeElement( emails, email );
  }
  
  /**
   * Returns all the email addresses associated with this contact.
   */

  public Email[] getEmails()
  {
    return emails;
  }
  
  /**
   * Adds a address to this contact.
   */

  public void addAddress( Address address )
  {
    addresses = (Address[]) ArrayUtil.addElement( addresses, address );
  }
  
  /**
   * Removes a address from this contact.
   */

  public void removeAddress( Address address )
  {
    addresses = (Address[]) ArrayUtil.removeElement( addresses, address );
  }
  
  /**
   * Returns all the addresses associated with this contact.
   */

  public Address[] getAddresses()
  {
    return addresses;
  }
  
  public void write( IWriter writer ) throws IOException
  {
    // Order follows the UDDI contact schema: description, personName, then phone, email and
    // address. A registry may reject a document with another order.
    IWriter contact = writer.writeElement( "contact" );

    // useType is optional, and the attribute is left out when it is unset.
    if ( useType != null )
    {
      contact.writeAttribute( "useType", useType );
    }

    Description.writeList( contact, descriptions );
    
    // Names are written inline so they come out as personName elements. xml:lang is added only
    // when a name has a language.
    for ( int i = 0; i < personNames.length; i++ )
    {
      IWriter name = contact.writeElement( "personName" );

      if ( personNames[i].hasLanguage() )
      {
        name.writeAttribute( "xml:lang", personNames[i].getLanguage() );
      }

      name.writeString( personNames[i].getText() );
    }
    
    // Phones, emails and addresses are written as repeated children, matching the getReaders calls
    // in read.
    UDDIUtil.writeList( contact, phones );
    UDDIUtil.writeList( contact, emails );
    UDDIUtil.writeList( contact, addresses );
  }

  public void read( IReader reader ) throws IOException
  {
    useType = reader.readAttributeValue( "useType" );    
    descriptions = Description.readList( reader );
    
    // Every personName child becomes a Name, in document order; with no such children the array is
    // empty.
    IReader[] nodes = reader.getReaders( "personName" );
    personNames = new Name[ nodes.length ];
    
    for ( int i = 0; i < personNames.length; i++ )
    {
      personNames[i] = new Name();
      personNames[i].read( nodes[i] );
    }

    // getReaders collects repeated sibling elements. Business instead keeps its lists inside a
    // wrapper element that it reads with getReader.
    phones = (Phone[]) UDDIUtil.readList( reader.getReaders( "phone" ), phoneClass != null ? phoneClass : (phoneClass = loadClass( "electric.uddi.Phone" ) ) );
    emails = (Email[]) UDDIUtil.readList( reader.getReaders( "email" ), emailClass != null ? emailClass : (emailClass = loadClass( "electric.uddi.Email" ) ) );
    addresses = (Address[]) UDDIUtil.readList( reader.getReaders( "address" ), addressClass != null ? addressClass : (addressClass = loadClass( "electric.uddi.Address" ) ) );
  }

  static Class phoneClass;
  static Class emailClass;
  static Class addressClass;

  /**
   * A missing class becomes NoClassDefFoundError, an unchecked error, rather than an IOException
   * from read.
   */
  static Class loadClass( String className )
  {
    try
    {
      return Class.forName( className );
    }
    catch ( ClassNotFoundException e )
    {
      throw new NoClassDefFoundError( e.getMessage() );
    } 
  }
}
