package max

import android.accounts.AccountManager
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.util.Base64
import com.cysadex.im.IMProvider
import com.cysadex.pjsip.PPSData
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.xmlpull.v1.XmlPullParser
import java.io.File

/** The IM side's view of the account: its domain, and how conversations map to addresses. */
class ImSystem(@JvmField val context: Context) : KoinComponent {
    /**
     * Set by each successful login from the part after '@'.
     */
    var imDomain: String? = null

    /** IM credentials come with the VoIP provisioning when its data names an IM domain. */
    fun isCpProvisioned() = get<SipStore>().getPpsData()?.imDomain != null

    fun isSmsConversation(id: String) = id.contains("@sms.")

    /**
     * A number without '@' becomes an SMS address: "5551234" gives "5551234@sms." followed by the
     * domain.
     */
    fun toRemoteAddress(number: String) = if (number.contains("@")) number else "$number@sms.$imDomain"

    /**
     * The reverse of getConversationId, without the resources it dropped.
     */
    fun getRemoteJids(conversationId: String) = conversationId.split(",").toTypedArray()

    fun getConversationId(remoteJids: Array<String>) = remoteJids.joinToString(",") { JidUtils.bareJid(it) }

    companion object {
        @JvmField val LOG = Logger(ImSystem::class.java)
    }
}

object ImSystemHolder {
    @Volatile private var instance: ImSystem? = null

    /**
     * Later calls return the first instance; their context is not used.
     */
    fun create(context: Context) = instance ?: ImSystem(context).also { instance = it }

    /**
     * Throws when create has not run yet.
     */
    fun getInstance() = instance!!

    fun getInstanceOrNull() = instance
}

/** The IM password, and the provisioning (login) password it may come from. */
class CredentialStore(private val context: Context, private val passwords: PasswordStore, private val accounts: AccountStore) {
    /**
     * No saved password reads as empty.
     */
    fun getImPassword(): String = passwords.get("im") ?: ""

    fun setImPassword(password: String?) = passwords.preferences.edit().putString("im", password).apply()

    fun getCpPassword(): String? {
        // No user id means no account to ask.
        val number = accounts.userId ?: return null
        return AccountManager.get(context).getPassword(android.accounts.Account(number, Preferences.ACCOUNT_TYPE))
    }
}

/** The SIP side's account data that the IM login uses. */
class SipStore(private val settings: SipSettings, private val accounts: AccountStore) {
    fun getPpsData(): PPSData? = settings.ppsData

    fun getUserName() = accounts.userId
}

/** The outcome of an IM action; its ordinal is the result code receivers get. */
enum class ImResultCode(@JvmField val messageId: Int) {
    /**
     * SUCCESS has no message (0). The order must stay, since each ordinal is the code receivers
     * get.
     */
    SUCCESS(0),
    ERROR_NO_SERVICE(com.cysadex.cp.Columbus.R.string.im_error_no_service),
    ERROR_BAD_CREDENTIALS(com.cysadex.cp.Columbus.R.string.im_error_bad_credentials),
    ERROR_UNABLE_TO_CONTACT_SERVER(com.cysadex.cp.Columbus.R.string.im_error_no_server),
    ERROR_FILE_TRANSFER(com.cysadex.cp.Columbus.R.string.im_error_file_transfer),
    ERROR_NO_GROUP_CHAT(com.cysadex.cp.Columbus.R.string.im_error_no_group_chat),
    ERROR_NO_SUCH_USER(com.cysadex.cp.Columbus.R.string.im_error_no_such_user);

    fun isSuccess() = this == SUCCESS
}

object ImUris {
    fun conversationUri(id: String?): Uri = Uri.withAppendedPath(IMProvider.CONTENT_URI, id)

    /**
     * The conversation's URI followed by the message's row id.
     */
    fun messageUri(id: String, messageId: Long): Uri = Uri.withAppendedPath(conversationUri(id), messageId.toString())

    fun fileTransferUri(itemId: Long): Uri = Uri.withAppendedPath(IMProvider.FILE_TRANSFER_URI, itemId.toString())

    fun smsConversationUri(address: String) = conversationUri(JidUtils.bareJid(address))
}

object JidUtils {
    /**
     * "a@h/phone" gives "a@h"; null gives an empty string.
     */
    fun bareJid(jid: String?) = jid?.substringBefore('/') ?: ""
}

class ImMessageStatus {
    enum class DeliveryReport(@JvmField val code: Int) { NONE(0), DELIVERED(1), FAILED(2) }
}

object FileSizeFormatter {
    @JvmField var units: Array<String>? = null
}

object LogRedactor {
    /** The first character and the length only. */
    fun redact(text: String) = LogSanitizer.sanitize(text)
}

/** The file transfers in progress, by their message (item) id. */
object IMFileTransfer {
    @JvmField val LOG = Logger(IMFileTransfer::class.java)
    @JvmField val incomingRequests = HashMap<Long, FileTransferRequest>()
    @JvmField val outgoingTransfers = HashMap<Long, OutgoingFileTransfer>()

    /** Sets the transfer's status: 0 waiting, 1 accepted, 2 done, 3 cancelled. */
    fun updateStatus(context: Context, itemId: Long, status: Int) {
        context.contentResolver.update(ImUris.fileTransferUri(itemId), ContentValues().apply { put("file_status", status) }, null, null)
    }

    fun cancelIncomingTransfer(context: Context, itemId: Long) {
        // Only a transfer still pending is marked cancelled; one already removed keeps its status.
        if (synchronized(incomingRequests) { incomingRequests.remove(itemId) } != null) updateStatus(context, itemId, 3)
    }

    fun cancelOutgoingTransfer(context: Context, itemId: Long) {
        if (synchronized(outgoingTransfers) { outgoingTransfers.remove(itemId) } != null) updateStatus(context, itemId, 3)
    }
}

/** Receives an accepted file into its place, then marks the transfer done. */
class FileReceiveThread(name: String, private val transfer: IncomingFileTransfer, private val file: File, private val itemId: Long,
                        private val context: Context, private val resolver: ContentResolver) : Thread(name) {
    override fun run() {
        // The whole file is received into memory before it is written.
        file.writeBytes(transfer.receive())
        resolver.update(ImUris.fileTransferUri(itemId), ContentValues().apply {
            put("file_path", file.path)
            put("file_status", 2)
        }, null, null)
        // Once done, the request is dropped, so a later cancel changes nothing.
        synchronized(IMFileTransfer.incomingRequests) { IMFileTransfer.incomingRequests.remove(itemId) }
    }
}

/** The avatars of IM users, with the hash of each. */
class AvatarDatabase(context: Context) {
    private val store = context.getSharedPreferences("avatars", Context.MODE_PRIVATE)

    /**
     * The avatar goes under the user's key and its hash under that key with '#' added, e.g. "u"
     * and "u#".
     */
    fun put(user: String, avatar: ByteArray, hash: String) =
        store.edit().putString(user, Base64.encodeToString(avatar, Base64.NO_WRAP)).putString("$user#", hash).apply()

    fun getAvatar(user: String): ByteArray? = store.getString(user, null)?.let { Base64.decode(it, Base64.NO_WRAP) }

    fun getAvatarHash(user: String): String? = store.getString("$user#", null)
}

/** Keeps the user's own avatar as a file. */
class AvatarStore {
    /**
     * Each save overwrites the one avatar file.
     */
    fun save(context: Context, avatar: ByteArray) = File(context.filesDir, "avatar").also { it.writeBytes(avatar) }
}

/** Whether the user is logged in to IM. */
class ImLoginState {
    fun setLoggedIn(loggedIn: Boolean) = Preferences.putBoolean("com.cysadex.cp.Columbus.ImLoggedIn", loggedIn)
}

/** What the IM account can do. */
class ImFeatures {
    /**
     * Always true for every account.
     */
    fun isSmsSupported() = true
}

/** A COMET (HTTP polling) session, used instead of a direct connection where one is set up. */
interface CometClient {
    fun isPollingEnabled(): Boolean
    fun checkSession()
}

/** A transfer's bookkeeping base. */
abstract class BaseTransfer

enum class TransferSource { LOCAL, REMOTE }

enum class TransferDirection { INCOMING, OUTGOING }

/** Parses a PubSub element into its event. */
interface PubSubElementParser {
    @Throws(Exception::class)
    fun parse(parser: XmlPullParser): ParsedEvent
}

interface ParsedEvent

enum class EventType { BASIC, EVENT, OWNER, ERRORS }

/** An extension of a PubSub event: its element, namespace and text. */
data class EventExtension(val element: String, val namespace: String, val text: String)

class PubSubEvent : ParsedEvent {
    @JvmField var type: EventType = EventType.BASIC
    @JvmField val extensions = mutableListOf<EventExtension>()

    fun addExtension(extension: EventExtension) {
        extensions.add(extension)
    }
}
