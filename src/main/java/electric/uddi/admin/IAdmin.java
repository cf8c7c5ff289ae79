/*
 * Declares the user administration of a UDDI registry: listing, looking up, saving and deleting
 * users by name, each of which can fail with a UDDIException.
 */
package electric.uddi.admin;

import electric.uddi.UDDIException;

/**
 * The administration of the users of a UDDI registry.
 */
public interface IAdmin
{
  /**
   * Returns every stored user.
   */
  User[] getUsers() throws UDDIException;

  /**
   * Returns the user with the name, or null.
   */
  User getUser( String name ) throws UDDIException;

  /**
   * Stores the user under its name, replacing any user of that name.
   */
  User saveUser( User user ) throws UDDIException;

  /**
   * Removes the user with that name.
   */
  void deleteUser( String name ) throws UDDIException;

  /**
   * Deletes all the users.
   */
  void deleteUsers() throws UDDIException;
}
