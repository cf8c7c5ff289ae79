/*
 * Receives the file and directory name of each written file.
 */
package electric.wsdl.tools;

/**
 * Told of each file that wsdl2java writes.
 */
public interface IFileListener
 {
	public void written( String file, String dir );
 }
