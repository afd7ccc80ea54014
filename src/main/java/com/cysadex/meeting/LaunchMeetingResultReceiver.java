/*
 * Turns the status code sent back after a meeting launch into a MeetingResult.Status and logs it.
 * For one status it shows a long network error toast over the stored activity.
 */
package com.cysadex.meeting;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.widget.Toast;

import com.cysadex.cp.Columbus.R;
import com.cysadex.login.frontend.StartLoginActivity;

import max.MeetingCallback;
import max.MeetingResult;
import max.ToastHelper;

/*
 * Receives the result of launching a meeting and shows a network error toast
 * when no processor was available.
 */
public final class LaunchMeetingResultReceiver extends ResultReceiver {
    public final StartLoginActivity activity;

    public LaunchMeetingResultReceiver(Handler handler, MeetingCallback callback, String tag,
                                       StartLoginActivity activity) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle data) {
        // resultCode is the status ordinal, so sender and receiver must share the enum order; a
        // code outside its range throws ArrayIndexOutOfBoundsException.
        MeetingResult.Status status = MeetingResult.Status.values()[resultCode];
        MeetingUtils.LOG.debug("Got result " + status);
        switch (status) {
            case FAILURE_NO_PROCESSOR:
                (new ToastHelper(this.activity)).showToast(R.string.ERROR_NETWORK_ERROR, Toast.LENGTH_LONG);
                break;
        }

    }

}
