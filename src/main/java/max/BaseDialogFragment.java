package max;

import androidx.fragment.app.DialogFragment;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.java.KoinJavaComponent;

/** The app's dialog fragment: told when its dialog shows, and when its view is destroyed. */
public abstract class BaseDialogFragment extends DialogFragment implements KoinComponent {
    @Override
    public void onStart() {
        super.onStart();
        // Runs after the base onStart, which shows the dialog, so the hook sees it shown.
        onDialogShown();
    }

    public void onDialogShown() {
    }

    public void onDestroyed() {
    }

    @Override
    public Koin getKoin() {
        // The global Koin, which must be started before any lookup.
        return KoinJavaComponent.getKoin();
    }
}
