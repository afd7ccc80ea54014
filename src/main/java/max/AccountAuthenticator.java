/*
 * Handles the platform account manager's requests for this app's account type by returning an
 * intent for the right screen instead of finishing the request itself. That screen is the splash
 * screen, provider selection or login, chosen from stored preferences. Brand resources come from
 * the Koin root scope reached through getKoin. Each intent carries the caller's
 * AccountAuthenticatorResponse so the launched activity can report the outcome back. Token labels
 * come from one brand string, feature checks always answer false, and editing properties is not
 * supported.
 */
package max;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import com.cysadex.cdap.frontend.ServiceProviderSelectionActivity;
import com.cysadex.cp.Columbus.R;
import com.cysadex.global.frontend.SplashScreenActivity;
import com.cysadex.login.frontend.LoginActivity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.java.KoinJavaComponent;

/**
 * Account authenticator for the app's account type.
 */
public final class AccountAuthenticator extends AbstractAccountAuthenticator implements KoinComponent {
    public static AccountAuthenticator instance;
    public final Context context;
    public static final Companion Companion = new Companion(null);
    public static final Logger log = new Logger(AccountAuthenticator.class);

    /**
     * The marker argument is ignored; the context is kept for building intents and for the
     * AccountManager lookup in addAccount.
     */
    public AccountAuthenticator(Context context, DefaultConstructorMarker marker) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        Intrinsics.checkNotNullParameter(response, "response");
        Intrinsics.checkNotNullParameter(accountType, "accountType");
        // Property editing is not offered, so every call hands this exception back to the account
        // manager.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        Intent intent;
        Intrinsics.checkNotNullParameter(response, "response");
        Intrinsics.checkNotNullParameter(accountType, "accountType");
        StringBuilder sb = new StringBuilder();
        sb.append("addAccount ");
        sb.append(Process.myUid());
        sb.append(" type ");
        sb.append(accountType);
        sb.append(" authTokenType ");
        sb.append(authTokenType);
        // Logs the calling uid with the requested type and token type; StringBuilder writes a null
        // token type as "null", e.g. "addAccount 10123 type <type> authTokenType null".
        log.info(sb.toString());
        // These two preferences choose between provider selection and login below: provider
        // selection happens only when no login has happened and no default access URL is stored.
        String accessUrl = Preferences.getString("com.cysadex.cp.Columbus.AccessUrl.default");
        boolean noAccounts = true;
        boolean hasLoggedIn = Preferences.getBoolean("com.cysadex.cp.Columbus.HasLoggedIn", false);
        AccountManager accountManager = AccountManager.get(this.context);
        Account[] accountsByType = accountManager.getAccountsByType(accountType);
        Intrinsics.checkNotNullExpressionValue(accountsByType, "am.getAccountsByType(accountType)");
        // A single existing account of this type is enough, so a second add attempt goes to the
        // splash screen instead of login.
        if (accountsByType.length != 0) {
            noAccounts = false;
        }
        if (!noAccounts) {
            log.warn("User trying to add multiple accounts");
            intent = new Intent(this.context, SplashScreenActivity.class);
        } else {
            if ((BrandConfig) getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(BrandConfig.class), null, null) == null) {
                throw null;
            }
            // Example: hasLoggedIn false with no stored URL opens provider selection; hasLoggedIn
            // true, or any stored URL, opens login.
            if (!hasLoggedIn && accessUrl == null) {
                intent = new Intent(this.context, ServiceProviderSelectionActivity.class);
            } else {
                intent = LoginActivity.createIntent(this.context, options);
                // An existing login activity is brought forward instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
        }
        // The response and token type travel on the intent so the launched activity can complete
        // the request; the account manager reads the "intent" key of the returned bundle to start
        // that activity.
        intent.putExtra("accountAuthenticatorResponse", response);
        intent.putExtra("authtokenType", authTokenType);
        Bundle bundle = new Bundle(1);
        bundle.putParcelable("intent", intent);
        return bundle;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        Intrinsics.checkNotNullParameter(response, "response");
        Intrinsics.checkNotNullParameter(account, "account");
        log.info("Confirm credentials for account " + account);
        if ((BrandConfig) getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(BrandConfig.class), null, null) == null) {
            throw null;
        }
        Intent loginIntent = LoginActivity.createIntent(this.context, options);
        // The account name travels as "mailboxNumber", the same extra that getAuthToken and
        // updateCredentials set, so the login screen receives which account is meant.
        loginIntent.putExtra("mailboxNumber", account.name);
        loginIntent.putExtra("accountAuthenticatorResponse", response);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        Bundle bundle = new Bundle(1);
        bundle.putParcelable("intent", loginIntent);
        return bundle;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        Intent intent;
        Intrinsics.checkNotNullParameter(response, "response");
        Intrinsics.checkNotNullParameter(account, "account");
        Intrinsics.checkNotNullParameter(authTokenType, "authTokenType");
        log.info("getAuthToken for account " + account);
        // No token is ever returned directly. Without a stored service provider ID the user picks
        // a provider first; otherwise login opens. Both intents get the same extras and the
        // reorder flag.
        if (Preferences.getString("com.cysadex.cp.Columbus.ServiceProviderID") == null) {
            intent = new Intent(this.context, ServiceProviderSelectionActivity.class);
        } else {
            if ((BrandConfig) getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(BrandConfig.class), null, null) == null) {
                throw null;
            }
            intent = LoginActivity.createIntent(this.context, options);
        }
        intent.putExtra("mailboxNumber", account.name);
        intent.putExtra("authtokenType", authTokenType);
        intent.putExtra("accountAuthenticatorResponse", response);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        Bundle bundle = new Bundle(1);
        bundle.putParcelable("intent", intent);
        return bundle;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        Intrinsics.checkNotNullParameter(authTokenType, "authTokenType");
        log.info("getAuthTokenLabel for " + authTokenType);
        // Every token type gets the same brand label; BrandConfig is resolved from the root scope
        // anew on each call.
        String string = ((BrandConfig) getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(BrandConfig.class), null, null)).resources.getString(R.string.BRAND_ACCOUNT_TYPE_LABEL);
        Intrinsics.checkNotNullExpressionValue(string, "resources.getString(R.st\u2026BRAND_ACCOUNT_TYPE_LABEL)");
        return string;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        Intrinsics.checkNotNullParameter(response, "response");
        Intrinsics.checkNotNullParameter(account, "account");
        log.info("updateCredentials for " + account);
        // Carries the same extras as the getAuthToken login path but, unlike the other login
        // intents here, adds no reorder flag.
        Intent loginIntent = LoginActivity.createIntent(this.context, options);
        loginIntent.putExtra("mailboxNumber", account.name);
        loginIntent.putExtra("authtokenType", authTokenType);
        loginIntent.putExtra("accountAuthenticatorResponse", response);
        Bundle bundle = new Bundle(1);
        bundle.putParcelable("intent", loginIntent);
        return bundle;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Intrinsics.checkNotNullParameter(response, "response");
        Intrinsics.checkNotNullParameter(account, "account");
        Intrinsics.checkNotNullParameter(features, "features");
        // Answers false for every feature list, empty or not, so any feature query about this
        // account type says no.
        Bundle bundle = new Bundle();
        bundle.putBoolean("booleanResult", false);
        return bundle;
    }

    @Override
    public Koin getKoin() {
        // Every BrandConfig lookup in this class goes through this global Koin instance, so Koin
        // must be started before the account manager calls in.
        return KoinJavaComponent.getKoin();
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }
    }
}
