/*
 * Base for servlets and services whose lifecycle an ObjectManager drives, keeping a state of
 * STOPPED, LIVE or FAILED around the subclass hooks begin() and end(). start() records in
 * classLoaders every loader that begin() places in the thread's "classloaders" property, and
 * usesFiles later asks those loaders whether they touched given files, which lets the manager
 * decide which objects to restart or leave unresolved after a class path change.
 */
package electric.application.web.managed;

import electric.application.web.IStateConstants;
import electric.application.web.WebApplication;
import electric.glue.IGLUEContextConstants;
import electric.glue.IGLUELoggingConstants;
import electric.glue.context.ThreadContext;
import electric.util.classloader.TrackingClassLoader;

import java.io.File;
import java.util.Vector;

/**
 * Base class for web objects (servlets, services) that are managed by an ObjectManager
 */
public abstract class ManagedObject implements IStateConstants, IGLUELoggingConstants, IGLUEContextConstants {
    private static final ClassLoader[] NO_CLASSLOADERS = new ClassLoader[ 0 ];
    
    /**
     * Moves through start, stop and setState: LIVE after a successful begin, STOPPED after a
     * successful end, FAILED when either throws.
     */
    private int state = STOPPED;
    private ObjectManager objectManager;
    /**
     * Set by the ObjectManager before start, and replaced when the manager cycles the object.
     */
    private ClassLoader classLoader;
    /**
     * Null until the first start, then the loaders recorded during the last start; an empty array
     * when that start failed.
     */
    private ClassLoader[] classLoaders;
    
    /**
     * Constructs a new managed object with the specified manager
     */
    protected ManagedObject( ObjectManager objectManager ) {
        this.objectManager = objectManager;    
    }
    

    /**
     * Returns the web application this object is bound to
     */
    public WebApplication getApplication() {
        return objectManager.getApplication();
    }
    
    /**
     * Returns the name of the web application this object is bound to
     */
    public String getAppName() {
        return getApplication().getAppName();
    }
    
 
    /**
     * Returns the state of this managed object
     * @return the state of this managed object
     */
    public int getState() {
        return state;
    }
    
    
    /**
     * Set the state of this managed object
     */
    public void setState( int state ) {
        this.state  = state;
    }
    
    
    /**
     * Sets the class loader for this managed object
     */ 
    public void setClassLoader( ClassLoader classLoader ) {
        this.classLoader = classLoader;
    }
    
    
    /**
     * Returns the class loader for this managed object
     */
    public ClassLoader getClassLoader() {
        return classLoader;
    }
    
    
    /**
     * Returns the class loaders this object used to be started.
     */
    public ClassLoader[] getClassLoaders() {
        return classLoaders;
    }
    
    /**
     * Begin the managed object. Throws if the object cannot be started
     */
    public abstract void begin() throws Throwable;

    
    /**
     * Starts the managed object
     */
    public void start() {
        // if the object is live, dont try to start again
        if ( state == LIVE ) {
            // A FAILED or STOPPED object is started again; a LIVE one is left as is.
            return;
        }

        // the object is stopped until begin() succeeds
        state = STOPPED;    
        // Cleared first so that a failing begin leaves no loaders from an earlier run behind.
        classLoaders = NO_CLASSLOADERS;
        
        // add thread property for class loaders       
        Vector classLoaders = new Vector();
        // The vector is published under the "classloaders" thread property for begin to add to;
        // the local name shadows the field, which is why the copy below uses this.classLoaders.
        ThreadContext.setProperty( "classloaders", classLoaders );
        
        try {
            begin();
            this.classLoaders = new ClassLoader[ classLoaders.size() ];
            classLoaders.copyInto( this.classLoaders );
            state = LIVE;
        } catch ( Throwable t ) {
            // Any Throwable, errors included, is absorbed here; callers learn of the failure only
            // through getState returning FAILED.
            state = FAILED;
        } finally {
            // Removed in every case so the property does not carry over into later work on the
            // same thread.
            ThreadContext.removeProperty( "classloaders" );
        } 
    }
    
    
    /**
     * Lets the manager retry only objects in one state, for example restarting FAILED objects
     * after classes are added.
     */
    public void startIfInState( int expectedState ) {
        if ( state == expectedState ) {
            start();            
        }
    }
    
    
    /**
     * Ends this managed object
     */
    public abstract void end() throws Throwable;
    
   
    /**
     * Stops this managed object
     */ 
    public void stop() {
        // FAILED objects are not skipped, so end is called on them too; if end throws, the object
        // becomes FAILED rather than STOPPED.
        if ( state == STOPPED ) {
            return;
        }

        try {
            end();
            state = STOPPED;
        } catch ( Throwable t ) {
            state = FAILED;
        }        
    }
    
    
    /**
     * Restart the managed object
     */
    public void restart() {
        // If stop leaves the object FAILED, start still runs because the object is not LIVE.
        stop();
        start();
    }
    
    
    /**
     * Returns true if this object used any of the given files
     */
    public boolean usesFiles( File[] files ) {
        // An object that was never started has used no files.
        if ( classLoaders == null ) {
            return false;
        }
          
        for ( int i=0; i<classLoaders.length; i++ ) {
            ClassLoader classLoader = classLoaders[ i ];
            
            // Loaders that are not a TrackingClassLoader cannot report file use and are passed
            // over.
            if ( ((classLoader instanceof TrackingClassLoader))  &&  ((TrackingClassLoader)classLoader).usesFiles( files ) ) {
                        return true;
            }
        }
    
        return false;                
    }
}
