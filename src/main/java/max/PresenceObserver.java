/*
 * Mirrors a presence string into the call manager settings screen. Each change writes the string
 * as the call manager row's value and as the presence indicator's content description. Null values
 * are ignored.
 */
package max;

import android.widget.ImageView;

import androidx.lifecycle.Observer;

import com.cysadex.settings.frontend.SettingsView;
import kotlin.jvm.internal.Intrinsics;

// An observer of presence, used to update the UI
public final class PresenceObserver<T> implements Observer {
    public PresenceObserver(CallManagerSettingsFragment host) {
        this.host = host;
    }

    public final void onChanged(Object value) {
        String presence;
        if ((presence = (String) value) != null) {
            // Views are looked up through the host's cache on every change, not held by the
            // observer.
            SettingsView callManagerView = (SettingsView) host.findCachedView(ViewIds.callManagerView);
            callManagerView.setValue(presence);

            ImageView presenceIndicator = (ImageView)host.findCachedView(ViewIds.presenceIndicator);
            // Throws if the indicator view is missing, whereas the row view is used without a
            // check.
            Intrinsics.checkNotNullExpressionValue(presenceIndicator, "presenceIndicator");
            presenceIndicator.setContentDescription((CharSequence)presence);
        }
    }

    public final CallManagerSettingsFragment host;
}
