/*
 * Keeps a table of managed servlets or services by normalized key and gives them all one shared
 * class loader, created lazily and discarded when the class path changes. As a class path listener
 * it reacts to three events: added classes retry every FAILED object, modified classes restart all
 * objects if the shared loader used the changed files, and removed classes restart all objects
 * except those that used the removed files, which are left FAILED. Subclasses supply
 * getObjectType, used in log messages; stop stops and then removes every object.
 */
package electric.application.web.managed;

import electric.application.Applications;
import electric.application.web.IStateConstants;
import electric.application.web.WebApplication;
import electric.glue.IGLUELoggingConstants;
import electric.util.classloader.ClassLoaders;
import electric.util.classloader.TrackingClassLoader;
import electric.util.classloader.filters.AllClassesFilter;
import electric.util.classloader.filters.IClassFilter;
import electric.util.classloader.filters.PrefixFilter;
import electric.util.classpath.IClassPathEventListener;
import electric.util.log.Log;
import electric.util.path.Paths;
import electric.util.thread.IdleTask;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Base class for managers of web objects (servlets, services)
 */
public abstract class ObjectManager implements IStateConstants, IGLUELoggingConstants, IClassPathEventListener {
    protected WebApplication application; 
    /**
     * Keys are always stored after Paths.normalizeSlashes, so lookups must normalize the same way,
     * as get, add and remove do.
     */
    protected Hashtable nameToObject = new Hashtable();
    /**
     * Shared by all objects of this manager; null means the next getClassLoader call builds a new
     * one.
     */
    protected ClassLoader classLoader;
    
    
    /**
     * Constructs a new object manager
     */
    public ObjectManager( WebApplication application ) {
        this.application = application;
    }
    
    /**
     * Returns the string type of the object managed by this manager
     */
    public abstract String getObjectType();

    
    /**
     * Starts this manager
     */
    public void start() throws Exception {
    }
    
    
    /**
     * Stops this manager and removes all its objects
     */
    public void stop() throws Exception {
        removeAll();
    }
    
    
    /**
     * Finds the object for the given key. The key is the locator for the object and is typically the URI
     * 
     * @param key the key for the object. 
     * @return return the matching object; null, if no object is found
     */
    public ManagedObject get( String key ) {
        // Normalizing here lets a key written with different slashes find the entry stored by add.
        key = Paths.normalizeSlashes( key );
        return (ManagedObject)nameToObject.get( key );    
    }

    
    /**
     * Adds a new object with the given key
     */
    public synchronized void add( String key, ManagedObject managedObject ) {
        key = Paths.normalizeSlashes( key );
        // An entry with the same key is replaced in the table; the new object then gets the shared
        // loader and is started at once, so a begin failure leaves it registered as FAILED rather
        // than throwing.
        nameToObject.put( key, managedObject );
        managedObject.setClassLoader( getClassLoader() );
        managedObject.start();
    }


    /**
     * Remove an object for the given key
     * @param key the key for the object. 
     */
    public synchronized void remove( String key ) {
        key = Paths.normalizeSlashes( key );    
        ManagedObject managedObject = (ManagedObject)nameToObject.remove( key );
     
        if ( managedObject == null  ) {
            // An unknown key is ignored.
            return;
        }
        
        managedObject.stop();    
    }
    
    
    /**
     * Remove all objects managed by this object manager
     */
    public synchronized void removeAll() {
        // Objects are stopped before the table is cleared, so each still gets its end call.
        stopAll();
        nameToObject.clear();
    }
    
   
    /**
     * Starts all managed objects of the specified manager
     */
    public void startAll() {
        // start each object in the manager
        for( Enumeration e=nameToObject.elements(); e.hasMoreElements(); ) {
            ManagedObject managedObject = (ManagedObject)e.nextElement();
            managedObject.start();
        }            
    }
    
    
    /**
     * Stops all managed objects of the specified manager
     */
    public void stopAll() {
        // stop each object in the manager
        for( Enumeration e=nameToObject.elements(); e.hasMoreElements(); ) {
            ManagedObject managedObject = (ManagedObject)e.nextElement();
            managedObject.stop();
        }            
    }   
    
    
    /**
     * Starts all managed objects of the specified manager which are in the given state
     */
    void startAllInState( int state ) {
        // start each object in the manager that is in the given state
        for( Enumeration e=nameToObject.elements(); e.hasMoreElements(); ) {
            ManagedObject managedObject = (ManagedObject)e.nextElement();
           
            // Objects not in the given state are left untouched.
            managedObject.startIfInState( state );
        }            
    }  

       
    /**
     * Called when the classpath changes. Call start on each object in an unresolved state
     */
    public void classesAdded( File[] files ) {
        // Only FAILED objects are retried and the shared loader is kept, so a retried object
        // starts again with the loader it already holds.
        if ( Log.isLogging( DEPLOY_EVENT ) ) {
            Log.log( DEPLOY_EVENT, getAppName()+": classpath changed, starting unresolved " + getObjectType() );
        }

		  // retry down/unresolved objects
		  startAllInState( FAILED );
    }

    
    /**
     * Called when a class is removed from the classpath.
     * Cycles all objects; objects that used the removed files are marked unresolved.
     */
    public void classesRemoved( File[] files ) {
        // if classloaders do not use any of the given files, then just return
        if ( (classLoader instanceof TrackingClassLoader)  &&  !((TrackingClassLoader)classLoader).usesFiles( files ) ) {
            // Returns early only when a tracking loader shows it never used the files; a null or
            // non-tracking loader goes on to cycle every object.
            return;
        } 
        
        if ( Log.isLogging( DEPLOY_EVENT ) ) {
            Log.log( DEPLOY_EVENT, getAppName()+": classpath changed, cycling " + getObjectType() );                                
        }
        // Dropping the loader makes the first cycle below build a fresh one from the current class
        // path source, and every later object in the loop shares it.
        classLoader = null;
        
        // restart each managed object that uses any of these classes
        for( Enumeration e=nameToObject.elements(); e.hasMoreElements(); ) {
            ManagedObject managedObject = (ManagedObject)e.nextElement();       
            cycle( managedObject, files );
        }      
    }
    
    
    /**
     * Called when classes in the classpath are changed. 
     * Cycles all objects if the class loader used any of the changed files.
     */
    public void classesModified( File[] files ) {  
        // if classloaders do not use any of the given files, then just return
        if ( (!(classLoader instanceof TrackingClassLoader))  ||  !((TrackingClassLoader)classLoader).usesFiles( files ) ) {
            // The reverse of classesRemoved: a null or non-tracking loader skips cycling, and so
            // does a tracking loader that never used the files.
            return;
        } 
        
        if ( Log.isLogging( DEPLOY_EVENT ) ) {
            Log.log( DEPLOY_EVENT, getAppName()+": classpath changed, cycling " + getObjectType() );                                
        }
        classLoader = null;
        
        // restart each managed object
        for( Enumeration e=nameToObject.elements(); e.hasMoreElements(); ) {
            ManagedObject managedObject = (ManagedObject)e.nextElement();       
            // Passing null files means every object is restarted and none is left FAILED.
            cycle( managedObject, null );
        }          
    }
    
    
    /**
     * Cycles the given object.
     * If the object used any of the given files, it is left in the unresolved state
     */
    private void cycle( ManagedObject managedObject, File[] files ) {
        // The stop and restart are bracketed by an IdleTask that is stopped once the object has
        // been handled.
        IdleTask task = new IdleTask();        
        managedObject.stop();   
        // Every cycled object receives the same new loader, since getClassLoader creates it only
        // once after classLoader was set to null.
        managedObject.setClassLoader( getClassLoader() );             

        // the object used removed files, mark it unresolved
        if ( files != null  &&  managedObject.usesFiles( files ) ) {
            // An object that used removed files is marked FAILED without starting, so a later
            // classesAdded can retry it.
            managedObject.setState( FAILED );
        } else {
            managedObject.start();
        }
        task.stop();        
    }

    
    /**
     * Returns the class loader for this object manager
     */
    private synchronized ClassLoader getClassLoader() {
        // Synchronized so concurrent callers share one loader instead of each creating its own.
        if ( classLoader == null ) {
            classLoader = createClassLoader();
        } 
        
        return classLoader;
    }
    
    
    /**
     * Creates the class loader for this object manager
     */
    private ClassLoader createClassLoader() {
        ClassLoader parentClassLoader = ClassLoaders.getContextClassLoader();

        // if hosted, simply return the parent loader
        if ( Applications.isHosted() ) {
            // In a hosted application no tracking loader is built and objects use the context
            // loader directly.
            return parentClassLoader;
        }
        
        if ( WebApplication.isHotDeploy() ) {
            // With hot deploy the loader gets a PrefixFilter for "electric.", otherwise an
            // AllClassesFilter; in both cases it is a TrackingClassLoader over the application's
            // class path source with the context loader as parent.
            IClassFilter[] filters = {
                new PrefixFilter( "electric." )
            };
            
            return new TrackingClassLoader( application.getClassPathSource(), parentClassLoader, filters );
        }

        IClassFilter[] filters = { new AllClassesFilter() };
        return new TrackingClassLoader( application.getClassPathSource(), parentClassLoader, filters );
    }
    
    /**
     * Returns the web application this object belongs in
     */    
    public WebApplication getApplication() {
        return application;
    }
    
    
    /**
     * Returns the name of the web application this object belongs in
     */    
    private String getAppName() {
        return application.getAppName();
    }
}
