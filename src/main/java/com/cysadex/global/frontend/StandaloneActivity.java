/*
 * Base for logged-in screens that share a MainTabHelper and an options menu with Settings and
 * Logout entries. The helper is created in onCreate, follows the activity's resume and destroy,
 * and receives the service binder when this activity itself is connected. AppService is bound in
 * every onResume through a separate StandaloneServiceConnection and unbound in onPause, so that
 * binding exists only between resume and pause.
 */
package com.cysadex.global.frontend;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cysadex.common.frontend.LoggedInActivity;
import com.cysadex.cp.Columbus.R;
import com.cysadex.engine.AppService;
import com.cysadex.settings.frontend.SettingsActivity;

import kotlin.jvm.internal.Intrinsics;
import max.BrandConfig;
import max.MainTabHelper;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

public abstract class StandaloneActivity extends LoggedInActivity {

    /**
     * NONE skips locking, so the value must be read from one thread only, here the main thread.
     */
    public final Lazy settingsLazy = LazyKt.lazy(LazyThreadSafetyMode.NONE, new SettingsProvider(this, null, null));

    public MainTabHelper helper;

    public final ServiceConnection appServiceConnection = new StandaloneServiceConnection();

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new MainTabHelper(this);
        helper.onCreate(savedInstanceState);
    }

    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        // The menu is inflated only when telemetry is disabled; returning true still shows a menu,
        // which is empty otherwise.
        if (!((BrandConfig) settingsLazy.getValue()).telemetryEnabled) {
            MenuInflater menuInflater = this.getMenuInflater();
            menuInflater.inflate(R.menu.standalone_activity_options_menu, menu);
        }
        return true;
    }

    public void onDestroy() {
        helper.onDestroy();
        super.onDestroy();
    }

    public void onPause() {
        super.onPause();
        // Pairs with the bind in onResume, so each resume's binding is released.
        this.unbindService(appServiceConnection);
    }

    public void onResume() {
        super.onResume();

        helper.onResume(null);

        this.bindService(new Intent(this, AppService.class), appServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);
        // Callbacks for appServiceConnection go to StandaloneServiceConnection instead; this
        // override forwards connections that use the activity as listener to the tab helper.
        helper.attachService(service, serviceListener);
    }

    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            this.startActivity(intent);
            return true;
        } else if (id == R.id.menu_logout) {
            helper.onLogout();
            return true;
        }
        // Any other item is left to the base class.
        return super.onOptionsItemSelected(item);
    }
}
