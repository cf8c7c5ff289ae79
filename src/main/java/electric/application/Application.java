/*
 * Holds an application's name, file loader and configuration for subclasses that define start and
 * stop. Setting the configuration is also the step that registers the application with
 * Applications, so setAppName must be called before setConfig.
 */
package electric.application;

import electric.glue.IGLUELoggingConstants;
import electric.util.fileloader.IFileLoader;
import electric.xml.Element;

/**
 * An application: its name, the loader of its files and its configuration.
 */
public abstract class Application implements IApplication, IGLUELoggingConstants
{
  private String appName;
  private IFileLoader fileLoader;
  private Element config;

  public String getAppName()
  {
    return appName;
  }

  public void setAppName( String appName )
  {
    this.appName = appName;
  }

  public IFileLoader getFileLoader()
  {
    return fileLoader;
  }

  public void setFileLoader( IFileLoader fileLoader )
  {
    this.fileLoader = fileLoader;
  }

  /**
   * The root element of the configuration the last start read.
   */
  public Element getConfig()
  {
    return config;
  }

  /**
   * Sets the configuration an application starts with, and registers it under its name: from then
   * on it is the default application, whose configuration the subsystems it configures may read,
   * and which the deployment service at system/application serves.
   */
  public void setConfig( Element config )
  {
    this.config = config;
    // Registers under the current appName. A Hashtable rejects a null key, so if the name is not
    // set yet this throws NullPointerException.
    Applications.registerApplication( appName, this );
  }

  public abstract void start();

  public abstract void stop();
}
