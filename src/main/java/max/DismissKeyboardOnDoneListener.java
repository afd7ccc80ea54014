/*
 * Editor action listener for a TextEntryFragment's text field. On the Done action it hides the
 * soft keyboard through the activity's InputMethodManager, clears the field's focus and consumes
 * the event.
 */
package max;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import kotlin.jvm.internal.Intrinsics;

public final class DismissKeyboardOnDoneListener implements TextView.OnEditorActionListener {

    public final TextEntryFragment fragment;

    public DismissKeyboardOnDoneListener(TextEntryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        Intrinsics.checkNotNullParameter(textView, "textView");
        // Any other action returns false, so the default handling for that action still runs.
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            return false;
        }
        FragmentActivity requireActivity = this.fragment.requireActivity();
        Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
        Intrinsics.checkNotNullParameter(requireActivity, "activity");
        Intrinsics.checkNotNullParameter(textView, "view");
        InputMethodManager systemService = ContextCompat.getSystemService(requireActivity, InputMethodManager.class);
        Intrinsics.checkNotNull(systemService);
        // Flags 0 hides the keyboard however it was shown; the field's application window token
        // identifies the window.
        systemService.hideSoftInputFromWindow(textView.getApplicationWindowToken(), 0);
        // Dropping focus removes the cursor from the field after the keyboard is dismissed.
        textView.clearFocus();
        return true;
    }
}
