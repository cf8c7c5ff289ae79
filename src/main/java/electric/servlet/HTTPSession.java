/*
 * Keeps one client's attributes in a Hashtable, along with its creation time and last access time.
 * The owning HTTPContext hands the session out, and each later request calls access(), which
 * either refreshes the access time and clears the new flag, or invalidates the session once it has
 * been idle longer than maxInactiveInterval seconds. Binding listeners are told when their value
 * is put in or taken out, including the removals done by invalidate.
 */
package electric.servlet;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * A session of an HTTPContext, found again through the session cookie.
 */
final class HTTPSession implements HttpSession
{
	private HTTPContext context;
	private String id;
	private long creationTime = System.currentTimeMillis();
	/**
	 * Starts equal to creationTime, so a session that is never accessed counts its idle time from
	 * creation.
	 */
	private long lastAccessedTime = creationTime;
	/**
	 * In seconds, since access() multiplies it by 1000; a negative value means the session never
	 * expires.
	 */
	private int maxInactiveInterval;
	/**
	 * Stays true until the first successful access() by a later request.
	 */
	private boolean isNew = true;
	private Hashtable attributes = new Hashtable();

	HTTPSession( HTTPContext context, String id, int maxInactiveInterval )
	{
		this.context = context;
		this.id = id;
		this.maxInactiveInterval = maxInactiveInterval;
	}

	/**
	 * marks an access by a later request
	 *
	 * @return false if the session had expired, and is now invalidated
	 */
	synchronized boolean access()
	{
		long now = System.currentTimeMillis();

		// The 1000L keeps the product in long arithmetic. For example, an interval of 1800 gives
		// 1,800,000 ms, so an access 1,800,001 ms after the last one invalidates the session; an
		// interval of 0 expires it on any later access.
		if( maxInactiveInterval >= 0 && now - lastAccessedTime > maxInactiveInterval * 1000L )
		{
			invalidate();
			return false;
		}

		lastAccessedTime = now;
		isNew = false;
		return true;
	}

	public long getCreationTime()
	{
		return creationTime;
	}

	public String getId()
	{
		return id;
	}

	public long getLastAccessedTime()
	{
		return lastAccessedTime;
	}

	public ServletContext getServletContext()
	{
		return context;
	}

	public void setMaxInactiveInterval( int interval )
	{
		maxInactiveInterval = interval;
	}

	public int getMaxInactiveInterval()
	{
		return maxInactiveInterval;
	}

	/** @deprecated */
	public javax.servlet.http.HttpSessionContext getSessionContext()
	{
		return null;
	}

	public Object getAttribute( String name )
	{
		return attributes.get( name );
	}

	/** @deprecated */
	public Object getValue( String name )
	{
		return getAttribute( name );
	}

	public Enumeration getAttributeNames()
	{
		return attributes.keys();
	}

	/** @deprecated */
	public String[] getValueNames()
	{
		return (String[]) attributes.keySet().toArray( new String[ 0 ] );
	}

	public void setAttribute( String name, Object value )
	{
		// A null value counts as a removal, so a listener bound under that name still receives
		// valueUnbound.
		if( value == null )
		{
			removeAttribute( name );
			return;
		}

		// The value is stored before valueBound is called, so the listener already finds itself
		// under that name.
		attributes.put( name, value );

		if( value instanceof HttpSessionBindingListener )
			((HttpSessionBindingListener) value).valueBound( new HttpSessionBindingEvent( this, name, value ) );
	}

	/** @deprecated */
	public void putValue( String name, Object value )
	{
		setAttribute( name, value );
	}

	public void removeAttribute( String name )
	{
		// An unknown name makes remove return null, and since instanceof is false for null, no
		// event is sent.
		Object value = attributes.remove( name );

		if( value instanceof HttpSessionBindingListener )
			((HttpSessionBindingListener) value).valueUnbound( new HttpSessionBindingEvent( this, name, value ) );
	}

	/** @deprecated */
	public void removeValue( String name )
	{
		removeAttribute( name );
	}

	public void invalidate()
	{
		// The session is dropped from its context first; each attribute is then removed through
		// removeAttribute, so every listener receives valueUnbound.
		context.removeSession( id );

		Enumeration names = attributes.keys();

		while( names.hasMoreElements() )
			removeAttribute( (String) names.nextElement() );
	}

	public boolean isNew()
	{
		return isNew;
	}
}
