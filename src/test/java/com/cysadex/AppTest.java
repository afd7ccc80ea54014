/*
 * Base class for Robolectric tests that drive the whole app. Before each test it starts a
 * provisioning server with one provider and one user, points the app's CDAP URL preference at that
 * server, resets static state and builds a new host. After each test it stops the server.
 * Subclasses open screens with launch, act on them with click and type, and check the top activity
 * with top. signedUp and loggedIn write the preferences and account row that let a test skip
 * onboarding; loggedIn calls signedUp first.
 */
package com.cysadex;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.cysadex.global.frontend.SplashScreenActivity;
import com.cysadex.host.AndroidHost;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import max.LastActivity;
import max.Preferences;
import max.ProvisioningServer;

/** Runs the app from its manifest on the Android host stand-in, with the provisioning server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ProvisioningServer server;
    protected AndroidHost host;

    @Before
    public void startApp() throws Exception {
        server = new ProvisioningServer();
        server.addProvider("columbus", "Columbus Telecom");
        server.addUser("1001", "secret", "Ada Lovelace");
        // The URL is written before the host is created on the last line of this method, so it is
        // already stored before any launch.
        Preferences.putString("com.cysadex.cp.Columbus.CdapUrl", server.url() + "/cdap");
        // Static fields outlive a single test in the same JVM, so the splash flag, last activity
        // name and SIP stack singleton are cleared here to keep one test's state out of the next.
        SplashScreenActivity.splashPending = false;
        LastActivity.className = null;
        com.cysadex.pjsip.PJSUA.instance = null;
        host = new AndroidHost();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Launches the app with the launcher intent, or with a view intent for the URI. */
    public Activity launch(String uri, String action) throws Exception {
        // With no URI the package's launcher intent is used and action is ignored; otherwise the
        // action is paired with the parsed URI, e.g. launch("tel:5550101", Intent.ACTION_CALL).
        Intent intent = uri == null
                ? host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName())
                : new Intent(action, Uri.parse(uri));
        host.start(intent);
        // The top activity is read only after the run, so it is whichever activity ended up on
        // top, not necessarily the one the intent named.
        host.run(300);
        return host.top();
    }

    public <T extends Activity> T top(Class<T> type) {
        // Compares exact classes with equals, so a subclass of type fails too; with no top
        // activity the left side is compared against null and the assertion fails.
        assertEquals(type, host.top() == null ? null : host.top().getClass());
        return type.cast(host.top());
    }

    public void click(int id) throws Exception {
        host.top().findViewById(id).performClick();
        // performClick calls the view's listener right away; the run afterwards gives any work it
        // posted a chance to run before the caller checks.
        host.run(500);
    }

    /**
     * Sets the whole text in one call, with no key events and no host run afterwards.
     */
    public void type(int id, String text) {
        ((TextView) host.top().findViewById(id)).setText(text);
    }

    /** A user who has chosen the provider, signed up and accepted the terms. */
    public void signedUp() {
        Preferences.putString("com.cysadex.cp.Columbus.ServiceProviderID", "columbus");
        // Fetches the CDAP data for the same provider id that was just stored, from the server set
        // up in startApp.
        new max.CdapStore(host.app).fetch("columbus");
        Preferences.putBoolean("com.cysadex.cp.Columbus.Signup", true);
        Preferences.putBoolean("com.cysadex.cp.Columbus.PrefsEULA", true);
        Preferences.putInt("com.cysadex.cp.Columbus.AppEULARevision", 1);
        Preferences.putBoolean("com.cysadex.cp.Columbus.PrefsCarrierEULA", true);
    }

    /** A user logged in to mailbox 1001 before, which is current; returns its id. */
    public long loggedIn(boolean needsLogin) {
        signedUp();
        Preferences.putBoolean("com.cysadex.cp.Columbus.HasLoggedIn", true);
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("number", "1001");
        values.put("current", 1);
        values.put("needs_login", needsLogin ? 1 : 0);
        // The row is saved through the AccountStore that Koin provides, so the app sees the same
        // store; needs_login is stored as 1 or 0 from the flag and the new row id is returned.
        return org.koin.java.KoinJavaComponent.get(max.AccountStore.class).save(values);
    }

    /** The fragment, shown in a plain activity. */
    public static <F extends androidx.fragment.app.Fragment> F hosted(F fragment) {
        // setup takes the activity through create, start and resume; commitNow then adds the
        // fragment synchronously, so its view exists when this method returns.
        androidx.appcompat.app.AppCompatActivity activity = org.robolectric.Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    public static boolean logged(String tag, String text) {
        // True when any message logged so far under the tag contains the text as a substring, so
        // an earlier matching message in the same test also counts.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }
}
