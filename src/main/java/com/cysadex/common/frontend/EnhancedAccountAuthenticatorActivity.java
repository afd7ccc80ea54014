package com.cysadex.common.frontend;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import max.LoginHelper;
import max.TabId;

import org.koin.core.Koin;
import org.koin.java.KoinJavaComponent;

/**
 * An AppCompat activity that answers the account authenticator response it was started with:
 * on finish, with the result set by setAccountAuthenticatorResult, or else as cancelled.
 */
public abstract class EnhancedAccountAuthenticatorActivity extends AppCompatActivity implements LoginHelper.Listener {
    public AccountAuthenticatorResponse accountAuthenticatorResponse;
    public Bundle resultBundle;
    /** The tab of the logged-in screen that a launch intent asked for. */
    public TabId tabId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is null when the activity was not started by the account manager. Then nothing is
        // answered on finish.
        accountAuthenticatorResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (accountAuthenticatorResponse != null) {
            // This tells the account manager that the request is still being handled, so it waits
            // for the answer given in finish.
            accountAuthenticatorResponse.onRequestContinued();
        }
    }

    public final void setAccountAuthenticatorResult(Bundle result) {
        resultBundle = result;
    }

    @Override
    public void finish() {
        // The response is answered at most once. It is set to null after onResult or onError, so a
        // later finish sends nothing.
        if (accountAuthenticatorResponse != null) {
            if (resultBundle != null) {
                accountAuthenticatorResponse.onResult(resultBundle);
            } else {
                accountAuthenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            accountAuthenticatorResponse = null;
        }
        super.finish();
    }

    public Koin getKoin() {
        return KoinJavaComponent.getKoin();
    }

    /** Login can go straight on once the permissions it needs are granted. */
    public boolean canSkipLogin(LoginHelper helper) {
        return helper.hasPermissions();
    }

    /**
     * The outcome comes back through the LoginHelper.Listener callbacks. Here onPermissionsGranted
     * does nothing unless a subclass overrides it.
     */
    public void startLoginFlow(LoginHelper helper) {
        helper.requestPermissions();
    }

    @Override
    public void setButtonsClickable(boolean clickable) {
    }

    @Override
    public void onPermissionsGranted() {
    }
}
