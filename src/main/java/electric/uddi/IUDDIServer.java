/*
 * Defines the store that commands run against: keyed read, write and erase for each entity kind,
 * enumerations over whole collections for scans, and the publisher accounts. Commands resolve the
 * caller with getPublisher and then check ownership on the returned User.
 */
package electric.uddi;

import electric.uddi.admin.User;

import java.util.Enumeration;

/**
 * A UDDI registry as its commands see it: the stores of its entities and its publishers. A read
 * of an unknown key returns null.
 */
public interface IUDDIServer
{
  String getOperator();

  /**
   * Returns the URL of the server that answers GET requests for entities by key.
   */
  String getInquiryServletPath();

  Object invoke( ICommand command, Authorization authorization ) throws UDDIException;

  Enumeration getBusinesses();

  Enumeration getBusinessKeys();

  Business readBusiness( String key ) throws UDDIException;

  void writeBusiness( Business business ) throws UDDIException;

  void eraseBusiness( String key ) throws UDDIException;

  Service readService( String key ) throws UDDIException;

  void writeService( Service service ) throws UDDIException;

  void eraseService( String key ) throws UDDIException;

  Binding readBinding( String key ) throws UDDIException;

  void writeBinding( Binding binding ) throws UDDIException;

  void eraseBinding( String key ) throws UDDIException;

  Enumeration getTModels();

  TModel readTModel( String key ) throws UDDIException;

  void writeTModel( TModel tModel ) throws UDDIException;

  /**
   * GetAssertions filters this full enumeration in memory, so the cost of that scan grows with the
   * whole registry.
   */
  Enumeration getAssertions();

  Assertion readAssertion( String key ) throws UDDIException;

  void writeAssertion( Assertion assertion ) throws UDDIException;

  void eraseAssertion( String key ) throws UDDIException;

  /**
   * GetSubscriptions scans this in full to find the caller's own subscriptions.
   */
  Enumeration getSubscriptions();

  Subscription readSubscription( String key ) throws UDDIException;

  void writeSubscription( Subscription subscription ) throws UDDIException;

  void eraseSubscription( String key ) throws UDDIException;

  /**
   * Returns the publisher the authorization was issued to.
   */
  User getPublisher( Authorization authorization ) throws UDDIException;

  void putUser( User user ) throws UDDIException;

  /**
   * GetAuthorization turns the null it gets for an unknown name into E_unknownUser.
   */
  User readUser( String name ) throws UDDIException;

  /**
   * GetOperationalInfo walks this whole array once for each requested key.
   */
  User[] getUsers() throws UDDIException;
}
