/*
 * Supplies the platform's file path separator to the tools that write generated files.
 */
package electric.xml.io.mapping;

import java.io.File;

/**
 * Constants of the tools that write schema, map and Java files.
 */
public interface ILoaderConstants
{
  String FILE_SEPARATOR = File.separator;
}
