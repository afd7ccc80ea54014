/*
 * Shows a tip bubble anchored to a view of the hosting activity. The static factories pack title,
 * message, icon, anchor id and arrow direction, plus an autoFocus flag in one case, into the
 * fragment's arguments. They show the fragment under a tag with a dismiss delay. onCreateTip reads
 * the same keys back to build the bubble, and the tag lets dismissByTag and isShowingByTag find it
 * later.
 */
package max;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.cysadex.cp.Columbus.R;
import us.zoom.androidlib.widget.ZMTip;

/**
 * Dialog fragment that shows a message tip.
 */
public class TipDialogFragment extends n24 {

    /**
     * Dismiss a tip dialog specified by the fragment manager and fragment tag
     * @return true if the tip fragment was found
     */
    public static boolean dismissByTag(FragmentManager fragmentManager, String tag) {
        // Whatever fragment holds this tag is cast to TipDialogFragment, so a fragment of another
        // type there throws ClassCastException; a tag that is not found returns false.
        TipDialogFragment tipFragment = (TipDialogFragment) fragmentManager.findFragmentByTag(tag);
        if (tipFragment != null) {
            tipFragment.dismiss();
            return true;
        }
        return false;
    }

    /**
     * @return true if the specified tip fragment exists
     */
    public static boolean isShowingByTag(FragmentManager manager, String tag) {
        TipDialogFragment tipFragment = (TipDialogFragment) manager.findFragmentByTag(tag);
        return tipFragment != null;
    }

    public static void showTipWithIcon(
        @NonNull Context context,
        FragmentManager manager,
        String tag,
        int titleId, int messageId, int iconId,
        int anchor, int arrowDirection, long dismissDelay) {
        String title = null;
        String message = null;
        // A negative id skips the lookup and leaves the text null; 0 is still looked up as a
        // resource id.
        if (titleId > -1) {
            title = context.getResources().getString(titleId);
        }
        if (messageId > -1) {
            message = context.getResources().getString(messageId);
        }

        // Uses the same argument keys as showTipFull, but reads the strings through
        // Resources.getString instead of Context.getString.
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putString("message", message);
        arguments.putInt("icon", iconId);
        arguments.putInt("anchor", anchor);
        arguments.putInt("arrowDirection", arrowDirection);
        TipDialogFragment tipDialogFragment = new TipDialogFragment();
        tipDialogFragment.setArguments(arguments);
        tipDialogFragment.show(manager, tag, dismissDelay);
    }

    public static void showTipFromResources(
        @NonNull Context context,
        FragmentManager manager,
        String tag,
        int titleId,
        int messageId,
        long dismissDelay) {
        String title = null;
        String message = null;
        if (titleId > -1) {
            title = context.getString(titleId);
        }
        if (messageId > -1) {
            message = context.getString(messageId);
        }
        // Passes 0 for the icon, so the tip shows none, and 0 for both anchor and arrow direction.
        showTipFull(manager, tag, title, message, 0, 0, 0, dismissDelay);
    }

    public static void showTipWithAnchor(
        FragmentManager manager, String tag,
        String title, String message,
        int anchor, int arrowDirection) {
        showTipFull(manager, tag, title, message,
            0, anchor, arrowDirection, 0);
    }

    public static void showTipFull(
        FragmentManager manager, String tag,
        String title, String message,
        int iconId,
        int anchor, int arrowDirection, long dismissDelay) {
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putString("message", message);
        arguments.putInt("icon", iconId);
        arguments.putInt("anchor", anchor);
        arguments.putInt("arrowDirection", arrowDirection);
        TipDialogFragment tipDialogFragment = new TipDialogFragment();
        tipDialogFragment.setArguments(arguments);
        tipDialogFragment.show(manager, tag, dismissDelay);
    }

    public static void showTipAutoFocus(
        FragmentManager manager, String tag,
        String title, String message,
        int anchor, int arrowDirection, boolean autoFocus) {
        Bundle arguments = new Bundle();
        arguments.putString("title", null);
        arguments.putString("message", message);
        arguments.putInt("icon", 0);
        arguments.putInt("anchor", anchor);
        arguments.putInt("arrowDirection", arrowDirection);
        // Only this factory stores autoFocus; the others leave the key out.
        arguments.putBoolean("autoFocus", autoFocus);
        TipDialogFragment tipDialogFragment = new TipDialogFragment();
        tipDialogFragment.setArguments(arguments);
        tipDialogFragment.show(manager, tag, 0L);
    }


    public static void showSimpleTip(FragmentManager manager, String tag,
             String title, String message, long dismissDelay) {
        showTipFull(manager, tag, null, message,
            0, 0, 0, dismissDelay);
    }


    @Override
    public ZMTip onCreateTip(
        @NonNull Context context, @NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        String title = arguments.getString("title");
        String message = arguments.getString("message");
        int iconId = arguments.getInt("icon");
        int anchor = arguments.getInt("anchor");
        int arrowDirection = arguments.getInt("arrowDirection");
        // Defaults to true when the key is absent, which is the case for every factory except
        // showTipAutoFocus.
        mAutoFocus = arguments.getBoolean("autoFocus", true);

        View tipView = inflater.inflate(
                R.layout.zm_normal_message_tip, null);
        TextView txtTitle = (TextView) tipView.findViewById(R.id.txtTitle);
        TextView txtMessage = (TextView) tipView.findViewById(R.id.txtMessage);
        ImageView imgIcon = (ImageView) tipView.findViewById(R.id.imgIcon);

        txtTitle.setFocusable(false);
        txtMessage.setFocusable(false);

        // A null or empty title hides the title view. The message is set even when null, and
        // TextView shows null as empty text.
        if (StringUtils.isEmptyOrNull(title)) {
            txtTitle.setVisibility(View.GONE);
        } else {
            txtTitle.setText(title);
        }
        txtMessage.setText(message);

        // Only a positive resource id shows an icon; 0, which the convenience factories pass,
        // hides it.
        if (iconId > 0)
        {
            imgIcon.setImageResource(iconId);
        } else {
            imgIcon.setVisibility(View.GONE);
        }

        // The anchor id is looked up in the hosting activity's whole view tree; an id that is not
        // found gives null, which is passed to the tip unchanged.
        View anchorView = getActivity().findViewById(anchor);
        ZMTip tip = new ZMTip(context);
        tip.addView(tipView);

        // The bubble, its content view and its text views are all made non-focusable, which keeps
        // focus off the tip.
        tipView.setFocusable(false);
        tip.c(anchorView, arrowDirection);
        tip.setFocusable(false);
        tip.setBackgroundColor(context.getResources().getColor(
                R.color.zm_message_tip_background));
        tip.setBorderColor(context.getResources().getColor(
                R.color.zm_message_normal_tip_border));
        tip.e(4.0F, 0, 0, context.getResources().getColor(
                R.color.zm_message_tip_shadow));

        return tip;
    }

}
