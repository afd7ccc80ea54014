package max;

import android.os.Bundle;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;

import com.cysadex.common.frontend.LoggedInActivity;

import org.koin.java.KoinJavaComponent;

/**
 * A logged-in screen's helper: the screen forwards its lifecycle, and hands over the service's
 * binder once bound.
 */
public abstract class BaseHelper {
    /** The account store, which the service's binder also hands over, there from the first resume. */
    public ProfileStore accountInterface = KoinJavaComponent.get(AccountStore.class);
    public ServiceBinder serviceBinder;
    public final InboxHost inboxHost;

    public BaseHelper(AppCompatActivity activity) {
        // Null when the activity is not an InboxHost.
        this.inboxHost = activity instanceof InboxHost ? (InboxHost) activity : null;
    }

    public abstract AppCompatActivity getActivity();

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onDestroy() {
    }

    public void onResume(TabId tab) {
    }

    public void onError(int errorId) {
    }

    /** Takes the service's binder, and has the service's events reach this helper through the listener. */
    public void attachService(IBinder service, LoggedInActivity.ServiceListener listener) {
        // The binder must be the app's own in-process ServiceBinder; any other binder fails the
        // cast.
        serviceBinder = (ServiceBinder) service;
        // From here the service's store replaces the one from Koin.
        accountInterface = serviceBinder.getFaService();
        if (this instanceof ServiceProviderListener) {
            // Only helpers that are ServiceProviderListeners get the service's events.
            listener.target = (ServiceProviderListener) this;
        }
        serviceBinder.addServiceListener(listener);
    }
}
