package max

import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.URL

/** A mailbox: its number, its account and the SIs the server keeps for its user. */
class Mailbox(@JvmField val name: String, context: CallServiceContext, session: Session) {
    private val account = MailboxAccount()
    /**
     * All of the mailbox's SIs share one ProviderConfig built for this mailbox's name.
     */
    @JvmField val userSis = UserSis(ProviderConfig(context, 0, name), session)

    fun getAccount() = account
}

/** The threads serving an account. */
class MailboxAccount {
    @JvmField val owners: MutableCollection<Thread> = ArrayList()
}

/** The user SIs of a mailbox. */
class UserSis(config: ProviderConfig, session: Session) {
    @JvmField val baseInformationSi = SyncTaskBase("SubscriberBaseInformation", config)
    @JvmField val cosSi = CosSi(config)
    @JvmField val callListSi = SyncTaskBase("SubscriberCallList", config)
    @JvmField val forwardingSi = SyncTaskBase("SubscriberForwarding", config)
    @JvmField val voicemailSi = SyncTaskBase("SubscriberVoicemail", config)
    @JvmField val contactsSi: SyncTaskBase = BgContactsSi(config, session)
    @JvmField val greetingsSi = SyncTaskBase("SubscriberGreetings", config)
    @JvmField val notificationsSi = SyncTaskBase("SubscriberNotifications", config)
    /**
     * The messages SI reads the COS SI and gets its own AccountSettingsSi.
     */
    @JvmField val messagesSi: SyncTaskBase = SubscriberMessagesSi(config, cosSi, AccountSettingsSi(config))
}

/** The class of service: which features the subscriber has. */
class CosSi(config: ProviderConfig) : SyncTaskBase("SubscriberCos", config) {
    @JvmField var trashEnabled = false

    override fun syncContacts(data: JSONObject, payload: JSONObject, flag: Boolean) {
        super.syncContacts(data, payload, flag)
        // Runs after the base class has handled the data; a missing trashEnabled field reads as
        // false.
        trashEnabled = data.optBoolean("trashEnabled")
    }
}

/** Syncs the mailbox's COS SI. */
class CosSyncSi(config: ProviderConfig, private val cos: CosSi) : SyncTaskBase("CosSync", config) {
    /**
     * Passes the whole indication on to the COS SI instead of handling it here.
     */
    override fun syncContacts(data: JSONObject, payload: JSONObject, flag: Boolean) = cos.applyIndication(data, payload, flag)
}

open class AccountSettingsSi(config: ProviderConfig) : SyncTaskBase("SubscriberAccountSettings", config)

class AccountSettingsSyncSi(config: ProviderConfig, account: MailboxAccount) : SyncTaskBase("AccountSettingsSync", config)

class RegistrationSi(config: ProviderConfig) : SyncTaskBase("Registration", config)

/** One message folder. */
open class FolderMessagesSi(name: String, config: ProviderConfig, accountSettings: AccountSettingsSi) : SyncTaskBase(name, config)

class SiException(message: String) : Exception(message)

/**
 * The current mailbox's thread: it fetches the server's indications for the mailbox each second
 * ([{"si": name, "data": {...}}]) and hands each to its SI; it ends when the server is gone.
 */
class MailboxSyncThread(context: CallServiceContext, mailbox: Mailbox, private val server: String) : MailboxThread(context, mailbox, "Mailbox", true) {
    override fun processIndication(jsonIndication: JSONObject, siState: String?) = try {
        // The handler gets the data, the SI name and the whole indication, e.g.
        // {"si":"SubscriberCos","data":{"trashEnabled":true}} goes to SubscriberCos.
        handleIndication(jsonIndication.getJSONObject("data"), jsonIndication.getString("si"), jsonIndication, false)
        true
    } catch (e: Exception) {
        LOG.error("Indication failed", e)
        false
    }

    override fun run() {
        try {
            // The interrupt flag is checked once per round.
            while (!isInterrupted) {
                val indications = JSONArray(CdapStore.read(URL("$server/indications?number=$mailboxName").openStream()))
                for (i in 0 until indications.length()) processIndication(indications.getJSONObject(i), null)
                // Each round is one fetch plus one second, so the interval grows with the request
                // time.
                sleep(1000)
            }
        } catch (e: InterruptedException) {
        } catch (e: IOException) {
            LOG.warn("Indications stopped: $e")
        }
    }
}
