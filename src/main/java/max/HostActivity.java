/*
 * Shows one contact taken from the launching intent's "name" and "identifier" extras and wires up
 * two taps. Tapping the identifier goes to a UriClickListener and the meeting button to a
 * MeetingButtonListener, each given this activity and the contact.
 */
package max;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cysadex.cp.Columbus.R;

/**
 * A contact's screen ("name" and "identifier" extras), with their Meeting button; an identifier
 * that is a link opens when tapped.
 */
public class HostActivity extends AppCompatActivity {
    public static final Logger log = new Logger(HostActivity.class);
    public MeetingLauncher meetingLauncher;
    public final LinkHandler linkHandler = new LinkHandler();
    private final LinkResolver linkResolver = new LinkResolver();
    public Context hostContext;

    public LinkResolver getLinkResolver() {
        return linkResolver;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_activity);
        // meetingLauncher and hostContext are set only here, so both are null until onCreate has
        // run.
        meetingLauncher = new MeetingLauncher(this);
        hostContext = this;
        // getStringExtra returns null for an absent extra, so a contact can carry a null name or
        // identifier, and the TextViews then show nothing.
        ContactItem contact = new ContactItem(getIntent().getStringExtra("name"), getIntent().getStringExtra("identifier"));
        ((TextView) findViewById(R.id.contact_name)).setText(contact.name);
        ((TextView) findViewById(R.id.contact_identifier)).setText(contact.identifier);
        findViewById(R.id.contact_identifier).setOnClickListener(new UriClickListener(this, contact));
        findViewById(R.id.contact_meeting).setOnClickListener(new MeetingButtonListener(this, contact));
    }
}
