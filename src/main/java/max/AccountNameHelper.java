package max;

import android.telephony.PhoneNumberUtils;

import java.util.Locale;

/** Formats an account's user id (its number) for display. */
public class AccountNameHelper {
    public String formatName(String userId) {
        if (userId == null) {
            return null;
        }
        // Formatted for the default locale's country; when formatting gives null, the raw id is
        // returned.
        String formatted = PhoneNumberUtils.formatNumber(userId, Locale.getDefault().getCountry());
        return formatted != null ? formatted : userId;
    }
}
