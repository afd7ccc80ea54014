package max;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import kotlin.jvm.internal.Intrinsics;

/**
 * Listens for the intent telling us that external media has been mounted, and lets the caches
 * know when it is writable.
 */
public final class MediaMountedReceiver extends ActionReceiver {
    public final Caches caches;

    public MediaMountedReceiver(Caches caches) {
        super("android.intent.action.MEDIA_MOUNTED");
        Intrinsics.checkNotNullParameter(caches, "caches");
        this.caches = caches;
    }

    /** Android sends MEDIA_MOUNTED with the media's file: path. */
    @Override
    public IntentFilter createIntentFilter() {
        IntentFilter filter = super.createIntentFilter();
        filter.addDataScheme("file");
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        // A null intent or a different action is ignored.
        if (Intrinsics.areEqual(action, intent != null ? intent.getAction() : null)) {
            Caches caches = this.caches;
            // A missing extra counts as read-only, so no task starts.
            boolean booleanExtra = intent.getBooleanExtra("read-only", true);
            if (caches == null) {
                throw null;
            }
            Caches.log.info("Media was mounted");
            // Caches are told only when the media is writable.
            if (!booleanExtra) {
                caches.executor.execute(new MediaMountedTask(caches));
            }
        }
    }
}
