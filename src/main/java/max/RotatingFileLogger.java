/*
 * Appends timestamped lines to an app-private file and keeps at most one backup: when the file has
 * grown past the size limit, it is renamed with a ".1" suffix before the next write. Each write
 * call opens, fills and closes its own writer.
 */
package max;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

public class RotatingFileLogger {
    public static final Logger logger = new Logger(RotatingFileLogger.class);

    public static final SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS z ", Locale.ENGLISH);
    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public final Context context;
    public final String filename;
    public final long maxSize;
    public final Date timestamp;

    public RotatingFileLogger(Context context, String filename, long maxSize) {
        this.context = context;
        this.filename = filename;
        this.maxSize = maxSize;
        this.timestamp = new Date();
    }

    public final OutputStreamWriter openWriter () {
        OutputStreamWriter writer = null;
        try {
            File file = context.getFileStreamPath(filename);
            // Size is checked only when a writer opens, so the file can pass maxSize by one line
            // before it rotates. A missing file has length 0 and is never rotated.
            if (file.length() > maxSize) {
                File backFile = context.getFileStreamPath(filename + ".1");
                file.renameTo(backFile);
            }

            writer = new OutputStreamWriter(
                    context.openFileOutput(filename, Context.MODE_APPEND),
                    "UTF-8"
            );
        } catch (IOException e) {
            logger.error(
                new StringBuilder().append("Couldn't open log file ").append(filename).toString(),
                e
            );
        }

        // If opening failed, the error is logged and a NullPointerException is then thrown rather
        // than null being returned.
        return Objects.requireNonNull(writer);
    }

    public void write(Object... objects) {
        try (OutputStreamWriter writer = openWriter()) {
            timestamp.setTime(System.currentTimeMillis());
            writer.write(dateFormat.format(timestamp));
            for (Object object : objects) {
                // Objects are written back to back with no separator. A null element throws
                // NullPointerException, which the IOException handler does not catch.
                writer.write(object.toString());
            }
            writer.write("\n");
        } catch  (IOException e) {
            logger.error(
                    new StringBuilder().append("Error writing to log file ").append(filename).toString(),
                    e
            );
        }
    }
}
