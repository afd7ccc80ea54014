/*
 * Shows the call manager settings screen and keeps its view model current. The
 * SettingsCallManagerViewModel is resolved lazily on first use. Three receivers refresh it; they
 * are registered in onResume and unregistered in onPause. onResume also refreshes it once an
 * account is known, and onServiceConnected picks the call manager option from the features the
 * view model reports before refreshing. onViewCreated observes the view model's state and events
 * for the view's lifetime and wires the call manager row to a click listener, and
 * showCallManagerFragment opens the page that matches the chosen option.
 */
package max;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.cysadex.cp.Columbus.R;
import com.cysadex.settings.frontend.SettingsView;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class CallManagerSettingsFragment extends ServiceBoundFragment {
    public static final Logger LOG = new Logger(CallManagerSettingsFragment.class);

    /**
     * Map from view id to the View found for it; findCachedView creates it on first lookup, and
     * onDestroyView clears it so no View from a destroyed layout is handed out.
     */
    public HashMap viewCache;

    /**
     * Resolved on the first getViewModel call; NONE mode does no locking, so first access from
     * several threads at once could resolve it more than once.
     */
    public final Lazy viewModelLazy;

    public final CallManagerChangedReceiver callManagerChangedReceiver;

    public final ConnectivityReceiver connectivityReceiver;

    public final SettingsChangedReceiver settingsChangedReceiver;

    /**
     * Listens for the local call-manager-changed action and refreshes without checking visibility
     * or resumed state, unlike the other two receivers.
     */
    public final class CallManagerChangedReceiver extends LocalReceiver {
        public CallManagerChangedReceiver() {
            super("com.cysadex.cp.Columbus.CALL_MANAGER_CHANGED");
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(intent, "intent");
            CallManagerSettingsFragment.getViewModelOf(CallManagerSettingsFragment.this).refresh();
        }
    }

    /**
     * Registered against the Context from requireContext rather than as a local receiver, because
     * the connectivity action is a system broadcast.
     */
    public final class ConnectivityReceiver extends ContextReceiver {
        public ConnectivityReceiver() {
            super("android.net.conn.CONNECTIVITY_CHANGE");
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(intent, "intent");
            CallManagerSettingsFragment.LOG.log("Received broadcast for connectivity change");
            // The action is checked again here, and a hidden fragment does not refresh.
            if (Intrinsics.areEqual("android.net.conn.CONNECTIVITY_CHANGE", intent.getAction()) && CallManagerSettingsFragment.this.isVisible()) {
                CallManagerSettingsFragment.this.getViewModel().refresh();
            }
        }
    }

    /**
     * Its filter carries two actions, so a settings change and a COS change both lead to the same
     * refresh.
     */
    public final class SettingsChangedReceiver extends FilteredReceiver {
        @Override
        public IntentFilter createIntentFilter() {
            IntentFilter intentFilter = new IntentFilter("com.cysadex.cp.Columbus.SETTINGS_CHANGED");
            intentFilter.addAction("com.cysadex.cp.Columbus.COS_CHANGED");
            return intentFilter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(intent, "intent");
            // A broadcast that arrives while the fragment is not resumed or has no activity is
            // dropped.
            if (CallManagerSettingsFragment.this.isResumed() && CallManagerSettingsFragment.this.getActivity() != null) {
                CallManagerSettingsFragment.this.getViewModel().refresh();
            }
        }
    }

    public CallManagerSettingsFragment() {
        Function0 function0 = null;
        // This fragment is passed as the ViewModelStoreOwner, so the view model lives in the
        // fragment's store and survives for as long as that store does.
        this.viewModelLazy = LazyKt.lazy(LazyThreadSafetyMode.NONE, new ViewModelInjector(this, null, function0));
        this.callManagerChangedReceiver = new CallManagerChangedReceiver();
        this.connectivityReceiver = new ConnectivityReceiver();
        this.settingsChangedReceiver = new SettingsChangedReceiver();
    }

    /**
     * Static accessor that CallManagerChangedReceiver uses to reach the outer fragment's view
     * model.
     */
    public static final SettingsCallManagerViewModel getViewModelOf(CallManagerSettingsFragment callManagerSettingsFragment) {
        return callManagerSettingsFragment.getViewModel();
    }

    public final SettingsCallManagerViewModel getViewModel() {
        return (SettingsCallManagerViewModel) this.viewModelLazy.getValue();
    }

    /**
     * Maps the view model's option to a page: AccountBased to AccountCallManagerFragment,
     * DeviceBased to DeviceCallManagerFragment and Default to DefaultCallManagerFragment. Any
     * other value, null included, fails every instanceof test, so nothing is opened. The page
     * replaces the activity's content view and goes on the back stack with an empty name, so Back
     * returns here. commitAllowingStateLoss lets the commit run even after the activity has saved
     * its state, but the transaction may then be lost on restore.
     */
    public static final void showCallManagerFragment(CallManagerSettingsFragment callManagerSettingsFragment) {
        CallManagerOption option = callManagerSettingsFragment.getViewModel().callManager;
        CallManagerPage page;
        if (option instanceof CallManagerOption.AccountBased) {
            page = new AccountCallManagerFragment();
        } else if (option instanceof CallManagerOption.DeviceBased) {
            page = new DeviceCallManagerFragment();
        } else if (option instanceof CallManagerOption.Default) {
            page = new DefaultCallManagerFragment();
        } else {
            page = null;
        }
        if (page != null) {
            FragmentActivity requireActivity = callManagerSettingsFragment.requireActivity();
            Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
            FragmentTransaction beginTransaction = requireActivity.getSupportFragmentManager().beginTransaction();
            beginTransaction.replace(android.R.id.content, page);
            beginTransaction.addToBackStack("");
            beginTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        super.onCreateView(layoutInflater, viewGroup, bundle);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.fragment_call_manager_settings, viewGroup, false);
    }

    @Override
    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onPause() {
        // Unregisters the same three receivers that onResume registers, each through the same API
        // it used to register, before the fragment is paused.
        this.callManagerChangedReceiver.unregister();
        ContextReceiver receiver = this.connectivityReceiver;
        Context requireContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
        receiver.unregister(requireContext);
        ((FilteredReceiver) this.settingsChangedReceiver).unregister();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // While mAccount is still null there is nothing to refresh; onServiceConnected then does
        // the first refresh.
        if (this.mAccount != null) {
            getViewModel().refresh();
        }
        // Receivers are registered only after the possible refresh, so broadcasts from now on
        // trigger further refreshes.
        this.callManagerChangedReceiver.register();
        ContextReceiver receiver = this.connectivityReceiver;
        Context requireContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
        receiver.register(requireContext);
        ((FilteredReceiver) this.settingsChangedReceiver).register();
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // mAccount is read after the super call and must be non-null here, or checkNotNull throws.
        super.onServiceConnected(componentName, iBinder);
        SettingsCallManagerViewModel viewModel = getViewModel();
        Account newAccount = this.mAccount;
        Intrinsics.checkNotNull(newAccount);
        Intrinsics.checkNotNullParameter(newAccount, "newAccount");
        viewModel.account = newAccount;
        // Account-based management wins over device-based, which wins over default; when none is
        // supported the fragment cannot work, and an IllegalStateException is thrown instead of
        // leaving callManager unset.
        if (viewModel.features.supportsAccountBased()) {
            Context context = viewModel.context;
            Account account = viewModel.account;
            if (account != null) {
                viewModel.callManager = new CallManagerOption.AccountBased(context, account.getSettings());
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("account");
                throw null;
            }
        } else if (viewModel.features.supportsDeviceBased()) {
            viewModel.callManager = new CallManagerOption.DeviceBased(viewModel.context);
        } else if (viewModel.features.supportsDefault()) {
            viewModel.callManager = CallManagerOption.Default.INSTANCE;
        } else {
            throw new IllegalStateException("Cannot have SettingsCallManagerViewModel running if no Call Manager available");
        }
        viewModel.refresh();
        viewModel.refresh();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        // Both observers are tied to the view lifecycle owner, so they stop when the view is
        // destroyed and are not stacked up when the view is recreated.
        getViewModel().viewState.observe(getViewLifecycleOwner(), new PresenceObserver<>(this));
        getViewModel().viewEvents.observe(getViewLifecycleOwner(), new StatusObserver<>(this));
        // In onViewCreated the root view is already available, so findCachedView can find the call
        // manager row and the click listener can be attached to it.
        LOG.log("setupClickListeners");
        ((SettingsView) findCachedView(ViewIds.callManagerView)).setOnClickListener(new CallManagerClickListener(this));
    }

    /**
     * A cache hit returns the stored view. On a miss the id is looked up in the root view and the
     * result is stored, even when it is null. A stored null reads back as a miss, so that id is
     * looked up again next time. Without a root view the method returns null and caches nothing.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            View findViewById = view2.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), findViewById);
            return findViewById;
        }
        return view;
    }
}
