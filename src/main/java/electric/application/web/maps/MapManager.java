/*
 * Loads mapping files whose names end in ".map" into the shared Mappings registry for one web
 * application. start() reads the entries of the maps root first, then each path listed under the
 * config's "mapFiles" element, and only after that starts the optional MapMonitor. The monitor
 * calls back into the package-private addMapping(File) when new map files appear later. Parse
 * failures are logged per file, so one bad map does not stop the others or stop start() from
 * finishing.
 */
package electric.application.web.maps;

import electric.application.web.WebApplication;
import electric.glue.IGLUELoggingConstants;
import electric.glue.config.IGLUEConfigConstants;
import electric.util.fileloader.IFileEntry;
import electric.util.log.Log;
import electric.xml.Document;
import electric.xml.Elements;
import electric.xml.Parent;
import electric.xml.io.Mappings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class MapManager implements IGLUELoggingConstants, IGLUEConfigConstants {
	private WebApplication application;
	private MapMonitor mapMonitor;

	public MapManager( WebApplication application ) {
		this.application = application;
		// The monitor exists only for hot-deployable applications; otherwise the field stays null
		// and both start() and stop() skip it.
		if ( application.isHotDeployable() ) {
			mapMonitor = new MapMonitor( this, application.getMapsRoot() );
		}
	}

	public void start() {
		addMapsFromWebInf();
		addMapsFromConfig();
		// The monitor starts after both initial loads, so files already present are read once here
		// rather than through monitor callbacks.
		if ( mapMonitor != null ) {
			mapMonitor.start();
		}
	}

	public void stop() {
		if ( mapMonitor != null ) {
			mapMonitor.stop();
		}
	}

	private void addMapsFromWebInf() {
		try {
			String mapsRoot = application.getMapsRoot();
			// Any exception here, including an IOException from opening one entry's stream in
			// addMapping, is caught below and ends the whole loop, so the remaining directory maps
			// are skipped; the config maps still load because start() calls addMapsFromConfig
			// next.
			IFileEntry[] files = application.getFileLoader().getEntries( mapsRoot );
			for ( int i = 0; i < files.length; i++ ) {
				addMapping( files[i] );
			}
		}
		catch ( Exception ex ) {
			if ( Log.isLogging( IGLUELoggingConstants.ERROR_EVENT ) ) {
				Log.log( IGLUELoggingConstants.ERROR_EVENT, getAppName() + ": could not get map file list", ex );
			}
		}
	}

	private void addMapsFromConfig() {
		String mapsRoot = application.getMapsRoot();
		Parent config = application.getConfig();
		if ( config.hasElement( "mapFiles" ) == false ) {
			return;
		}

		Elements mapFiles = config.getElement( "mapFiles" ).getElements( "path" );
		while( mapFiles.hasMoreElements() ) {
			// The configured path is appended to the maps root by plain concatenation, so any
			// separator between them must already be in one of the two strings.
			String mapFile = mapsRoot + mapFiles.next().getString();
			try {
				addMapping( application.getFileLoader().getEntry( mapFile ) );
			}
			catch ( Exception ex ) {
				if ( Log.isLogging( IGLUELoggingConstants.ERROR_EVENT ) ) {
					Log.log( IGLUELoggingConstants.ERROR_EVENT, getAppName() + ": could not load map file" + mapFile, ex );
				}
			}
		}
	}

	//-----------------------------------------------------------------------------
	//  Managing Mappings
	//-----------------------------------------------------------------------------

	private void addMapping( IFileEntry entry ) throws IOException {
		String filename = entry.getName();
		// Entries without the ".map" suffix are skipped silently, and that includes paths named in
		// the config.
		if ( filename.endsWith( ".map" ) == false ) {
			return;
		}
		String mapFile = entry.getAbsolutePath();
		if ( Log.isLogging( MAPPING_EVENT ) ) {
			Log.log( MAPPING_EVENT, getAppName() + ": read mappings from " + mapFile );
		}
		// The stream is opened outside the try, so a failure to open it reaches the caller as an
		// IOException, while parse errors are logged here and the finally block still closes the
		// stream.
		InputStream stream = entry.openStream();
		try {
			Mappings.readMapping( mapFile, new Document( stream ) );
		}
		catch ( Exception ex ) {
			if ( Log.isLogging( IGLUELoggingConstants.ERROR_EVENT ) ) {
				Log.log( IGLUELoggingConstants.ERROR_EVENT, getAppName() + ": could not add map file " + mapFile, ex );
			}
		}
		finally {
			try { stream.close(); } catch ( IOException ex ) {}
		}
	}

	/**
	 * MapMonitor calls this for files added at run time; it parses the File directly instead of
	 * going through the application's file loader, and it logs errors rather than throwing them.
	 */
	void addMapping( File file ) {
		String mapFile = file.getAbsolutePath();
		try {
			Document mappings = new Document( file );
			Mappings.readMapping( mapFile, mappings );
		}
		catch ( Exception ex ) {
			if ( Log.isLogging( IGLUELoggingConstants.ERROR_EVENT ) ) {
				Log.log( IGLUELoggingConstants.ERROR_EVENT, getAppName() + ": could not add map file " + mapFile, ex );
			}
		}
	}

	//-----------------------------------------------------------------------------
	//  Utility Methods
	//-----------------------------------------------------------------------------

	private String getAppName() {
		return application.getAppName();
	}

}
