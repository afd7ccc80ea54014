package com.cysadex.qrscanner.frontend;

import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;

import com.cysadex.cp.Columbus.R;
import com.cysadex.login.frontend.StartLoginActivity;

import max.Logger;

/**
 * Takes a login link from a service provider's code (the code's text is entered here; there is
 * no camera) and follows it.
 */
public class ScannerActivity extends StartLoginActivity {
    public static final Logger LOG = new Logger(ScannerActivity.class);

    public ScannerActivity() {
        super(ActivityType.QR_SCANNER);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanner_activity);
        EditText code = findViewById(R.id.scanner_code);
        // Any text parses to a Uri, so an empty or non-link entry still reaches onScanned.
        findViewById(R.id.scanner_use).setOnClickListener(v -> onScanned(Uri.parse(code.getText().toString().trim())));
    }

    public void onScanned(Uri link) {
        LOG.info("Scanned " + link);
        // The link is parsed before ensureServiceBound, and that order is kept.
        parseDeepLink(link);
        ensureServiceBound();
    }
}
