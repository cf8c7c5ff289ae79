/*
 * A command-line launcher that parses the arguments into two static fields, applies -D options as
 * system properties, finds the application directory and starts the application. The hot
 * deployment settings are read before the start because they decide whether a monitor or a plain
 * application is launched. After a successful start, main blocks so that the process stays alive
 * while the servers run.
 */
package electric.application.tools;

import electric.application.web.WebAppMonitor;
import electric.application.web.WebApplication;
import electric.glue.config.IGLUEConfigConstants;
import electric.util.directory.monitored.MonitoredRoot;
import electric.util.product.Product;
import electric.util.tool.ToolUtil;
import electric.xml.Element;

import java.io.File;

/**
 * startapp: starts an application and keeps running
 */
public class StartApp implements IGLUEConfigConstants {

   /**
    * Set by processArgs from the first and second positional arguments, then read by main.
    */
   private static String appName;
   private static String appURL;

   /**
    * No arguments prints usage only. Any failure, a failed licence check too, exits with status -1.
    */
   public static void main( String[] args ) {
      if ( args.length == 0 ) {
         printUsage();
         return;
      }

      try {
         processArgs( args );
         start( appName, appURL );
      } catch ( Throwable e ) {
         e.printStackTrace();
         printUsage();
         System.exit( -1 );
      }

      // the start went through Product.startupAsServer, which has logged why it failed
      if ( Product.getProductConfig() == null ) {
         System.exit( -1 );
      }

      try {
         // A thread joining itself waits until it is interrupted, so main never returns on its
         // own.
         Thread.currentThread().join();
      } catch ( InterruptedException e ) {
      }
   }

   private static void printUsage() {
      System.out.println("usage: startapp [-Dname=value]* appname [url]");
      System.out.println();
      System.out.println("where:");
      System.out.println("  -Dname=value = set java system property");
      System.out.println("  appname      = name or path of the application, as for newapp");
      System.out.println("  url          = url or port to serve it at instead of the webServer url of WEB-INF/glue-config.xml");
      System.out.println();
      System.out.println("with hotDeployment enabled in WEB-INF/glue-config.xml, changed services, maps, classes,");
      System.out.println("jars, web.xml and glue-config.xml are deployed again while the application runs.");
      System.out.println();
      System.out.println("examples:");
      System.out.println();
      System.out.println("startapp app1");
      System.out.println("  start application app1 at the url its glue-config.xml names");
   }

   private static void processArgs( String[] args ) {
      for ( int i = 0; i < args.length; i++ ) {
         String arg = args[ i ];

         // Positional arguments fill appName, then appURL, and a third is rejected. For example,
         // "startapp -Dx=1 app1 8080" sets x, appName app1 and appURL 8080.
         if ( !arg.startsWith("-") ) {
            if ( appName == null ) {
               appName = arg;
            } else if ( appURL == null ) {
               appURL = arg;
            } else {
               throw new IllegalArgumentException("more than one url supplied");
            }
         } else if ( arg.startsWith("-D") ) {
            // -D options may appear before, between or after the positional arguments.
            ToolUtil.setProperty( arg );
         } else {
            throw new IllegalArgumentException("illegal argument " + arg);
         }
      }

      if ( appName == null ) {
         throw new IllegalArgumentException("missing appname");
      }
   }

   /**
    * Starts the application named or found at appName, as given or under the application home,
    * in a WebAppMonitor when its configuration enables hot deployment, else as a WebApplication.
    * The start reads the configuration again and goes through Product.startupAsServer.
    */
   static void start( String appName, String appURL ) throws Exception {
      // A name that is not an existing path is tried under the application home, so app1 becomes
      // <home>/app1.
      File dir = new File( appName );

      if ( !dir.exists() ) {
         dir = new File( WebApplication.getAppHome(), appName );
      }

      if ( !dir.isDirectory() ) {
         throw new IllegalArgumentException("unable to find application directory " + dir.getAbsolutePath());
      }

      // <hotDeployment><enabled>true</enabled><syncCycle>seconds between checks</syncCycle></hotDeployment>
      Element hotDeployment = Product.getConfig( "glue", dir.getPath() ).getElement( HOT_DEPLOYMENT );

      // Each setting applies only when its element is present; otherwise the static value stands.
      if ( hotDeployment != null ) {
         if ( hotDeployment.hasElement( ENABLED ) ) {
            WebApplication.setHotDeploy( hotDeployment.getBoolean( ENABLED ) );
         }

         if ( hotDeployment.hasElement( SYNC_CYCLE ) ) {
            // The configuration gives seconds and MonitoredRoot takes milliseconds, so 5 becomes
            // 5000.
            MonitoredRoot.setSyncCycle( hotDeployment.getLong( SYNC_CYCLE ) * 1000 );
         }
      }

      // Reads the static flag, which keeps any earlier value when this configuration has no
      // enabled element.
      if ( WebApplication.isHotDeploy() ) {
         new WebAppMonitor( dir, appURL ).start();
      } else {
         new WebApplication( dir.getPath(), appURL ).start();
      }
   }
}
