/*
 * Reformats a ConfNumberEditText after each edit and puts the cursor back in a sensible place.
 * beforeTextChanged records whether the edit appends at the end or deletes. afterTextChanged hands
 * the editable to ConfNumberEditText.a and then uses those flags to choose where the cursor goes.
 */
package max;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

import androidx.annotation.NonNull;

import com.zipow.videobox.view.ConfNumberEditText;

public class PhoneNumberTextWatcher implements TextWatcher {

    public final ConfNumberEditText editText;

    public boolean insertingAtEnd;

    public boolean deleting;

    public PhoneNumberTextWatcher(ConfNumberEditText editText) {
        this.editText = editText;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The watcher detaches itself so the edit it makes here does not call it again; it is
        // reattached at the end.
        this.editText.removeTextChangedListener(this);
        // The cursor position is read before the text is reformatted, and may fall outside the new
        // length afterwards.
        int selectionEnd = Selection.getSelectionEnd(s);
        Editable editableText = this.editText.getEditableText();
        ConfNumberEditText.a(this.editText, editableText);
        int length = editableText.length();
        // After an append, or when the old cursor is invalid for the new text, the cursor goes to
        // the end.
        if (this.insertingAtEnd || selectionEnd < 0 || selectionEnd > length) {
            Selection.setSelection(editableText, length);
        } else {
            // When typing, a space just before the cursor makes it step one further; for example,
            // in "123 45" with the cursor at 4, just after the space, it moves to 5.
            if (!this.deleting && selectionEnd > 0 && selectionEnd <= editableText.length() && editableText.charAt(selectionEnd - 1) == ' ') {
                selectionEnd++;
            }
            Selection.setSelection(editableText, selectionEnd);
        }
        this.editText.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(@NonNull CharSequence s, int start, int count, int after) {
        // True only when nothing is replaced and the edit starts at the current end of the text.
        this.insertingAtEnd = s.length() == start && count == 0;
        // True only when characters are removed and none are added.
        this.deleting = count > 0 && after == 0;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
