/*
 * Binds to AppService from onStart to onStop; once connected, builds an Account from the binder's
 * user id and the SettingsStore from Koin.
 */
package max;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.fragment.app.Fragment;

import com.cysadex.engine.AppService;

import org.koin.java.KoinJavaComponent;

/** A fragment bound to AppService while started, which then knows the logged-in account. */
public abstract class ServiceBoundFragment extends Fragment implements ServiceConnection {
    public Account mAccount;
    public boolean bound;

    @Override
    public void onStart() {
        super.onStart();
        // The result of bindService is kept so that onStop only unbinds a binding that was
        // actually made.
        bound = requireContext().bindService(new Intent(requireContext(), AppService.class), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        if (bound) {
            requireContext().unbindService(this);
            bound = false;
        }
        super.onStop();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder, or the cast throws; mAccount stays null until this
        // runs and keeps its value after a disconnect.
        mAccount = new Account(((ServiceBinder) service).getFaService().getUserId(), KoinJavaComponent.get(SettingsStore.class));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    /** Forgets the views looked up, once the view is gone. */
    public void clearViewCache() {
    }
}
