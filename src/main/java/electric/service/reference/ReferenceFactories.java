package electric.service.reference;

import electric.proxy.IReference;
import electric.proxy.chain.ReferenceChain;
import electric.service.IService;
import electric.util.array.ArrayUtil;

/**
 * Registry of reference factories used to build the reference chain of a service.
 */

public class ReferenceFactories
{

  /**
   * Order matters: factory references appear in the chain in this order, ahead of the service's
   * own reference.
   */
  private static IReferenceFactory[] factories = new IReferenceFactory[0];
  
  /**
   * Add a reference factory
   * 
   * @param factory
   */
  public static void addFactory( IReferenceFactory factory )
  {
    factories = (IReferenceFactory[]) ArrayUtil.addElement( factories, factory );
  }
  
  
  /**
   * Add a reference factory at the specified position
   * 
   * @param factory
   * @param position
   */
  public static void insertFactoryAt( IReferenceFactory factory, int position )
  {
    factories = (IReferenceFactory[]) ArrayUtil.insertElementAt( factories, factory, position );
  }
  

  /**
   * Remove a reference factory.
   * 
   * @param factory
   */
  public static void removeFactory( IReferenceFactory factory )
  {
    factories = (IReferenceFactory[]) ArrayUtil.removeElement( factories, factory );
  }


  public static void removeFactory( Class type )
  {
    for ( int i=0; i<factories.length; i++ )
    {
      // Only the first factory whose class is the type or a subtype of it is removed.
      if ( type.isAssignableFrom( factories[ i ].getClass() ) )
      {
        removeFactory( factories[ i ] );
        // The loop must stop here, because removal replaces the array being iterated.
        break;
      }
    }
  }
  
  
  /**
   * Returns a reference chain, or the reference itself if no factories are registered.
   * 
   * @param service
   * @param reference
   */
  public static IReference getReferenceChain( IService service, IReference reference )
  {
    if ( factories.length == 0 )
    {
      // With no factories the reference is returned unwrapped, and no ReferenceChain is created.
      return reference;
    }
    else
    {
      ReferenceChain referenceChain = new ReferenceChain();
      for ( int i=0; i<factories.length; i++ )
      {
        referenceChain.addReference( factories[ i ].newReference( service ) );
      }
      // The service's own reference always comes last, after every factory-made reference.
      referenceChain.addReference( reference );
      
      return referenceChain;
    } 
  }


  /**
   * Return the reference of the specified type. Null is returned if it doesnt exist
   * 
   * @param service
   * @param type
   */
  public static IReference getReferenceOfType( IService service, Class type )
  {
    IReference reference = service.getReference();
    
    if ( reference instanceof ReferenceChain )
    {
      return ((ReferenceChain)reference).getReferenceOfType( type );
    }
    
    // A reference that is not a chain yields null here, even if it is itself of the requested
    // type.
    return null;
  }
}
