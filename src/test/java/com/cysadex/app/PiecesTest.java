/*
 * Tests small app pieces without launching the app's screens. The profile test writes an 8x8 PNG
 * and stores its path, then checks which avatar views a newly hosted ProfileFragment shows for a
 * real photo, a signed-out user and a path with no file. The mixed test covers the
 * keyboard-dismiss editor listener, a rating question string, media-mount logging, the
 * SDK-initialised broadcast, the Koin-provided HTTP client and ModelState, and an Observable fed
 * by broadcasts. The last test checks that CellContainer keeps at most one cell open.
 */
package com.cysadex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysadex.AppTest;
import com.cysadex.cp.Columbus.R;
import com.cysadex.global.App;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import max.AppComponentImpl;
import max.BroadcastObservable;
import max.CellContainer;
import max.DismissKeyboardOnDoneListener;
import max.ModelState;
import max.Preferences;
import max.ProfileFragment;
import max.RatingCategory;
import max.TextEntryFragment;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.koin.java.KoinJavaComponent;

public class PiecesTest extends AppTest {
    @Test
    public void theProfileShowsThePhotoOnlyWhenThereIsOneAndTheUserIsIn() throws Exception {
        // A real PNG file is written so that avatarPath points at an existing image.
        File photo = new File(host.app.getFilesDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Preferences.putString("avatarPath", photo.getPath());
        // findCachedView can be read as soon as hosted returns, because commitNow has already
        // created the fragment's view.
        ProfileFragment profile = hosted(new ProfileFragment());
        assertEquals(View.VISIBLE, profile.findCachedView(R.id.avatarImageView).getVisibility());
        assertEquals(View.GONE, profile.findCachedView(R.id.avatarPlaceholder).getVisibility());
        // Each case hosts a new fragment after the preference change; when signed out, the
        // placeholder shows even though the photo file still exists.
        Preferences.putBoolean("signed out", true);
        assertEquals(View.VISIBLE, hosted(new ProfileFragment()).findCachedView(R.id.avatarPlaceholder).getVisibility());
        Preferences.putBoolean("signed out", false);
        // A path with no file behind it hides the image view.
        Preferences.putString("avatarPath", "noAvatarPath");
        assertEquals(View.GONE, hosted(new ProfileFragment()).findCachedView(R.id.avatarImageView).getVisibility());
    }

    @Test
    public void smallPiecesDoTheirJobs() throws Exception {
        TextEntryFragment entry = hosted(new TextEntryFragment());
        // The fragment's root view is the EditText itself, cast straight from getView.
        EditText field = (EditText) entry.getView();
        android.view.inputmethod.InputMethodManager keyboard = host.app.getSystemService(android.view.inputmethod.InputMethodManager.class);
        keyboard.showSoftInput(field, 0);
        DismissKeyboardOnDoneListener done = new DismissKeyboardOnDoneListener(entry);
        // Editor action 5 returns false and leaves the keyboard up; action 6 returns true and
        // hides it.
        assertFalse(done.onEditorAction(field, 5, null));
        assertTrue(org.robolectric.Shadows.shadowOf(keyboard).isSoftInputVisible());
        assertTrue(done.onEditorAction(field, 6, null));
        assertFalse(org.robolectric.Shadows.shadowOf(keyboard).isSoftInputVisible());

        assertEquals("How would you rate chat?", host.app.getString(RatingCategory.CHAT.questionRes));

        // A read-only mount is logged but reports no external cache; a writable mount of the same
        // path logs External cache true. Each broadcast is followed by a run so its receiver gets
        // to run.
        host.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, android.net.Uri.parse("file:///storage/sdcard1")).putExtra("read-only", true));
        host.run(200);
        assertTrue(logged("Caches", "Media was mounted"));
        assertFalse(logged("Caches", "External cache"));
        host.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, android.net.Uri.parse("file:///storage/sdcard1")).putExtra("read-only", false));
        host.run(200);
        assertTrue(logged("Caches", "External cache true"));

        // The action is the package name plus .SDK_INITIALISED; the flag lands on the app's static
        // component, which is cast to AppComponentImpl to read it.
        host.app.sendBroadcast(new Intent(host.app.getPackageName() + ".SDK_INITIALISED").putExtra("sdk initialised", true));
        host.run(100);
        assertEquals(Boolean.TRUE, ((AppComponentImpl) App.component).sdkInitialised);

        OkHttpClient client = KoinJavaComponent.get(OkHttpClient.class);
        assertEquals("image_cache", client.cache().directory().getName());
        // The cache size is checked against a range of 10485760 to 262144000 bytes rather than one
        // fixed value.
        assertTrue(client.cache().maxSize() >= 10485760L && client.cache().maxSize() <= 262144000L);
        // Two Koin lookups return different ModelState objects, so each lookup gets a new instance
        // rather than a shared one.
        assertNotSame(KoinJavaComponent.get(ModelState.class), KoinJavaComponent.get(ModelState.class));

        List<Intent> received = new ArrayList<>();
        // Each broadcast reaches the subscriber as a pair whose second element is the intent;
        // after dispose the second PING is not delivered, leaving one received intent.
        Disposable subscription = Observable.create(new BroadcastObservable<Pair<?, ?>>("com.cysadex.cp.Columbus.PING"))
                .subscribe(pair -> received.add(pair.second));
        host.app.sendBroadcast(new Intent("com.cysadex.cp.Columbus.PING"));
        host.run(100);
        subscription.dispose();
        host.app.sendBroadcast(new Intent("com.cysadex.cp.Columbus.PING"));
        host.run(100);
        assertEquals(1, received.size());
    }

    @Test
    public void oneCellIsOpenAtATime() {
        // addCell returns a LinearLayout whose child 0 is the title text and child 1 the toggle;
        // opening a cell shows its view, swaps the title for the longer text and sets the toggle's
        // description to Show less.
        CellContainer cells = new CellContainer(host.app);
        View first = new TextView(host.app);
        View second = new TextView(host.app);
        LinearLayout firstCell = cells.addCell("Mobile", "Mobile number", "555", first);
        LinearLayout secondCell = cells.addCell("Work", "Work number", "556", second);
        firstCell.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals("Mobile number", ((TextView) firstCell.getChildAt(0)).getText().toString());
        assertEquals("Show less", firstCell.getChildAt(1).getContentDescription().toString());
        // Opening the second cell closes the first and restores its short title; openIndex follows
        // the open cell's position, 1 here, and becomes -1 once the open cell is toggled closed.
        secondCell.getChildAt(1).performClick();
        assertEquals(View.GONE, first.getVisibility());
        assertEquals("Mobile", ((TextView) firstCell.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, second.getVisibility());
        assertEquals(1, cells.openIndex);
        secondCell.getChildAt(1).performClick();
        assertEquals(View.GONE, second.getVisibility());
        assertEquals(-1, cells.openIndex);
    }
}
