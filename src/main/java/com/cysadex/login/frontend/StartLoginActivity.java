/*
 * Drives the pre-login flow that is shared by several activities, each of which fixes its
 * ActivityType through the constructor. onCreate takes any dynamic-link values from the intent,
 * and ensureServiceBound binds AppService. The connection callback fills accountInterface,
 * dataStore and serviceInterface and then calls routeLogin. routeLogin combines the current
 * mailbox, preference flags and intent extras and starts exactly one next step, in priority order:
 * rejoin or join a meeting, the landing page, the login-detail search, a branding fetch for a
 * linked provider, signup, terms, opening a mailbox, or adding an account. Branding results come
 * back through cdapResultReceiver. AccountManager results come back through run. A LOGGED_IN
 * broadcast and a successful account result both end in onLoginSuccess, which finishes the
 * activity.
 */
package com.cysadex.login.frontend;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwnerKt;

import com.cysadex.cdap.frontend.ServiceProviderSelectionActivity;
import com.cysadex.common.frontend.EnhancedAccountAuthenticatorActivity;
import com.cysadex.cp.Columbus.R;
import com.cysadex.engine.AppService;
import com.cysadex.global.frontend.LandingPageActivity;
import com.cysadex.global.frontend.SplashScreenActivity;
import com.cysadex.meeting.MeetingUtils;
import com.cysadex.qrscanner.frontend.ScannerActivity;
import com.cysadex.settings.frontend.AboutActivity;

import java.io.IOException;
import java.util.Set;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Reflection;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import max.AccountSync;
import max.ActionReceiver;
import max.Analytics;
import max.BrandConfig;
import max.CallServiceContext;
import max.CallServiceContextImpl;
import max.CdapResult;
import max.CursorMappers;
import max.DynamicLinkCoroutine;
import max.AnalyticsParams;
import max.ImHelper;
import max.JoinMeetingRunnable;
import max.LastActivity;
import max.LaunchParams;
import max.LinkSessionManager;
import max.Logger;
import max.MailboxCache;
import max.MailboxLookup;
import max.MailboxOpener;
import max.MailboxRepository;
import max.MeetingService;
import max.PasswordStore;
import max.Platform;
import max.Preferences;
import max.ProfileStore;
import max.ServiceBinder;
import max.SettingsStore;
import max.SipSettings;
import max.SyncCallback;
import max.ToastHelper;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.java.KoinJavaComponent;

/**
 * Base class for activities involved in the pre-login process - deciding
 * which server to log into, grabbing branding, entering credentials, signing up etc.
 */
public abstract class StartLoginActivity extends EnhancedAccountAuthenticatorActivity implements AccountManagerCallback<Bundle>, KoinComponent
{
  /**
   * Shared by every instance. It reports the same analytics event with the value "True" when
   * branding came from a link, "False" when the lookup failed, or "Not required" when a provider
   * was already stored.
   */
  public static final DeepLinkTracker TRACKER = new DeepLinkTracker();

  public static final Logger LOG = new Logger(StartLoginActivity.class);

  /**
   * Assigned from the binder in onServiceConnected and cleared in onServiceDisconnected.
   * routeLogin does nothing at all while it is null.
   */
  public ProfileStore                              accountInterface;

  /**
   * routeLogin casts this to CallServiceContextImpl to reach accountSync. A binder that supplies
   * any other implementation makes that cast throw ClassCastException.
   */
  public CallServiceContext                        dataStore;

  /**
   * True only after bindService reported success. It decides whether ensureServiceBound routes
   * straight away or binds first, and whether unbindAppService has anything to undo.
   */
  public boolean                                   serviceBound;

  /**
   * Stays null when the bound binder is not a ServiceBinder. In that case accountInterface and
   * dataStore are left as they were.
   */
  public ServiceBinder                             serviceInterface;

  /**
   * Dynamic-link values. They come from intent extras in onCreate, from parseDeepLink, or, for
   * FindLoginDetailsActivity, from the preferences and password store that cdapResultReceiver
   * reads back. buildDynamicLinkBundle forwards all three only when cdapId is non-null.
   */
  public String                                    cdapId;
  public String                                    subscriber;
  public String                                    password;
  /**
   * Set when branding arrived by link. It stops routeLogin from entering the provider-fetch branch
   * again, so the next route goes on to signup, terms or a mailbox.
   */
  public boolean                                   cdapRetrieved;

  /**
   * Passed to MailboxOpener when a mailbox is opened.
   */
  public SyncCallback                              accountCallback;

  /**
   * Fixed for the life of the activity. routeLogin branches on it, and launchIntent uses it to
   * decide the IsFirstActivity extra.
   */
  public final ActivityType                        activityType;

  /**
   * LazyThreadSafetyMode.NONE does no locking. The BrandConfig lookup runs on the first
   * getSettings call and its result is cached without synchronization.
   */
  public final Lazy                                settingsLazy = LazyKt.lazy(LazyThreadSafetyMode.NONE,
                                                                                          new SettingsLazy(this, null, null));

  /**
   * Resolved on the first getPlatform call. In this class that call happens only in onDestroy.
   */
  public final Lazy                                platformLazy = LazyKt.lazy(LazyThreadSafetyMode.NONE,
                                                                                          new PlatformLazy(this, null, null));

  /**
   * Handles the broadcast that ends a provider branding fetch. It is registered in onStart for
   * FindLoginDetailsActivity, or in routeLogin for LandingPageActivity and ScannerActivity, and it
   * is unregistered in onStop.
   */
  public final ActionReceiver                      cdapResultReceiver = new ActionReceiver("com.cysadex.cp.Columbus.CdapRequestComplete")
                                                                      {
                                                                        @Override
                                                                        public void onReceive(Context context, Intent intent)
                                                                        {
                                                                          // A missing extra falls back to ordinal 7 of
                                                                          // CdapResult. A value outside the enum's range
                                                                          // throws ArrayIndexOutOfBoundsException.
                                                                          CdapResult result = CdapResult.values()[intent.getIntExtra("CdapResult", 7)];
                                                                          LOG.debug("Received CDAP result: " + result);

                                                                          // Dismisses the non-cancelable progress dialog that
                                                                          // routeLogin showed before launching the fetch.
                                                                          removeDialog(20);
                                                                          // FindLoginDetailsActivity never takes the
                                                                          // direct-listener path in routeLogin, so its link
                                                                          // values were stashed in Preferences and
                                                                          // PasswordStore. They are read back into the fields
                                                                          // here and then deleted, so each stash is consumed
                                                                          // once.
                                                                          if (StartLoginActivity.this instanceof FindLoginDetailsActivity)
                                                                          {
                                                                            cdapId = Preferences.getString("com.cysadex.cp.Columbus.dynamicCdapId");
                                                                            subscriber = Preferences.getString("com.cysadex.cp.Columbus.dynamicSubscriber");
                                                                            PasswordStore passwordStore = (PasswordStore) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(PasswordStore.class), null, null);
                                                                            password = passwordStore.get("com.cysadex.cp.Columbus.dynamicPassword");
                                                                            Preferences.remove("com.cysadex.cp.Columbus.dynamicCdapId");
                                                                            Preferences.remove("com.cysadex.cp.Columbus.dynamicSubscriber");
                                                                            passwordStore = (PasswordStore) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(PasswordStore.class), null, null);
                                                                            passwordStore.remove("com.cysadex.cp.Columbus.dynamicPassword");
                                                                          }

                                                                          // CdapResult constants not listed below fall through
                                                                          // the switch and leave the screen unchanged.
                                                                          switch (result)
                                                                          {
                                                                            case SUCCESS:
                                                                            {
                                                                              LOG.debug("CDAP retrieval successful");
                                                                              break;
                                                                            }
                                                                            case ANDROID_VALIDATION_FAILURE:
                                                                            case MULTIPLE_ENTRIES_FAILURE:
                                                                            case NO_ENTRY_FAILURE:
                                                                            case OWNER_FAILURE:
                                                                            case UNKNOWN_ERROR:
                                                                            {
                                                                              // Every lookup failure is recorded as "False" and
                                                                              // sends the user to manual provider selection.
                                                                              TRACKER.trackLaunch("False");
                                                                              LOG.debug("CDAP retrieval was not successful, reason: " + result.name() + " " +
                                                                                        "CDAP ID = " + cdapId + ", taking user to CDAP selection screen");
                                                                              showProviderSelection();
                                                                              break;
                                                                            }
                                                                            case CANNOT_RESOLVE_HOST:
                                                                            {
                                                                              LOG.debug("Cannot resolve host");
                                                                              // Only ScannerActivity reacts to a host lookup
                                                                              // failure, by showing a toast and closing itself.
                                                                              // Other subclasses stay where they are.
                                                                              if (StartLoginActivity.this instanceof ScannerActivity) {
                                                                                  ScannerActivity scanner = (ScannerActivity) StartLoginActivity.this;
                                                                                  ScannerActivity.LOG.debug("No network connection available - return to FindLoginDetails");
                                                                                  new ToastHelper(scanner).showToast(R.string.error_cdap_no_network_connection, Toast.LENGTH_LONG);
                                                                                  scanner.finish();
                                                                              }
                                                                              break;
                                                                            }
                                                                            case SUCCESS_BY_LINK:
                                                                            {
                                                                              LinkSessionManager.Companion.getInstance().register(StartLoginActivity.this);
                                                                              TRACKER.trackLaunch("True");
                                                                              // Must be set before ensureServiceBound. If the
                                                                              // service is already bound, routeLogin runs
                                                                              // immediately and needs this flag to skip the
                                                                              // provider-fetch branch.
                                                                              cdapRetrieved = true;
                                                                              ensureServiceBound();
                                                                              if (StartLoginActivity.this instanceof ScannerActivity) {
                                                                                  ((ScannerActivity) StartLoginActivity.this).finish();
                                                                              }
                                                                              LOG.debug("CDAP retrieval successful");
                                                                              break;
                                                                            }
                                                                          }
                                                                        }
                                                                      };

  public final ServiceConnection                   serviceConnection  = new ServiceConnection()
                                                                      {
                                                                        @Override
                                                                        public void onServiceConnected(ComponentName name, IBinder binder)
                                                                        {
                                                                          LOG.debug("onServiceConnected: " + name + ", " + binder);

                                                                          // A binder that is not a ServiceBinder gives a null
                                                                          // serviceInterface. The guard below then keeps the
                                                                          // previous accountInterface and dataStore.
                                                                          serviceInterface = (binder instanceof ServiceBinder) ? (ServiceBinder) binder : null;
                                                                          if (serviceInterface != null)
                                                                          {
                                                                            accountInterface = serviceInterface.getFaService();
                                                                            dataStore = serviceInterface.getContextService();
                                                                          }
                                                                          LOG.debug("with accountInterface: " + accountInterface);
                                                                          // Runs on every connection, including a reconnect
                                                                          // after the service was disconnected.
                                                                          routeLogin();
                                                                        }

                                                                        @Override
                                                                        public void onServiceDisconnected(ComponentName name)
                                                                        {
                                                                          LOG.debug("onServiceDisconnected: " + name);

                                                                          // serviceBound is not reset here. A later
                                                                          // ensureServiceBound therefore calls routeLogin,
                                                                          // which returns early while accountInterface is
                                                                          // null.
                                                                          accountInterface = null;
                                                                          serviceInterface = null;
                                                                        }
                                                                      };

  /**
   * Registered in onCreate and unregistered in onDestroy. It therefore listens for the whole life
   * of the activity, not only while it is started.
   */
  public final ActionReceiver                      loggedInReceiver   = new ActionReceiver("com.cysadex.cp.Columbus.LOGGED_IN")
                                                                      {
                                                                        @Override
                                                                        public void onReceive(Context context, Intent intent)
                                                                        {
                                                                          LOG.debug("Successful log in");
                                                                          onLoginSuccess();
                                                                        }
                                                                      };

  /** Decides which activity to launch once the app service is bound */
  public final void routeLogin()
  {
    // When the service is unbound, or bound with a binder that is not a ServiceBinder, nothing is
    // launched and even the splash screen is left open.
    if (accountInterface != null)
    {
      // Only the meeting branch sets this. That keeps the splash screen from being finished here,
      // because that branch handles it through finishAndRemoveTask or JoinMeetingRunnable.
      boolean handledRedirections = false;

      boolean LoggedInBefore;
      boolean hasServiceProvider;
      boolean hasStoredValues = true;

      // Read the current mailbox, if any
      AccountSync accountSync = ((CallServiceContextImpl) dataStore).accountSync;
      MailboxCache mailboxCache = accountSync.mailboxCache;
      ContentValues storedValues;
      // Query and conversion happen while holding the cache's monitor, so they cannot interleave
      // with other code that locks the same object.
      synchronized (mailboxCache)
      {
        Cursor cursor = mailboxCache.query();
        if (cursor != null)
        {
          cursor.moveToFirst();
          // toContentValues is applied to the first row only. Any further rows are ignored.
          storedValues = CursorMappers.Companion.toContentValues(cursor);
          cursor.close();
        }
        else
        {
          storedValues = null;
        }
      }
      if (storedValues == null) {
        // With no current mailbox, every account of the app's type is removed from AccountManager,
        // with no callback and no handler.
        hasStoredValues = false;
        Account[] accounts = accountSync.accountManager.manager.getAccountsByType(Preferences.ACCOUNT_TYPE);
        for (Account account : accounts)
        {
          AccountSync.LOG.debug("Remove account " + account);
          accountSync.accountManager.manager.removeAccount(account, null, null);
        }
      }
      // -1 means "no mailbox". For example, after the OTP deletion below, the id becomes -1 and
      // hasStoredValues becomes false.
      Long currentMailboxId = hasStoredValues ? storedValues.getAsLong("_id") : Long.valueOf(-1L);
      LOG.debug((hasStoredValues ? "Has " : "Doesn't have ") +
                "current mailbox " +
                (hasStoredValues ? currentMailboxId : ""));

      // When the brand requires OTP and OTP was never completed, the stored mailbox is deleted and
      // treated as absent. This also changes the default used for HasLoggedIn below.
      if (getSettings().otpAuthRequired &&
          hasStoredValues &&
          !Preferences.getBoolean("otpAuthComplete", false))
      {
        LOG.debug("VoWifi client no longer authenticated, deleting mailbox, id = " + currentMailboxId);
        accountInterface.delete(currentMailboxId);
        currentMailboxId = -1L;
        hasStoredValues = false;
      }

      // If HasLoggedIn was never written, having a current mailbox counts as having logged in
      // before.
      LoggedInBefore = Preferences.getBoolean("com.cysadex.cp.Columbus.HasLoggedIn",
                                              hasStoredValues);
      // A stored provider id counts only for a user who has logged in before. A new user with a
      // leftover id is still treated as having no provider.
      hasServiceProvider = LoggedInBefore && Preferences.contains("com.cysadex.cp.Columbus.ServiceProviderID");
      LOG.debug((hasServiceProvider ? "Found" : "No") +
                " stored service provider");
      LOG.debug("Is using CDAP");
      boolean registered = getSettings().hasAmeetCredentials();
      boolean hasMailboxId = getIntent().hasExtra("MailboxId");
      // A meeting counts as requested whenever LaunchParams can be parsed from the launching
      // intent.
      boolean isMeetingRequested = LaunchParams.Companion.parse(getIntent()) != null;

      // Determine whether we can immediately re-authenticate against the mailbox we're in
      boolean canReauthenticate = false;
      if (hasStoredValues)
      {
        // canReauthenticate is the inverse of shouldReauthenticate. For example, a mailbox that
        // MailboxRepository finds gives shouldReauthenticate true, so canReauthenticate is false.
        canReauthenticate = !shouldReauthenticate(currentMailboxId);
      }

      // Whether the previous activity was FindLoginDetailsActivity
      String lastClassName = LastActivity.className;
      // onStart records every subclass except the splash screen. This is true only when the most
      // recently started one was FindLoginDetailsActivity.
      boolean launchedFrom = false;
      if (lastClassName != null && lastClassName.equals(FindLoginDetailsActivity.class.getName()))
      {
        launchedFrom = true;
      }

      // Route to different activities in priority order
      if (registered && serviceInterface.getG11Service() != null && isMeetingRequested)
      {
        // The user is fully registered and has asked to join a meeting
        Intent meetingIntent = getIntent();
        // Meeting branch, taken when the user is registered, the meeting service is present and a
        // meeting was requested. Its own logic decides what to do with the splash screen.
        MeetingService meetingInterface = serviceInterface.getG11Service();
        boolean isSplashScreen = activityType == ActivityType.SPLASHSCREEN;
        LaunchParams launchParams = LaunchParams.Companion.parse(meetingIntent);
        if (meetingInterface.isInMeeting(launchParams.meetingId))
        {
          MeetingUtils.LOG.debug("Asked to join a meeting we are already in. Return to it.");
          // AppService is asked to bring back the current meeting, and a splash screen then
          // removes its whole task.
          Intent returnIntent = new Intent(this, AppService.class);
          returnIntent.setAction("com.cysadex.cp.Columbus.meeting.RETURN_TO_MEETING");
          startService(returnIntent);
          if (isSplashScreen)
          {
            finishAndRemoveTask();
          }
        }
        else
        {
          // JoinMeetingRunnable receives canReauthenticate, the account service and whether this
          // is the splash screen. It runs once any current meeting has been left, if leaving is
          // needed.
          MeetingUtils.INSTANCE.leaveMeetingToJoinNewIfRequired(this,
                                                                meetingInterface,
                                                                new JoinMeetingRunnable(this,
                                                                                        meetingIntent,
                                                                                        canReauthenticate,
                                                                                        accountInterface,
                                                                                        isSplashScreen));
        }
        handledRedirections = true;
      }
      else if (registered && !canReauthenticate && activityType == ActivityType.SPLASHSCREEN && !launchedFrom)
      {
        // The user is fully registered, but needs to login again or make a choice
        LOG.debug("Need to select action - login or join meeting");
        // Reached from the splash screen when the user is registered but the mailbox is not
        // directly usable, unless the previous screen was FindLoginDetailsActivity. The link
        // values are forwarded to the landing page.
        Intent intent = new Intent(this, LandingPageActivity.class);
        intent.putExtras(buildDynamicLinkBundle());
        launchIntent(intent);
      }
      else if (activityType == ActivityType.LANDING_PAGE &&
               (cdapId == null || cdapId.isEmpty()) && !LoggedInBefore)
      {
        // Very new user
        Intent intent = new Intent(this, FindLoginDetailsActivity.class);
        // Taken only on the landing page with no link provider id and no earlier login.
        launchIntent(intent);
      }
      else if (!hasServiceProvider && activityType != ActivityType.CHOOSE_PROVIDER &&
               activityType != ActivityType.POST_CDAP && !cdapRetrieved)
      {
        // The provider-fetch branch is skipped on the provider-choice and post-CDAP screens and
        // after a link has already succeeded.
        if (cdapId != null && !cdapId.isEmpty())
        {
          LOG.debug("Service provider ID received from dynamic link, " +
                    "dynamicCdapId = " + cdapId);

          // Fetch branding for the service provider from the dynamic link
          if (this instanceof LandingPageActivity ||
              this instanceof ScannerActivity)
          {
            // LandingPageActivity and ScannerActivity listen for the fetch result themselves. All
            // other subclasses stash the link values instead, for FindLoginDetailsActivity's
            // receiver to consume.
            cdapResultReceiver.register();
          }
          else
          {
            Preferences.putString("com.cysadex.cp.Columbus.dynamicCdapId",
                                  cdapId);
            Preferences.putString("com.cysadex.cp.Columbus.dynamicSubscriber",
                                  subscriber);

            // Keep the dynamic password until it's used
            PasswordStore passwordStore = (PasswordStore) getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(PasswordStore.class), null, null);
            // Any old dynamic password is removed, then the new one is written through the store's
            // SharedPreferences. apply updates memory at once and writes to disk asynchronously.
            passwordStore.remove("com.cysadex.cp.Columbus.dynamicPassword");
            SharedPreferences.Editor editor = passwordStore.preferences.edit();
            editor.putString("com.cysadex.cp.Columbus.dynamicPassword", password);
            editor.apply();
          }
          // The last update time and, below, the branding revision are cleared. This leaves no
          // stored branding state tied to the previous provider.
          Preferences.remove("com.cysadex.cp.Columbus.LastCDAPUpdateTime");

          showDialog(20);
          String serviceProviderId = cdapId;
          LOG.info("Service provider id from dynamic link: " + serviceProviderId);
          // The link's id is stored as the service provider before the fetch starts, so later
          // routes see hasServiceProvider as true.
          Preferences.putString("com.cysadex.cp.Columbus.ServiceProviderID",
                                serviceProviderId);
          Preferences.remove("com.cysadex.cp.Columbus.BrandingRevision");
          showDialog(20);

          // The coroutine runs in the activity's lifecycleScope, which cancels it when the
          // activity is destroyed.
          BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this),
                            EmptyCoroutineContext.INSTANCE,
                            CoroutineStart.DEFAULT,
                            new DynamicLinkCoroutine(this, null));
        }
        else
        {
          LOG.debug("No service provider ID in dynamic link. Launching CDAP selection screen");
          showProviderSelection();
        }
      }
      else
      {
        // The Signup flag falls back to PrefsEULA, and then to false.
        boolean isSignedUp = Preferences.getBoolean("com.cysadex.cp.Columbus.Signup",
                                                    Preferences.getBoolean("com.cysadex.cp.Columbus.PrefsEULA", false));
        BrandConfig brandConfig = (BrandConfig) IncomingOutgoingSignupActivity.Companion.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(BrandConfig.class), null, null);
        if (brandConfig.isVoipAllowed() && !isSignedUp)
        {
          // Signup is required only when the brand allows VoIP and the user has not signed up.
          LOG.debug("Need incoming/outgoing signup");
          Intent intent = new Intent(this, IncomingOutgoingSignupActivity.class);
          intent.putExtras(buildDynamicLinkBundle());
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          launchIntent(intent);
        }
        else if (TermsActivity.Companion.needsAppEula() || TermsActivity.Companion.needsCarrierEula())
        {
          LOG.debug("Need to agree to terms");
          Intent intent = new Intent(this, TermsActivity.class);
          // The carrier EULA is shown directly only when the app EULA is already accepted. For
          // example, needsAppEula false and needsCarrierEula true put true here.
          intent.putExtra("ShowCarrierEula", !TermsActivity.Companion.needsAppEula());
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          launchIntent(intent);
        }
        else if (hasMailboxId && getIntent().getLongExtra("MailboxId", -1) != -1L)
        {
          // Taken only when the extra exists and is not -1, so -1 acts as "no mailbox".
          long mailboxId = getIntent().getLongExtra("MailboxId", -1L);
          LOG.debug("Mailbox ID on Intent: " + mailboxId);
          openMailbox(mailboxId);
        }
        else if (!hasStoredValues)
        {
          // No mailbox exists, including the case where the OTP check above deleted it.
          LOG.debug("No mailbox, need to add account");
          addNewAccount();
        }
        else if (getIntent().getBooleanExtra("ForceAddAccount", false))
        {
          // A caller can force a new account even when a usable mailbox exists.
          LOG.debug("Add account as CoS has changed");
          addNewAccount();
        }
        else if (currentMailboxId != null && currentMailboxId == -1L)
        {
          // Reached only when a stored mailbox row itself has _id -1.
          LOG.debug("Add account as last resort");
          addNewAccount();
        }
        else
        {
          // There is an existing mailbox, get the user to login as it
          LOG.debug("Already have mailbox - launch it");
          // Opening may still go through confirmCredentials, depending on shouldReauthenticate.
          openMailbox(currentMailboxId);
        }
      }

      // Finish the activity if required
      if (activityType == ActivityType.SPLASHSCREEN &&
          !handledRedirections)
      {
        // The splash screen closes after any route except the meeting branch. If accountInterface
        // is null, routeLogin returns before this point.
        finish();
      }
    }
  }

  // Whether the user must enter credentials again for the given mailbox
  public final boolean shouldReauthenticate(long mailboxId)
  {
    // The lookup result is used only as a null check. A found record alone makes the method return
    // true.
    MailboxLookup repo = (MailboxRepository) getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(MailboxRepository.class), null, null);
    MailboxLookup.Match mailboxRecord = repo.find(repo.index, mailboxId);
    SettingsStore data = (SettingsStore) getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(SettingsStore.class), null, null);
    // Credentials also need resetting when the settings store is enabled or pending while no SIP
    // outbound proxy is set.
    boolean resetAccountCredentials = (data.isEnabled() || data.isPending()) &&
                                      ((SipSettings) getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(SipSettings.class), null, null)).getOutboundProxy() == null;
    // Example: the store is disabled and the repository finds the mailbox, so the result is true.
    // Nothing is found and the store is disabled, so the result is false.
    return resetAccountCredentials || (mailboxRecord != null);
  }

  public final void unbindAppService()
  {
    // The flag guard stops unbindService being called on a connection that is not bound, which
    // Android rejects with IllegalArgumentException.
    if (serviceBound)
    {
      super.unbindService(serviceConnection);
      serviceBound = false;
    }
  }

  public final void addNewAccount()
  {
    LOG.debug("Add a new account");
    // Options carry the link values only when cdapId is set. Otherwise null is passed.
    Bundle bundle = buildDynamicLinkBundle();
    AccountManager accountManager = AccountManager.get(this);

    // Passing this activity lets AccountManager start the authenticator screen itself. The result
    // is delivered to run.
    accountManager.addAccount(Preferences.ACCOUNT_TYPE, Preferences.ACCOUNT_TYPE, null, cdapId != null ? bundle : null
                              /* addAccountOptions */,
                              this /* activity */,
                              this /* callback */,
                              null /* handler */);
  }

  public final void parseDeepLink(Uri deepLink)
  {
    // Parameter names match case-insensitively. getQueryParameter returns the first value of a
    // repeated name. Fields are overwritten only when their parameter is present.
    Set<String> parameters = deepLink.getQueryParameterNames();
    for (String parameter : parameters)
    {
      if (parameter.equalsIgnoreCase("android_id"))
      {
        cdapId = deepLink.getQueryParameter(parameter);
        LOG.debug("Deep link CDAP ID = " + cdapId);
      }
      else if (parameter.equalsIgnoreCase("subscriber"))
      {
        subscriber = deepLink.getQueryParameter(parameter);
        LOG.debug("Deep link subscriber number = " + subscriber);
      }
      else if (parameter.equalsIgnoreCase("password"))
      {
        password = deepLink.getQueryParameter(parameter);
      }
    }

    // An empty or missing id stops here, leaving UseDevCdap and the tracker untouched.
    if (cdapId == null || cdapId.isEmpty())
    {
      // No CDAP ID in the link
      return;
    }

    if (cdapId.startsWith("cdapdev_"))
    {
      // The prefix is stripped and the dev flag is set. For example, "cdapdev_abc" has the prefix
      // at index 0, and 0 + 8 gives "abc".
      cdapId = cdapId.substring(cdapId.indexOf("cdapdev_") + 8);
      Preferences.putBoolean("com.cysadex.cp.Columbus.UseDevCdap", true);
    }
    else
    {
      Preferences.putBoolean("com.cysadex.cp.Columbus.UseDevCdap", false);
    }

    // A provider already stored means the link was not needed to identify one.
    if (Preferences.contains("com.cysadex.cp.Columbus.ServiceProviderID"))
    {
      // A service provider is already stored
      TRACKER.trackLaunch("Not required");
    }
  }

  @Override
  public void onCreate(Bundle icicle)
  {
    // Registered before super.onCreate, so the receiver is already active while the base class
    // sets up.
    loggedInReceiver.register();

    // These keys match those written by buildDynamicLinkBundle. Link values therefore travel from
    // one pre-login screen to the next through launched intents.
    if (getIntent().hasExtra("DYNAMIC_LINK_ANDROID_ID_KEY"))
    {
      cdapId = getIntent().getStringExtra("DYNAMIC_LINK_ANDROID_ID_KEY");
      subscriber = getIntent().getStringExtra("DYNAMIC_LINK_SUBSCRIBER_KEY");
      password = getIntent().getStringExtra("DYNAMIC_LINK_PASSWORD_KEY");
    }
    super.onCreate(icicle);
  }

  /**
   * Identifies which screen the subclass is. routeLogin and launchIntent compare against these
   * values.
   */
  public enum ActivityType
  {
    SPLASHSCREEN,

    LANDING_PAGE,

    CHOOSE_PROVIDER,

    POST_CDAP,

    FIND_LOGIN_DETAILS,

    // The user has scanned a QR code to log in
    QR_SCANNER
  };

  public StartLoginActivity(ActivityType activityType)
  {
    super();
    // Subclasses pass their type here. It never changes afterwards.
    this.activityType = activityType;
  }

  @Override
  public Dialog onCreateDialog(int id)
  {
    Dialog dialog = null;
    // Dialog 20 is the progress dialog for a branding fetch. It cannot be cancelled, and it stays
    // until cdapResultReceiver removes it.
    if (id == 20)
    {
      ProgressDialog progressDialog = new ProgressDialog(this);
      progressDialog.setMessage(getString(R.string.please_wait));
      progressDialog.setCancelable(false);
      dialog = progressDialog;
    }
    else
    {
      dialog = super.onCreateDialog(id);
    }
    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater menuInflater = getMenuInflater();
    // The about item is handled in onOptionsItemSelected. Other items go to the superclass.
    menuInflater.inflate(R.menu.prelogin_menu, menu);

    return true;
  }

  @Override
  public void onDestroy()
  {
    loggedInReceiver.unregister();
    // Cancels the Platform job. This is the first getPlatform call in this class, so the Koin
    // lookup happens here.
    getPlatform().job.cancel(null);
    super.onDestroy();
    // Unbinds after super.onDestroy. The serviceBound check makes this a no-op if binding never
    // succeeded.
    unbindAppService();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean result = true;
    if (item.getItemId() == R.id.prelogin_menu_about)
    {
      LOG.info("Menu option for about menu pressed");
      Intent newIntent = new Intent(this, AboutActivity.class);
      startActivity(newIntent);
    }
    else
    {
      result = super.onOptionsItemSelected(item);
    }
    return result;
  }

  @Override
  public void onStart()
  {
    // Pairs with the unregister in onStop, so FindLoginDetailsActivity hears results only while it
    // is started.
    if (this instanceof FindLoginDetailsActivity)
    {
      cdapResultReceiver.register();
    }

    if (!(this instanceof SplashScreenActivity))
    {
      // Read by routeLogin to detect that FindLoginDetailsActivity was the previous screen. The
      // splash screen never overwrites it.
      LastActivity.className = getClass().getName();
    }

    super.onStart();
  }

  @Override
  public void onStop()
  {
    // Covers both registration points, the one in onStart and the one in routeLogin.
    cdapResultReceiver.unregister();
    super.onStop();
  }

  /**
   * Returns an empty bundle when cdapId is null. subscriber and password may be null inside a
   * non-empty one.
   */
  public final Bundle buildDynamicLinkBundle()
  {
    Bundle bundle = new Bundle();
    if (cdapId != null)
    {
      bundle.putString("DYNAMIC_LINK_ANDROID_ID_KEY", cdapId);
      bundle.putString("DYNAMIC_LINK_SUBSCRIBER_KEY", subscriber);
      bundle.putString("DYNAMIC_LINK_PASSWORD_KEY", password);
    }
    return bundle;
  }

  /**
   * Receives the result of both addAccount and confirmCredentials.
   */
  @Override
  public void run(AccountManagerFuture<Bundle> response)
  {
    Bundle result;
    try
    {
      result = response.getResult();
      LOG.debug("AccountManager has returned for " + this);
      // Bundle.getLong returns 0 when MailboxId is absent.
      long mailboxId = result.getLong("MailboxId");
      MailboxOpener.INSTANCE.open(this,
                                  mailboxId,
                                  accountCallback,
                                  null /* no screen extras */,
                                  null);
      onLoginSuccess();
    }
    catch (OperationCanceledException e)
    {
      LOG.debug("User cancelled login, exiting");
      // true marks a user cancel. false marks an authenticator or I/O failure. Subclasses can
      // react to either by overriding onLoginFailed.
      onLoginFailed(true);
    }
    catch (AuthenticatorException e)
    {
      LOG.debug("Failed to login, exiting: " + e);
      onLoginFailed(false);
    }
    catch (IOException e)
    {
      LOG.debug("IOException, exiting: " + e);
      onLoginFailed(false);
    }
  }

  public final void launchIntent(Intent intent)
  {
    LOG.debug("Launch activity: " + intent);
    // IsFirstActivity is true only when the launching screen is the splash screen.
    startActivity(intent.putExtra("IsFirstActivity",
                                  activityType == ActivityType.SPLASHSCREEN));
  }

  public final void openMailbox(long mailboxId)
  {
    // A mailbox that needs no re-authentication opens directly, with this intent's extras and data
    // passed on.
    if (!shouldReauthenticate(mailboxId))
    {
      MailboxOpener.INSTANCE.open(this,
                                  mailboxId,
                                  accountCallback,
                                  getIntent().getExtras(),
                                  getIntent().getData());
    }
    else
    {
      // If the account service has no values for the id, the mailbox is replaced by a new account
      // instead.
      ContentValues values = accountInterface.getValuesById(mailboxId);
      if (values == null)
      {
        LOG.warn("No mailbox data found for mailbox " + mailboxId);
        addNewAccount();
      }
      else
      {
        // Force user to login again to mailbox
        LOG.debug("Force user to login again to mailbox " + mailboxId);
        String accountNumber = values.getAsString("number");
        LOG.debug("Make user login again for account " + accountNumber);
        // The account is rebuilt from the stored number and the app's account type, so
        // confirmCredentials targets that AccountManager entry.
        Account account = new Account(accountNumber, Preferences.ACCOUNT_TYPE);
        AccountManager manager = AccountManager.get(this);
        Bundle bundle = cdapId != null ? buildDynamicLinkBundle() : null;
        manager.confirmCredentials(account,
                                   bundle /* options */,
                                   this /* activity */,
                                   this /* callback */,
                                   null /* handler */);
      }
    }
  }

  public final void ensureServiceBound()
  {
    // Already bound: routing happens now. Otherwise routeLogin waits for onServiceConnected.
    if (serviceBound)
    {
      routeLogin();
    }
    else
    {
      LOG.debug("Bind to AppService");
      // If bindService returns false, serviceBound stays false and the next call tries to bind
      // again.
      serviceBound = bindService(new Intent(this, AppService.class),
                                 serviceConnection,
                                 Context.BIND_AUTO_CREATE);
    }
  }

  public final void showProviderSelection()
  {
    LOG.debug("Failed fetching branding for service provider id received from dynamic link");
    // Used both for failed lookups and for links without a provider id.
    launchIntent(new Intent(this, ServiceProviderSelectionActivity.class));
  }

  /**
   * A hook that subclasses can override. The base version only logs.
   */
  public void onLoginFailed(boolean cancelled)
  {
    LOG.debug("Login " + ((cancelled) ? "cancelled" : "failed"));
  }

  /**
   * Reached from run and from loggedInReceiver. ImHelper is notified before the activity finishes.
   */
  public final void onLoginSuccess()
  {
    LOG.debug("Login success");
    ((ImHelper) getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ImHelper.class), null, null)).notifyLoggedIn(this);
    this.finish();
  }

  public final BrandConfig getSettings()
  {
    return (BrandConfig) settingsLazy.getValue();
  }

  public final Platform getPlatform()
  {
    return (Platform) platformLazy.getValue();
  }

  public static final class DeepLinkTracker implements KoinComponent
  {
    /**
     * Sends the "App launched using CDAP login link" event with one property carrying the given
     * value.
     */
    public final void trackLaunch(String launchedWithoutProvider)
    {
      AnalyticsParams properties = new AnalyticsParams(1);
      properties.put("service provider identified",
                     launchedWithoutProvider);
      ((Analytics) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(Analytics.class), null, null)).track("App launched using CDAP login link",
                                                                                                                                              properties);
    }

    @Override
    public Koin getKoin()
    {
      // Uses the global Koin instance rather than any activity's.
      return KoinJavaComponent.getKoin();
    }
  }
}
