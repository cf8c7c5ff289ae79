package electric.application;

/**
 * The deployment service of a running application, published at system/application of its
 * services, that the enable and undeploy tools call.
 */
public interface IApplication
{
  /**
   * Publishes the service of the descriptor at path again.
   */
  void enableService( String path ) throws DeploymentException;

  /**
   * Starts the servlet with that name from web.xml again.
   */
  void enableServlet( String name ) throws DeploymentException;

  /**
   * Deletes the descriptor of the service at path; false if there is none or it stays.
   */
  boolean removeService( String path ) throws DeploymentException;

  /**
   * Deletes a jar from WEB-INF/lib; false if it stays.
   */
  boolean removeJar( String path ) throws DeploymentException;
}
