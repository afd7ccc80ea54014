package max;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for zip4j's package-private entry stream: passes bytes on to the archive's stream and
 * counts them until the entry is closed.
 */
public class ZipEntryOutputStream extends OutputStream {
    public final OutputStream out;
    public long written;
    /**
     * Zip4j sets this in closeEntry; this stub has no closeEntry.
     */
    public boolean entryClosed;

    public ZipEntryOutputStream(OutputStream out) {
        this.out = out;
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[] {(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        if (entryClosed) {
            throw new IllegalStateException("ZipEntryOutputStream is closed");
        }
        out.write(b, off, len);
        written += len;
    }

    @Override
    public void close() {
    }
}
