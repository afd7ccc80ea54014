/*
 * Covers app start-up: the splash delay and the saved list of start dates, telephony intents that
 * open a given Inbox tab, and the appcrawler deep link, which takes effect only when its
 * android_id names a dev provider.
 */
package com.cysadex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.cysadex.AppTest;
import com.cysadex.cp.Columbus.R;
import com.cysadex.global.frontend.InboxActivity;
import com.cysadex.global.frontend.LandingPageActivity;
import com.cysadex.global.frontend.SplashScreenActivity;
import com.cysadex.login.frontend.TermsActivity;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import max.Preferences;
import max.StartupDates;
import max.TabId;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class LaunchTest extends AppTest {
    @Test
    public void splashShowsTwoSecondsOncePerProcessThenRoutes() throws Exception {
        // Six serialized dates, 0 to 5 ms, are stored; one start appends a new date and keeps the
        // latest five, so [0..5, now] becomes [2, 3, 4, 5, now].
        List<Date> old = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            old.add(new Date(i));
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(host.app.getFileStreamPath("startupDates")))) {
            out.writeObject(old);
        }
        // Resetting both static flags makes this launch count as the process's first start with
        // the splash still pending; the splash is visible at 1000 ms and the landing page is
        // showing by 2500 ms.
        SplashScreenActivity.splashPending = true;
        SplashScreenActivity.firstStart = true;
        launch(null, null);
        host.run(1000);
        assertEquals(View.VISIBLE, top(SplashScreenActivity.class).findViewById(R.id.splash_screen).getVisibility());
        host.run(1500);
        top(LandingPageActivity.class);
        List<Date> dates = StartupDates.INSTANCE.readStartupDates(host.app);
        assertEquals(5, dates.size());
        assertEquals(new Date(2), dates.get(0));

        // A second launch in the same process goes straight to the landing page, logs the startup
        // analytics event no further time and records no new date.
        launch(null, null);
        top(LandingPageActivity.class);
        assertEquals(1, ShadowLog.getLogsForTag("Analytics").stream().filter(l -> l.msg.equals("Event Startup")).count());
        assertEquals(5, StartupDates.INSTANCE.readStartupDates(host.app).size());
    }

    /**
     * Logs in, opens the app with the given action, URI and flags, and returns the intent the
     * Inbox screen received.
     */
    Intent openedWith(String action, String uri, int flags) throws Exception {
        loggedIn(false);
        host.start(new Intent(action, Uri.parse(uri)).addFlags(flags));
        host.run(500);
        return top(InboxActivity.class).getIntent();
    }

    @Test
    public void telephonyLinksOpenTheirTab() throws Exception {
        assertEquals(TabId.DIALER, openedWith(Intent.ACTION_DIAL, "tel:555", 0).getSerializableExtra("TabId"));
        // A call intent also asks for an immediate call, but not when relaunched from history, so
        // reopening from recents does not dial again.
        Intent call = openedWith(Intent.ACTION_CALL, "tel:555", 0);
        assertEquals(TabId.DIALER, call.getSerializableExtra("TabId"));
        assertTrue(call.getBooleanExtra("make_immediate_call", false));
        assertFalse(openedWith(Intent.ACTION_CALL, "tel:555", Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY).hasExtra("make_immediate_call"));
        assertEquals(TabId.CHAT, openedWith(Intent.ACTION_SENDTO, "smsto:555", 0).getSerializableExtra("TabId"));
    }

    @Test
    public void crawlerLinkIsHonouredOnlyForADevProvider() throws Exception {
        // With a non-dev android_id, no screen stays open, the dev CDAP flag is stored as false
        // and analytics is not turned off.
        launch("maxuc://appcrawler?android_id=other&subscriber=1001&password=secret", Intent.ACTION_VIEW);
        assertEquals(null, host.top());
        assertFalse(Preferences.getBoolean("com.cysadex.cp.Columbus.UseDevCdap", true));
        assertTrue(Preferences.getBoolean("com.cysadex.cp.Columbus.AnalyticsEnabled", true));

        // With the "cdapdev_" prefix, the rest of the id becomes the landing page's provider,
        // analytics is switched off and both EULAs are skipped.
        launch("maxuc://appcrawler?android_id=cdapdev_columbus&subscriber=1001&password=secret", Intent.ACTION_VIEW);
        LandingPageActivity landing = top(LandingPageActivity.class);
        assertEquals("columbus", landing.cdapId);
        assertFalse(Preferences.getBoolean("com.cysadex.cp.Columbus.AnalyticsEnabled", true));
        assertFalse(TermsActivity.Companion.needsAppEula() || TermsActivity.Companion.needsCarrierEula());
    }
}
