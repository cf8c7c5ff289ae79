package electric.service.descriptor;

import electric.glue.IGLUEContextConstants;
import electric.glue.IGLUELoggingConstants;
import electric.soap.wsdl.SOAPBinding;
import electric.util.reflect.MethodLookup;
import electric.xml.Element;

import java.lang.reflect.Method;

/**
 * Represents a method of a service
 */

public final class MethodDescriptor implements IGLUELoggingConstants, IGLUEContextConstants {
	private String signature;
	private String returnName;
	private String[] argNames;
	/**
	 * Transient, so it is not serialized with the descriptor. After deserialization it is null
	 * until initialize is called again.
	 */
	private transient Method method;

/**
 * Initialize the descriptor with method signature, using the default return name.
 *
 * @param signature java method signature.
 */
		
	public MethodDescriptor( String signature ) {
		this( signature, getDefaultReturnName( signature ) );
	}
	
/**
 * Initialize the descriptor with method signature and return
 * name.
 *
 * @param signature java method signature.
 * @param returnName name of this method return value in the result XML document.
 */
		
	public MethodDescriptor( String signature, String returnName ) {
		this.signature = signature;
		this.returnName = returnName;
	}
	
/**
 * Initialize the descriptor with method signature, return
 * name and argument names.
 *
 * @param signature java method signature.
 * @param returnName name of this method return value in the result XML document.
 * @param argNames names of the method arguments.
 */
		
	public MethodDescriptor( String signature, String returnName, String[] argNames ) {
		this.signature = signature;
		this.returnName = returnName;
		this.argNames = argNames;
	}
	
	/**
	 * Builds the signature from the method itself, for example "add(int, int)", and derives the
	 * return name from it.
	 */
	public MethodDescriptor( Method method ) {
		this.method = method;
		this.signature = getSignature( method );
		this.returnName = getDefaultReturnName( signature );
	}
	
	/**
	 * Reads only signature and returnName, matching what writeMethod writes. Argument names are
	 * not part of the XML form.
	 */
	public MethodDescriptor( Element element ) {
		signature = element.getString( "signature" );
		if ( element.hasElement( "returnName" ) ) {
			returnName = element.getString( "returnName" );
		} else {
			returnName = MethodDescriptor.getDefaultReturnName( signature );
		}
	}

	/**
	 * Resolve the method object of the given class that matches the signature.
	 */
		
	public void initialize( Class impl ) {
		try {
			// Takes the first method that matches the signature. On any failure, including no
			// match, the stack trace is printed and the method field keeps its previous value.
			this.method = MethodLookup.getMethodsWithSignature( impl, getSignature() )[ 0 ];
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Return the method object represented by this descriptor.
	 *
	 * @return The method object represented by this descriptor.
	 */
		
	public Method getMethod() {
		return method;
	}
		
/**
 * Return the signature of the method.
 *
 * @return The signature of the method.
 */
		
	public String getSignature() {
		return signature;
	}
		
	/**
	 * Parameter types are joined with ", " using Class.getName. For example, add(int, String[])
	 * gives "add(int, [Ljava.lang.String;)".
	 */
	private String getSignature( Method method ) {
		StringBuffer buffer = new StringBuffer( method.getName() );
		buffer.append( '(' );
		Class[] types = method.getParameterTypes();
		for ( int i=0; i<types.length; i++ ) {
			if ( i > 0 ) {
				buffer.append( ", " );
			}
			buffer.append( types[ i ].getName() );
		}
		buffer.append( ')' );
		
		return buffer.toString();
	}
		
/**
 * Return the return name of the method.
 *
 * @return The return name of the method.
 */
		
	public String getReturnName() {
		return returnName;
	}
		
/**
 * Return the default return name of the method with the given signature.
 *
 * @param signature java method signature.
 * @return The return name of the method.
 */
		
	public static String getDefaultReturnName( String signature ) {
		// The signature must contain '('; otherwise substring is given -1 and throws. For
		// "add(int, int)" the name passed on is "add".
		return SOAPBinding.getSOAPResultName( signature.substring( 0, signature.indexOf( '(' ) ) );
	}

/**
 * Return the method arguments names array.
 *
 * @return The method arguments names.
 */
		
	public String[] getArgNames() {
		return argNames;
	}
		
/**
 * Set the method arguments names array.
 */
		
	public void setArgNames( String[] argNames ) {
		this.argNames = argNames;
	}
	
	public void writeMethod( Element service ) {
		Element method = service.addElement( "method" );
		
		method.setString( "signature", getSignature() );
		method.setString( "returnName", getReturnName() );
	}
}
