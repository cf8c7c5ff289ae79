/*
 * Keeps an ACLRealm in step with its XML file by watching the file's directory, filtered to that
 * one filename. Adding or changing the file reloads the realm through sync, with parse errors
 * logged rather than thrown, while deleting it empties the realm.
 */
package electric.security.acl;

import electric.glue.IGLUELoggingConstants;
import electric.util.directory.monitored.IFileEventListener;
import electric.util.directory.monitored.MonitoredRoot;
import electric.util.log.Log;

import java.io.File;

public class ACLMonitor implements IFileEventListener, IGLUELoggingConstants{
	private MonitoredRoot root;
	private ACLRealm realm;

	public ACLMonitor( ACLRealm realm, String filename ){
		this.realm = realm;
		ExactFilter filter = new ExactFilter( filename );
		int index = filename.lastIndexOf( File.separatorChar );
		// The directory is the text before the last separator, so "security/a.xml" watches
		// "security" on a system whose separator is '/', and a bare name falls back to ".".
		String path = index != -1 ? filename.substring( 0, index ) : ".";
		root = new MonitoredRoot( new File(path), true, false, filter );
		// The first cycle runs before this listener is attached, so any events it raises do not
		// reach this monitor.
		root.cycle();
		root.addEventListener( this );
		root.start();
	}

	public void cycle(){
		root.cycle();
	}

	public void filesAdded( File[] files ){
		try {
			realm.sync();
		}
		catch( Throwable t ){
			if ( Log.isLogging( SECURITY_EVENT ) )
				Log.log( SECURITY_EVENT, "realm file could not be parsed", t );
		}
	}
	
	public void filesRemoved( File[] files ){
		realm.clear();
	}
	
	public void filesModified( File[] files ){
		try {
			realm.sync();
		}
		catch( Throwable t ){
			if ( Log.isLogging( SECURITY_EVENT ) )
				Log.log( SECURITY_EVENT, "realm file could not be parsed", t );
		}
	}

	public void stop(){
		root.removeAllListeners();
		root.stop();
	}
}
