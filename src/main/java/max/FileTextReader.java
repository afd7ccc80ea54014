/*
 * Reads a whole file into a String by memory-mapping it read-only and decoding the bytes with the
 * platform default charset. The stream is closed through closeFinally, and the channel is closed
 * quietly in a finally block. Any throwable, checked or not, reaches the caller unchanged through
 * sneakyThrow.
 */
package max;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

public final class FileTextReader {
    public final String readText(File file) {
        try {
            Intrinsics.checkNotNullParameter(file, "file");
            FileChannel channel = null;
            try {
                FileInputStream fileInputStream = new FileInputStream(file);
                String text;
                try {
                    channel = fileInputStream.getChannel();
                    Intrinsics.checkNotNull(channel);
                    FileChannel.MapMode mapMode = FileChannel.MapMode.READ_ONLY;
                    Intrinsics.checkNotNull(channel);
                    // Maps from byte 0 to the current size; FileChannel.map rejects sizes above
                    // Integer.MAX_VALUE, so a file over about 2 GB fails here.
                    MappedByteBuffer buffer = channel.map(mapMode, 0L, channel.size());
                    // Charset.decode replaces malformed bytes instead of throwing, and the default
                    // charset depends on the device, so the same file can decode differently on
                    // different devices.
                    text = Charset.defaultCharset().decode(buffer).toString();
                    Intrinsics.checkNotNullExpressionValue(text, "Charset.defaultCharset().decode(bb).toString()");
                } catch (Throwable th) {
                    try {
                        throw th;
                    } catch (Throwable th2) {
                        CloseableKt.closeFinally(fileInputStream, th);
                        throw th2;
                    }
                }
                // Normal path: close with no pending failure before returning the text.
                CloseableKt.closeFinally(fileInputStream, null);
                return text;
            } finally {
                // Runs on both paths; channel is still null if opening the stream threw, which the
                // quiet close has to handle.
                IoUtils.closeQuietly(channel);
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw only satisfies the compiler, and the original
            // throwable propagates unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
