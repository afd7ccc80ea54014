/*
 * Checked exception carrying a message and, optionally, the exception that caused it.
 */
package max;

public class ArchiveException extends Exception {

    public ArchiveException(String message) {
        super(message);
    }

    public ArchiveException(String message, Exception cause) {
        super(message, cause);
    }
}
