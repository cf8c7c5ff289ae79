/*
 * Command-line tool that turns on one service or one servlet in a local or remote application.
 * main hands the arguments to processArgs, which fills the static fields and resolves the
 * application name or URL to a services root through Utils.getServicesURL. enable then binds to
 * the deployment service at that root and calls the matching enable method, so processArgs must
 * run first. Any exception or error prints its stack trace and the usage text, then exits with
 * status -1.
 */
package electric.application.tools;

import electric.application.DeploymentException;
import electric.application.IApplication;
import electric.util.string.Strings;
import electric.util.tool.ToolUtil;

/**
 * application enable wrapper
 * 
 */
public class Enable {

   /**
    * Single bare argument: a local application name, a path, or an http/https URL.
    */
   private static String appName;
   private static String servletName;
   private static String serviceName;

   /**
    * Services root derived from appName in processArgs; enable only reads it.
    */
   private static String servicesURL;

   public static void main(String[] args) {
      if ( args.length == 0 ) {
         printUsage();
         return;
      }

      try {
         processArgs(args);
         enable();
      } catch ( Throwable e ) {
         e.printStackTrace();
         printUsage();
         System.exit(-1);
      }
   }

   private static void printUsage() {
      System.out.println("usage: enable [-Dname=value]* {appname | url} {-s service-path | -v servlet-name}");
      System.out.println();
      System.out.println("where:");
      System.out.println("  -Dname=value    = set java system property");
      System.out.println("  appname         = local application name");
      System.out.println("  url             = remote application service root");
      System.out.println("  -s service-path = registry path of service to enable");
      System.out.println("  -v servlet-name = name of servlet (from web.xml) to enable");
      System.out.println();
      System.out.println("examples:");
      System.out.println();
      System.out.println("enable app1 -s sample");
      System.out.println("  enable service with path /sample in local application app1");
      System.out.println();
      System.out.println("enable http://host:9000/app2/services -s finance/stock");
      System.out.println("  enable service with path /finance/stock in remote application app2");
   }

   private static void processArgs(String[] args) {
      // process command line args
      for (int i = 0; i < args.length; i++) {
         String arg = args[i];

         if ( !arg.startsWith("-") ) {
            if ( appName != null ) {
               throw new IllegalArgumentException("more than one appname/url supplied");
            }

            appName = arg;
         } else {
            if ( arg.length() == 1 ) {
               throw new IllegalArgumentException("a plain - is not a valid argument");
            }

            // Only the second character is checked, so "-service" is treated the same as "-s".
            switch ( arg.charAt(1) ) {

               case 'D':
                  ToolUtil.setProperty(arg);
                  break;

               case 's':
                  // The pre-increment consumes the next argument as the value, and the loop then
                  // skips it; for "app1 -s sample", i moves from 1 to 2, reads "sample", and the
                  // loop continues at 3.
                  serviceName = Strings.getString("s", args, ++i);
                  break;

               case 'v':
                  servletName = Strings.getString("v", args, ++i);
                  break;

               default:
                  throw new IllegalArgumentException("illegal argument " + arg.charAt(1));
            }
         }
      }

      if ( appName == null ) {
         throw new IllegalArgumentException("missing appname/url");
      }

      // Both options may be given together; enable then uses only the service path.
      if ( (serviceName == null) && ( servletName == null ) ) {
         throw new IllegalArgumentException("missing service path or servlet name argument");
      }

      servicesURL = Utils.getServicesURL(appName);
   }

   // enable

   private static void enable() throws DeploymentException {
      IApplication application = Utils.bindToApplication(servicesURL);

      // The service path takes precedence over the servlet name.
      if ( serviceName != null ) {
         application.enableService(serviceName);
      } else {
         application.enableServlet(servletName);
      }
   }
}
