package electric.holder;

import electric.util.holder.GLUEHolderType;

import java.lang.reflect.Field;

/**
 * tools for determing if a class has holder types
 */
public class Holders
{
  /**
   *  @see electric.util.holder.GLUEHolderType
   *  @see electric.jaxrpc.JAXHolderType
   */
  private static IHolderType holderType;  
  
  /**
   * Installs GLUEHolderType before any static method can run, so every call has a delegate even if
   * setHolderType is never called.
   */
  static
  {
    setHolderType( new GLUEHolderType() );
  }
   
  /**
   * sets the default holder type
   * @see electric.util.holder.GLUEHolderType
   * @see electric.jaxrpc.JAXHolderType
   */
  public static void setHolderType( IHolderType holderType )
  {
    // One static delegate for the whole class: replacing it changes the result of every later call
    // by any caller. Passing null makes every later call throw NullPointerException.
    Holders.holderType = holderType;
  }
  
  /**
   * @return true if the class is a holder type
   */
  public static boolean isHolder( Class clas )
  {
    return holderType.isHolder( clas );
  }
  
  /**
   * @return true if the class is an <code>Out</code> holder type
   */
  public static boolean isOut( Class clas )
  {
    return holderType.isOut( clas );
  }
  
  /**
   * @return true if the class is an <code>InOut</code> holder type
   */
  public static boolean isInOut( Class clas )
  { 
    return holderType.isInOut( clas );
  }
  
  /**
   * gets the field in the holder object
   * 
   * @param clas the holder class
   * @return the held data field object
   */
  public static Field getField( Class clas )
    throws NoSuchFieldException
  {
    return holderType.getField( clas );
  }
  
  /**
   * gets the out holder class name for the given class name
   */
  public static String getOutHolderClassName( String type )
  {
    // Holder.writeHolder treats a null result as "no out holder to write" and skips the file.
    return holderType.getOutHolderClassName( type );
  }

  /**
   * gets the in holder class name for the given class name
   */
  public static String getInOutHolderClassName( String type )
  {
    return holderType.getInOutHolderClassName( type );
  }
  
  /**
   * gets the out holder class java for the class name
   */
  public static String getOutHolderJava( String type )
  {
    return holderType.getOutHolderJava( type );
  }

  /**
   * gets the in holder class java for the class name
   */
  public static String getInOutHolderJava( String type )
  {
    return holderType.getInOutHolderJava( type );
  }
}
