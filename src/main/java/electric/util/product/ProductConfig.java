/*
 * Base for product classes that fixes the id and a ProductInfo built once from the name and the
 * major, minor and patch numbers; subclasses still supply both configure methods.
 */
package electric.util.product;

/**
 * Base of the product classes: holds the product id and the product information.
 */
public abstract class ProductConfig implements IProductConfig
{
    private final int productId;
    private final ProductInfo productInfo;

    protected ProductConfig( String name, int id, int major, int minor, int patch )
    {
        productId = id;
        productInfo = new ProductInfo( name, major, minor, patch );
    }

    public int getProductId()
    {
        return productId;
    }

    public ProductInfo getProductInfo()
    {
        return productInfo;
    }
}
