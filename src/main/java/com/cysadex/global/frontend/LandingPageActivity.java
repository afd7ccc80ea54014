/*
 * Shows the app's entry screen and routes taps on its three buttons: Join opens
 * JoinMeetingActivity, Login either goes straight to binding the service or starts the login flow
 * through the injected LoginHelper, and Return to Meeting sends a RETURN_TO_MEETING action to
 * AppService. AppService is bound through the application context and its binder is kept in
 * service. Whenever the binder arrives, the activity resumes or a meeting-state broadcast comes
 * in, the Join and Return buttons are swapped according to whether the meeting session reports
 * being in a meeting. The tapped view ID is stored first, so a click can be replayed once
 * permissions are granted.
 */
package com.cysadex.global.frontend;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.cysadex.cp.Columbus.R;
import com.cysadex.engine.AppService;
import com.cysadex.login.frontend.StartLoginActivity;
import com.cysadex.meeting.frontend.JoinMeetingActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import max.ActionReceiver;
import max.JsonBuilders;
import max.Logger;
import max.LoginHelper;
import max.MeetingSession;
import max.ServiceBinder;

import org.koin.core.parameter.DefinitionParametersKt;
import org.koin.java.KoinJavaComponent;

/**
 * Landing page offering to log in, join a meeting or return to the current meeting.
 */
public final class LandingPageActivity extends StartLoginActivity implements ServiceConnection, View.OnClickListener {
    /**
     * Resolved from the root Koin scope in the constructor, with this activity passed as both
     * definition parameters.
     */
    public final LoginHelper loginHelper;
    public AppCompatButton loginButton;

    public AppCompatButton joinButton;
    public AppCompatButton returnButton;
    /**
     * Binder from AppService; null until connected, after disconnection, or if the binder is not a
     * ServiceBinder.
     */
    public ServiceBinder service;

    public static final LandingPageActivity NO_ACTIVITY = null;

    /**
     * ID of the View that was last clicked. Used for passing on which view was tapped to
     * handleClick() after requesting permissions.
     */
    public int clickedViewId;
    public static final Logger log = new Logger(LandingPageActivity.class);

    public LandingPageActivity() {
        super(ActivityType.LANDING_PAGE);
        loginHelper = (LoginHelper) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope()
                .get(Reflection.getOrCreateKotlinClass(LoginHelper.class), null,
                        () -> DefinitionParametersKt.parametersOf(new Object[]{this, this}));
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder iBinder) {
        log.debug("onServiceConnected: " + name + ", " + iBinder);
        // A binder of any other type is treated as no connection, so updateButtonVisibility leaves
        // the buttons unchanged.
        service = iBinder instanceof ServiceBinder ? (ServiceBinder) iBinder : null;
        updateButtonVisibility();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }

    @Override
    public void onPermissionsGranted() {
        log.debug("All permissions have been granted. Progressing to the next activity");
        // Reuses clickedViewId from the last onClick; if no click has happened yet it is still 0,
        // which is never a valid resource ID, so no case matches and nothing happens.
        handleClick();
    }

    @Override
    public void onClick(View v) {
        // The ID must be stored before handleClick, which reads only the field and takes no
        // argument.
        clickedViewId = v.getId();
        handleClick();
    }

    /**
     * Handles a click on the button whose ID is stored in clickedViewId.
     */
    public final void handleClick() {
        // IDs that match no case fall through and do nothing.
        switch (clickedViewId) {
            case R.id.join_meeting_button:
                log.info("Clicked 'Join'");

                Intent intent = new Intent(this, JoinMeetingActivity.class);
                startActivity(intent);
                break;
            case R.id.loginButton:
                log.info("Clicked 'Login'");
                // Both helpers come from StartLoginActivity; a skippable login goes straight to
                // binding the service instead of showing the login flow.
                if (canSkipLogin(loginHelper)) {
                    ensureServiceBound();
                } else {
                    startLoginFlow(loginHelper);
                }
                break;
            case R.id.return_to_meeting_button:
                log.info("Clicked 'Return to Meeting'");
                // The service handles the return itself; no activity is started here.
                Intent serviceIntent = new Intent(this, AppService.class)
                        .setAction("com.cysadex.cp.Columbus.meeting.RETURN_TO_MEETING");
                startService(serviceIntent);
                break;
        }
    }

    public final void updateButtonVisibility() {
        // Without a binder the buttons keep whatever visibility they already have, which at first
        // is the layout's.
        if (service != null) {
            Intrinsics.checkNotNull(service);
            MeetingSession meetingSession = service.getMeetingSession();

            // Exactly one of Join and Return ends up visible, and a null session counts as not in
            // a meeting.
            if (meetingSession != null && meetingSession.isInMeeting()) {
                joinButton.setVisibility(View.GONE);
                returnButton.setVisibility(View.VISIBLE);
            } else {
                joinButton.setVisibility(View.VISIBLE);
                returnButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setButtonsClickable(boolean clickable) {
        JsonBuilders.logBoolean("Buttons now clickable: ", clickable, log);
        JsonBuilders.logBoolean("Set buttons as clickable: ", clickable, log);
        loginButton.setClickable(clickable);
        joinButton.setClickable(clickable);
        returnButton.setClickable(clickable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bound through the application context, so onDestroy must unbind through that same
        // context; BIND_AUTO_CREATE creates AppService if it is not already running.
        getApplicationContext().bindService(new Intent(LandingPageActivity.this, AppService.class), LandingPageActivity.this, Context.BIND_AUTO_CREATE);

        // Meeting-state broadcasts refresh the buttons until the receiver is unregistered in
        // onDestroy.
        meetingStateReceiver.register(this);

        setContentView(R.layout.landing_page);

        loginButton = findViewById(R.id.loginButton);
        joinButton = findViewById(R.id.join_meeting_button);
        returnButton = findViewById(R.id.return_to_meeting_button);

        // Display the configured "landing_page_icon" or use the default playstore icon
        ImageView iconView = findViewById(R.id.serviceProviderLogo);
        Drawable landingPageIcon = getSettings().getDrawable("landing_page_icon");

        if (landingPageIcon != null) {
            log.debug("Found landing_page_icon");
            iconView.setImageDrawable(landingPageIcon);
        } else {
            log.debug("No landing_page_icon, use playstore icon");
            iconView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.playstore));
        }

        // Make the return button's background translucent.
        returnButton.getBackground().setAlpha(51);

        loginButton.setOnClickListener(this);
        joinButton.setOnClickListener(this);
        returnButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes Join and Return on every resume; this does nothing until the service binder
        // has arrived.
        updateButtonVisibility();
    }

    @Override
    public void onDestroy() {
        // Undoes the registration and binding made in onCreate before the base class tears down.
        meetingStateReceiver.unregister(this);
        getApplicationContext().unbindService(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        JsonBuilders.appendAndLog(JsonBuilders.newBuilder("Permissions "),
                LoginHelper.Companion.describeResults(permissions, grantResults), log);
        // Hands the outcome to LoginHelper after logging the permissions together with their grant
        // results.
        loginHelper.onPermissionsResult();
    }

    /**
     * Created during field initialisation, so it already exists when onCreate registers it.
     */
    public final ActionReceiver meetingStateReceiver = new ActionReceiver("com.cysadex.cp.Columbus.meeting.MEETING_STATE_CHANGE") {
        @Override
        public void onReceive(@NonNull Context context, @NonNull Intent intent) {
            updateButtonVisibility();
        }
    };
}
