/*
 * Tests two flows on a signed-up app. The first checks that preparing a BYOD call dials the access
 * number the server returns and records it in ByodState, and that a missing access number or no
 * active network ends in the same could-not-prepare dialog. The second runs InHouseAnalytics
 * against the server, reached through a context whose resources return the server URL. It checks
 * batching, persistence, interval sending, hashed ids, crash reports, reloading queued events
 * after a restart and logging with no URL.
 */
package com.cysadex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telecom.TelecomManager;

import com.cysadex.AppTest;
import com.cysadex.analytics.AnalyticsEnvironment;
import com.cysadex.cp.Columbus.R;

import java.time.Duration;

import max.AnalyticSender;
import max.AnalyticsParams;
import max.ByodPreparer;
import max.ByodState;
import max.EventIds;
import max.InHouseAnalytics;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.koin.java.KoinJavaComponent;
import org.robolectric.shadows.ShadowAlertDialog;

public class ByodAndAnalyticsTest extends AppTest {
    @Test
    public void byodCallsGoThroughTheAccessNumberTheServerGives() throws Exception {
        signedUp();
        launch(null, null);
        ByodPreparer preparer = new ByodPreparer(host.top());
        preparer.prepareForCall("555 0123");
        host.run(500);
        // The dialed tel URI is URL-encoded, so the plus of +15550100 shows as %2B there, while
        // ByodState keeps the number unencoded.
        assertEquals("tel:%2B15550100", shadowOf(host.app.getSystemService(TelecomManager.class)).getLastOutgoingCall().address.toString());
        assertEquals("+15550100", KoinJavaComponent.get(ByodState.class).accessNumber);

        // With no access number from the server preparing fails, and the message shows the number
        // without its space: 555 0124 becomes 5550124.
        server.accessNumber = null;
        preparer.prepareForCall("555 0124");
        host.run(500);
        assertEquals("The call to 5550124 could not be prepared.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Dropping the active network gives the same failure message, checked with no host run in
        // between.
        shadowOf(host.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        preparer.prepareForCall("5550125");
        assertEquals("The call to 5550125 could not be prepared.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** The app as a brand whose analytics URL is the one given. */
    Context branded(String url) {
        Resources base = host.app.getResources();
        // Subclasses Resources over the real assets, display metrics and configuration, overriding
        // only getString(int): the analytics URL id returns url and every other id falls through
        // to the app's resources.
        Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.BRAND_IN_HOUSE_ANALYTICS_URL ? url : base.getString(id);
            }
        };
        // Wraps the app context so that a caller asking it for resources gets the overridden ones;
        // every other context call goes to the app.
        return new ContextWrapper(host.app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }

    JSONObject sent(int count) throws Exception {
        // Polls in steps of 100, at most 30 times, until the server holds count posts, then parses
        // the count-th post at index count - 1; e.g. sent(2) reads the second post.
        for (int waited = 0; server.analytics.size() < count && waited < 3000; waited += 100) {
            host.run(100);
        }
        return new JSONObject(server.analytics.get(count - 1));
    }

    @Test
    public void analyticsEventsAreBatchedAndSentEachIntervalWithHashedIds() throws Exception {
        InHouseAnalytics analytics = new InHouseAnalytics(new AnalyticSender());
        analytics.init(branded(server.url() + "/analytics"), new AnalyticsEnvironment(host.app));
        AnalyticsParams params = new AnalyticsParams(2);
        params.put("Setting", "On");
        params.put("Number", "5551234");
        // Eleven identical events plus one more end up as two queued batches; the first sent batch
        // holds ten events, so the eleventh event and SYS Running form the second.
        for (int i = 0; i < 11; i++) {
            analytics.logEvent("Setting changed", params, null, false);
        }
        analytics.logEvent("SYS Running", null, null, false);
        assertEquals(2, analytics.getQueue().size());
        // The queue is already persisted under persistedAnalyticsData as a JSON array of two
        // batches, with no wait after logging.
        assertEquals(2, new JSONArray(max.Preferences.getString("persistedAnalyticsData", "")).length());

        // Moving the main looper five minutes ahead starts the first interval send; sent then
        // waits for that post to reach the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        JSONObject first = sent(1);
        assertTrue(first.getJSONObject("environment").has("device"));
        JSONObject event = first.getJSONArray("events").getJSONObject(0);
        assertEquals(10, first.getJSONArray("events").length());
        // The event id is not the name itself but a keyed hash, using EventIds.hashKey, of the
        // name's hash, with 16 as the last argument.
        assertEquals(analytics.keyedHash(EventIds.hashKey, analytics.hashString("Setting changed"), 16), event.getString("id"));
        // Only Setting is sent and Number is left out, yet params still holds two entries
        // afterwards, so sending leaves the caller's object unchanged.
        assertEquals("{\"Setting\":\"On\"}", event.getJSONObject("params").toString());
        assertEquals(2, params.size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // The second interval sends the second batch, whose second event, SYS Running, carries the
        // client id as its id rather than a hashed name.
        assertEquals(analytics.getClientId(), sent(2).getJSONArray("events").getJSONObject(1).getString("id"));
        // reportCrash with true as its first argument becomes the third post, led by a Crash
        // report event whose Exception caught param is true.
        analytics.reportCrash(true, 3, "IllegalStateException", "boom", new IllegalStateException("boom"));
        JSONObject crash = sent(3).getJSONArray("events").getJSONObject(0);
        assertEquals("Crash report", crash.getString("name"));
        assertTrue(crash.getJSONObject("params").getBoolean("Exception caught"));

        // With the server stopped, an event logged with the last flag true stays queued, and a new
        // instance initialised afterwards finds it as the first event of its first batch.
        server.stop();
        analytics.logEvent("Kept", null, null, true);
        host.run(300);
        InHouseAnalytics restarted = new InHouseAnalytics(new AnalyticSender());
        restarted.init(branded(server.url() + "/analytics"), new AnalyticsEnvironment(host.app));
        assertEquals("Kept", restarted.getQueue().get(0).get(0).json.getString("name"));

        // On the plain app context the URL resource is not overridden, so the instance reports not
        // configured, yet logging still queues: its first batch holds exactly one event
        // afterwards.
        InHouseAnalytics unbranded = new InHouseAnalytics(new AnalyticSender());
        unbranded.init(host.app, new AnalyticsEnvironment(host.app));
        assertFalse(unbranded.isConfigured());
        unbranded.logEvent("Ignored", null, null, false);
        assertEquals(1, unbranded.getQueue().get(0).size());
    }
}
