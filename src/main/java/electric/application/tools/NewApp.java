/*
 * Command-line tool that creates an application directory by copying the "app-template" directory
 * under the GLUE home into a target directory. main parses the arguments into the static appName
 * and verbose fields. newapp then starts deployment logging and hands both fields to install,
 * which is public and takes its inputs as parameters, so other code can call it directly. A
 * relative name is placed under the application home, or under the current directory when no home
 * is set; an absolute name is used as given. Failures print the stack trace and usage, then exit
 * with status -1.
 */
package electric.application.tools;

import electric.application.web.WebApplication;
import electric.glue.IGLUELoggingConstants;
import electric.glue.config.IGLUEConfigConstants;
import electric.util.file.FileUtil;
import electric.util.log.Log;
import electric.util.path.Paths;
import electric.util.tool.ToolUtil;

import java.io.File;
import java.io.IOException;

/**
 * newapp
 * 
 */
public class NewApp implements IGLUELoggingConstants, IGLUEConfigConstants {

   // options
   private static String appName;
   /**
    * Set by -v in any position; install uses it to turn on FILE logging.
    */
   private static boolean verbose;

   /**
    * create a new application from the command line
    */
   public static void main( String[] args ) {
      if ( args.length == 0 ) {
         printUsage();
         return;
      }

      try {
         processArgs(args);
         newapp();
      } catch ( Throwable e ) {
         e.printStackTrace();
         printUsage();
         System.exit( -1 );
      }

   }

   // printUsage

   private static void printUsage() {
      System.out.println("usage: newapp [-Dname=value]* appname [-v]");
      System.out.println();
      System.out.println("where:");
      System.out.println("  -Dname=value = set java system property");
      System.out.println("  appname      = name of application to create");
      System.out.println("  -v           = verbose (print out filenames as they are copied)");
      System.out.println();
      System.out.println("an application name can be specified as a relative or absolute path.");
      System.out.println("by default, relative paths are resolved from the current directory.");
      System.out.println("if you prefer that applications share a common home,");
      System.out.println("set the environment variable GLUE_APPHOME or the Java");
      System.out.println("system property glue.apphome to the application home directory.");
      System.out.println("relative paths are then resolved relative to the application home.");
      System.out.println();
      System.out.println("examples:");
      System.out.println();
      System.out.println("newapp app1");
      System.out.println("  create new application structure for app1");
   }

   private static void processArgs( String[] args ) {
      for (int i = 0; i < args.length; i++) {
         String arg = args[ i ];

         // Bare arguments name the application; a second one is rejected rather than silently
         // replacing the first.
         if ( !arg.startsWith("-") ) {
            if ( appName != null ) {
               throw new IllegalArgumentException("cannot set more than one application name "+arg);
            }
               appName = arg;
         } else {
            if ( arg.length() == 1 ) {
               throw new IllegalArgumentException("a plain - is not a valid argument");
            }

            // Only the second character is inspected, so any option starting with "-v" turns on
            // verbose mode.
            switch ( arg.charAt( 1 ) ) {

               case 'D':
                  ToolUtil.setProperty( arg );
                  break;

               case 'v':
                  verbose = true;
                  break;

               default:
                  throw new IllegalArgumentException("illegal argument "+arg.charAt( 1 ));
            }
         }
      }

      // Options alone, such as "-v", are not enough; a name is always required.
      if ( appName == null ) {
         throw new IllegalArgumentException("missing application name");
      }
   }

   // newapp

   private static void newapp() throws IOException {
      // Starts the DEPLOYMENT log category before install runs, so the tool's own run has it on
      // whatever the verbose setting.
      Log.startLogging("DEPLOYMENT");

     install(appName, verbose);
   }


   /**
    * create a new application directory from the application template
    *
    * @param appName  name of app
    * @param verbose  verbose logging
    */
   public static void install(String appName, boolean verbose) throws IOException {
      // FILE logging is turned on only in verbose mode, matching the usage text's promise to print
      // filenames as they are copied.
      if ( verbose ) {
         Log.startLogging("FILE");
      }

      // get root path to app directory

      String rootPath = WebApplication.getAppHome();

      // With no application home configured, relative names resolve against the current directory.
      if ( rootPath == null ) {
         rootPath = ".";
      }

      // For example, "app1" with home "/apps" gives "/apps/app1" and with no home gives "./app1",
      // while "/opt/app1" is absolute and ignores the home.
      File  to     = new File(appName).isAbsolute() ? new File(appName) : new File(rootPath, appName);
      String toname = to.getName();

      // Each message is guarded by isLogging, so getCanonicalPath, which can throw IOException, is
      // only called when the message will be logged.
      if ( Log.isLogging(DEPLOY_EVENT) ) {
         Log.log( DEPLOY_EVENT, "creating application directory at "+to.getCanonicalPath());
      }
      
      // create directory structure for new application

      File from = new File(Paths.getGlueHome(), "app-template");

      if ( Log.isLogging(DEPLOY_EVENT) ) {
         Log.log( DEPLOY_EVENT, "copying application files from "+from.getCanonicalPath());
      }
      
      // Copies the template's contents into the target; errors surface as IOException to the
      // caller.
      FileUtil.copyFiles(from, to);

      if ( Log.isLogging(DEPLOY_EVENT) ) {
         Log.log( DEPLOY_EVENT, "application has been successfully created");
      }
   }
}
