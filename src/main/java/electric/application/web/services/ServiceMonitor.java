/*
 * Watches a services directory tree for XML descriptor files and passes each change on to a
 * ServiceManager. The constructor connects a MonitoredRoot to this listener. start, stop and cycle
 * only delegate to that root, which later calls filesAdded, filesRemoved and filesModified with
 * batches of files. Each file is handed on separately under its absolute path, so adding,
 * modifying and removing one file all reach the manager under the same key. Added and modified
 * files are first parsed into a Document.
 */
package electric.application.web.services;

import electric.glue.IGLUELoggingConstants;
import electric.util.directory.filters.ExtensionFilter;
import electric.util.directory.monitored.IFileEventListener;
import electric.util.directory.monitored.MonitoredRoot;
import electric.util.log.Log;
import electric.xml.Document;
import electric.xml.ParseException;

import java.io.File;

/**
 * the service monitor reacts to the deployment or undeployment of a service to
 * a web application. It in turn calls the serviceManager.
 */
public final class ServiceMonitor implements IFileEventListener, IGLUELoggingConstants {

    private ServiceManager serviceManager;
    private MonitoredRoot root;

    public ServiceMonitor( ServiceManager serviceManager, String servicesRoot ) {
        this.serviceManager = serviceManager;

        // track only .xml files
        ExtensionFilter filter = new ExtensionFilter(new String[]{".xml"});

        // The root covers servicesRoot and uses the filter built above, so only .xml entries ever
        // reach the listener methods.
        root = new MonitoredRoot(new File(servicesRoot), true, false, filter, true);
        root.addEventListener(this);
    }

    public void start() {
        root.start();
    }

    public void stop() {
        root.stop();
    }

    public void cycle() {
        root.cycle();
    }

    /**
     * called when a set of files are added
     *
     * @param files an array of File objects referring to those added
     */
    public void filesAdded( File[] files ) {
        // One bad descriptor does not stop the batch, because descriptorAdded catches every
        // Exception itself.
        for ( int i = 0; i < files.length; i++ ) {
            descriptorAdded(files[i]);
        }
    }

    /**
     * called when a set of files are removed
     *
     * @param files an array of File objects referring to those removed
     */
    public void filesRemoved( File[] files ) {
        for ( int i = 0; i < files.length; i++ ) {
            descriptorRemoved(files[i]);
        }
    }

    /**
     * called when a set of files are modified
     *
     * @param files an array of File objects referring to those modified
     */
    public void filesModified( File[] files ) {
        for ( int i = 0; i < files.length; i++ ) {
            descriptorModified(files[i]);
        }
    }

    private void descriptorAdded( File file ) {
        try {
            // The file is parsed before the manager is called, so a malformed descriptor never
            // reaches the manager; the error is logged under the application name and dropped.
            serviceManager.descriptorAdded(file.getAbsolutePath(), new Document(file));
        } catch ( Exception e ) {
            if ( Log.isLogging(ERROR_EVENT) ) {
                Log.log(ERROR_EVENT, getAppName() + ": could not add service " + file.getAbsolutePath(), e);
            }
        }
    }

    private void descriptorRemoved( File file ) {
        // Nothing is parsed here, since a removed file can no longer be read; only its path is
        // passed.
        serviceManager.descriptorRemoved(file.getAbsolutePath());
    }

    private void descriptorModified( File file ) {
        try {
            // Only a ParseException is caught and logged here; any other unchecked exception from
            // the manager escapes to whatever drives the root.
            serviceManager.descriptorModified(file.getAbsolutePath(), new Document(file));
        } catch ( ParseException e ) {
            if ( Log.isLogging(ERROR_EVENT) ) {
                Log.log(ERROR_EVENT, getAppName() + ": could not restart service " + file.getAbsolutePath(), e);
            }
        }
    }

    private String getAppName() {
        return serviceManager.getAppName();
    }
}
