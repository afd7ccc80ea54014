/*
 * Shows the call manager modes as a single-choice list. Picking one builds a sim-ring setting for
 * that mode and sends it to the provisioning server in the background, then closes the dialog.
 */
package max;

import android.app.Dialog;
import android.os.Bundle;

import com.cysadex.cp.Columbus.R;

import java.net.HttpURLConnection;
import java.util.concurrent.Executors;

/** Chooses the call manager's ring mode, which goes to the provider as its simultaneous ring. */
public class CallManagerModeDialog extends CancellableSettingDialog {
    @Override
    public String getSettingName() {
        return "Call manager mode";
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] modes = requireContext().getResources().getStringArray(R.array.call_manager_modes);
        // The checked index of -1 means no mode starts selected. The chosen position indexes
        // BcmMode.values(), so the string array and the enum must list modes in the same order;
        // for example, position 2 picks the third constant.
        return buildDialog().setTitle(R.string.call_manager_mode).setSingleChoiceItems(modes, -1, (dialog, which) -> {
            SimRingSetting setting = new SimRingSetting();
            setting.applyChange(new ChangeBcmData(BcmMode.values()[which]));
            upload(setting);
            dialog.dismiss();
        }).create();
    }

    public void upload(ServiceSetting setting) {
        // The URL and body are both built here, before the background task starts, so the task
        // itself reads no fragment state.
        String url = new CdapStore(requireContext()).getValue(CdapSetting.PROVISIONING.key) + "/services/" + setting.type;
        String body = setting.toJson();
        // Each upload gets its own single-thread executor. The outcome is only logged, with either
        // the response code or the exception, and nothing is shown to the user.
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                HttpURLConnection connection = CdapStore.send(url, "PUT", body);
                SimRingSetting.LOG.info("Ring mode saved: " + connection.getResponseCode());
            } catch (Exception e) {
                SimRingSetting.LOG.error("Ring mode not saved", e);
            }
        });
    }
}
