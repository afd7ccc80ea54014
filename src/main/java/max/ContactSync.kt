package max

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import com.cysadex.contacts.BGContactSyncOperation
import com.cysadex.contacts.ContactsProvider
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.qualifier.Qualifier

/**
 * A sync item (SI): one kind of the mailbox's server data, under the name the server gives it.
 * An indication applies only while the SI is enabled and supported.
 */
open class SyncTaskBase(@JvmField val name: String, config: ProviderConfig) : KoinComponent {
    /**
     * The application context, so an SI never holds a shorter-lived context.
     */
    @JvmField val context: Context = config.context.applicationContext
    @JvmField var data: JSONObject? = null

    open fun isSupported() = true

    /**
     * Both checks are true here; subclasses override them to gate indications.
     */
    open fun isEnabled() = true

    /** Takes the indication's data; this plain SI keeps it. */
    open fun syncContacts(data: JSONObject, payload: JSONObject, flag: Boolean) {
        this.data = data
    }

    fun applyIndication(data: JSONObject, indication: JSONObject, isProvisioningSi: Boolean) {
        // A disabled or unsupported SI drops the indication after logging; it is not kept for
        // later.
        if (isEnabled() && isSupported()) syncContacts(data, indication, isProvisioningSi) else LOG.info("$name not applied")
    }

    /** Tells the app's screens that the SI changed. */
    fun notifyUpdated() = context.sendBroadcast(Intent(context.packageName + ".SI_UPDATED").putExtra("si", name).setPackage(context.packageName))

    companion object {
        @JvmField val LOG = Logger(SyncTaskBase::class.java)
    }
}

/** The service context, line and mailbox that SIs work for. */
class ProviderConfig(@JvmField val context: CallServiceContext, lineIndex: Int, mailboxName: String)

/** The mailbox's line session; its type is "bgLine" for a background line. */
class Session(@JvmField val lineType: String?) {
    override fun toString() = "Session($lineType)"
}

/** Schedules SI syncs. */
class TaskScheduler

/** A directory contact from the server. */
open class Contact(@JvmField val directoryNumber: String?, private val name: String?, @JvmField val extraInfo: String?) {
    open fun getDisplayName() = name
}

class ContactTypeHolder {
    /** A kind of app contact, by the code kept in its type column. */
    enum class ContactType(@JvmField val code: Int) { BG(1) }
}

class StorageException : Exception()

/** The app's contacts in ContactsProvider. */
class ContactStore {
    /** The contacts the selection finds, by directory number, in buildValues' shape. */
    fun queryContacts(resolver: ContentResolver, selection: String?, args: Array<String>?): Map<String, ContentValues> {
        val contacts = HashMap<String, ContentValues>()
        // The column order fixes the indexes 0 to 3 read below; a null cursor gives an empty map,
        // and use closes the cursor.
        resolver.query(ContactsProvider.CONTENT_URI, arrayOf("name", "directory_number", "extra", "type"), selection, args, null)?.use {
            // Keyed by directory number, so a later row with the same number replaces an earlier
            // one.
            while (it.moveToNext()) contacts[it.getString(1)] = ContentValues().apply {
                put("name", it.getString(0))
                put("directory_number", it.getString(1))
                put("extra", it.getString(2))
                put("type", it.getInt(3))
            }
        }
        return contacts
    }

    fun buildValues(name: String, number: String, extra: String, type: ContactTypeHolder.ContactType) = ContentValues().apply {
        put("name", name)
        put("directory_number", number)
        put("extra", extra)
        put("type", type.code)
    }

    companion object {
        @JvmField val LOG = Logger(ContactStore::class.java)
        @JvmField var stopRequested = false
    }
}

/** A request to the contacts server. */
abstract class SyncRequest {
    abstract fun getDeletedContacts(): java.util.ArrayList<DeletedContact>
    abstract fun toJson(): String
}

class DeletedContact(@JvmField val uid: String)

/** Sends requests to the contacts server, beside the provisioning server. */
class ContactsWriter(private val context: Context) {
    fun send(request: SyncRequest): Int {
        val connection = CdapStore.send(CdapStore(context).getValue(CdapSetting.PROVISIONING.key) + "/contacts", "POST", request.toJson())
        // Returns the HTTP status; the call blocks on the network, so callers stay off the main
        // thread.
        return connection.responseCode.also { ContactStore.LOG.info("Contacts request: $it") }
    }
}

class ContactStoreProvider(private val component: KoinComponent, qualifier: Qualifier?, parameters: Function0<*>?) : () -> Any {
    /**
     * Resolves ContactStore from the component's Koin at each call.
     */
    override fun invoke(): Any = component.get<ContactStore>()
}

class SyncStateProvider(private val component: KoinComponent, qualifier: Qualifier?, parameters: Function0<*>?) : () -> Any {
    override fun invoke(): Any = component.get<BgSyncMarker>()
}

class SettingsStoreProvider(private val component: KoinComponent, qualifier: Qualifier?, parameters: Function0<*>?) : () -> Any {
    override fun invoke(): Any = component.get<SettingsStore>()
}

/** The background line's contacts SI: {"Contact":[{"DN","Name","Extra"}]}. */
class BgContactsSi(config: ProviderConfig, session: Session) : BgContactSync("SubscriberBgContacts", config, session, TaskScheduler()) {
    override fun createSyncOperation(list: List<Contact>) = BGContactSyncOperation(list)

    /**
     * Stored in the "type" column as code 1.
     */
    override fun getContactType() = ContactTypeHolder.ContactType.BG

    override fun parseContacts(jSONObject: JSONObject): List<Contact> {
        // A missing "Contact" array means no contacts, not an error.
        val contacts = jSONObject.optJSONArray("Contact") ?: return emptyList()
        return (0 until contacts.length()).map { contacts.getJSONObject(it) }
            .map { Contact(it.optString("DN", null), it.optString("Name", null), it.optString("Extra", null)) }
    }
}
