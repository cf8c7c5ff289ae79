package electric.util.path;

import electric.util.Context;
import electric.util.classpath.ClassPath;

import java.io.File;

/**
 * Provides useful utility methods for manipulating file paths
 */

public class Paths
{
    /**
     * Name of both the system property and the application-context property that can override the
     * home directory.
     */
    private static String GLUE_HOME_PROPERTY = "glue.home";

    private static String appPath;
    private static String glueHome;
    private static final String DEFAULT_GLUE_HOME =
                                 new StringBuffer().append( File.separator ).append( "glue" ).append( File.separator ).toString();

    private static final String[] JARS_WITH_CONFIG =
        new String[]{ "glue.jar", "glue-all.jar", "glue-std.jar", "glue-pro.jar" };

/**
 * Returns the physical path to Glue's top level directory containing resources like configuration files and 3/rd party Jar files.
 */

    synchronized static public String getGlueHome()
    {
        // The result is cached after the first call, and the method is synchronized, so the lookup
        // below runs at most once per class loader.
        if (glueHome != null)
        {
            return glueHome;
        }

        // Lookup order is system property, then application context property, then the location of
        // a jar on the class path, then the default.
        glueHome = Context.getSystemProperty(GLUE_HOME_PROPERTY);

        if (glueHome == null)
        {
            glueHome = (String) Context.application().getProperty(GLUE_HOME_PROPERTY);
        }

        if (glueHome == null)
        {
            String glueJarPath = null;

            for (int i=0; i<JARS_WITH_CONFIG.length; i++)
            {
                // Names are tried in array order, and the first jar found ends the search even
                // when its directory is not a lib folder.
                if ((glueJarPath = ClassPath.getJarPath(JARS_WITH_CONFIG[i])) != null)
                {
                    // Strips the jar name, e.g. "/opt/glue/lib/glue.jar" becomes "/opt/glue/lib/",
                    // which the lib branch trims by four characters to "/opt/glue/".
                    glueJarPath = glueJarPath.substring(0, glueJarPath.length() - JARS_WITH_CONFIG[i].length());

                    // An empty remainder means the jar was found by bare name, so the current
                    // directory is used.
                    if (glueJarPath.length() == 0)
                    {
                        glueHome = new StringBuffer().append( "." ).append( File.separator ).toString();
                        break;
                    }
                    else if (glueJarPath.endsWith("lib/") || glueJarPath.endsWith("lib\\"))
                    {
                        glueHome = glueJarPath.substring(0, glueJarPath.length() - 4);
                        break;
                    }

                    // only the first jar found on the class path is considered
                    break;
                }
            }
        }

        if (glueHome == null)
        {
            glueHome = DEFAULT_GLUE_HOME;
        }

        // verify that glueHome includes the app-template file
        try
        {
            String tpath = glueHome;
            if (!tpath.endsWith(File.separator))
            {
                tpath = new StringBuffer().append( tpath ).append( File.separator ).toString();
            }

            tpath = new StringBuffer().append( tpath ).append( "app-template" ).append( File.separator ).toString();
            tpath = new StringBuffer().append( tpath ).append( "WEB-INF" ).append( File.separator ).toString();
            tpath = new StringBuffer().append( tpath ).append( "glue-config.xml" ).toString();
            File file = new File(tpath);

            // Any chosen home without app-template/WEB-INF/glue-config.xml is replaced by the
            // default, even one set by property.
            if (!file.exists())
            {
                glueHome = DEFAULT_GLUE_HOME;
            }
        }
        catch (Exception ex)
        {
            if (glueHome == null)
            {
                glueHome = DEFAULT_GLUE_HOME;
            }
        }

        // Callers rely on the trailing separator to append names directly.
        if (!glueHome.endsWith(File.separator))
        {
            glueHome = new StringBuffer().append( glueHome ).append( File.separator ).toString();
        }

        return glueHome;
    }

/**
 * Contructs the path to the WEB-INF folder.
 * If the application path isn't set, then it uses apps/simple below the Glue home directory.
 */

    static public String getWebInfPath()
    {
        // The default is stored in appPath, so getAppPath returns it from then on.
        if (appPath == null)
        {
            appPath = new StringBuffer().append( getGlueHome() ).append( "apps" ).append( File.separator ).toString();
            appPath = new StringBuffer().append( appPath ).append( "simple" ).append( File.separator ).toString();
        }
        else
        {
            appPath = normalizeSlashes(appPath);

            if (!appPath.endsWith(File.separator))
            {
                appPath = new StringBuffer().append( appPath ).append( File.separator ).toString();
            }
        }

        return new StringBuffer().append( appPath ).append( "WEB-INF" ).append( File.separator ).toString();
    }

/**
 * Returns the path to the application directory
 */

    static public String getAppPath()
    {
        return appPath;
    }

/**
 * Set the path to the application directory.
 */

    static public void setAppPath(String appPath_)
    {
        appPath = normalizeSlashes(appPath_);
    }

/**
 * Normalizes the given path by replacing slashes with the platform specifc file separator.
 * If the path doesn't exist relative to the current directory then it is prefixed with 'getWebInfPath'
 */

    public static String normalizePath(String path)
    {
        path = normalizeSlashes(path);

        File file = new File(path);

        // Existing paths pass through; otherwise "/conf/a.xml" becomes "<app>/WEB-INF/conf/a.xml".
        if (!file.exists())
        {
            if (path.startsWith(File.separator))
            {
                path = path.substring(1);
            }

            path = new StringBuffer().append( getWebInfPath() ).append( path ).toString();
        }

        return path;
    }

/**
 * Replaces forward and backward slashes with the platform specific file separator character.
 */

    static public String normalizeSlashes(String path)
    {
        // Null passes through, so setAppPath(null) clears the application path.
        if (path == null)
        {
            return null;
        }

        if (File.separatorChar != '/')
        {
            path = path.replace('/', File.separatorChar);
        }
        if (File.separatorChar != '\\')
        {
            path = path.replace('\\', File.separatorChar);
        }

        return path;
    }
}
