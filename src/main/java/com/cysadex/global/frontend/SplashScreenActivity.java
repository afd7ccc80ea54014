package com.cysadex.global.frontend;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.cysadex.cp.Columbus.R;
import com.cysadex.login.frontend.StartLoginActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import max.Analytics;
import max.IoUtils;
import max.Logger;
import max.Preferences;
import max.SplashTimerTask;
import max.StartupDates;
import max.TabId;
import org.koin.java.KoinJavaComponent;

public final class SplashScreenActivity extends StartLoginActivity {
    /**
     * Static, so it stays false for the rest of the process once the first onCreate has run.
     */
    public static boolean firstStart = true;

    /**
     * Static, so the splash screen appears at most once per process; later resumes go straight to
     * ensureServiceBound.
     */
    public static boolean splashPending = true;

    public Timer splashTimer;

    public static final Logger log = new Logger(SplashScreenActivity.class);

    public SplashScreenActivity() {
        super(ActivityType.SPLASHSCREEN);
    }

    public final void showSplashScreen() {
        log.logIntent(getIntent());
        // Store whether we still need to display the splash screen and mark
        // that it's not needed any more.
        boolean wasPending = splashPending;
        // Cleared before the timer is set up, so a second resume during the two-second wait does
        // not show the splash again.
        splashPending = false;

        if (wasPending) {
            // Set up a timer to eventually open the main UI.
            log.debug("Display splash screen for intent: " + getIntent());
            splashTimer = new Timer("splashScreenTimer");
            // Runs after 2000 ms on the timer's own thread, not on the UI thread.
            TimerTask timerTask = new SplashTimerTask(this);
            log.debug("Display splash screen for 2 seconds");
            setContentView(R.layout.splash_screen_activity);
            View splashScreen = findViewById(R.id.splash_screen);
            Intrinsics.checkNotNullExpressionValue(splashScreen, "splashScreen");
            splashScreen.setVisibility(View.VISIBLE);
            // Register with the timer so we show the splash screen for 2 secs
            splashTimer.schedule(timerTask, 2000);
        } else {
            // The splash screen has already been shown, so move straight on.
            ensureServiceBound();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Figure out whether the intent we've been given is a deep link
        // telling us to handle an incoming telephony or SMS URL. If so
        // we need to make sure we open on the right tab.
        Intent curIntent = getIntent();
        Uri intentData = curIntent.getData();
        String intentAction = getIntent().getAction();

        // The null check on intentData sits only in the scheme test; the host test is reached only
        // when the scheme is "maxuc", so intentData is non-null there.
        if (Intrinsics.areEqual("maxuc", intentData != null ? intentData.getScheme() : null)
                && Intrinsics.areEqual("appcrawler", intentData.getHost())
                && Intrinsics.areEqual(Intent.ACTION_VIEW, intentAction)) {

            // App crawler deep link, only honoured for a dev CDAP account.
            parseDeepLink(intentData);

            // The app crawler link is honoured only while the dev CDAP preference is set;
            // otherwise credentials are cleared, the preference is reset and the activity
            // finishes.
            if (Preferences.getBoolean("com.cysadex.cp.Columbus.UseDevCdap", false)) {
                // Disable analytics and mark sign-up and EULAs as done.
                Preferences.putBoolean("com.cysadex.cp.Columbus.AnalyticsEnabled", false);
                Preferences.putBoolean("com.cysadex.cp.Columbus.Signup", true);
                Preferences.putBoolean("com.cysadex.cp.Columbus.PrefsEULA", true);
                Preferences.putBoolean("com.cysadex.cp.Columbus.PrefsCarrierEULA", true);
                // 999999 is stored as the accepted EULA revision.
                Preferences.putInt("com.cysadex.cp.Columbus.AppEULARevision", 999999);
                ensureServiceBound();
            } else {
                log.warn("App crawler deep link should only be used for a dev CDAP account, in the" +
                        "Google Play pre-launch report.");
                cdapId = null;
                subscriber = null;
                password = null;
                Preferences.putBoolean("com.cysadex.cp.Columbus.UseDevCdap", false);
                finish();
            }

        } else if (intentData != null
                && Intrinsics.areEqual("tel", intentData.getScheme())
                && (Intrinsics.areEqual(Intent.ACTION_DIAL, intentAction)
                    || Intrinsics.areEqual(Intent.ACTION_VIEW, intentAction))) {
            // Open on the dialer tab.
            tabId = TabId.DIALER;
        } else if (intentData != null
                && Intrinsics.areEqual("tel", intentData.getScheme())
                && Intrinsics.areEqual(Intent.ACTION_CALL, intentAction)
                && !((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)) {
            // Open on the dialer tab and make the call straight away, unless
            // the intent was relaunched from history.
            tabId = TabId.DIALER;
            Intrinsics.checkNotNullExpressionValue(getIntent().putExtra("make_immediate_call", true), "intent.putExtra(EXTRA_MAKE_IMMEDIATE_CALL, true)");
        } else if (intentData != null
                && Intrinsics.areEqual("smsto", intentData.getScheme())
                && Intrinsics.areEqual(Intent.ACTION_SENDTO, intentAction)) {
            tabId = TabId.CHAT;
        } else {
            Serializable s = getIntent().getSerializableExtra("TabId");

            // A missing or wrongly typed "TabId" extra leaves tabId null.
            tabId = (s instanceof TabId) ? (TabId) s : null;
        }

        if (firstStart) {
            log.debug("Starting app");
            firstStart = false;

            Analytics analytics = (Analytics) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope()
                    .get(Reflection.getOrCreateKotlinClass(Analytics.class), null, null);
            analytics.logEvent("Startup");

            // Record this startup date, keeping only the five most recent ones
            StartupDates startupDates = StartupDates.INSTANCE;
            Date date = new Date();
            StartupDates.log.debug("Started at " + date);
            List dates = startupDates.readStartupDates(this);
            dates.add(date);
            // Keeps the newest five, e.g. seven dates keep indices 2 to 6.
            if (dates.size() > 5) {
                dates = new ArrayList<>(dates.subList(dates.size() - 5, dates.size()));
            }
            File file = new File(getFilesDir(), "startupDates");
            ObjectOutputStream stream = null;
            try {
                StartupDates.log.debug("Write startup dates to file " + file);
                // Overwrites the previous file with the trimmed list.
                stream = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
                stream.writeObject(dates);
            } catch (IOException e) {
                StartupDates.log.error("Error writing to startup dates file", e);
            }
            // Also reached after a failed open, when stream is still null.
            IoUtils.closeQuietly(stream);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (getSettings() == null) {
            // Throws a NullPointerException when no settings are available.
            throw null;
        }
        showSplashScreen();
    }

    @Override
    public void onDestroy() {
        if (splashTimer != null) {
            // Stops a pending splash task so it does not run against a destroyed activity.
            splashTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        // Returning false shows no options menu on the splash screen.
        return false;
    }

    @Override
    public void onBackPressed() {
        // We want to ignore the users press of the back button whilst the splash screen is here.
    }
}
