/*
 * Builds the settings screen's buttons in code and routes each one: two open fragments over the
 * whole content area, the calling mode opens its own activity.
 */
package com.cysadex.settings.frontend;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.cysadex.cp.Columbus.R;

import max.CallManagerSettingsFragment;

/** The app's settings: call manager, calling mode, password. */
public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        LinearLayout list = findViewById(R.id.settings_list);
        add(list, R.id.settings_call_manager, R.string.settings_call_manager).setOnClickListener(v -> show(new CallManagerSettingsFragment()));
        add(list, R.id.settings_calling_mode, R.string.settings_calling_mode).setOnClickListener(v -> startActivity(new Intent(this, CallingModeActivity.class)));
        add(list, R.id.settings_change_password, R.string.settings_change_password).setOnClickListener(v -> show(new ChangePasswordFragment()));
    }

    /**
     * Creates a button with the given view id and label, appends it to the list and returns it so
     * the caller can attach a listener.
     */
    public Button add(LinearLayout list, int id, int text) {
        Button entry = new Button(this);
        entry.setId(id);
        entry.setText(text);
        list.addView(entry);
        return entry;
    }

    public void show(Fragment fragment) {
        // Replacing android.R.id.content covers the whole screen; the back-stack entry lets Back,
        // or ChangePasswordFragment's popBackStack, return to the list.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).addToBackStack(null).commit();
    }
}
