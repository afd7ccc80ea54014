/*
 * Shows one line of text built from the brand's name and version.
 */
package com.cysadex.settings.frontend;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cysadex.cp.Columbus.R;

/** The app's name and version. */
public class AboutActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        TextView text = findViewById(R.id.about_text);
        // The name and version fill the placeholders of the about_text format string, in that
        // order.
        text.setText(getString(R.string.about_text, getString(R.string.BRAND_NAME), getString(R.string.BRAND_VERSION)));
    }
}
