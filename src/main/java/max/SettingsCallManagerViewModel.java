/*
 * Holds the call manager option and the network state; refresh pushes the option's description to
 * viewState and, when offline, a network error message to viewEvents.
 */
package max;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.cysadex.cp.Columbus.R;

/**
 * The call manager settings: the option in use, shown as viewState; one-off news (no network)
 * as viewEvents.
 */
public class SettingsCallManagerViewModel extends ViewModel {
    public final Context context;
    public final CallFeatures features;
    public final NetworkState network;
    public CallManagerOption callManager;
    public Account account;
    public final MutableLiveData<String> viewState = new MutableLiveData<>();
    public final SingleEventLiveData<String> viewEvents = new SingleEventLiveData<>();

    public SettingsCallManagerViewModel(Context context, CallFeatures features, NetworkState network) {
        this.context = context;
        this.features = features;
        this.network = network;
    }

    public void refresh() {
        // With no option set yet, viewState keeps its previous value.
        if (callManager != null) {
            viewState.setValue(callManager.describe());
        }
        // LiveData's setValue must run on the main thread, so refresh must be called there.
        if (!network.isConnected()) {
            viewEvents.setValue(context.getString(R.string.ERROR_NETWORK_ERROR));
        }
    }
}
