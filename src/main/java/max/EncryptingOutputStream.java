package max;

import java.io.IOException;
import java.io.OutputStream;

import net.lingala.zip4j.crypto.Encrypter;
import net.lingala.zip4j.model.ZipParameters;

/**
 * Base class for output streams that encrypt the data they write
 */
public abstract class EncryptingOutputStream<T extends Encrypter> extends OutputStream {

    /**
     * Base for encrypting entry streams; the cipher is built once, from the stream, parameters and
     * password given to the constructor.
     */
    public ZipEntryOutputStream out;
    public T cipher;

    public EncryptingOutputStream(ZipEntryOutputStream stream, ZipParameters parameters, char[] password) throws IOException {
        this.out = stream;
        this.cipher = createCipher(stream, parameters, password);
    }

    public abstract T createCipher(OutputStream stream, ZipParameters parameters, char[] password) throws IOException;

    public void finish() throws IOException {
        // Marks the entry as closed on the underlying stream.
        out.entryClosed = true;
    }

    @Override
    public void close() {
        // The underlying stream is left open
        if (out == null) {
            throw new NullPointerException();
        }
    }

    @Override
    public void write(int b) throws IOException {
        // Every write goes through the ranged write, so the cipher sees all bytes.
        write(new byte[] {(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // The buffer is encrypted in place before it is written, so the caller's bytes are
        // changed.
        cipher.encryptData(b, off, len);
        out.write(b, off, len);
    }
}
