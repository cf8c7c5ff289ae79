/*
 * A single config method that receives the element of its own config section.
 */
package electric.util.product;

import electric.xml.Element;

/**
 * Configures one section of the config file.
 */
public interface IConfig
{
    void config( Element config ) throws Throwable;
}
