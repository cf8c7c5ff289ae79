/*
 * Contract for product classes: both configure methods take the config element and the parent
 * product's configuration and may throw anything, and the two getters give the product id and its
 * version information.
 */
package electric.util.product;

import electric.xml.Element;

/**
 * A product class named by the licence: it configures the platform from the config file.
 */
public interface IProductConfig
{
    void configure( Element config, IProductConfig parentConfig ) throws Throwable;

    /**
     * Runs once the platform is started as a server; liveServerObject is the object that started it.
     */
    void configureAsServer( Element config, IProductConfig parentConfig, Object liveServerObject ) throws Throwable;

    int getProductId();

    ProductInfo getProductInfo();
}
