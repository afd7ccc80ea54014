/*
 * Looks up an address in the device's contacts on a background thread and hands the result to a
 * LookupCallback on the main thread. execute queries the phone lookup table for a display name.
 * When nothing is found it falls back to AccountNameHelper's formatting. It stores the result in
 * the callback's displayName before calling onLookupComplete, so the callback can read the field
 * there.
 */
package max;

import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import com.cysadex.global.App;

import java.util.concurrent.Executors;

/**
 * Finds the contact name of an address in the background; the address itself, formatted, when no
 * contact has it. The callback runs on the main thread.
 */
public class LookupTask {
    public final LookupCallback callback;

    public LookupTask(LookupCallback callback) {
        this.callback = callback;
    }

    public void execute(String address) {
        Handler main = new Handler(Looper.getMainLooper());
        // Each call creates its own single-thread executor, so lookups run independently and their
        // callbacks may arrive in any order.
        Executors.newSingleThreadExecutor().execute(() -> {
            String name = null;
            if (address != null) {
                // The address is URI-encoded because the filter URI takes it as a path segment.
                Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address));
                try (Cursor cursor = App.getAppContext().getContentResolver().query(uri,
                        new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        name = cursor.getString(0);
                    }
                } catch (RuntimeException e) {
                    name = null;
                }
            }
            // A null address also reaches this fallback, so formatName receives null then.
            String found = name != null ? name : new AccountNameHelper().formatName(address);
            main.post(() -> {
                callback.displayName = found;
                callback.onLookupComplete();
            });
        });
    }
}
