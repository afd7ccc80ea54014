package com.cysadex.settings.frontend;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cysadex.cp.Columbus.R;

/** The app's settings. */
public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
    }
}
