/*
 * Keeps generated JSP output from going stale. A MonitoredRoot watches the application directory
 * for .jsp files. Whenever any are removed or modified, the .java and .class files under the
 * temporary root are deleted, whichever JSP changed. Added JSPs trigger nothing. start and stop
 * only drive the root.
 */
package electric.application.web.servlets;

import electric.application.web.WebApplication;
import electric.glue.IGLUELoggingConstants;
import electric.util.directory.filters.ExtensionFilter;
import electric.util.directory.monitored.IFileEventListener;
import electric.util.directory.monitored.MonitoredRoot;
import electric.util.file.FileUtil;
import electric.util.log.Log;

import java.io.File;
import java.io.FilenameFilter;

/**
 * the jsp monitor watches the application's jsp files and clears out the
 * generated .java and .class files in the tmp dir when jsps are removed or
 * modified.
 */
public final class JSPMonitor implements IFileEventListener, IGLUELoggingConstants {

    private MonitoredRoot root;
    private FilenameFilter tempFilter;
    private File tempDir;

    public JSPMonitor( WebApplication application ) {
        // The same tmp directory is both the target of every cleanup and the basis for the
        // exclusion made after the root is built.
        tempDir = new File(application.getTmpRoot());
        tempFilter = new ExtensionFilter(new String[]{".java", ".class"});

        ExtensionFilter filter = new ExtensionFilter(new String[]{".jsp"});
        // After this root is built, the parent of the tmp dir is dropped by its own last name
        // segment; e.g. a tmp root of /app/WEB-INF/tmp has parent /app/WEB-INF, so the name passed
        // is WEB-INF.
        root = new MonitoredRoot(new File(application.getAppPath()), true, false, filter, true);

        // don't track the directory holding the tmp dir
        root.getRoot().removeSubDirectory(new File(tempDir.getParent()).getName());

        root.addEventListener(this);
    }

    public void start() {
        root.start();
    }

    public void stop() {
        root.stop();
    }

    /**
     * called when a set of files are added
     *
     * @param files an array of File objects referring to those added
     */
    public void filesAdded( File[] files ) {
    }

    /**
     * called when a set of files are removed
     *
     * @param files an array of File objects referring to those removed
     */
    public void filesRemoved( File[] files ) {
        if ( Log.isLogging(DEPLOY_EVENT) ) {
            Log.log(DEPLOY_EVENT, "some jsp files were removed, cleaning out WEB-INF\\tmp");
        }
        // The file list is never consulted; removing a single JSP clears generated output for all
        // of them.
        clearOutTmpDir();
    }

    /**
     * called when a set of files are modified
     *
     * @param files an array of File objects referring to those modified
     */
    public void filesModified( File[] files ) {
        if ( Log.isLogging(DEPLOY_EVENT) ) {
            Log.log(DEPLOY_EVENT, "some jsp files were modified, cleaning out WEB-INF\\tmp");
        }
        clearOutTmpDir();
    }

    private void clearOutTmpDir() {
        // The tmp dir is passed with tempFilter, so only entries ending in .java or .class are
        // targeted; other files there are left alone.
        FileUtil.delete(tempDir, true, tempFilter);
    }
}
