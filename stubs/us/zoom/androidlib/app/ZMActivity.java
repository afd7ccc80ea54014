package us.zoom.androidlib.app;

import androidx.appcompat.app.AppCompatActivity;

import us.zoom.androidlib.util.IUIElement;

/**
 * Stand-in for the vendor meeting SDK: its base activity.
 */
public class ZMActivity extends AppCompatActivity implements IUIElement {
}
