/*
 * Shows each event as a long toast; the host fragment must be attached, since requireContext
 * throws otherwise, and a null event shows "null".
 */
package max;

import android.widget.Toast;

import androidx.lifecycle.Observer;

/** Shows the call manager settings' one-off news. */
public class StatusObserver<T> implements Observer<T> {
    public final CallManagerSettingsFragment host;

    public StatusObserver(CallManagerSettingsFragment host) {
        this.host = host;
    }

    @Override
    public void onChanged(T event) {
        Toast.makeText(host.requireContext(), String.valueOf(event), Toast.LENGTH_LONG).show();
    }
}
