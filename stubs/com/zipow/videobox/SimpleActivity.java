package com.zipow.videobox;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import us.zoom.androidlib.app.ZMActivity;

/**
 * Stand-in for the vendor meeting SDK: an activity that shows one fragment, named by its class.
 */
public class SimpleActivity extends ZMActivity {
    public static void O0(ZMActivity activity, String fragmentClass, Bundle args, int requestCode, boolean animate, boolean fullScreen) {
        activity.startActivityForResult(new Intent(activity, SimpleActivity.class)
                .putExtra("fragment", fragmentClass).putExtra("args", args), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(android.R.id.custom);
        setContentView(content);
        if (savedInstanceState == null) {
            Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), getIntent().getStringExtra("fragment"));
            fragment.setArguments(getIntent().getBundleExtra("args"));
            getSupportFragmentManager().beginTransaction().add(android.R.id.custom, fragment).commitNow();
        }
    }
}
