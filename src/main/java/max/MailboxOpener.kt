/*
 * Switches the app to a chosen mailbox and starts the inbox screen for it. open first rewrites the
 * mailbox flags in one transaction, then records that a login has happened and builds the
 * InboxActivity intent. It sends the logged-in broadcast and service action last, so anything
 * reacting to them finds the new current row already committed.
 */
package max

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.cysadex.common.frontend.EnhancedAccountAuthenticatorActivity
import com.cysadex.engine.AppService
import com.cysadex.global.frontend.InboxActivity
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Opens a mailbox: makes it the current one, logged in, and starts the logged-in screen with the
 * given extras and data. Then tells the app that the user is logged in.
 */
object MailboxOpener : KoinComponent {
    private val LOG = Logger(MailboxOpener::class.java)

    fun open(activity: Activity, mailboxId: Long, callback: SyncCallback?, extras: Bundle?, data: Uri?) {
        LOG.info("Open mailbox $mailboxId")
        val db = get<MailboxDatabase>().writableDatabase
        // Clearing every current flag and setting the chosen one commit together. If the id
        // matches no row, the commit leaves no mailbox current.
        db.beginTransaction()
        try {
            db.update(MailboxDatabase.TABLE, ContentValues().apply { put("current", 0) }, null, null)
            val values = ContentValues().apply {
                put("current", 1)
                put("needs_login", 0)
            }
            // Opening also clears needs_login, so MailboxLookup.find returns null for this mailbox
            // afterwards.
            db.update(MailboxDatabase.TABLE, values, "_id = ?", arrayOf(mailboxId.toString()))
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        Preferences.putBoolean("com.cysadex.cp.Columbus.HasLoggedIn", true)
        val intent = Intent(activity, InboxActivity::class.java)
        extras?.let { intent.putExtras(it) }
        (activity as? EnhancedAccountAuthenticatorActivity)?.tabId?.let { intent.putExtra("TabId", it) }
        intent.data = data
        // Put after the caller's extras, so a MailboxId among those extras is replaced by this id.
        intent.putExtra("MailboxId", mailboxId)
        activity.startActivity(intent)
        // Both notices stay inside this app: the broadcast through setPackage, the service call
        // through its explicit class.
        activity.sendBroadcast(Intent("com.cysadex.cp.Columbus.LOGGED_IN").setPackage(activity.packageName))
        activity.startService(Intent(activity, AppService::class.java).setAction("com.cysadex.cp.Columbus.call.LOGGED_IN"))
    }
}
