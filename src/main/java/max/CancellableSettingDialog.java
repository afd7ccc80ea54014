package max;

import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AlertDialog;

import com.cysadex.cp.Columbus.R;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

/**
 * Base class for dialogs that contain some configuration setting that a user can change.  When
 * the user presses 'Cancel' or the dialog is cancelled in some other way, a 'Cancelled'
 * analytics event is emitted.
 */
public abstract class CancellableSettingDialog extends BaseDialogFragment {

    /**
     * Human-friendly name to the option this dialog is used to configure.
     */
    public abstract String getSettingName();

    /**
     * Called when the dialog's view is destroyed.
     */
    @Override
    public void onDestroyed() {
    }

    /**
     * Logs a "Cancelled" setting change tagged with the subclass's setting name.
     */
    public final void reportCancelAnalytics() {
        ((Analytics) getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(Analytics.class), null, null)).trackEvent("Setting changed", "Setting changed", getSettingName(), "Cancelled", "Cancelled");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        onDestroyed();
    }

    /**
     * Subclasses add their own content and positive action to this builder; the Cancel button is
     * already wired to report analytics.
     */
    public final AlertDialog.Builder buildDialog() {
        AlertDialog.Builder negativeButton = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.dialogRadioButtons)).setNegativeButton(R.string.global_Cancel, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                CancellableSettingDialog.onCancelButton(CancellableSettingDialog.this);
            }
        });
        Intrinsics.checkNotNullExpressionValue(negativeButton, "AlertDialog.Builder(Cont\u2026, _ -> cancelAnalytic() }");
        return negativeButton;
    }

    public static final void onCancelButton(CancellableSettingDialog cancellableSettingDialog) {
        cancellableSettingDialog.reportCancelAnalytics();
    }

    /**
     * Covers back press and outside touch, which do not go through the Cancel button.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        Intrinsics.checkNotNullParameter(dialogInterface, "dialog");
        super.onCancel(dialogInterface);
        reportCancelAnalytics();
    }
}
