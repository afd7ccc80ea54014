/*
 * Builds its intent filter from the single action passed at construction, so each subclass names
 * its action only once.
 */
package max;

import android.content.IntentFilter;

/**
 * A receiver for one broadcast action.
 */
public abstract class ActionReceiver extends FilteredReceiver {
    public final String action;

    public ActionReceiver(String action) {
        this.action = action;
    }

    @Override
    public IntentFilter createIntentFilter() {
        return new IntentFilter(action);
    }
}
