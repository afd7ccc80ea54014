/*
 * A login-start screen with two buttons, each handing off through launchIntent to another screen:
 * one to choose the service provider from a list, the other to the code scanner screen.
 */
package com.cysadex.login.frontend;

import android.content.Intent;
import android.os.Bundle;

import com.cysadex.cdap.frontend.ServiceProviderSelectionActivity;
import com.cysadex.cp.Columbus.R;
import com.cysadex.qrscanner.frontend.ScannerActivity;

/** Where a new user finds their login details: choose the service provider, or scan its code. */
public class FindLoginDetailsActivity extends StartLoginActivity {
    public FindLoginDetailsActivity() {
        // Passes the screen's kind to the StartLoginActivity base constructor.
        super(ActivityType.FIND_LOGIN_DETAILS);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_login_details);
        findViewById(R.id.choose_provider_button).setOnClickListener(v -> launchIntent(new Intent(this, ServiceProviderSelectionActivity.class)));
        findViewById(R.id.scan_code_button).setOnClickListener(v -> launchIntent(new Intent(this, ScannerActivity.class)));
    }
}
