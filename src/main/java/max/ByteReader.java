package max;

/** Interface for classes that can read bytes to a buffer */
public interface ByteReader {
    /**
     * Read bytes into the buffer.
     * @param buffer the buffer to read to
     * @param offset the offset of the buffer to start reading to
     * @param specifiedLength the number of bytes to read
     * @return the actual number of bytes read
     */
    int read(byte[] buffer, int offset, int specifiedLength) throws ReadException;
}
