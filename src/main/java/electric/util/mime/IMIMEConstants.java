package electric.util.mime;

/**
 * Marks the classes that read and write MIME parts.
 */
public interface IMIMEConstants
{
}
