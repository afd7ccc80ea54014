/*
 * Carries a ProvisioningError; the message reads "MissingConfigItem: " followed by the given text.
 */
package max;

import android.content.Context;

/** Provisioning cannot go on. */
public class ProvisioningException extends Exception {
    public final ProvisioningError error;

    public ProvisioningException(Context context, ProvisioningError error, String message) {
        super(error + ": " + message);
        this.error = error;
    }
}
