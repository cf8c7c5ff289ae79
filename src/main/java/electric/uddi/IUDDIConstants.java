/*
 * Lists the element names of the API calls for each endpoint; every name also has a class paired
 * with it in Messages. Implementing types inherit Serializable through this interface.
 */
package electric.uddi;

import java.io.Serializable;

/**
 * The UDDI API messages of the inquiry and publication endpoints. The UDDI data classes implement
 * this interface, which makes them Serializable so that a registry can keep them on disk.
 */
public interface IUDDIConstants extends Serializable
{
  String[] INQUIRY_METHODS = { "find_binding", "find_business", "find_relatedBusinesses", "find_service",
    "find_tModel", "get_bindingDetail", "get_businessDetail", "get_businessDetailExt", "get_serviceDetail",
    "get_tModelDetail", "get_operationalInfo" };

  /**
   * get_authToken is listed here even though GetAuthorization runs without authorization.
   */
  String[] PUBLISH_METHODS = { "add_publisherAssertions", "delete_binding", "delete_business",
    "delete_publisherAssertions", "delete_service", "delete_tModel", "discard_authToken",
    "get_assertionStatusReport", "get_authToken", "get_publisherAssertions", "get_registeredInfo", "save_binding",
    "save_business", "save_service", "save_tModel", "set_publisherAssertions", "save_subscription",
    "get_subscriptions", "delete_subscription", "get_subscriptionResults" };
}
