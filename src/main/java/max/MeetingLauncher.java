/*
 * Asks AppService to start an instant meeting by sending the start action with the contact's name,
 * identifier and source as extras; MeetingManager.handle reads only the identifier, as the
 * invitee.
 */
package max;

import android.content.Context;
import android.content.Intent;

import com.cysadex.engine.AppService;

/** Starts an instant meeting with a contact, through the service. */
public class MeetingLauncher {
    public final Context context;

    public MeetingLauncher(Context context) {
        this.context = context;
    }

    public void startMeeting(String name, String identifier, String source) {
        context.startService(new Intent(context, AppService.class)
                .setAction("com.cysadex.cp.Columbus.meeting.START_MEETING")
                .putExtra("name", name)
                .putExtra("identifier", identifier)
                .putExtra("source", source));
    }
}
