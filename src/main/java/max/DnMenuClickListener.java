/*
 * Handles clicks on the phone-number popup by mapping the call, SMS and copy item ids to their
 * actions: it resolves CallLauncher or SmsLauncher from Koin's root scope with a parameters
 * factory that carries the context, or puts the number on the clipboard.
 */
package max;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.cysadex.cp.Columbus.R;
import kotlin.jvm.internal.Reflection;
import org.koin.java.KoinJavaComponent;

/**
 * Handles the click of one of the options on the DN menu
 */
public final class DnMenuClickListener implements PopupMenu.OnMenuItemClickListener {

    public final Context context;
    public final String phoneNumber;

    public DnMenuClickListener(Context context, String phoneNumber) {
        this.context = context;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // Returns true for the three handled ids so the menu treats the click as consumed; any
        // other id returns false so the click is passed on.
        switch (item.getItemId()) {
            case R.id.call_dn:
                ClickableDnMenu.LOG.info("Selected call");
                // Resolved on every click rather than cached; the ContextParametersFactory is
                // passed as the Koin definition parameters so the launcher is built with this
                // context.
                CallLauncher callLauncher = (CallLauncher) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope()
                        .get(Reflection.getOrCreateKotlinClass(CallLauncher.class), null,
                                new ContextParametersFactory(0 /* A function id */, context));
                callLauncher.startCall(phoneNumber, null, "Calling number linked DN", true);
                break;

            case R.id.sms_dn:
                ClickableDnMenu.LOG.info("Selected SMS");
                SmsLauncher smsLauncher = (SmsLauncher) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope()
                        .get(Reflection.getOrCreateKotlinClass(SmsLauncher.class), null,
                                new ContextParametersFactory(1 /* A function id */, context));
                smsLauncher.startSms(0L, phoneNumber);
                break;

            case R.id.copy_dn:
                ClickableDnMenu.LOG.info("Selected copy");
                ClipboardManager clipboard = ContextCompat.getSystemService(context, ClipboardManager.class);
                // The clip has a null label and holds only the plain number text.
                clipboard.setPrimaryClip(ClipData.newPlainText(null, phoneNumber));
                break;

            default:
                return false;
        }
        return true;
    }
}
