/*
 * Click handler that logs the tap, passing the contact name through LogSanitizer first. It then
 * asks the host's meeting launcher to start a meeting with that contact's name and identifier,
 * tagged with the origin "Contact".
 */
package max;

import android.view.View;

/**
 * Starts a meeting with a contact.
 */
public final class MeetingButtonListener implements View.OnClickListener {
    public final HostActivity fragment;
    public final ContactItem contact;

    public MeetingButtonListener(HostActivity fragment, ContactItem contact) {
        this.fragment = fragment;
        this.contact = contact;
    }

    @Override
    public final void onClick(View view) {
        Logger logger = HostActivity.log;
        StringBuilder builder = JsonBuilders.newBuilder("Clicked 'Meeting' button on contact with name ");
        builder.append(LogSanitizer.sanitize(contact.name));
        logger.userAction(builder.toString());
        MeetingLauncher launcher = fragment.meetingLauncher;
        launcher.startMeeting(contact.name, contact.identifier, "Contact");
    }
}
