package max;

import java.io.IOException;

/**
 * A failure to read bytes (thrown by ByteReader).
 */
public class ReadException extends IOException {
    public ReadException(String message) {
        super(message);
    }
}
