/*
 * A checked exception that the deployment methods throw, carrying only a message.
 */
package electric.application;

/**
 * A deployment request that could not be carried out.
 */
public class DeploymentException extends Exception
{
  public DeploymentException( String message )
  {
    super( message );
  }
}
