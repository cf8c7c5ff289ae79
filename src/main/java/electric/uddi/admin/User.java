package electric.uddi.admin;

import electric.util.array.ArrayUtil;
import electric.util.named.INamed;
import electric.xml.io.IWriter;
import electric.xml.io.encoded.EncodedWriter;

import java.io.IOException;

/**
 * Information about a user.  Empty key arrays reflect that the user does not
 * own any of these artifacts.
 */
public final class User implements INamed 
{
	/**
	 * Integer.MAX_VALUE leaves each count limit effectively unbounded until a setter lowers it;
	 * the setters store any int, zero and negatives included, without checking it.
	 */
	private static final int DEFAULT_MAX_BUSINESSES  = Integer.MAX_VALUE;
	private static final int DEFAULT_MAX_SERVICES    = Integer.MAX_VALUE;
	private static final int DEFAULT_MAX_BINDINGS    = Integer.MAX_VALUE;
	private static final int DEFAULT_MAX_TMODELS     = Integer.MAX_VALUE;
	private static final int DEFAULT_MAX_ASSERTIONS  = Integer.MAX_VALUE;
	/**
	 * Default limit on incoming message size: 2*1024*1024 = 2,097,152.
	 */
	private static final int DEFAULT_MAX_MESSAGE_SIZE = 2*1024*1024;
	
	/** login */
	public String name;

	/** password */
	public String password;
	
	/**
	 * Shows whether the user is a publisher.
	 */
	public boolean publish;
	
	/**
	 * Shows whether the user is an administrator.
	 */
	public boolean admin;

	/** array of businessKeys owned by user */
	public String[] businessKeys = new String[0];

	/** array of serviceKeys owned by user */
	public String[] serviceKeys = new String[0];

	/** array of bindingKeys owned by user */
	public String[] bindingKeys = new String[0];

	/** array of tModelKeys owned by user */
	public String[] tModelKeys = new String[0];

	/** array of assertionKeys owned by user */
	public String[] assertionKeys = new String[0];
	
	/** maximum number of businesses allowed */
	public int maxBusinesses = DEFAULT_MAX_BUSINESSES;
	
	/** maximum number of services allowed */
	public int maxServices = DEFAULT_MAX_SERVICES;
	
	/** maximum number of bindings allowed */
	public int maxBindings = DEFAULT_MAX_BINDINGS;
	
	/** maximum number of tModels allowed */
	public int maxTModels = DEFAULT_MAX_TMODELS;

	/** maximum number of assertions allowed */
	public int maxAssertions = DEFAULT_MAX_ASSERTIONS;

	/** maximum size of incoming messages */
	public int maxMessageSize = DEFAULT_MAX_MESSAGE_SIZE;
	
	/**
	 * constructor
	 */
	public User()
	{
	}

	/**
	 * constructor
	 */
	public User( String name, String password )
	{
		// Only name and password are set; the key arrays stay empty, publish and admin stay false,
		// and every limit keeps its default.
		this.name = name;
		this.password = password;
	}
	
	//to string
	public String toString()
	{
		try
		{
			// Serializes this user under a root element named "User"; an IOException comes back as
			// its text, so toString never throws it.
			IWriter writer = new EncodedWriter( "User");
			writer.writeObject( this );
			return writer.getElement().toString();
		}
		catch( IOException exception )
		{
			return exception.toString();
		}
	}

	/**
	 * equality
	 */
	public boolean equals( Object object )
	{
		if ( this == object )
			return true;
	
		if ( !( object instanceof User ) )
			return false;
	
		// Equality uses the name alone, so two users with different keys, flags or passwords are
		// equal when their names match. This user's name must be non-null, otherwise the call
		// throws NullPointerException.
		return name.equals( ( (User)object ).name );
	}

//-- name
	
	/**
	 * set the name of the user
	 */
	public void setName( String name )
	{
		this.name = name;
	}
	
	/**
	 * get the name of the user
	 */
	public String getName()
	{
		return name;
	}

//-- password
	
	/**
	 * set the password of the user.
	 */
	public void setPassword( String password )
	{
		this.password = password;
	}
	
	/**
	 * get the password of the user
	 */
	public String getPassword()
	{
		return password;
	}

//-- publish
	
	/**
	 * set whether the user is a publisher
	 */
	public void setPublish( boolean publish )
	{
		this.publish = publish;
	}
	
	/**
	 * returns whether the user is a publisher
	 */
	public boolean getPublish()
	{
		return publish;
	}

//-- admin
	
	/**
	 * set whether the user is an administrator
	 */
	public void setAdmin( boolean admin )
	{
		this.admin = admin;
	}
	
	/**
	 * returns whether the user is an administrator
	 */
	public boolean getAdmin()
	{
		return admin;
	}
	
//-- business operations
	
	/**
	 * add a businessKey to the user
	 */
	public void addBusinessKey( String key )
	{
		// No check for an existing entry is made here; the field is replaced by the array that
		// addElement returns.
		businessKeys = (String[])ArrayUtil.addElement( businessKeys, key );
	}
	
	/**
	 * remove a businessKey from the user
	 */
	public void removeBusinessKey( String key )
	{
		businessKeys = (String[])ArrayUtil.removeElement( businessKeys, key );
	}
	
	/**
	 * get businessKeys for users
	 */
	public String[] getBusinessKeys()
	{
		// Returns the field itself, not a copy, so writing into the returned array changes this
		// user's keys.
		return businessKeys;
	}
	
//-- maxBusinesses
	
	/**
	 * get max businesses
	 */
	public int getMaxBusinesses()
	{
		return maxBusinesses;
	}
	
	/**
	 * set max businesses.
	 */
	public void setMaxBusinesses( int max )
	{
		this.maxBusinesses = max;
	}
	
	/**
	 * return if owns business
	 */
	public boolean ownsBusiness( String businessKey )
	{
		// The argument order is key first and array second, the reverse of addElement and
		// removeElement.
		return ArrayUtil.contains( businessKey, businessKeys );
	}
	
//-- service operations
	
	/**
	 * add a serviceKey to the user
	 */
	public void addServiceKey( String key )
	{
		// Service, binding, tModel and assertion keys follow the same rules as business keys: no
		// duplicate check on add, the live array from the getter, and key-first order in contains.
		serviceKeys = (String[])ArrayUtil.addElement( serviceKeys, key );
	}
	
	/**
	 * remove a serviceKey from the user
	 */
	public void removeServiceKey( String key )
	{
		serviceKeys = (String[])ArrayUtil.removeElement( serviceKeys, key );
	}
	
	/**
	 * get serviceKeys for users
	 */
	public String[] getServiceKeys()
	{
		return serviceKeys;
	}
	
//-- maxServices
	
	/**
	 * get max services for user
	 */
	public int getMaxServices()
	{
		return maxServices;
	}
	
	/**
	 * set max services
	 */
	public void setMaxServices( int max )
	{
		this.maxServices = max;
	}
	
	/**
	 * return whether the user owns the service
	 */
	public boolean ownsService( String serviceKey )
	{
		return ArrayUtil.contains( serviceKey, serviceKeys );
	}
	
//-- binding operations
	
	/**
	 * add a bindingKey to the user
	 */
	public void addBindingKey( String key )
	{
		bindingKeys = (String[])ArrayUtil.addElement( bindingKeys, key );
	}
	
	/**
	 * remove a bindingKey from the user
	 */
	public void removeBindingKey( String key )
	{
		bindingKeys = (String[])ArrayUtil.removeElement( bindingKeys, key );
	}
	
	/**
	 * get bindingKeys for users
	 */
	public String[] getBindingKeys()
	{
		return bindingKeys;
	}
	
//-- maxBindings
	
	/**
	 * get max bindings
	 */
	public int getMaxBindings()
	{
		return maxBindings;
	}
	
	/**
	 * set max bindings
	 */
	public void setMaxBindings( int max )
	{
		this.maxBindings = max;
	}
	
	/**
	 * return if users owns binding
	 */
	public boolean ownsBinding( String bindingKey )
	{
		return ArrayUtil.contains( bindingKey, bindingKeys );
	}
	
//-- tModel operations
	
	/**
	 * add a tModelKey to the user
	 */
	public void addTModelKey( String key )
	{
		tModelKeys = (String[])ArrayUtil.addElement( tModelKeys, key );
	}
	
	/**
	 * remove a tModelKey from the user
	 */
	public void removeTModelKey( String key )
	{
		tModelKeys = (String[])ArrayUtil.removeElement( tModelKeys, key );
	}
	
	/**
	 * get tModelKeys for users
	 */
	public String[] getTModelKeys()
	{
		return tModelKeys;
	}
	
//-- max tModels
	
	/**
	 * get max tModels
	 */
	public int getMaxTModels()
	{
		return maxTModels;
	}
	
	/**
	 * set max tModels
	 */
	public void setMaxTModels( int max )
	{
		this.maxTModels = max;
	}
	
	/**
	 * return whether the user owns the tModel
	 */
	public boolean ownsTModel( String tModelKey )
	{
		return ArrayUtil.contains( tModelKey, tModelKeys );
	}

//-- assertion operations
	
	/**
	 * add a assertionKey to the user
	 */
	public void addAssertionKey( String key )
	{
		assertionKeys = (String[])ArrayUtil.addElement( assertionKeys, key );
	}
	
	/**
	 * remove a assertionKey from the user
	 */
	public void removeAssertionKey( String key )
	{
		assertionKeys = (String[])ArrayUtil.removeElement( assertionKeys, key );
	}
	
	/**
	 * get assertionKeys for users
	 */
	public String[] getAssertionKeys()
	{
		return assertionKeys;
	}
	
//-- maxAssertions
	
	/**
	 * get max assertions
	 */
	public int getMaxAssertions()
	{
		return maxAssertions;
	}
	
	/**
	 * set max assertions
	 */
	public void setMaxAssertions( int max )
	{
		this.maxAssertions = max;
	}
	
	/**
	 * return if user owns assertion
	 */
	public boolean ownsAssertion( String assertionKey )
	{
		return ArrayUtil.contains( assertionKey, assertionKeys );
	}
	
	
//-- maxMessageSize
	
	/**
	 * return maximum size of incoming message
	 */
	public int getMaxMessageSize()
	{
		return maxMessageSize;
	}
	
	/**
	 * set maximum size of incoming message
	 */
	public void setMaxMessageSize( int maxMessageSize )
	{
		this.maxMessageSize = maxMessageSize;
	}
}
