package electric.util.product;

/**
 * Constants of the product start-up.
 */
public interface IProductConfigConstants
{
}
