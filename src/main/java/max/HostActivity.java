package max;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cysadex.cp.Columbus.R;

/** A contact's screen ("name" and "identifier" extras), with their Meeting button. */
public class HostActivity extends AppCompatActivity {
    public static final Logger log = new Logger(HostActivity.class);
    public MeetingLauncher meetingLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_activity);
        meetingLauncher = new MeetingLauncher(this);
        ContactItem contact = new ContactItem(getIntent().getStringExtra("name"), getIntent().getStringExtra("identifier"));
        ((TextView) findViewById(R.id.contact_name)).setText(contact.name);
        findViewById(R.id.contact_meeting).setOnClickListener(new MeetingButtonListener(this, contact));
    }
}
