/*
 * Follows users through start-up routing: choosing a provider, signing up, accepting terms and
 * logging in to the Inbox; a provider named by a dynamic link; scanning a code with the server
 * down; and reopening with a stored mailbox. Permissions are granted up front in most flows so the
 * login button moves on without a permission prompt.
 */
package com.cysadex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.cysadex.AppTest;
import com.cysadex.cdap.frontend.ServiceProviderSelectionActivity;
import com.cysadex.cp.Columbus.R;
import com.cysadex.global.frontend.InboxActivity;
import com.cysadex.global.frontend.LandingPageActivity;
import com.cysadex.login.frontend.FindLoginDetailsActivity;
import com.cysadex.login.frontend.IncomingOutgoingSignupActivity;
import com.cysadex.login.frontend.LoginActivity;
import com.cysadex.login.frontend.TermsActivity;
import com.cysadex.qrscanner.frontend.ScannerActivity;

import max.Preferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RoutingTest extends AppTest {
    /**
     * Fills mailbox 1001 and the given password, submits, and waits 500 ms for the login reply.
     */
    void logIn(String password) throws Exception {
        type(R.id.login_number, "1001");
        type(R.id.login_password, password);
        click(R.id.login_button);
        host.run(500);
    }

    @Test
    public void newUserChoosesProviderSignsUpAcceptsTermsAndLogsIn() throws Exception {
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        launch(null, null);
        click(R.id.loginButton);
        top(FindLoginDetailsActivity.class);
        click(R.id.choose_provider_button);
        // An unknown provider id keeps the selection screen open with NO_ENTRY_FAILURE in its
        // error text.
        type(R.id.provider_id, "nobody");
        click(R.id.provider_ok);
        host.run(500);
        assertTrue(((TextView) top(ServiceProviderSelectionActivity.class).findViewById(R.id.provider_error)).getText().toString().contains("NO_ENTRY_FAILURE"));
        type(R.id.provider_id, "columbus");
        click(R.id.provider_ok);
        host.run(500);
        // Terms are shown twice: first the app EULA, then, after accepting, the same screen again
        // flagged to show the carrier EULA.
        click(R.id.signup_continue);
        assertEquals(host.app.getString(R.string.app_eula_text), ((TextView) top(TermsActivity.class).findViewById(R.id.terms_text)).getText().toString());
        click(R.id.terms_accept);
        assertTrue(top(TermsActivity.class).getIntent().getBooleanExtra("ShowCarrierEula", false));
        click(R.id.terms_accept);
        // A wrong password leaves login open with the failure text; the right one opens Inbox for
        // mailbox 1 as the only screen on the stack and stores account "1001".
        logIn("wrong");
        assertEquals(host.app.getString(R.string.login_failed), ((TextView) top(LoginActivity.class).findViewById(R.id.login_error)).getText().toString());
        logIn("secret");
        assertEquals(1, top(InboxActivity.class).getIntent().getLongExtra("MailboxId", -1));
        assertEquals(1, host.stack.size());
        assertEquals("1001", AccountManager.get(host.app).getAccountsByType(Preferences.ACCOUNT_TYPE)[0].name);
        // Once 800 ms have passed VoIP is enabled, and a later launch makes AppService log a
        // register kick.
        host.run(800);
        assertTrue(Preferences.getBoolean("com.cysadex.cp.Columbus.VoipEnabled", false));
        launch(null, null);
        assertTrue(logged("AppService", "call.KICK_REGISTER"));
    }

    /**
     * Starts the landing page with a dynamic-link provider id, presses login and returns the first
     * activity the host started, which is that landing page.
     */
    LandingPageActivity landingWithLink(String provider) throws Exception {
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        host.start(new Intent(host.app, LandingPageActivity.class).putExtra("DYNAMIC_LINK_ANDROID_ID_KEY", provider));
        host.idle();
        host.top().findViewById(R.id.loginButton).performClick();
        host.idle();
        return (LandingPageActivity) host.started.get(0);
    }

    @Test
    public void linkProviderFetchesBrandingWhileAskingToWait() throws Exception {
        LandingPageActivity landing = landingWithLink("columbus");
        // While the linked provider's branding is fetched, a wait dialog is shown; afterwards
        // signup opens and a fresh BrandConfig reads the provider's name.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        host.run(500);
        top(IncomingOutgoingSignupActivity.class);
        assertTrue(landing.cdapRetrieved);
        assertEquals("Columbus Telecom", new max.BrandConfig(host.app).getSpName());
    }

    @Test
    public void unknownLinkProviderOpensProviderSelection() throws Exception {
        landingWithLink("nobody");
        host.run(500);
        top(ServiceProviderSelectionActivity.class);
    }

    @Test
    public void scannerWithoutNetworkToastsAndCloses() throws Exception {
        // With the server stopped, using a scanned provider link closes the scanner and shows the
        // no-network toast.
        server.stop();
        host.start(new Intent(host.app, ScannerActivity.class));
        type(R.id.scanner_code, "maxuc://appcrawler?android_id=columbus");
        click(R.id.scanner_use);
        host.run(500);
        assertNull(host.top());
        assertEquals(host.app.getString(R.string.error_cdap_no_network_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedMailboxOpensOrAsksForCredentialsAgain() throws Exception {
        // A plain stored mailbox opens the Inbox directly with the same mailbox id.
        long id = loggedIn(false);
        launch(null, null);
        assertEquals(id, top(InboxActivity.class).getIntent().getLongExtra("MailboxId", -1));

        // With the stored mailbox needing credentials again, login opens prefilled from the
        // existing account, and logging in reuses the same mailbox id.
        loggedIn(true);
        AccountManager.get(host.app).addAccountExplicitly(new Account("1001", Preferences.ACCOUNT_TYPE), "secret", null);
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        launch(null, null);
        click(R.id.loginButton);
        assertEquals("1001", top(LoginActivity.class).getIntent().getStringExtra("mailboxNumber"));
        logIn("secret");
        assertEquals(id, top(InboxActivity.class).getIntent().getLongExtra("MailboxId", -1));
    }
}
