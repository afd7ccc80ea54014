package max;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import us.zoom.androidlib.widget.ZMTip;

/**
 * Stand-in for the vendor meeting SDK: a fragment shown as a floating tip, dismissed after its delay (0: stays).
 */
public abstract class n24 extends DialogFragment {
    public boolean mAutoFocus = true;

    public abstract ZMTip onCreateTip(Context context, LayoutInflater inflater, Bundle savedInstanceState);

    public void show(FragmentManager manager, String tag, long dismissDelay) {
        show(manager, tag);
        if (dismissDelay > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(this::dismissAllowingStateLoss, dismissDelay);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireActivity());
        dialog.setContentView(onCreateTip(requireActivity(), LayoutInflater.from(requireActivity()), savedInstanceState));
        if (!mAutoFocus) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        return dialog;
    }
}
