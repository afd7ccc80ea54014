package max;

import android.accounts.AccountManager;

/**
 * Keeps the Android accounts in step with the mailboxes.
 */
public class AccountSync {
    public static final Logger LOG = new Logger(AccountSync.class);

    public final MailboxCache mailboxCache;
    public final Accounts accountManager;

    public AccountSync(MailboxCache mailboxCache, AccountManager manager) {
        this.mailboxCache = mailboxCache;
        // The account manager is wrapped once, here. The wrapper only holds it.
        this.accountManager = new Accounts(manager);
    }

    /** The Android account manager. */
    public static final class Accounts {
        public final AccountManager manager;

        public Accounts(AccountManager manager) {
            this.manager = manager;
        }
    }
}
