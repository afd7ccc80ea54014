/*
 * Sends the old and new password to the provisioning server's /password endpoint on a background
 * thread and posts the outcome to the main thread. changed receives null on success, which shows a
 * toast and leaves the screen; otherwise it receives the failure text and shows it in a
 * ChangePasswordFailedDialog. When that dialog is dismissed, both fields are cleared for another
 * try.
 */
package com.cysadex.settings.frontend;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.cysadex.cp.Columbus.R;

import max.AccountStore;
import max.CdapSetting;
import max.CdapStore;
import max.ChangePasswordFailedDialog;
import max.ChangePasswordFailureListener;

import org.json.JSONObject;
import org.koin.java.KoinJavaComponent;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.concurrent.Executors;

/** Changes the account's password at the provisioning server; a refusal is shown in a dialog. */
public class ChangePasswordFragment extends Fragment implements ChangePasswordFailureListener {
    public EditText oldPassword;
    public EditText newPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.change_password, container, false);
        oldPassword = view.findViewById(R.id.old_password);
        newPassword = view.findViewById(R.id.new_password);
        view.findViewById(R.id.change_password_button).setOnClickListener(v -> change(oldPassword.getText().toString(), newPassword.getText().toString()));
        return view;
    }

    public void change(String old, String next) {
        String url = new CdapStore(requireContext()).getValue(CdapSetting.PROVISIONING.key) + "/password";
        String number = KoinJavaComponent.get(AccountStore.class).getUserId();
        Handler main = new Handler(Looper.getMainLooper());
        Executors.newSingleThreadExecutor().execute(() -> {
            String failure;
            try {
                HttpURLConnection connection = CdapStore.send(url, "POST", "number=" + URLEncoder.encode(number, "UTF-8")
                        + "&old=" + URLEncoder.encode(old, "UTF-8") + "&new=" + URLEncoder.encode(next, "UTF-8"));
                // On a non-200 status the error body's "error" field becomes the message; if that
                // key is missing, optString yields an empty string, which still counts as a
                // failure.
                failure = connection.getResponseCode() == 200 ? null
                        : new JSONObject(CdapStore.read(connection.getErrorStream())).optString("error");
            } catch (Exception e) {
                // Any exception, including an unreadable error body, is reported as a network
                // error.
                failure = getString(R.string.ERROR_NETWORK_ERROR);
            }
            String message = failure;
            // changed shows UI, so it runs on the main looper.
            main.post(() -> changed(message));
        });
    }

    public void changed(String failure) {
        // Null alone means success; popping the back stack leaves this fragment.
        if (failure == null) {
            Toast.makeText(requireContext(), R.string.change_password_done, Toast.LENGTH_LONG).show();
            getParentFragmentManager().popBackStack();
            return;
        }
        ChangePasswordFailedDialog dialog = new ChangePasswordFailedDialog();
        Bundle args = new Bundle();
        args.putString("message", failure);
        dialog.setArguments(args);
        // Makes this fragment the dialog's target, through which a dialog can reach the
        // ChangePasswordFailureListener this fragment implements.
        dialog.setTargetFragment(this, 0);
        dialog.show(getParentFragmentManager(), "failed");
    }

    @Override
    public void onFailureDialogDismissed() {
        // Both fields are emptied and focus returns to the old password for a fresh attempt.
        oldPassword.setText(null);
        newPassword.setText(null);
        oldPassword.requestFocus();
    }
}
