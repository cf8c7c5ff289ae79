/*
 * Gathers IOperation objects from a WSDL's bindings into one array, appended in call order. It
 * looks one up by name, optionally also matching argument classes, and the first match in
 * insertion order wins.
 */
package electric.wsdl;

import electric.util.array.ArrayUtil;
import electric.util.reflect.IOperation;

/**
 * The operations of the bindings of a WSDL, for lookup by name and argument classes.
 */
public final class Operations
 {
	private WSDL wsdl;
	private IOperation operations[] = new IOperation[0];

	public Operations( WSDL wsdl )
	 {
		this.wsdl = wsdl;
	 }

	public WSDL getWSDL()
	 {
		return wsdl;
	 }

	public void addOperations( IOperation operations[] )
	 {
		for( int i = 0; i < operations.length; i++ )
		 this.operations = (IOperation[])ArrayUtil.addElement( this.operations, operations[i] );
	 }

	public IOperation[] getOperations()
	 {
		return operations;
	 }

	/**
	 * Returns the first operation with the name whose argument classes equal the given ones, or,
	 * when exact is false, the first with the name.
	 */
	public IOperation getOperation( String name, Class args[], boolean exact )
	 throws NoSuchMethodException
	 {
		// Overloads are told apart only when exact is true. Otherwise the earliest added operation
		// with that name is returned, whatever its arguments.
		for( int i = 0; i < operations.length; i++ )
		 if( operations[i].getName().equals( name ) && (!exact || ArrayUtil.equals( operations[i].getArgClasses(), args )) )
		  return operations[i];

		throw new NoSuchMethodException( "no operation " + name + " in " + wsdl.getName() );
	 }
 }
