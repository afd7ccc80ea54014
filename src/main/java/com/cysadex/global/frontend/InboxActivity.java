package com.cysadex.global.frontend;

import android.os.Bundle;
import android.widget.TextView;

import com.cysadex.cp.Columbus.R;

import max.TabId;

/** The logged-in screen: the open mailbox, on the tab the launch asked for. */
public class InboxActivity extends StandaloneActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inbox_activity);
        Object tab = getIntent().getSerializableExtra("TabId");
        TextView text = findViewById(R.id.inbox_text);
        text.setText(getString(R.string.inbox_text, getIntent().getLongExtra("MailboxId", -1),
                String.valueOf(tab instanceof TabId ? tab : TabId.INBOX)));
    }
}
