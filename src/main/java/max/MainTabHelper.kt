/*
 * Runs the main tabbed activity's startup, resume, error and logout behaviour on behalf of the
 * activity it wraps. onCreate shows any error passed in the intent, starts the
 * battery-optimization check unless a startup prompt is shown instead, and warns about repeated
 * restarts. onResume shows a recent-crash dialog, sends the user to TermsActivity when a EULA is
 * pending, starts AppService work and runs a deferred battery check. Logout goes through
 * performLogout, which refuses while a native call, VoIP call or meeting is active. Dependencies
 * come lazily from Koin, and the battery flags live in the companion object, so all instances in
 * the process share them.
 */
package max

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.format.DateUtils
import android.view.View
import android.widget.CheckBox
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.cysadex.cp.Columbus.R
import com.cysadex.engine.AppService
import com.cysadex.global.App
import com.cysadex.login.frontend.TermsActivity
import com.cysadex.pjsip.PJSUA
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent

/**
 * The class is open so that tests can override showBatteryJustificationDialog.
 */
open class MainTabHelper(private val activity: AppCompatActivity) :
    BaseHelper(activity), ServiceProviderListener,
    KoinComponent {

    /**
     * Holds the dialog most recently shown by onCreate's error path or showLogoutBlockedDialog, so
     * that onDestroy can dismiss it; the repeated-kills and crash dialogs are not stored here.
     */
    private var dialog: AlertDialog? = null

    /**
     * Fixed per instance by InstanceIds.next() and passed as the id to logout, to the
     * TermsActivity "MailboxId" extra and to updateInbox.
     */
    private val createdAt: Long = InstanceIds.next()

    /**
     * The JvmName is needed because a property named errorProvider would generate a JVM getter
     * getErrorProvider(), which would clash with the explicit function of that name below; the
     * value is resolved from Koin on first use, without locking.
     */
    @get:JvmName("errorProviderValue")
    private val errorProvider: BrandConfig by lazy(LazyThreadSafetyMode.NONE) {
        getKoin().get()
    }

    /**
     * Resolved lazily from Koin, and its scope is cancelled in onDestroy.
     */
    private val eulaManager: EulaManager by lazy(LazyThreadSafetyMode.NONE) {
        getKoin().get()
    }

    override fun onServiceProviderInvalid() {
        // The service provider ID is invalid, so log out.
        LOG.warn("CDAP service provider id was invalid - logout")
        // The local copy makes the null check and the logout call see the same value.
        val accountInterface = accountInterface
        accountInterface?.logout(createdAt, "CDAP Error")
    }

    override fun getActivity(): AppCompatActivity = activity

    override fun onCreate(savedInstanceState: Bundle?) {
        val intent: Intent = activity.intent
        // The -1 default passed to getIntExtra never applies, because hasExtra has already
        // confirmed the extra is present.
        if (intent.hasExtra("error_message_id")) {
            LOG.debug("We've got an error message to show")
            val builder = AlertDialog.Builder(activity)
                .setTitle(R.string.error_dialog_title)
                .setMessage(intent.getIntExtra("error_message_id", -1))
                .setPositiveButton(R.string.global_OK, ErrorDialogOkListener(intent))
            // Include the 'Details' button if there's an error logfile for us to display
            val errorLog = getErrorProvider().getErrorLog()
            // The neutral Details button is added only when the brand config returns an error log.
            if (errorLog != null) {
                builder.setNeutralButton(R.string.details) { _, _ ->
                    showErrorFragment(errorLog, false, 0)
                }
            }
            val dialog = builder.create()
            dialog.show()
            // Stored so that onDestroy dismisses it if the activity goes away while the dialog is
            // open.
            this.dialog = dialog
        }

        // Check battery optimizations now unless a startup prompt is being shown.
        if (!StartupPrompts.showIfNeeded(
                activity,
                StartupPromptCondition.INSTANCE,
                StartupPromptCallback(this)
            )
        ) {
            // Runs only when showIfNeeded returns false.
            checkBatteryOptimization()
        }

        // Warn the user if the app has been restarted repeatedly in the last day.
        val startupTimes = StartupDates.readStartupDates(activity)
        StartupDates.log.debug("Checking startup: have ${startupTimes.size} records")
        // At least five records are needed, and index 0 is treated as the oldest. For example, if
        // the oldest is 20 hours old, 20h < 24h and the warning fires; if it is 30 hours old,
        // nothing happens.
        if (startupTimes.size >= 5) {
            val oldest = startupTimes[0]
            StartupDates.log.debug("Oldest record is $oldest")
            getKoin().get<TimeSource>()
            val now = System.currentTimeMillis()
            // The warning fires only when the oldest of the records is less than a day old.
            if (now - oldest.time < DateUtils.DAY_IN_MILLIS) {
                StartupDates.log.warn("Restarted 5 times in last 24 hours - possibly being killed repeatedly")
                for (i in startupTimes.indices) {
                    StartupDates.log.debug("Startup time $i was: ${startupTimes[i]}")
                }
                getKoin().get<Analytics>().trackEvent("Repeated kills")
                // Using now as the default means an unset preference passes the check (now <=
                // now), so the dialog shows. A stored pause time later than now suppresses it.
                if (Preferences.getLong("com.cysadex.cp.Columbus.RepeatedKillsPauseUntil", now) <= now) {
                    val view = View.inflate(activity, R.layout.startup_check_repeated_kills_dialog, null)
                    // The checkbox id comes from AppCompat's resources, and the box goes to
                    // RepeatedKillsOkListener together with the check time.
                    val box = view.findViewById<CheckBox>(androidx.appcompat.R.id.checkbox)
                    box.setText(R.string.startup_check_repeated_kills_checkbox)
                    val dialog: Dialog = AlertDialog.Builder(activity)
                        .setTitle(R.string.startup_check_repeated_kills_title)
                        .setMessage(
                            activity.getString(
                                R.string.startup_check_repeated_kills_message,
                                activity.getString(R.string.BRAND_NAME)
                            )
                        )
                        .setView(view)
                        .setPositiveButton(android.R.string.ok, RepeatedKillsOkListener(box, now))
                        .create()
                    // Tapping outside dismisses this warning, unlike the crash dialog, which sets
                    // this to false.
                    dialog.setCanceledOnTouchOutside(true)
                    dialog.show()
                }
            }
        }

    }

    /**
     * Dismisses only the dialog tracked in the field, then cancels the EULA manager's own
     * coroutine scope.
     */
    override fun onDestroy() {
        dialog?.dismiss()
        eulaManager.scope.cancel()
    }

    override fun onResume(cl: TabId?) {
        val accountInterface = accountInterface
        if (accountInterface != null) {
            showCrashDialogIfRecent()
        }

        // ShowCarrierEula is true only when the app EULA is already accepted, so only the carrier
        // EULA is pending.
        if (TermsActivity.needsAppEula() || TermsActivity.needsCarrierEula()) {
            LOG.debug("Display new EULA to user")
            val intent = Intent(activity, TermsActivity::class.java)
            intent.putExtra("ShowCarrierEula", !TermsActivity.needsAppEula())
            cl?.let {
                intent.putExtra("TabId", cl)
            }
            // A createdAt of 0 omits the MailboxId extra.
            if (createdAt != 0L) {
                intent.putExtra("MailboxId", createdAt)
            }
            activity.startActivity(intent)
            // finish() does not return from onResume, so the EULA check, service start and
            // analytics below still run after TermsActivity is launched.
            activity.finish()
        }
        // The coroutine is tied to the activity's lifecycleScope, so it is cancelled when the
        // activity is destroyed.
        activity.lifecycleScope.launch {
            eulaManager.checkEula(activity, this@MainTabHelper)
        }

        startBackgroundService()
        getKoin().get<Analytics>().trackEvent("SYS Running")

        // The flag is cleared before the check runs, so one resume consumes each pending request.
        if (batteryCheckPending) {
            batteryCheckPending = false
            checkBatteryOptimization()
        }

    }

    /**
     * The two checks are independent, so a single call can show both the stored error-message
     * fragment and the blocking one.
     */
    override fun onError(errorId: Int) {
        // Show an error log dialog if we've got one.
        if (Preferences.contains("com.cysadex.cp.Columbus.ErrorMessage") && !activity.isFinishing()) {
            LOG.warn("PPS has returned a fatal error")
            showErrorFragment(
                Preferences.getString("com.cysadex.cp.Columbus.ErrorMessage"),
                false,
                R.string.notification_error_title
            )
        }

        // Show a blocking error dialog if the error ID is zero (that means that the user is not
        // allowed to use the application)

        if (errorId == 0 && !activity.isFinishing) {
            LOG.warn("User not allowed to use application")
            // upgrade=true marks this as the blocking fragment shown when errorId is 0.
            showErrorFragment(
                getErrorProvider().getUnavailableText(), true, R.string.ERROR_NOT_CONFIGURED_TITLE
            )
        }
    }

    /**
     * Shows an error dialog fragment.
     *
     * @param description The error message to show.
     * @param upgrade     Whether the dialog is for an upgrade.
     * @param titleId     The ID of the string resource which should be displayed in the title.
     */
    fun showErrorFragment(description: String?, upgrade: Boolean, titleId: Int) {
        // The fragment reaches this helper through a static field, and each call overwrites that
        // field with the latest helper.
        ErrorDialogFragment.helper = this
        val fragment = ErrorDialogFragment()
        val args = Bundle()
        args.putString("ERROR_MESSAGE", description)
        args.putBoolean("UPGRADE", upgrade)
        args.putInt("TITLE_RES", titleId)
        fragment.arguments = args
        fragment.show(activity.supportFragmentManager, "")
    }

    fun onLogout() {
        getErrorProvider()

        performLogout()
    }

    fun performLogout() {
        val serviceBinder = serviceBinder
        val service = serviceBinder?.getG11Service()

        val telephonyManager: TelephonyManager? = ContextCompat.getSystemService(
            App.getAppContext(), TelephonyManager::class.java
        )
        // A native call counts only when CallConfig enables native-call checks and the phone is
        // off-hook; a null TelephonyManager gives false.
        var inCall = getKoin().get<CallConfig>().checkNativeCalls() &&
                telephonyManager?.callState == TelephonyManager.CALL_STATE_OFFHOOK
        val inVoipCall = PJSUA.Companion.isInCall()

        // Don't allow logout while in a call
        if (inVoipCall || inCall) {
            LOG.info("Selected logout - but not allowed when call in progress")
            LOG.debug("In VoIP call: $inVoipCall, In native call: $inCall")
            // Calls are checked before meetings, so a user in both sees the call-in-progress
            // message.
            showLogoutBlockedDialog(
                R.string.logout_block_when_call_in_progress_title,
                R.string.logout_block_when_call_in_progress_message
            )
        } else if (service != null && service.isInMeeting()) {
            // Don't allow logout in the middle of a meeting
            LOG.info("Selected logout - but not allowed when meeting in progress")
            showLogoutBlockedDialog(
                R.string.meeting_in_progress_logout_title,
                R.string.meeting_in_progress_logout_message
            )
        } else {
            LOG.info("Selected logout - have account interface: $accountInterface")
            val accountInterface = accountInterface
            // When there is no account interface, nothing happens after the log line.
            accountInterface?.logout(createdAt, "User")
        }
    }

    /**
     * Starts the background service, which generally kick starts registration if necessary.
     */
    fun startBackgroundService() {
        // The two conditions are checked separately, so both intents may be sent, each with its
        // own action to AppService.
        if (getKoin().get<CallConfig>().isVoipEnabled()) {
            val appServiceIntent = Intent(activity, AppService::class.java)
                .setAction("com.cysadex.cp.Columbus.call.KICK_REGISTER")
            activity.startService(appServiceIntent)
        }
        if (getKoin().get<ImHelper>().isActive()) {
            val appServiceIntent = Intent(activity, AppService::class.java)
                .setAction(Intent.ACTION_USER_PRESENT)
            activity.startService(appServiceIntent)
        }
    }

    /**
     * use this method to remove the account with account interface
     */
    fun removeAccount2() {
        val accountInterface = accountInterface
        val values = accountInterface?.getValues()
        // With no account interface there is no number, so no account to remove; the config is
        // still cleared below.
        val number = values?.getAsString("number")
        LOG.warn("Removing account $number")
        val accountManager = AccountManager.get(activity)
        // No account is removed for a null or empty number; null options, callback and handler
        // make the removal fire-and-forget.
        if (!number.isNullOrEmpty()) {
            accountManager.removeAccount(
                Account(number, Preferences.ACCOUNT_TYPE), null, null, null
            )
        }

        // Unregister and get the PPS to forget all config data.
        val appServiceIntent = Intent(activity, AppService::class.java)
            .setAction("com.cysadex.cp.Columbus.call.UNREGISTER_AND_CLEAR_PPS_DATA")
        // The clear-data intent is sent even when no account was removed.
        activity.startService(appServiceIntent)
    }

    /**
     * Asks the user to exempt the app from battery optimizations, at most once per process,
     * unless it is already exempt.
     */
    fun checkBatteryOptimization() {
        // The !! throws if the service is missing, so powerManager is never null past this point
        // despite its nullable type.
        val powerManager: PowerManager? =
            ContextCompat.getSystemService(App.getAppContext(), PowerManager::class.java)!!
        // batteryDialogShown is process-wide, so at most one prompt appears per process, and none
        // if the app is already exempt.
        if (!batteryDialogShown && !powerManager!!.isIgnoringBatteryOptimizations(activity.packageName)) {
            try {
                // The first time, the system request opens directly; once the preference is set,
                // the justification dialog appears first.
                if (Preferences.getBoolean(
                        "com.cysadex.cp.Columbus.BattOptWhitelistDisp", false
                    )
                ) {
                    // The request has been shown before, so explain why it's needed first.
                    showBatteryJustificationDialog()
                } else {
                    requestIgnoreBatteryOptimizations()
                }

                // If requestIgnoreBatteryOptimizations throws ActivityNotFoundException, neither
                // flag is set and the next call tries again. The justification dialog's OK button
                // starts the settings activity later, outside this try.
                batteryDialogShown = true
                // Record that the request has been shown.
                Preferences.setBoolean(
                    "com.cysadex.cp.Columbus.BattOptWhitelistDisp", true
                )
            } catch (ex: ActivityNotFoundException) {
                LOG.error("Unable to show battery dialog $ex")
            }
        }
    }

    /**
     * Called from onResume; shows the crash detected dialog if a critical error
     * happened recently.
     */
    fun showCrashDialogIfRecent() {
        CrashStore.store.reload()
        // A stored value of 0 means no critical error has been recorded.
        val te = CrashStore.settings.getLong("critical error", 0)

        if (te != 0L) {
            val accountInterface = accountInterface
            accountInterface?.notifyCriticalError()
            getKoin().get<TimeSource>()
            // Only display if the crash happened in the last five minutes and the
            // password is not expired.
            if (System.currentTimeMillis() < te + 300000L) {
                if (!PasswordChecker(App.getAppContext()).isPasswordExpired()) {
                    val dialog = AlertDialog.Builder(activity)
                        .setTitle(R.string.crash_detected_dialog_title)
                        .setMessage(R.string.crash_detected_dialog_message)
                        .setPositiveButton(
                            R.string.global_Yes
                        ) { dialog, which -> showBatteryJustificationDialog() }
                        .setNegativeButton(
                            R.string.global_No,
                            CrashDialogNoListener.INSTANCE
                        )
                        .create()
                    dialog.setCanceledOnTouchOutside(false)

                    dialog.show()
                } else {
                    LOG.debug("Password expired, not displaying CrashDetectedDialog.")
                }
            }
            // Cleared whether or not the dialog was shown, so each recorded crash is handled at
            // most once.
            CrashStore.settings.clear()
        }
    }

    /**
     * VisibleForTesting together with open lets tests replace the dialog.
     */
    @VisibleForTesting
    open fun showBatteryJustificationDialog() {
        LOG.debug("createBatteryJustificationPopup")
        val skipBatteryOptimization = AlertDialog.Builder(
            activity
        )
        skipBatteryOptimization.setCancelable(true)
        skipBatteryOptimization.setTitle(R.string.startup_check_battery_optimizations_title)
        skipBatteryOptimization.setMessage(
            activity.getString(
                R.string.battery_optimization_justification_message,
                activity.getString(R.string.BRAND_NAME)
            )
        )
        skipBatteryOptimization.setPositiveButton(
            android.R.string.ok
        ) { dialog, which -> requestIgnoreBatteryOptimizations() }
        val allowBatteryOptimizationPopup = skipBatteryOptimization.create()
        allowBatteryOptimizationPopup.show()
    }

    fun requestIgnoreBatteryOptimizations() {
        LOG.debug("requestIgnoreBatteryOptimization")
        val intent = Intent()
        intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
        // The package: URI names this app as the one to exempt.
        intent.data = Uri.parse("package:" + activity.packageName)
        activity.startActivity(intent)
    }

    fun showLogoutBlockedDialog(titleId: Int, messageId: Int) {
        val dialog = AlertDialog.Builder(activity)
            .setTitle(titleId)
            .setMessage(messageId)
            .setPositiveButton(R.string.global_OK, LogoutBlockedListener.INSTANCE)
            .create()
        // Replaces the stored reference without dismissing any dialog stored earlier.
        this.dialog = dialog
        dialog.show()
    }

    fun updateInboxState(inboxKnown: Boolean, cl: TabId?) {
        // The flag is true only when the inbox state is known and the current tab is INBOX; a null
        // tab gives false.
        val be = inboxKnown && TabId.INBOX == cl
        inboxHost?.updateInbox(createdAt, 1, be)
    }

    fun getErrorProvider(): BrandConfig = errorProvider

    /**
     * Only logs the click; one shared instance serves every logout-blocked dialog.
     */
    private class LogoutBlockedListener : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface?, which: Int) {
            LOG.info("Clicked OK on logout blocked dialog")
        }

        companion object {
            val INSTANCE: LogoutBlockedListener = LogoutBlockedListener()
        }
    }

    companion object {
        private val LOG: Logger = Logger(MainTabHelper::class.java)

        /**
         * JvmField exposes this as a static field, so every helper in the process shares it.
         */
        @JvmField
        var batteryDialogShown: Boolean = false

        /**
         * Read and cleared in onResume, which then runs checkBatteryOptimization once.
         */
        @JvmField
        var batteryCheckPending: Boolean = false


    }

}
