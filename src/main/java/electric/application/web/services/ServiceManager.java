/*
 * Keeps the services of one web application in step with XML descriptor files under the services
 * root. At start the descriptors named in the config and those found in the directory tree are
 * collected into a table keyed by publish path. They are then parsed, sorted by priority and added
 * as ManagedService objects before the optional monitor and the base manager start. The public
 * add, remove, enable and disable methods only change files on disk and then call
 * serviceMonitor.cycle(). The monitor's callbacks descriptorAdded, descriptorModified and
 * descriptorRemoved then create or stop the services. Every file path built from a caller's path
 * must pass checkDescriptorPath.
 */
package electric.application.web.services;

import electric.application.DeploymentException;
import electric.application.web.WebApplication;
import electric.application.web.managed.ObjectManager;
import electric.glue.IGLUELoggingConstants;
import electric.glue.config.IGLUEConfigConstants;
import electric.service.descriptor.ServiceDescriptor;
import electric.util.Context;
import electric.util.array.ArrayUtil;
import electric.util.fileloader.IFileEntry;
import electric.util.io.Streams;
import electric.util.log.Log;
import electric.util.mime.MIMEData;
import electric.util.path.Paths;
import electric.util.sorting.BubbleSort;
import electric.util.string.Strings;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public final class ServiceManager extends ObjectManager implements IGLUELoggingConstants, IGLUEConfigConstants {
	private ServiceMonitor serviceMonitor;

	public ServiceManager( WebApplication application ) {
		super( application );
		// As with maps, the monitor exists only when hot deploy is on; without it the file-editing
		// methods never trigger cycle().
		if ( application.isHotDeployable() ) {
			serviceMonitor = new ServiceMonitor( this, application.getServicesRoot() );
		}
	}

	public String getObjectType() {
		return "services";
	}

	/**
	 * The services from the descriptors are added before the monitor starts and before
	 * super.start() runs.
	 */
	public void start() throws Exception {
		loadServicesFromDescriptors();
		if ( serviceMonitor != null ) {
			serviceMonitor.start();
		}
		super.start();
	}

	/**
	 * The monitor is stopped first, so no callback can add or stop a service while the base
	 * manager shuts down.
	 */
	public void stop() throws Exception {
		if ( serviceMonitor != null ) {
			serviceMonitor.stop();
		}
		super.stop();
	}

	//-----------------------------------------------------------------------------
	//  Service Descriptors
	//-----------------------------------------------------------------------------

	private void loadServicesFromDescriptors() {
		// Config entries are put into the table first, so a directory file with the same publish
		// path overwrites the config entry in the Hashtable.
		Hashtable files = new Hashtable();
		addServiceEntriesFromConfig( files );
		addServiceEntriesFromDirectory( application.getServicesRoot(), files );
		ServiceEntry[] entries = getServiceEntries( files );
		sortServiceEntries( entries );
		publishServiceEntries( entries );
	}

	private void publishServiceEntries( ServiceEntry[] entries ) {
		for ( int i = 0; i < entries.length; i++ ) {
			String publishPath = entries[i].publishPath;
			ServiceDescriptor descriptor = entries[i].descriptor;
			try {
				Context context = descriptor.getContext();
				// Makes sure the context has a "metadata" sub-context that records the application
				// name; a failure here is only printed, and the service is still added.
				Context metadata = (Context)context.getProperty( "metadata" );
				if ( metadata == null ) {
					metadata = new Context();
					context.setProperty( "metadata", metadata );
				}
				metadata.setProperty( "appName", application.getAppName() );
			}
			catch ( Throwable ex ) {
				ex.printStackTrace();
			}
			add( publishPath, new ManagedService( this, descriptor, publishPath ) );
		}
	}

	/**
	 * The array grows by one for each descriptor that parses. Unreadable descriptors are logged
	 * and dropped, so the result can be shorter than the table. Before sorting, the order follows
	 * the Hashtable's enumeration, which is unspecified.
	 */
	private ServiceEntry[] getServiceEntries( Hashtable files ) {
		ServiceEntry[] entries = new ServiceEntry[ 0 ];
		Enumeration enumeration = files.keys();
		while( enumeration.hasMoreElements() ) {
			String publishPath = (String)enumeration.nextElement();
			IFileEntry fileEntry = (IFileEntry)files.get( publishPath );
			InputStream stream = null;
			try {
				stream = fileEntry.openStream();
				// The whole stream is read into memory before it is parsed, and the finally block
				// closes it whether or not parsing succeeds.
				Document document = new Document( Streams.readFully( stream ) );
				ServiceDescriptor descriptor = new ServiceDescriptor( document );
				ServiceEntry entry = new ServiceEntry( publishPath, descriptor );
				entries = (ServiceEntry[])ArrayUtil.addElement( entries, entry );
			}
			catch ( Exception ex ) {
				if ( Log.isLogging( IGLUELoggingConstants.ERROR_EVENT ) ) {
					Log.log( IGLUELoggingConstants.ERROR_EVENT, getAppName() + ": could not read descriptor " + fileEntry.getAbsolutePath(), ex );
				}
			}
			finally {
				if ( stream != null ) {
					try { stream.close(); } catch ( Exception ex ) {}
				}
			}
		}
		return entries;
	}

	private void addServiceEntriesFromDirectory( String servicesRoot, Hashtable files ) {
		try {
			IFileEntry[] fileEntries = application.getFileLoader().getEntries( servicesRoot );
			for ( int i = 0; i < fileEntries.length; i++ ) {
				IFileEntry entry = fileEntries[i];
				// Subdirectories are walked recursively. A listing failure inside one is caught by
				// that nested call, so its sibling entries continue. The suffix check here ignores
				// case, while the config check below is case-sensitive.
				if ( entry.isDirectory() ) {
					addServiceEntriesFromDirectory( entry.getAbsolutePath(), files );
				}
				else if ( entry.getName().toLowerCase().endsWith( ".xml" ) ) {
					// The publish path comes from the entry's path relative to the services root,
					// so a nested file gives a nested publish path.
					files.put( getPublishPath( entry.getAbsolutePath() ), entry );
				}
			}
		}
		catch ( Exception ex ) {
			if ( Log.isLogging( IGLUELoggingConstants.ERROR_EVENT ) ) {
				Log.log( IGLUELoggingConstants.ERROR_EVENT, getAppName() + " could not get descriptors from " + servicesRoot, ex );
			}
		}
	}

	private void addServiceEntriesFromConfig( Hashtable files ) {
		if ( application.getConfig().hasElement( "serviceDescriptors" ) == false ) {
			return;
		}
		Element serviceDescriptors = application.getConfig().getElement( "serviceDescriptors" );
		Elements descriptorFiles = serviceDescriptors.getElements( "path" );
		while( descriptorFiles.hasMoreElements() ) {
			String xmlFile = descriptorFiles.next().getString();
			if ( xmlFile.endsWith( ".xml" ) == false ) {
				continue;
			}
			// The configured path is appended to the services root by plain concatenation, just as
			// map paths are.
			String path = application.getServicesRoot() + xmlFile;
			try {
				IFileEntry entry = application.getFileLoader().getEntry( path );
				files.put( getPublishPath( entry.getAbsolutePath() ), entry );
			}
			catch ( IOException ex ) {
				if ( Log.isLogging( IGLUELoggingConstants.ERROR_EVENT ) ) {
					Log.log( IGLUELoggingConstants.ERROR_EVENT, getAppName() + " unable to locate file " + xmlFile );
				}
			}
		}
	}

	private void sortServiceEntries( ServiceEntry[] entries ) {
		BubbleSort.sort( entries, new PriorityComparator() );
	}

	//-----------------------------------------------------------------------------
	//  Managing Services
	//-----------------------------------------------------------------------------

	public void addService( String path, ServiceDescriptor descriptor ) throws DeploymentException {
		// A null descriptor is rejected before any check or file work is done.
		if ( descriptor == null ) {
			throw new DeploymentException( getAppName() + ": could not add service " + path + " due to null descriptor" );
		}
		// The path is checked before anything is written; the same input gives the same filename
		// again on the next line.
		checkDescriptorPath( getDescriptorPath( path ) );
		try {
			String filename = getDescriptorPath( path );
			File file = new File( filename );
			// An existing file may have its descriptor merged by replaceDescriptor. For a new
			// file, the missing parent directories are created before the write.
			if ( file.exists() ) {
				descriptor = replaceDescriptor( file, descriptor );
			}
			else {
				File parent = new File( file.getParent() );
				parent.mkdirs();
			}
			descriptor.getDocument().write( file );
		}
		catch ( Exception ex ) {
			String reason = getAppName() + ": could not add service " + path;
			if ( Log.isLogging( IGLUELoggingConstants.ERROR_EVENT ) ) {
				Log.log( IGLUELoggingConstants.ERROR_EVENT, reason, ex );
			}
			throw new DeploymentException( reason + ": " + ex );
		}
		if ( Log.isLogging( IGLUELoggingConstants.DEPLOY_EVENT ) ) {
			Log.log( IGLUELoggingConstants.DEPLOY_EVENT, getAppName() + ": added service " + path );
		}
		// cycle() lets the monitor notice the written file and deploy it through descriptorAdded
		// or descriptorModified.
		if ( serviceMonitor != null ) {
			serviceMonitor.cycle();
		}
	}

	//  if descriptor is same type, allow user to edit the "publish", "description", and "activation" fields
	private ServiceDescriptor replaceDescriptor( File file, ServiceDescriptor descriptor ) throws DeploymentException {
		// The existing descriptor is parsed first, and the file is deleted before the types are
		// compared. If both instantiators have the same return type, the old descriptor is kept
		// and only activation, description and publish are copied from the new one. A type
		// mismatch or a ClassNotFoundException returns the new descriptor whole.
		ServiceDescriptor original = getDescriptor( file );
		file.delete();
		try {
			if ( descriptor.instantiator.getReturnType().equals( original.instantiator.getReturnType() ) ) {
				original.activation = descriptor.activation;
				original.description = descriptor.description;
				original.publish = descriptor.publish;
				return original;
			}
		}
		catch ( ClassNotFoundException ex ) {
		}
		return descriptor;
	}

	// gets the descriptor from the file
	private ServiceDescriptor getDescriptor( File file ) throws DeploymentException {
		try {
			return new ServiceDescriptor( new Document( file ) );
		}
		catch ( Exception ex ) {
			String reason = getAppName() + ": could not parse descriptor " + file.getAbsolutePath();
			if ( Log.isLogging( IGLUELoggingConstants.ERROR_EVENT ) ) {
				Log.log( IGLUELoggingConstants.ERROR_EVENT, reason, ex );
			}
			throw new DeploymentException( reason + ": " + ex );
		}
	}

	/**
	 * The MIME body is copied straight into the descriptor file, and the FileOutputStream
	 * overwrites any existing file without merging. The data is disposed of before the stream is
	 * closed.
	 */
	public void addService( String path, MIMEData data ) throws DeploymentException {
		checkDescriptorPath( getDescriptorPath( path ) );
		try {
			String filename = getDescriptorPath( path );
			File file = new File( filename );
			File parent = new File( file.getParent() );
			parent.mkdirs();
			FileOutputStream stream = new FileOutputStream( file );
			Streams.copy( data.getInputStream(), stream, data.getContentLength(), 10*1024 );
			data.dispose();
			stream.close();
		}
		catch ( Exception ex ) {
			String reason = getAppName() + ": could not add service " + path;
			if ( Log.isLogging( IGLUELoggingConstants.ERROR_EVENT ) ) {
				Log.log( IGLUELoggingConstants.ERROR_EVENT, reason, ex );
			}
			throw new DeploymentException( reason + ": " + ex );
		}
		if ( Log.isLogging( IGLUELoggingConstants.DEPLOY_EVENT ) ) {
			Log.log( IGLUELoggingConstants.DEPLOY_EVENT, getAppName() + ": added service " + path );
		}
		if ( serviceMonitor != null ) {
			serviceMonitor.cycle();
		}
	}

	/**
	 * A missing file or a failed delete returns false instead of throwing; cycle() runs only when
	 * the delete succeeds.
	 */
	public boolean removeService( String path ) throws DeploymentException {
		String filename = getDescriptorPath( path );
		checkDescriptorPath( filename );
		File file = new File( filename );
		if ( file.exists() == false ) {
			if ( Log.isLogging( IGLUELoggingConstants.DEPLOY_EVENT ) ) {
				Log.log( IGLUELoggingConstants.DEPLOY_EVENT, getAppName() + ": could not find descriptor " + filename );
			}
			return false;
		}
		if ( file.delete() == false ) {
			if ( Log.isLogging( IGLUELoggingConstants.DEPLOY_EVENT ) ) {
				Log.log( IGLUELoggingConstants.DEPLOY_EVENT, getAppName() + ": could not delete descriptor " + filename );
			}
			return false;
		}
		if ( Log.isLogging( IGLUELoggingConstants.DEPLOY_EVENT ) ) {
			Log.log( IGLUELoggingConstants.DEPLOY_EVENT, getAppName() + ": removed service " + path );
		}
		if ( serviceMonitor != null ) {
			serviceMonitor.cycle();
		}
		return true;
	}

	public void enableService( String path ) throws DeploymentException {
		setPublish( path, true );
	}

	public void disableService( String path ) throws DeploymentException {
		setPublish( path, false );
	}

	/**
	 * The root's "publish" value is rewritten as "yes" or "no", and that value is what
	 * ManagedService reads as its enabled flag after redeploy. The exception thrown on a write
	 * failure does not include the cause.
	 */
	private void setPublish( String path, boolean publish ) throws DeploymentException {
		String filename = getDescriptorPath( path );
		checkDescriptorPath( filename );
		File file = new File( filename );
		if ( file.exists() == false ) {
			throw new DeploymentException( getAppName() + ": could not find descriptor " + filename );
		}
		try {
			Document document = new Document( file );
			document.getRoot().setString( "publish", publish ? "yes" : "no" );
			document.write( file );
			if ( serviceMonitor != null ) {
				serviceMonitor.cycle();
			}
		}
		catch ( Exception ex ) {
			throw new DeploymentException( getAppName() + ": could not write descriptor " + filename );
		}
	}

	/**
	 * The old service is stopped before the new document is parsed. If parsing then fails in
	 * descriptorAdded, the error is only logged, so that publish path stays stopped.
	 */
	void descriptorModified( String descriptor, Document document ) {
		String publishPath = getPublishPath( descriptor );
		ManagedService service = (ManagedService)get( publishPath );
		if ( service != null ) {
			service.stop();
		}
		descriptorAdded( descriptor, document );
	}

	/**
	 * The managed object is only stopped; no removal call is made here.
	 */
	void descriptorRemoved( String descriptor ) {
		String publishPath = getPublishPath( descriptor );
		ManagedService service = (ManagedService)get( publishPath );
		if ( service != null ) {
			service.stop();
		}
	}

	void descriptorAdded( String filename, Document descriptor ) {
		try {
			String publishPath = getPublishPath( filename );
			ServiceDescriptor serviceDescriptor = new ServiceDescriptor( descriptor );
			add( publishPath, new ManagedService( this, serviceDescriptor, publishPath ) );
		}
		catch ( Exception ex ) {
			if ( Log.isLogging( IGLUELoggingConstants.ERROR_EVENT ) ) {
				Log.log( IGLUELoggingConstants.ERROR_EVENT, getAppName() + ": could not add service from descriptor " + filename, ex );
			}
		}
	}
	//-----------------------------------------------------------------------------
	//  Utility Methods
	//-----------------------------------------------------------------------------

	private String getDescriptorPath( String path ) {
		// The path is split into a parent and a last segment, and only the last segment goes
		// through toFilename. A leading separator is stripped, ".xml" is added if missing, and the
		// services root is prefixed. With '/' as the separator, "shop/orders" becomes root +
		// "shop/" + toFilename("orders") + ".xml", and a bare "orders" has an empty parent, so the
		// "/" that joins them is stripped.
		path = Paths.normalizeSlashes( path );
		String filename = Strings.tail( path, File.separatorChar );
		String parent = "";
		if ( filename.equals( path ) == false ) {
			parent = Strings.head( path, File.separatorChar );
		}
		filename = Strings.toFilename( filename );
		path = parent + File.separatorChar + filename;
		if ( path.startsWith( File.separator ) ) {
			path = path.substring( 1 );
		}
		if ( path.endsWith( ".xml" ) == false ) {
			path += ".xml";
		}
		return application.getServicesRoot() + path;
	}

	/**
	 * Canonical paths resolve ".." segments and links before the prefix test. The trailing
	 * separator on the base stops a sibling directory such as "services2" from matching
	 * "services". An empty root means the current directory, and an IOException falls through to
	 * the rejection.
	 */
	private void checkDescriptorPath( String filename ) throws DeploymentException {
		try {
			String root = application.getServicesRoot();
			String base = new File( root.length() == 0 ? "." : root ).getCanonicalPath();
			if ( base.endsWith( File.separator ) == false ) {
				base += File.separator;
			}
			if ( new File( filename ).getCanonicalPath().startsWith( base ) ) {
				return;
			}
		}
		catch ( IOException ex ) {
		}
		throw new DeploymentException( getAppName() + ": invalid descriptor path " + filename );
	}

	/**
	 * The services root is removed by its length, which assumes the descriptor path begins with
	 * that root. Strings.head then cuts the text at '.', fromFilename is applied, and separators
	 * become "/". With root "svc/", "svc/a/b.xml" becomes "a/b" before fromFilename.
	 */
	private String getPublishPath( String descriptor ) {
		int r = application.getServicesRoot().length();
		descriptor = descriptor.substring( r );
		descriptor = Strings.head( descriptor, '.' );
		descriptor = Strings.fromFilename( descriptor );
		descriptor = Strings.replace( descriptor, File.separator, "/" );
		return descriptor;
	}

	public String getAppName() {
		return application.getAppName();
	}
}
