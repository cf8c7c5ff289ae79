/*
 * Tracks the class path of one web application: it builds a class path source from the WEB-INF
 * classes and lib directories and, when hot deployment applies, runs a ClassMonitor that reports
 * changes to that source and to the application's service and servlet managers. Callers must call
 * start() to begin monitoring and stop() to end it, and both do nothing when no monitor was
 * created. addJar and removeJar write and delete jars under the lib root, and every name is first
 * resolved through getLibFile.
 */
package electric.application.web.classes;

import electric.application.Applications;
import electric.application.DeploymentException;
import electric.application.web.WebApplication;
import electric.glue.IGLUELoggingConstants;
import electric.util.classpath.ClassPathSource;
import electric.util.classpath.IClassPathEventListener;
import electric.util.classpath.IClassPathSource;
import electric.util.directory.filters.ExtensionFilter;
import electric.util.file.FileUtil;
import electric.util.io.Streams;
import electric.util.log.Log;
import electric.util.mime.MIMEData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class tracks class changes for a given web application
 */
public final class ClassManager implements IGLUELoggingConstants, IClassConstants {
    private WebApplication application;
    private ClassPathSource classPathSource;
    /**
     * Null unless the application is hot deployable and not hosted, so every use is guarded by a
     * null check.
     */
    private ClassMonitor classPathMonitor;

    /**
     * Constructs a new class manager for the given web application
     */
    public ClassManager( WebApplication application ) {
        this.application     = application;
        // The source is built once, at construction, from what is on disk at that moment.
        this.classPathSource = newClassPathSource( application.getWebInfRoot() );
        
        if ( application.isHotDeployable()  &&  !Applications.isHosted() ) {
            // The monitor gets three listeners: the class path source itself and the service and
            // servlet managers, so both the source and the managed objects see each class change.
            IClassPathEventListener[] listeners = { classPathSource, application.getServiceManager(), application.getServletManager() };
            this.classPathMonitor = new ClassMonitor( application.getWebInfRoot(), listeners );
        }
    }
    
    /**
     * Starts the class manager
     */
    public void start() {
        if ( classPathMonitor != null ) {
            classPathMonitor.start();
        }
    }

    /**
     * Stops the class manager
     */
    public void stop() {
        if ( classPathMonitor != null ) {
            classPathMonitor.stop();
        }        
    }
    

    /**
     * Return the class path source
     */
    public IClassPathSource getClassPathSource() {
        return classPathSource;
    }


    /**
     * Returns a new class path source given the specified web root
     * @param webRoot the WEB-INF root location of the web application
     */
    public static ClassPathSource newClassPathSource( String webRoot ) {
        ClassPathSource classPathSource = new ClassPathSource();
        
        // find all files in classes directory
        String classesPath = webRoot+"classes";
        // The directory name is appended directly, so webRoot must already end in a separator; for
        // example "/app/WEB-INF/" gives "/app/WEB-INF/classes".
        classPathSource.addToClassPath( classesPath );        
        // The classes directory is both put on the class path and added to the ignore list, and
        // its files matching CLASS_EXTENSIONS are then reported one by one through classesAdded.
        classPathSource.addToIgnoreList( classesPath );
        
        ExtensionFilter filter = new ExtensionFilter( CLASS_EXTENSIONS );
        File classesDir = new File( classesPath );
        File[] files = FileUtil.listFiles( classesDir, true, filter );
        classPathSource.classesAdded( files );
        
        // find all files in lib directory
        String libPath = webRoot+"lib";
        
        // Unlike classes, the lib directory itself is never added to the class path; only its
        // files matching LIB_EXTENSIONS are reported.
        filter = new ExtensionFilter( LIB_EXTENSIONS );
        File libDir = new File( libPath );
        files = FileUtil.listFiles( libDir, true, filter );
        classPathSource.classesAdded( files );
                        
        return classPathSource;
    }
    

    /**
     * Adds the specified jar to the lib directory
     * @param jarName the jar file that will reside in the lib directory
     * @param mimeData represents a jar file
     */
    public void addJar( String jarName, MIMEData mimeData ) throws DeploymentException {
        // The name is checked before anything is opened, so an invalid name throws
        // DeploymentException without touching the disk; an existing file with the same name is
        // overwritten by FileOutputStream.
        File jarFile = getLibFile( jarName );

        InputStream input = null;
        FileOutputStream output = null;
        
        try {
            input = mimeData.getInputStream();
            output = new FileOutputStream( jarFile );
            Streams.copy( input, output, mimeData.getContentLength(), 10*1024 );
            input.close();
            output.close();
            // The MIME data is disposed only after both streams are closed.
            mimeData.dispose();
            
            if ( Log.isLogging( DEPLOY_EVENT ) ) {
                Log.log( DEPLOY_EVENT, getAppName()+": added jar " + jarFile );
            }

            if ( classPathMonitor != null ) {
                // After a successful write the monitor is cycled so its listeners can react to the
                // new jar; without a monitor the jar is only written.
                classPathMonitor.cycle();
            }
        } catch ( IOException ioe ) {
            // Any IOException from reading, writing or closing is logged and rethrown as a
            // DeploymentException carrying the message.
            String message = getAppName()+": could not add jar " + jarFile;

            if ( Log.isLogging( ERROR_EVENT ) ) {
                Log.log( ERROR_EVENT, message, ioe );
            }
            
            throw( new DeploymentException( message +": "+ioe ) );
        }     
    }


    /**
     * Removes the specified jar from the lib directory
     * @param jarName the name of the jar to remove
     */
    public boolean removeJar( String jarName ) throws DeploymentException {
        File jarFile = getLibFile( jarName );

        // A name that resolves inside lib but has no file throws instead of returning false; false
        // is returned only when File.delete fails.
        if ( !jarFile.exists() ) {
            String message = getAppName()+": could not remove jar " + jarName;
           
            if ( Log.isLogging( DEPLOY_EVENT ) ) {
                Log.log( DEPLOY_EVENT, message );
            }
           
            throw( new DeploymentException( message ) );
        }
        
        boolean success = jarFile.delete();

        if ( Log.isLogging( DEPLOY_EVENT ) ) {
            if ( success ) {
                Log.log( DEPLOY_EVENT, getAppName()+": removed jar " + jarName );
            } else {
                Log.log( DEPLOY_EVENT, getAppName()+": could not remove jar " + jarName );                
            }        
        }    

        return success;
    }
    
    
    private String getAppName() {
    	return application.getAppName();
    }


    /**
     * Returns the file for the given jar name, which must lie within the lib directory
     */
    private File getLibFile( String jarName ) throws DeploymentException {
        File jarFile = new File( application.getLibRoot(), jarName );

        try {
            // Resolving "." under the lib root yields its canonical form, so relative parts and
            // links are resolved the same way for both paths being compared.
            String base = new File( application.getLibRoot(), "." ).getCanonicalPath();
            // The separator is appended so that a sibling directory sharing the prefix does not
            // match; for a lib root "/app/lib", "/app/library/x.jar" fails because the prefix is
            // "/app/lib/".
            String prefix = base.endsWith( File.separator ) ? base : base + File.separator;

            // Only names whose canonical path lies below the lib root pass; "../other.jar"
            // resolves to the parent of lib and falls through to the exception, and "." resolves
            // to the lib root itself, which lacks the trailing separator and is rejected too.
            if ( jarFile.getCanonicalPath().startsWith( prefix ) ) {
                return jarFile;
            }
        } catch ( IOException ioe ) {
            throw( new DeploymentException( getAppName()+": invalid jar name " + jarName +": "+ioe ) );
        }

        throw( new DeploymentException( getAppName()+": invalid jar name " + jarName ) );
    }
}
