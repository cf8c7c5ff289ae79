/*
 * Watches the maps root for files ending in ".map" and passes each added file to
 * MapManager.addMapping(File). Removal and modification events reach empty handlers, so they
 * change nothing that is already loaded.
 */
package electric.application.web.maps;

import electric.glue.IGLUELoggingConstants;
import electric.util.directory.filters.ExtensionFilter;
import electric.util.directory.monitored.IFileEventListener;
import electric.util.directory.monitored.MonitoredRoot;

import java.io.File;

public final class MapMonitor implements IFileEventListener, IGLUELoggingConstants {
	private MapManager mapManager;
	private MonitoredRoot root;

	public MapMonitor( MapManager mapManager, String mapsRoot ) {
		this.mapManager = mapManager;
		ExtensionFilter filter = new ExtensionFilter( new String[] { ".map" } );
		root = new MonitoredRoot( new File( mapsRoot ), true, false, filter, true );
		root.addEventListener( this );
	}

	public void start() {
		root.start();
	}

	public void stop() {
		root.stop();
	}

	/**
	 * Each file is loaded on its own, and addMapping(File) logs its own failures, so one bad file
	 * in a batch does not stop the rest.
	 */
	public void filesAdded( File[] files ) {
		for ( int i = 0; i < files.length; i++ ) {
			File file = files[ i ];
			mapManager.addMapping( file );
		}
	}

	public void filesRemoved( File[] files ) {
	}

	public void filesModified( File[] files ) {
	}

}
