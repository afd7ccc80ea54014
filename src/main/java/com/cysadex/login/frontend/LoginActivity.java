/*
 * Logs in with number and password on a background thread, then finishes on the main thread. login
 * posts signIn's result to onSignedIn; a refusal or a network error is shown in the error text. On
 * success onSignedIn saves the mailbox in AccountStore, creates or updates the platform account
 * and hands the account name, type and mailbox id to the account manager as the authenticator
 * result.
 */
package com.cysadex.login.frontend;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cysadex.common.frontend.EnhancedAccountAuthenticatorActivity;
import com.cysadex.cp.Columbus.R;

import max.AccountStore;
import max.BrandConfig;
import max.CdapStore;
import max.Logger;
import max.Preferences;

import org.json.JSONObject;
import org.koin.java.KoinJavaComponent;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.concurrent.Executors;

/**
 * The credentials screen: logs in at the provisioning server's login URL, stores the mailbox and
 * the account, and answers the account manager with the mailbox id ("MailboxId").
 */
public class LoginActivity extends EnhancedAccountAuthenticatorActivity {
    public static final Logger LOG = new Logger(LoginActivity.class);
    /**
     * Holds the newest screen; onDestroy clears it only when it still points at itself, so an
     * older screen closing later cannot null out a newer one.
     */
    public static LoginActivity instance;

    public EditText numberField;
    public EditText passwordField;
    public TextView errorView;
    public Button loginButton;

    public static Intent createIntent(Context context, Bundle options) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (options != null) {
            intent.putExtras(options);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.login_activity);
        numberField = findViewById(R.id.login_number);
        passwordField = findViewById(R.id.login_password);
        errorView = findViewById(R.id.login_error);
        loginButton = findViewById(R.id.login_button);
        Intent intent = getIntent();
        // The presence of "mailboxNumber" decides, so that extra wins even when the dynamic-link
        // key is also set.
        String number = intent.hasExtra("mailboxNumber") ? intent.getStringExtra("mailboxNumber") : intent.getStringExtra("DYNAMIC_LINK_SUBSCRIBER_KEY");
        numberField.setText(number);
        passwordField.setText(intent.getStringExtra("DYNAMIC_LINK_PASSWORD_KEY"));
        loginButton.setOnClickListener(v -> login(numberField.getText().toString(), passwordField.getText().toString()));
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public void login(String number, String password) {
        LOG.info("Log in as " + number);
        // Disabled so the login cannot run twice at once; onSignedIn re-enables it on both
        // outcomes.
        loginButton.setEnabled(false);
        errorView.setText(null);
        Handler main = new Handler(Looper.getMainLooper());
        // Each login gets its own single-thread executor, keeping the network call off the main
        // thread.
        Executors.newSingleThreadExecutor().execute(() -> {
            JSONObject mailbox = null;
            String error;
            try {
                mailbox = signIn(number, password);
                // A null mailbox means the server refused (any non-200 status); an exception,
                // network or JSON, gives the network-error text instead.
                error = mailbox == null ? getString(R.string.login_failed) : null;
            } catch (Exception e) {
                LOG.error("Login failed", e);
                error = getString(R.string.ERROR_NETWORK_ERROR);
            }
            // Final copies so the posted lambda can capture them.
            JSONObject result = mailbox;
            String message = error;
            // Posted to the main looper because onSignedIn touches views.
            main.post(() -> onSignedIn(number, password, result, message));
        });
    }

    /** The server's mailbox for these credentials, or null when it refuses them. */
    public JSONObject signIn(String number, String password) throws Exception {
        String loginUrl = KoinJavaComponent.get(BrandConfig.class).getLoginUrl();
        // The body is form-encoded; URLEncoder turns, for example, "a+b c" into "a%2Bb+c", so the
        // password's symbols reach the server intact.
        HttpURLConnection connection = CdapStore.send(loginUrl, "POST",
                "number=" + URLEncoder.encode(number, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"));
        try {
            if (connection.getResponseCode() != 200) {
                return null;
            }
            return new JSONObject(CdapStore.read(connection.getInputStream()));
        } finally {
            // Disconnects on both the refusal and the success path, and when reading fails.
            connection.disconnect();
        }
    }

    public void onSignedIn(String number, String password, JSONObject mailbox, String error) {
        loginButton.setEnabled(true);
        if (mailbox == null) {
            errorView.setText(error);
            return;
        }
        ContentValues values = new ContentValues();
        values.put("number", number);
        // A mailbox without displayName is named by its number.
        values.put("display_name", mailbox.optString("displayName", number));
        long mailboxId = KoinJavaComponent.get(AccountStore.class).save(values);
        AccountManager accountManager = AccountManager.get(this);
        Account account = new Account(number, Preferences.ACCOUNT_TYPE);
        // addAccountExplicitly returns false when the account already exists, and then only its
        // password is replaced.
        if (!accountManager.addAccountExplicitly(account, password, null)) {
            accountManager.setPassword(account, password);
        }
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, number);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, Preferences.ACCOUNT_TYPE);
        result.putLong("MailboxId", mailboxId);
        setAccountAuthenticatorResult(result);
        // The result must be set before finish so the account manager receives it.
        finish();
    }
}
