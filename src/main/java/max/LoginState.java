package max;

import org.koin.java.KoinJavaComponent;

/** Whether the user is logged in to a mailbox. */
public final class LoginState {
    public static boolean isLoggedIn() {
        // Resolved from Koin on every call; fails when no AccountStore is registered.
        return KoinJavaComponent.get(AccountStore.class).isLoggedIn();
    }
}
