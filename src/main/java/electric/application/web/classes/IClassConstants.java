/*
 * File extensions, including the dot, that the class monitor filters on in each directory.
 */
package electric.application.web.classes;

/**
 * The files of WEB-INF/classes and WEB-INF/lib that make up an application's class path.
 */
public interface IClassConstants
{
  String[] CLASS_EXTENSIONS = { ".class" };
  String[] LIB_EXTENSIONS = { ".jar", ".zip" };
}
