/*
 * create puts the title resource and the initial text in the arguments, which survive recreation;
 * onCreateDialog builds an AlertDialog around an EditText and sends its text to the host activity
 * on OK.
 */
package max;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cysadex.cp.Columbus.R;

/** Asks for a line of text; OK hands it to the host activity, a Listener. */
public class TextInputDialogFragment extends DialogFragment {
    public interface Listener {
        void onTextInputResult(DialogInterface dialog, String text);
    }

    public EditText field;

    public static TextInputDialogFragment create(int titleId, String text) {
        TextInputDialogFragment fragment = new TextInputDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title", titleId);
        args.putString("text", text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        field = new EditText(requireActivity());
        // With an id, the EditText saves and restores what was typed when the dialog is recreated.
        field.setId(R.id.text_input);
        field.setText(requireArguments().getString("text"));
        // The host activity must implement Listener, or the cast throws on OK; Cancel only
        // dismisses.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(requireArguments().getInt("title"))
                .setView(field)
                .setPositiveButton(R.string.global_OK, (dialog, which) ->
                        ((Listener) requireActivity()).onTextInputResult(getDialog(), field.getText().toString()))
                .setNegativeButton(R.string.global_Cancel, null)
                .create();
    }
}
