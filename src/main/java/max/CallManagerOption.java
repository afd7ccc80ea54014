/*
 * Models the call manager choices as a small set of subclasses, each giving its user-facing text
 * through describe(). The account-based option picks its text from whether its settings store is
 * enabled, the device-based option uses one fixed string, and the default option is a shared
 * instance returning a literal.
 */
package max;

import android.content.Context;

import com.cysadex.cp.Columbus.R;

/** Which call manager handles the account's calls. */
public abstract class CallManagerOption {
    public abstract String describe();

    /** The service provider's call manager for the account, with its settings. */
    public static final class AccountBased extends CallManagerOption {
        public final Context context;
        public final SettingsStore settings;

        public AccountBased(Context context, SettingsStore settings) {
            this.context = context;
            this.settings = settings;
        }

        @Override
        public String describe() {
            // Enabled settings select the VoIP wording of the account text; otherwise the plain
            // account string is used.
            return context.getString(settings.isEnabled() ? R.string.call_manager_account_voip : R.string.call_manager_account);
        }
    }

    /** The call manager on this device. */
    public static final class DeviceBased extends CallManagerOption {
        public final Context context;

        public DeviceBased(Context context) {
            this.context = context;
        }

        @Override
        public String describe() {
            return context.getString(R.string.call_manager_device);
        }
    }

    public static final class Default extends CallManagerOption {
        /**
         * A single shared instance is enough, since this option holds no state.
         */
        public static final Default INSTANCE = new Default();

        @Override
        public String describe() {
            return "Default";
        }
    }
}
