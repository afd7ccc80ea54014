/*
 * Lets the user type a service provider ID and stores it, then fetches that provider's data on a
 * background thread. After that it either continues the login through ensureServiceBound or shows
 * the failure. The OK button trims the typed text and calls choose. choose shows progress dialog
 * 20, and the main-thread callback removes that dialog before acting on the result.
 */
package com.cysadex.cdap.frontend;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.cysadex.cp.Columbus.R;
import com.cysadex.login.frontend.StartLoginActivity;

import java.util.concurrent.Executors;

import max.CdapResult;
import max.CdapStore;
import max.Preferences;

/** The user names their service provider; its data is fetched, then the login goes on. */
public class ServiceProviderSelectionActivity extends StartLoginActivity {
    public EditText providerField;
    public TextView errorView;

    public ServiceProviderSelectionActivity() {
        super(ActivityType.CHOOSE_PROVIDER);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_provider_selection);
        providerField = findViewById(R.id.provider_id);
        errorView = findViewById(R.id.provider_error);
        findViewById(R.id.provider_ok).setOnClickListener(v -> choose(providerField.getText().toString().trim()));
    }

    public void choose(String serviceProviderId) {
        LOG.info("Service provider chosen: " + serviceProviderId);
        // The stored branding revision is removed together with saving the new ID, so no branding
        // revision stays stored alongside a newly chosen provider.
        Preferences.putString("com.cysadex.cp.Columbus.ServiceProviderID", serviceProviderId);
        Preferences.remove("com.cysadex.cp.Columbus.BrandingRevision");
        showDialog(20);
        Handler main = new Handler(Looper.getMainLooper());
        // Each choice starts a new single-thread executor for the fetch. The result is posted back
        // through a main-looper handler, because the dialog and errorView may only be touched on
        // the main thread.
        Executors.newSingleThreadExecutor().execute(() -> {
            CdapResult result = new CdapStore(getApplicationContext()).fetch(serviceProviderId);
            main.post(() -> {
                removeDialog(20);
                if (result == CdapResult.SUCCESS) {
                    ensureServiceBound();
                } else {
                    errorView.setText(getString(R.string.provider_not_found, result.name()));
                }
            });
        });
    }
}
