package electric.directory;

/**
 * A DirectoryException is thrown when an error occurs with a Directory.
 */
public class DirectoryException extends Exception {

    /**
     * Holds only a message; the wrapping code passes a caught Throwable's toString.
     */
    public DirectoryException( String message ) {
	super( message );
    }

}
