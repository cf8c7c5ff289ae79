/*
 * Command-line tool that removes either a service descriptor or a jar/zip file from a local or
 * remote application through its deployment service. processArgs takes the first bare argument as
 * the application and sorts every later bare argument by its file extension. undeploy binds to the
 * services root derived from the application and dispatches to the service or jar removal. A false
 * result from a removal call becomes a DeploymentException, which main reports before exiting with
 * status -1.
 */
package electric.application.tools;

import electric.application.DeploymentException;
import electric.application.IApplication;
import electric.util.tool.ToolUtil;

/**
 * application undeploy wrapper
 * 
 */
public class Undeploy {
   
   // options
   private static String appName;
   /**
    * Services root resolved from appName; null when a local application cannot be located.
    */
   private static String servicesURL;
   /**
    * Service path to remove; a later bare argument without a jar/zip extension replaces an earlier
    * one.
    */
   private static String servicePath;
   /**
    * Jar or zip file to remove, chosen by extension.
    */
   private static String jarFile;
   
   public static void main( String[] args ) {
      if ( args.length == 0 ) {
         printUsage();
         return;
      }
 
      try {
         processArgs( args );
         undeploy();
      } catch ( Throwable e ) {
         e.printStackTrace();
         printUsage();
         System.exit( -1 );
      }
   }
   
   // printUsage

   private static void printUsage() {
      System.out.println("usage: undeploy [-Dname=value]* {appname | url} { service-path | file.jar | file.zip }");
      System.out.println();
      System.out.println("where:");
      System.out.println("  -Dname=value = set java system property");
      System.out.println("  appname      = local application name");
      System.out.println("  url          = remote application service root");
      System.out.println("  file.zip     = undeploy zip file");
      System.out.println("  file.jar     = undeploy jar file");
      System.out.println("  service-path = path of service to undeploy");
      System.out.println();
      System.out.println("examples:");
      System.out.println();
      System.out.println("undeploy app1 sample");
      System.out.println("  delete app1\\WEB-INF\\services\\sample.xml");
      System.out.println();
      System.out.println("undeploy http://host:9000/app1/services foo/bar");
      System.out.println("  delete WEB-INF\\services\\foo\\bar.xml in remote application");
   }

   private static void processArgs(String[] args) {
      // process command line args
      for( int i = 0; i < args.length; i++ ) {     
         String arg = args[ i ];
         
         if ( !arg.startsWith("-") ) {            
            // The first bare argument always becomes the application, so it must come before the
            // service path or file.
            if ( appName == null ) {
               appName = arg;
            } else {
               // The extension is taken from the last dot onward: "lib/Foo.JAR" gives ".JAR",
               // which matches case-insensitively, while "foo/bar" gives null and "a.b/c" gives
               // ".b/c", both treated as service paths.
               String extension = (arg.lastIndexOf(".") > -1 ) ? arg.substring(arg.lastIndexOf(".")) : null;
               if (extension != null && (extension.equalsIgnoreCase(".jar") || extension.equalsIgnoreCase(".zip"))) {
                  jarFile = arg;
               } else {
                  servicePath = arg;   
               }
            }
         } else {            
            if ( arg.length() == 1) {
               throw new IllegalArgumentException("a plain - is not a valid argument");
            }
            
            switch( arg.charAt( 1 ) ) {
               case 'D':
                  ToolUtil.setProperty( arg );
                  break;
                                 
               default:
                  throw new IllegalArgumentException("illegal argument "+arg.charAt( 1 ));
            }
         }
      }
      
      servicesURL = Utils.getServicesURL(appName);
   }
   
   private static void undeploy() throws DeploymentException {
      IApplication application = Utils.bindToApplication( servicesURL );
      
      // If both a service path and a jar are given, only the service is removed.
      if ( servicePath != null ) {
         undeployService(application, servicePath);
      } else {
    	 if (jarFile != null) {
    		 undeployJar(application, jarFile);
    	 } else {
    		 // Reached when only an application was supplied.
    		 throw new IllegalArgumentException("unsupported combination of arguments");
    	 }
      }      
   }

   private static void undeployService(IApplication application, String servicePath) throws DeploymentException {
	   // Success prints nothing here, unlike jar removal; failure is reported only through the
	   // exception.
	   if (!application.removeService(servicePath)) {
		   throw new DeploymentException("unable to delete service descriptor file. check server log for errors");
	   } 
   }
   
   private static void undeployJar(IApplication application, String jarPath) throws DeploymentException {
	   // A false result is turned into an exception, so main prints it and exits with status -1.
	   if (application.removeJar(jarPath)) {
		   System.out.println("jar file has been removed from the application");
	   } else {
		   throw new DeploymentException("unable to remove the jar file from the application. the file might be locked by a running process");
	   }
   }
}
