/*
 * Base for logged-in screens that binds to AppService for as long as the activity exists and keeps
 * the binder's profile store at hand. The binding is made in onCreate and undone in onDestroy; if
 * a service is connected, the shared serviceListener is removed from it first. isStopped is true
 * between onStop and the next onStart. ServiceListener forwards provider events to whatever target
 * is set and drops them while none is.
 */
package com.cysadex.common.frontend;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;

import com.cysadex.engine.AppService;

import max.ProfileStore;
import max.ServiceBinder;
import max.ServiceProviderListener;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.java.KoinJavaComponent;

/**
 * A logged-in screen: bound to AppService while it exists, with the listener through which the
 * service's events reach the screen.
 */
public abstract class LoggedInActivity extends AppCompatActivity implements ServiceConnection, KoinComponent {
    public ServiceBinder service;
    public ProfileStore mProfileStore;
    public boolean isStopped;
    public final ServiceListener serviceListener = new ServiceListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindService(new Intent(this, AppService.class), this, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStopped = false;
    }

    @Override
    protected void onStop() {
        isStopped = true;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (service != null) {
            service.removeServiceListener(serviceListener);
        }
        // Unbinding runs on every destroy, matching the unconditional bind in onCreate.
        unbindService(this);
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Any other binder type leaves both service and mProfileStore null, so callers must check
        // for null.
        service = binder instanceof ServiceBinder ? (ServiceBinder) binder : null;
        mProfileStore = service != null ? service.getFaService() : null;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the binder is cleared; mProfileStore keeps the store fetched at connection.
        service = null;
    }

    @Override
    public Koin getKoin() {
        return KoinJavaComponent.getKoin();
    }

    /** Hands the service's events on to the screen's helper. */
    public static final class ServiceListener implements ServiceProviderListener {
        public ServiceProviderListener target;

        @Override
        public void onServiceProviderInvalid() {
            if (target != null) {
                target.onServiceProviderInvalid();
            }
        }

        @Override
        public void onError(int errorId) {
            if (target != null) {
                target.onError(errorId);
            }
        }
    }
}
