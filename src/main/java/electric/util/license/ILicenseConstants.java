package electric.util.license;

/**
 * Constants of the licence classes.
 */
public interface ILicenseConstants
{
}
