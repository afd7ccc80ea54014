/*
 * Tests how the account authenticator routes each AccountManager request to a screen depending on
 * provider, signup and account state, and how BrandConfig values change before and after provider
 * data is fetched. The shared response and account fields are passed to every authenticator call.
 * Each step changes stored state that the next assertion depends on, so the order within a test
 * matters.
 */
package com.cysadex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cysadex.AppTest;
import com.cysadex.cdap.frontend.ServiceProviderSelectionActivity;
import com.cysadex.cp.Columbus.R;
import com.cysadex.global.frontend.SplashScreenActivity;
import com.cysadex.login.frontend.LoginActivity;
import com.cysadex.pjsip.PPSData;

import java.io.FileOutputStream;

import max.AccountAuthenticator;
import max.BrandConfig;
import max.CdapStore;
import max.Preferences;
import max.ProvisioningException;
import max.SipSettings;

import org.junit.Test;
import org.koin.java.KoinJavaComponent;

public class AccountAndBrandTest extends AppTest {
    /**
     * Wraps a null binder, so the response can only be carried along as an extra, as the first
     * routing check confirms.
     */
    final AccountAuthenticatorResponse response = new AccountAuthenticatorResponse((IAccountAuthenticatorResponse) null);
    /**
     * The name "1001" is what the credential intents are expected to return as mailboxNumber.
     */
    final Account account = new Account("1001", Preferences.ACCOUNT_TYPE);

    /**
     * Every authenticator answer here carries the screen to open as a parcelable under KEY_INTENT,
     * so this unwraps it for the class-name checks.
     */
    static Intent intentOf(Bundle answer) {
        return answer.getParcelable(AccountManager.KEY_INTENT);
    }

    @Test
    public void authenticatorSendsEachRequestToItsScreen() throws Exception {
        AccountAuthenticator authenticator = AccountAuthenticator.instance;
        String type = Preferences.ACCOUNT_TYPE;
        // With no provider chosen yet, addAccount opens provider selection and hands the
        // authenticator response on so that screen can answer the caller.
        Intent noProvider = intentOf(authenticator.addAccount(response, type, type, null, null));
        assertEquals(ServiceProviderSelectionActivity.class.getName(), noProvider.getComponent().getClassName());
        assertNotNull(noProvider.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE));

        // After signup but with no account stored, addAccount opens login and asks to reorder an
        // existing login screen to the front rather than stack a new one.
        signedUp();
        Intent first = intentOf(authenticator.addAccount(response, type, type, null, null));
        assertEquals(LoginActivity.class.getName(), first.getComponent().getClassName());
        assertTrue((first.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);

        // Once an account exists, the same request opens the splash screen instead of login.
        AccountManager.get(host.app).addAccountExplicitly(account, "secret", null);
        Intent second = intentOf(authenticator.addAccount(response, type, type, null, null));
        assertEquals(SplashScreenActivity.class.getName(), second.getComponent().getClassName());

        // Confirm, token and update requests all open login prefilled with the account name as the
        // mailbox number.
        for (Bundle answer : new Bundle[] {authenticator.confirmCredentials(response, account, null),
                authenticator.getAuthToken(response, account, type, null), authenticator.updateCredentials(response, account, type, null)}) {
            assertEquals(LoginActivity.class.getName(), intentOf(answer).getComponent().getClassName());
            assertEquals("1001", intentOf(answer).getStringExtra("mailboxNumber"));
        }
        // Removing the stored provider id sends even a token request for an existing account back
        // to provider selection.
        Preferences.remove("com.cysadex.cp.Columbus.ServiceProviderID");
        assertEquals(ServiceProviderSelectionActivity.class.getName(),
                intentOf(authenticator.getAuthToken(response, account, type, null)).getComponent().getClassName());

        // The token label comes from the brand resource, any feature query answers false and
        // property editing is refused with an exception.
        assertEquals(host.app.getString(R.string.BRAND_ACCOUNT_TYPE_LABEL), authenticator.getAuthTokenLabel(type));
        assertFalse(authenticator.hasFeatures(response, account, new String[] {"x"}).getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
        assertThrows(UnsupportedOperationException.class, () -> authenticator.editProperties(response, type));
    }

    @Test
    public void brandValuesComeFromResourcesAndTheProviderData() throws Exception {
        BrandConfig brand = KoinJavaComponent.get(BrandConfig.class);
        // Before any provider data is fetched, the login URL is unavailable, the unavailable text
        // is the not-configured error and the logo is hidden.
        assertThrows(ProvisioningException.class, brand::getLoginUrl);
        assertEquals(host.app.getString(R.string.ERROR_NOT_CONFIGURED), brand.getUnavailableText());
        ImageView logo = new ImageView(host.app);
        WindowManager windows = host.app.getSystemService(WindowManager.class);
        brand.showSpLogo(logo, windows);
        assertEquals(View.GONE, logo.getVisibility());

        // Fetching the "columbus" provider data gives the test server's login path; a refresh URL
        // set afterwards in the SIP settings' PPS data then takes its place.
        new CdapStore(host.app).fetch("columbus");
        assertEquals(server.url() + "/pps/accession/login", brand.getLoginUrl());
        KoinJavaComponent.get(SipSettings.class).ppsData = new PPSData();
        KoinJavaComponent.get(SipSettings.class).ppsData.refreshURL = "http://pps.invalid/refresh";
        assertEquals("http://pps.invalid/refresh", brand.getLoginUrl());
        assertEquals("columbus", brand.getHost());
        assertEquals("columbus.sip.invalid:5061", brand.getServerAddress());
        assertEquals("Columbus Telecom", brand.getSpName());
        assertTrue(brand.isAllowed());
        assertTrue(brand.hasAmeetCredentials());

        // Writing a 4x4 PNG under this file name is enough for showSpLogo to make the logo visible
        // with a drawable.
        try (FileOutputStream out = new FileOutputStream(host.app.getFileStreamPath("cdap-logomdpi-7.png"))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        logo = new ImageView(host.app);
        brand.showSpLogo(logo, windows);
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertNotNull(logo.getDrawable());
    }
}
