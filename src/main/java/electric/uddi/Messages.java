/*
 * Maps element names to message classes so that an incoming element can be instantiated by
 * reflection. CLASSES holds pairs, an element name at an even index followed by the simple class
 * name in electric.uddi, and covers both requests and replies.
 */
package electric.uddi;

import electric.util.array.ArrayUtil;
import electric.xml.io.ISerializable;

/**
 * The classes of the UDDI API messages, requests and replies, by element name.
 */
public final class Messages
{
  /**
   * Each element name must sit directly before its class. The last entry uses the binary name of a
   * nested class, with $, which is the form Class.forName needs.
   */
  private static final String[] CLASSES = { "find_binding", "FindBindings", "find_business", "FindBusinesses",
    "find_relatedBusinesses", "FindRelatedBusinesses", "find_service", "FindServices", "find_tModel", "FindTModels",
    "get_bindingDetail", "GetBindings", "get_businessDetail", "GetBusinesses", "get_businessDetailExt",
    "GetBusinessesExtended", "get_serviceDetail", "GetServices", "get_tModelDetail", "GetTModels",
    "get_operationalInfo", "GetOperationalInfo", "add_publisherAssertions", "AddAssertions", "delete_binding",
    "DeleteBindings", "delete_business", "DeleteBusinesses", "delete_publisherAssertions", "DeleteAssertions",
    "delete_service", "DeleteServices", "delete_tModel", "DeleteTModels", "discard_authToken",
    "DiscardAuthorization", "get_assertionStatusReport", "GetAssertionStatusReport", "get_authToken",
    "GetAuthorization", "get_publisherAssertions", "GetAssertions", "get_registeredInfo", "GetRegistered",
    "save_binding", "SaveBindings", "save_business", "SaveBusinesses", "save_service", "SaveServices", "save_tModel",
    "SaveTModels", "set_publisherAssertions", "SetAssertions", "save_subscription", "SaveSubscriptions",
    "get_subscriptions", "GetSubscriptions", "delete_subscription", "DeleteSubscriptions", "get_subscriptionResults",
    "GetSubscriptionResults", "bindingDetail", "Bindings", "businessDetail", "Businesses", "businessList",
    "BusinessInfos", "relatedBusinessesList", "RelatedBusinessInfos", "serviceDetail", "Services", "serviceList",
    "ServiceInfos", "tModelDetail", "TModels", "tModelList", "TModelInfos", "operationalInfos", "OperationalInfos",
    "dispositionReport", "DispositionReport", "authToken", "Authorization", "publisherAssertions", "Assertions",
    "assertionStatusReport", "AssertionStatusReport", "registeredInfo", "Registered", "subscriptions",
    "Subscriptions", "subscriptionResultsList", "SubscriptionResults", "notificationInterval",
    "SaveSubscriptions$Interval" };

  /**
   * Returns a new message of the element name, or throws E_unsupported for an unknown name.
   */
  public static ISerializable newInstance( String name ) throws UDDIException
  {
    int index = ArrayUtil.indexOf( name, CLASSES );

    try
    {
      // Only a hit on an element name counts: class names sit at odd indexes, and an index of -1
      // gives -1 % 2 == -1, so both fall through to E_unsupported. For example, "find_tModel" at 8
      // loads electric.uddi.FindTModels, while "FindTModels" at 9 is rejected.
      if ( index % 2 == 0 )
      {
        // The class needs a public no-argument constructor, since getConstructor() finds only
        // public ones.
        return (ISerializable) Class.forName( "electric.uddi." + CLASSES[ index + 1 ] ).getConstructor().newInstance();
      }
    }
    catch ( Exception exception )
    {
      // Any reflection failure, such as a missing class, becomes a UDDIException that carries the
      // cause and "2.0".
      throw new UDDIException( exception, "2.0" );
    }

    throw new UDDIException( 10050, name );
  }
}
