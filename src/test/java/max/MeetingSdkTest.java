/*
 * Exercises meeting-engine UI pieces against the app's meeting screen and test doubles of the
 * engine singletons. Covered are the interpretation picker, tip dialogs, queued screen actions,
 * participant audio state, falling emojis, a verification countdown, chat helpers, message
 * templates, search results, the meeting-number field and the ring tone. Several tests configure
 * the engine by assigning fields on ConfMgr.getInstance(), PTApp.getInstance() or ZMConfUtil.audio
 * before they act.
 */
package max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysadex.AppTest;
import com.cysadex.cp.Columbus.R;
import com.google.gson.JsonParser;
import com.zipow.videobox.ConfActivity;
import com.zipow.videobox.SimpleActivity;
import com.zipow.videobox.confapp.ConfAppProtos;
import com.zipow.videobox.confapp.ConfMgr;
import com.zipow.videobox.confapp.InterpretationMgr;
import com.zipow.videobox.ptapp.PTApp;
import com.zipow.videobox.ptapp.mm.ZoomBuddy;
import com.zipow.videobox.ptapp.mm.ZoomMessageTemplate;
import com.zipow.videobox.ptapp.mm.ZoomMessenger;
import com.zipow.videobox.util.ZMConfUtil;
import com.zipow.videobox.view.ConfNumberEditText;
import com.zipow.videobox.view.IMAddrBookItem;
import com.zipow.videobox.view.IMMessageView;
import com.zipow.videobox.view.IMSearchView;
import com.zipow.videobox.view.IMView;
import com.zipow.videobox.view.ZMVerifyCodeView;
import com.zipow.videobox.view.floatingtext.FloatingTextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MeetingSdkTest extends AppTest {
    /**
     * Starts the meeting screen, gives it 100 ms and returns whatever is on top.
     */
    ConfActivity meeting() throws Exception {
        host.start(new Intent(host.app, ConfActivity.class));
        host.run(100);
        return (ConfActivity) host.top();
    }

    @Test
    public void interpretationPicksALanguageOrTheOriginalAudio() throws Exception {
        InterpretationMgr languages = new InterpretationMgr();
        languages.enabled = true;
        // Languages 0 and 2 are offered and 2 is active: the list shows original audio first, then
        // one row per language, and row 2 starts selected.
        languages.languages = new int[] {0, 2};
        languages.activeLanguage = 2;
        ConfMgr.getInstance().interpretation = languages;
        InterpretationDialog.show(meeting());
        host.run(200);
        SimpleActivity screen = (SimpleActivity) host.top();
        ListView list = screen.findViewById(R.id.show_languages);
        assertEquals(Arrays.asList("Original audio", "English", "Spanish"), Arrays.asList(list.getItemAtPosition(0).toString(), list.getItemAtPosition(1).toString(), list.getItemAtPosition(2).toString()));
        assertTrue(((SelectableMenuItem) list.getItemAtPosition(2)).selected);
        View mute = screen.findViewById(R.id.optionMuteOriginalAudio);
        // The mute-original-audio option shows only while a language is chosen, and picking
        // original audio hides it.
        assertEquals(View.VISIBLE, mute.getVisibility());
        list.performItemClick(null, 0, 0);
        assertEquals(View.GONE, mute.getVisibility());
        list.performItemClick(null, 1, 1);
        android.widget.Checkable muteBox = screen.findViewById(R.id.chkMuteOriginalAudio);
        // Each tap toggles the original audio channel and the checkbox together.
        mute.performClick();
        assertFalse(languages.isOriginalAudioChannelEnabled());
        assertTrue(muteBox.isChecked());
        mute.performClick();
        assertTrue(languages.isOriginalAudioChannelEnabled());
        assertFalse(muteBox.isChecked());
        // Done applies row 1, language id 0, and closes the picker.
        screen.findViewById(R.id.btnDone).performClick();
        assertEquals(0, languages.getParticipantActiveLan());
        assertTrue(screen.isFinishing());
        host.run(100);
        InterpretationDialog.show((ConfActivity) host.top());
        host.run(200);
        list = host.top().findViewById(R.id.show_languages);
        list.performItemClick(null, 0, 0);
        host.top().findViewById(R.id.btnDone).performClick();
        // Choosing original audio and pressing Done stores -1 as the active language.
        assertEquals(-1, languages.getParticipantActiveLan());
    }

    @Test
    public void tipsShowAndAreDismissedByTag() throws Exception {
        ConfActivity activity = meeting();
        // The tip is registered under the "tip" tag so it can later be found and dismissed by that
        // tag.
        TipDialogFragment.showTipWithIcon(activity, activity.getSupportFragmentManager(), "tip", R.string.zm_msg_resend_70707,
                R.string.zm_pbx_you_100064, R.drawable.zm_group_type_select, android.R.id.content, 1, 0);
        host.run(100);
        assertTrue(TipDialogFragment.isShowingByTag(activity.getSupportFragmentManager(), "tip"));
        assertEquals("Resend", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.imgIcon).getVisibility());
        // dismissByTag returns true when a tip with that tag was showing.
        assertTrue(TipDialogFragment.dismissByTag(activity.getSupportFragmentManager(), "tip"));
        host.run(100);
        assertFalse(TipDialogFragment.isShowingByTag(activity.getSupportFragmentManager(), "tip"));

        // With the final flag false, the title is hidden even though one was passed, and the tip
        // window is not focusable.
        TipDialogFragment.showTipAutoFocus(activity.getSupportFragmentManager(), "quiet", "ignored", "message", android.R.id.content, 0, false);
        host.run(100);
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.txtTitle).getVisibility());
        assertTrue((ShadowDialog.getLatestDialog().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
        // A duration of 1000 ms makes the tip close itself, and 2 seconds of idling covers it.
        TipDialogFragment.showTipFromResources(activity, activity.getSupportFragmentManager(), "timed", -1, R.string.zm_msg_resend_70707, 1000);
        host.run(100);
        assertTrue(TipDialogFragment.isShowingByTag(activity.getSupportFragmentManager(), "timed"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(TipDialogFragment.isShowingByTag(activity.getSupportFragmentManager(), "timed"));
    }

    @Test
    public void queuedScreenActionAndParticipantAudioFollowTheEngine() throws Exception {
        ConfActivity activity = meeting();
        host.start(new Intent(host.app, com.cysadex.settings.frontend.AboutActivity.class));
        // The action is queued while another activity is on top; it must run only after the
        // meeting screen is back in front, and it shows the URL as the dialog message.
        activity.post(new ShowScreenAction(activity, "screen", "Share screen", "https://meet.invalid/share", true));
        host.top().finish();
        host.run(100);
        assertEquals("https://meet.invalid/share", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // Status is looked up by user id in ZMConfUtil.audio: (false, 1) gives audio on with type
        // 1, (true, 0) gives audio off, and an unknown id 6 gives off with type 0.
        AudioStatusState participant = new AudioStatusState() { };
        ZMConfUtil.audio.put(5L, new ConfAppProtos.CmmAudioStatus(false, 1));
        participant.updateAudioStatus(5);
        assertTrue(participant.isAudioOn);
        assertEquals(1, participant.audioType);
        ZMConfUtil.audio.put(5L, new ConfAppProtos.CmmAudioStatus(true, 0));
        participant.updateAudioStatus(5);
        assertFalse(participant.isAudioOn);
        participant.updateAudioStatus(6);
        assertFalse(participant.isAudioOn);
        assertEquals(0, participant.audioType);
    }

    @Test
    public void emojisFallOverTheScreenUntilDetached() throws Exception {
        ConfActivity activity = meeting();
        EmojiAnimator.Builder builder = new EmojiAnimator.Builder(activity);
        builder.emojis.add(new ColorDrawable(0xFFFFC107));
        EmojiAnimator animator = builder.build();
        // Attaching adds the wrapper view to the activity; after 600 ms at least two emoji views
        // must be animating.
        com.zipow.videobox.view.FloatingEmojisView emojis = animator.attachEmojiView();
        assertTrue(activity.findViewById(R.id.floatingEmojisViewWrapper) != null);
        animator.startAnimation();
        host.run(600);
        int fallen = 0;
        for (int i = 0; i < emojis.getChildCount(); i++) {
            fallen += shadowOf(emojis.getChildAt(i)).getAnimations().isEmpty() ? 0 : 1;
        }
        assertTrue(fallen >= 2);
        // Detaching must remove the wrapper and dispose emojis.h.
        animator.detachEmojiView();
        assertNull(activity.findViewById(R.id.floatingEmojisViewWrapper));
        assertTrue(emojis.h.isDisposed());

        FloatingTextView text = new FloatingTextView(activity, null);
        ValueAnimator grow = ValueAnimator.ofFloat(1f, 2f);
        grow.setCurrentFraction(1f);
        // At fraction 1 of an animation from 1 to 2, the listener must set the scale to 2.
        new ScaleAnimatorListener(text).onAnimationUpdate(grow);
        assertEquals(2f, text.getScaleX(), 0f);
    }

    @Test
    public void verificationCountdownEndsWithResend() throws Exception {
        ZMVerifyCodeView code = new ZMVerifyCodeView(host.app, null);
        code.d.setVisibility(View.GONE);
        // A 3000 ms countdown with 1000 ms ticks: after 1.1 s the countdown text is showing, and 3
        // more seconds let it finish.
        code.h = new VerifyCodeCountDownTimer(code, 3000, 1000).start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(code.e.getText().toString().startsWith("Resend code in "));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, code.d.getVisibility());
        assertEquals("Resend", code.d.getText().toString());
        assertEquals(View.GONE, code.e.getVisibility());
        assertNull(code.h);
        code.e = null;
        // With code.e null, a second timer must still run to the end and clear code.h.
        code.h = new VerifyCodeCountDownTimer(code, 2000, 1000).start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(code.h);
    }

    @Test
    public void imPiecesWorkOnTheImEngine() throws Exception {
        IdentityLabel own = new IdentityLabel(new k72("Ada", -1, true));
        own.b(host.app);
        assertEquals("Ada (You)", own.getLabel());
        assertTrue(own.isSelected());
        IdentityLabel other = new IdentityLabel(new k72("1002", 7, false));
        other.b(host.app);
        assertEquals("1002", other.getLabel());

        // A fake messenger that knows one buddy is installed on the PTApp singleton; opening a
        // chat must pass that id to it.
        ZoomMessenger messenger = new ZoomMessenger();
        messenger.buddies.put("grace@im", new ZoomBuddy("grace@im"));
        PTApp.getInstance().messenger = messenger;
        new OpenChatRunnable(new IMView(meeting(), null), "grace@im").run();
        assertEquals("grace@im", messenger.openChat);
        IMSearchView search = new IMSearchView(host.app, null);
        search.j.addAll(Arrays.asList("grace@im", "nobody@im"));
        search.d.items.addAll(Arrays.asList(new IMAddrBookItem("grace@im"), new IMAddrBookItem("nobody@im")));
        // Two ids are passed, but only one address-book item and one search.j entry are removed.
        new RemoveBuddiesTask(search, Arrays.asList("grace@im", "nobody@im")).run();
        assertEquals(Arrays.asList(new IMAddrBookItem("nobody@im")), search.d.items);
        assertEquals(1, search.j.size());

        IMMessageView message = new IMMessageView(host.app, null);
        ContextMenuAdapter menu = new ContextMenuAdapter();
        boolean[] copied = {false};
        menu.items.add(new IMMessageView.c("Copy", () -> copied[0] = true));
        // Clicking position 0 must run the callback of the menu's first item.
        new IMMessageItemClickListener(message, menu).onClick(null, 0);
        assertTrue(copied[0]);

        ContentBrowserFragment browser = new ContentBrowserFragment();
        View popup = View.inflate(host.app, R.layout.zm_normal_message_tip, null);
        android.widget.FrameLayout rows = new android.widget.FrameLayout(host.app);
        View files = new View(host.app);
        files.setId(R.id.imgTypeFiles);
        View images = new View(host.app);
        images.setId(R.id.imgTypeImages);
        rows.addView(files);
        rows.addView(images);
        browser.panelPopup = new PopupWindow(rows);
        View clicked = new View(host.app);
        clicked.setId(R.id.panelTypeImages);
        // A click on the images panel sets panel type 1, shows the images marker, hides the files
        // marker, applies the "images:" filter and refreshes once.
        new PanelTypeClickListener(browser).onClick(clicked);
        assertEquals(1, browser.panelType);
        assertEquals(View.VISIBLE, images.getVisibility());
        assertEquals(View.INVISIBLE, files.getVisibility());
        assertEquals("images:", browser.appliedFilter);
        assertTrue(popup != null && browser.refreshes == 1);
    }

    @Test
    public void messageTemplatesParseAndAskTheEngine() {
        // parse copies each JSON field. With no template registry the payload is unsupported; once
        // "event" is registered with 3, version 2 passes and version 4 fails.
        EventPayload payload = EventPayload.parse(JsonParser.parseString("{\"type\":\"event\",\"fall_back\":\"see app\",\"version\":2,\"event_id\":\"e1\",\"url\":\"u\"}").getAsJsonObject());
        assertEquals("event", payload.type);
        assertEquals("see app", payload.fall_back);
        assertEquals(2, payload.version);
        assertEquals("e1", payload.event_id);
        assertEquals("u", payload.url);
        assertFalse(payload.isSupported());
        ZoomMessageTemplate templates = new ZoomMessageTemplate();
        templates.supported.put("event", 3);
        PTApp.getInstance().messageTemplate = templates;
        assertTrue(payload.isSupported());
        payload.version = 4;
        assertFalse(payload.isSupported());
        // A null object parses to null, and a payload without a type is never supported.
        assertNull(EventPayload.parse(null));
        assertFalse(EventPayload.parse(JsonParser.parseString("{\"version\":1}").getAsJsonObject()).isSupported());
    }

    @Test
    public void searchResultsAndTheMeetingNumberField() {
        SearchResultAdapter results = new SearchResultAdapter(host.app);
        results.addOrUpdate(new SearchItem("a@im", "Ada", null));
        results.addOrUpdate(new SearchItem("b@im", "Bob", "bob"));
        // The same id updates the existing entry rather than adding one, so the count stays at 2.
        results.addOrUpdate(new SearchItem("a@im", "Ada L", null));
        assertEquals(2, results.getCount());
        assertEquals("Ada L", results.b(results.getItem(0)));
        assertEquals("bob", results.b(results.getItem(1)));
        assertEquals("", results.b("not an item"));

        ConfNumberEditText number = new ConfNumberEditText(host.app, null);
        // Digits are grouped in threes with spaces: "1234567" becomes "123 456 7" with the cursor
        // at the end, 9.
        number.addTextChangedListener(new PhoneNumberTextWatcher(number));
        number.setText("1234567");
        assertEquals("123 456 7", number.getText().toString());
        assertEquals(9, number.getSelectionEnd());
        number.setSelection(3);
        // Inserting 9 after "123" regroups the digits to "123 945 67" and puts the cursor just
        // after the new digit, at 5.
        number.getText().insert(3, "9");
        assertEquals("123 945 67", number.getText().toString());
        assertEquals(5, number.getSelectionEnd());
    }

    @Test
    public void ringTonePlaysInALoopUntilStopped() throws Exception {
        // Plays on its own thread rather than the looper, so the test waits in real time; stopRing
        // must end that thread within 2 seconds.
        RingTonePlayer player = new RingTonePlayer(R.raw.zm_ring, AudioManager.STREAM_RING);
        player.startPlay();
        Thread.sleep(300);
        assertTrue(player.isPlaying());
        RingTonePlayer.PlayThread thread = player.playThread;
        player.stopRing();
        thread.join(2000);
        assertFalse(thread.isAlive());
        assertFalse(player.isPlaying());
    }
}
