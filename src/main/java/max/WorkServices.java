package max;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** What work items use: the settings data, the log, the profile and the storage. */
public class WorkServices {
    public final SettingsData settingsData = new SettingsData();
    /**
     * Logs under the WorkItem class, not under WorkServices.
     */
    public final Logger log = new Logger(WorkItem.class);
    public final Profile profile = new Profile();
    public final Storage storage;

    public WorkServices(Context context) {
        storage = new Storage(context);
    }

    /** The settings, and the changes to them that are pending. */
    public static class SettingsData {
        public final ChangeOutgoingCallerIdData outgoingCallerId = new ChangeOutgoingCallerIdData();
        /**
         * ConcurrentHashMap rejects null keys and null values.
         */
        public final Map<String, String> values = new ConcurrentHashMap<>();
    }

    public static class Profile {
        public ProfileData data = new ProfileData();
    }

    /** Files in the app's storage, written as JSON. */
    public static class Storage {
        public final Context context;

        public Storage(Context context) {
            this.context = context;
        }

        public void save(Object value, String fileName) throws IOException {
            // Overwrites fileName in getFilesDir; the writer is closed even if serializing fails,
            // and IOException goes to the caller.
            try (Writer out = new FileWriter(new File(context.getFilesDir(), fileName))) {
                // FileWriter uses the platform's default charset.
                new Gson().toJson(value, out);
            }
        }
    }
}
