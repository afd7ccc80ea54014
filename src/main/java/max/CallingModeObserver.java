/*
 * Observer that ignores the emitted CallingModeState and tells the CallingModeActivity it holds to
 * refresh its calling mode on every change.
 */
package max;

import androidx.lifecycle.Observer;

import com.cysadex.settings.frontend.CallingModeActivity;

public final class CallingModeObserver<T> implements Observer<CallingModeState> {

    public final CallingModeActivity activity;

    public CallingModeObserver(CallingModeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(CallingModeState state) {
        CallingModeActivity.refreshCallingMode(this.activity);
    }
}
