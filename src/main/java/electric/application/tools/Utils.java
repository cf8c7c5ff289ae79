/*
 * Helpers shared by the command-line tools that turn an application name, path or URL into a
 * services root URL and bind a client proxy to the deployment service under that root.
 * getServicesURL passes http/https URLs through unchanged. For any other name it calls
 * setAppHomeFromAppName, which may set glue.apphome from a full path, and then
 * getLocalApplicationServerURL, which reads the application's WEB-INF/glue-config.xml. Several
 * failure paths print a message and return null instead of throwing.
 */
package electric.application.tools;

import electric.application.DeploymentException;
import electric.application.IApplication;
import electric.application.web.WebApplication;
import electric.glue.config.IGLUEConfigConstants;
import electric.registry.Registry;
import electric.util.Context;
import electric.util.string.Strings;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.ParseException;

import java.io.File;

public class Utils implements IGLUEConfigConstants {
   
   // bindToApplication
   
   public static IApplication bindToApplication( String url ) throws DeploymentException {
      try {
         // Splices the system application WSDL path onto the services root and binds a proxy typed
         // as IApplication.
         return (IApplication) Registry.bind( Strings.splice( url, "system/application.wsdl" ), IApplication.class );
      } catch ( Exception e ) {
         throw new DeploymentException("unable to bind to the deployment service at "+url+": "+e);
      } catch ( NoClassDefFoundError e ) {
         // NoClassDefFoundError is an Error, not an Exception, so it needs its own catch; it is
         // reported as missing platform jars.
         throw new DeploymentException("unable to bind. make sure glue platform jar files are in the classpath");
      }         
   }
      
   // getServicesURL
   
   public static String getServicesURL( String appName ) {
      // if user did not specify a url to remote application, then check local file system
      
      if ( !appName.toLowerCase().startsWith("http://") && !appName.toLowerCase().startsWith("https://")) {         
         appName = setAppHomeFromAppName( appName );
                 
         return getLocalApplicationServerURL( appName );
      }
      
      return appName;
   }
     
   /**
    * if passed app name is a full path, then set app home and return just the app name
    */
   
   public static String setAppHomeFromAppName( String appName ) {
      File appFile = new File( appName );
               
      // Only a name that exists relative to the current directory, or as an absolute path, is
      // treated as a full path.
      if ( appFile.exists() ) {
         // app name is a full path
         
         if ( !appFile.isDirectory() ) {
            throw new IllegalArgumentException("application path must point to a directory");
         }
         
         // For "/opt/apps/app1" the parent is "/opt/apps" and the name becomes "app1"; a bare
         // existing name like "app1" has no parent, so the home becomes File.separator.
         String	parent  = appFile.getParent();
         String	appHome = null;
         
         appName = appFile.getName();
         
         if ( parent == null ) {
            parent = File.separator;
         } 
         
         appHome = parent;
         
         // set application home

         System.getProperties().setProperty("glue.apphome", appHome);
         // Sets the value both as a system property and on the application context, so either
         // source sees the new home.
         Context.application().setProperty("glue.apphome", appHome);      
      } 
      
      return appName;
   }
   
   // getLocalApplicationServerURL
   
   public static String getLocalApplicationServerURL( String appName ) {
      File appFile = new File( appName );
      
      // appName may be relative to APP_HOME
      
      if ( !appFile.exists() ) {
         // A name not found as given is retried under the application home.
         appFile = new File( WebApplication.getAppHome(), appName );         
      }
      
      if ( !appFile.exists() ) {
         System.out.println("unable to find application directory at "+appFile.getAbsolutePath());
         return null; 
      } 

      File configFile = new File( appFile, "WEB-INF"+File.separator+"glue-config.xml");
      
      if ( !configFile.exists() ) {
         System.out.println("unable to find glue-config.xml at "+configFile.getAbsolutePath());
           
         return "http://localhost:8004/"+appName+"/services";
      }
      
      Document config    = null;
  
      try {
         config = new Document( configFile );
      } catch ( ParseException e ) {
         System.out.println("unable to parse application configuration file. cannot determine local server URL");
         return null;
      }
      
      Element webServerEl = config.getRoot().getElement("webServer");
      
      if ( webServerEl == null ) {
         System.out.println("cannot determine local server URL. webServer element is missing in the configuration file");
         return null;
      }
      
      String url = webServerEl.getTrimTextString("url");
      
      url = Strings.replace( url, "$APPNAME", appName );
      
      return Strings.splice( url, "/services" );
   }
}
