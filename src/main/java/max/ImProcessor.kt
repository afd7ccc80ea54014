/*
 * Keeps one account's IM session: login builds an XmppConnection from loginExtras and hooks its
 * incoming messages, file offers, room invitations and subscription requests to handlers. Every
 * handler posts to the IM handler thread, where the incoming item becomes a row in the IM provider
 * and the matching notification is recounted. Outgoing messages follow the same pattern: the row
 * is written first, sent second, then marked sent or failed. ConnectionManager pings the
 * connection or logs in again on that thread before it runs a task, and the task classes at the
 * end act on that outcome. The connection, the group-chat maps and the IMFileTransfer maps are
 * shared by all of these.
 */
package max

import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.ServiceConnection
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import com.cysadex.cp.Columbus.R
import com.cysadex.im.IMProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref

/**
 * The IM processor: the account's connection to the IM server, and what it sends and receives,
 * kept in the IM provider.
 */
class ImProcessor(@JvmField val context: SipContext) : KoinComponent {
    /** What to do with a result, or with a result and a conversation id. */
    open class Callback {
        /**
         * Methods here cast their Callback to Result or ResultWithData, so the caller must pass
         * the kind that method expects; the other kind makes the cast throw ClassCastException.
         */
        class Result(@JvmField val function: (ImResultCode) -> Unit) : Callback() {
            fun onResult(result: ImResultCode) = function(result)
        }

        /**
         * There is no onResult here: the tasks call function directly, passing the conversation or
         * room id, or null when CreateGroupChatTask fails.
         */
        class ResultWithData(@JvmField val function: (ImResultCode, String?) -> Unit) : Callback()
    }

    /**
     * ImSystemHolder.create returns the instance it already holds, so every processor shares the
     * ImSystem made by the first one.
     */
    var imSystem: ImSystem? = ImSystemHolder.create(context)
    /**
     * Null before a successful login and after prepareLogin. isSignedIn, getChat and
     * archiveManager treat null as not connected.
     */
    var connection: XmppConnection? = null
    /**
     * Must be set before login or ensureConnected can connect; while it is null both give
     * ERROR_NO_SERVICE.
     */
    var loginExtras: Bundle? = null
    var currentConversationIds: Array<String>? = null
    val loginLock = Any()
    val connectionManager = ConnectionManager(this)
    val groupChatManager = GroupChatManager(this)
    val notifications = ImNotifications(context)
    val toaster = ToastHelper(context)
    var chatStateManager: ChatStateManager? = ChatStateManager()
    var cometClient: CometClient? = null
    /**
     * A nickname kept for each JID until addToRoster uses it in place of a missing one;
     * resetForNewUser clears them all.
     */
    val pendingNicknames = ConcurrentHashMap<String, String?>()
    val avatarStoreLazy = lazy { AvatarStore() }
    val loginStateLazy = lazy { ImLoginState() }
    private val rosterManager = RosterManager(this)
    private val avatars = AvatarDatabase(context)
    /**
     * All incoming events and ensureConnected tasks run on this looper one at a time, in the order
     * they are posted.
     */
    private val handler = Handler(context.imHandlerThread.looper)

    /** Keeps the service running while logged in. */
    val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {}
        override fun onServiceDisconnected(name: ComponentName?) {}
    }

    /** The server's archive of the user's messages. */
    val archiveManager get() = connection?.archive()

    /**
     * Compared with true, so a null connection counts as not signed in.
     */
    fun isSignedIn() = connection?.connected == true

    fun getHandler() = handler

    fun getAnalytics(): Analytics = get()

    fun getRosterManager() = rosterManager

    fun getFeatures() = ImFeatures()

    fun getAvatarDatabase() = avatars

    fun getChat(jid: String) = connection?.getChat(jid)

    /**
     * Passes no selection, so the provider is asked to remove every row under its content URI.
     * Pending nicknames go too, so nothing carries over to the next user.
     */
    fun resetForNewUser() {
        context.contentResolver.delete(IMProvider.CONTENT_URI, null, null)
        pendingNicknames.clear()
    }

    /**
     * Also called by logout. It drops the old connection so the next login starts from a fresh
     * XmppConnection.
     */
    fun prepareLogin() {
        connection?.disconnect()
        connection = null
    }

    /** Logs in with the login extras' user and password. */
    fun login(userDriven: Boolean): ImResultCode {
        // A missing "user_name" extra makes the !! throw. A missing password becomes an empty
        // string and goes to the server.
        val extras = loginExtras ?: return ImResultCode.ERROR_NO_SERVICE
        val user = extras.getString("user_name")!!
        val candidate = XmppConnection(user, extras.getString("password") ?: "")
        return try {
            // Each listener only posts, so receive, offered, invited and requested always run on
            // the IM handler thread and never on the caller's.
            candidate.listeners.add { message -> handler.post { receive(message) } }
            candidate.offers.add { request -> handler.post { offered(request) } }
            candidate.invitations.add { room, from -> handler.post { invited(room, from) } }
            candidate.subscriptionRequests.add { from -> handler.post { requested(from) } }
            candidate.login()
            // Assigned only after login() returns, so a login that throws leaves connection
            // unchanged.
            connection = candidate
            imSystem?.imDomain = user.substringAfter('@')
            // Clears the flag that ImHelper.shouldBeSignedIn reads, so a successful login counts
            // as signed in again.
            Preferences.putBoolean("signed out", false)
            ImResultCode.SUCCESS
        } catch (e: XMPPException) {
            LOG.warnArgs("Login failed: ", e.message)
            // Only the exact message "not-authorized" means bad credentials. Any other
            // XMPPException message, null included, is reported as an unreachable server.
            // Exceptions of other types are not caught here.
            if (e.message == "not-authorized") ImResultCode.ERROR_BAD_CREDENTIALS else ImResultCode.ERROR_UNABLE_TO_CONTACT_SERVER
        }
    }

    /** Tries the login again after a short while, while the server cannot be reached. */
    fun reconnect(userDriven: Boolean) {
        // Makes one attempt, 2000 ms later, on the IM thread. It is skipped if already signed in,
        // and only a success marks the login state. Calling this again schedules another attempt.
        handler.postDelayed({
            if (!isSignedIn() && login(userDriven).isSuccess()) loginStateLazy.value.setLoggedIn(true)
        }, 2000)
    }

    fun ensureConnected(isPrivate: Boolean, callback: Callback) =
        connectionManager.ensureConnected(loginExtras, isPrivate, callback as Callback.Result)

    /**
     * Disconnects before marking the user logged out. userSignedOut sets the flag that keeps
     * shouldBeSignedIn false until the next successful login.
     */
    fun logout(userSignedOut: Boolean, removeAccount: Boolean) {
        prepareLogin()
        loginStateLazy.value.setLoggedIn(false)
        if (userSignedOut) Preferences.putBoolean("signed out", true)
        if (removeAccount) Preferences.putString("im_address", null)
    }

    fun checkCometSession() {
        // Does nothing without a COMET client. A session is checked only when polling is off.
        cometClient?.let { if (!it.isPollingEnabled()) it.checkSession() }
    }

    /**
     * With all set or no id, every unacknowledged chat row (type 1) in all conversations is
     * acknowledged. The notification is then recounted without alerting.
     */
    fun acknowledgeConversation(id: String?, all: Boolean) {
        val values = ContentValues().apply { put("acked", 1) }
        if (all || id == null) {
            context.contentResolver.update(IMProvider.CONTENT_URI, values, "acked = 0 and type = 1", null)
        } else {
            context.contentResolver.update(ImUris.conversationUri(id), values, "acked = 0", null)
        }
        notifications.chatNotification.refresh(false)
    }

    /**
     * A null array does nothing; each id is acknowledged on its own.
     */
    fun acknowledgeConversations(ids: Array<String>?) = ids?.forEach { acknowledgeConversation(it, false) }

    fun sendMessage(remoteJids: Array<String>, conversationId: String?, sendAs: Int, text: String?, callback: Callback) {
        // With no id given, it is built from the bare JIDs joined by commas: ["a@x/phone", "b@x"]
        // gives "a@x,b@x". A null imSystem makes the !! throw.
        val id = conversationId ?: imSystem!!.getConversationId(remoteJids)
        // dir 1 marks the row outgoing and acked 1 keeps it out of the unread count, whose
        // selection only takes acked = 0 and dir = 0.
        val values = ContentValues().apply {
            put("conversation_id", id)
            put("remote_jid", remoteJids.joinToString(","))
            put("type", 1)
            put("dir", 1)
            put("date", System.currentTimeMillis())
            put("acked", 1)
            put("text", text)
        }
        // The row is stored before anything is sent. The provider's id for it is the last segment
        // of the returned URI, and doSendMessage uses it to set the delivery state.
        val messageId = context.contentResolver.insert(ImUris.conversationUri(id), values)!!.lastPathSegment!!.toLong()
        doSendMessage(remoteJids, id, text, messageId, false, sendAs, callback)
    }

    /** Sends the stored message to each JID; its delivery state becomes 1 (sent) or 3 (failed). */
    fun doSendMessage(remoteJids: Array<String>, id: String, text: String?, messageId: Long, resend: Boolean, sendAs: Int, callback: Callback) {
        val result = try {
            // A group chat gets one message addressed to the room. Otherwise each JID gets its own
            // copy, and an exception at any recipient marks the whole row failed.
            val to = if (GroupChatManager.isGroupChat(id)) arrayOf(id) else remoteJids
            to.forEach { connection!!.send(Message(it, text)) }
            ImResultCode.SUCCESS
        } catch (e: Exception) {
            ImResultCode.ERROR_UNABLE_TO_CONTACT_SERVER
        }
        val state = ContentValues().apply { put("delivery_state", if (result.isSuccess()) 1 else 3) }
        context.contentResolver.update(ImUris.messageUri(id, messageId), state, null, null)
        (callback as Callback.Result).onResult(result)
    }

    /**
     * With no nickname given, the stored pending one is removed and used, so it applies once. A
     * null connection throws NullPointerException, reported as an unreachable server.
     */
    fun addToRoster(jid: String, nickname: String?): ImResultCode = try {
        connection!!.addToRoster(jid, nickname ?: pendingNicknames.remove(jid))
        ImResultCode.SUCCESS
    } catch (e: XMPPException) {
        ImResultCode.ERROR_NO_SUCH_USER
    } catch (e: NullPointerException) {
        ImResultCode.ERROR_UNABLE_TO_CONTACT_SERVER
    }

    /** Offers the attachment's file to the JID. */
    fun startFileTransfer(attachmentId: Long, remoteJid: String, path: String?, filename: String?, itemId: Long): ImResultCode = try {
        // The transfer is registered before sending so cancelOutgoingTransfer can find it by
        // itemId. Access is synchronized because the map is a plain HashMap shared across threads.
        // The whole file is read into memory.
        synchronized(IMFileTransfer.outgoingTransfers) { IMFileTransfer.outgoingTransfers[itemId] = OutgoingFileTransfer(JidUtils.bareJid(remoteJid), path!!) }
        connection!!.sendFile(remoteJid, filename ?: File(path!!).name, File(path!!).readBytes())
        synchronized(IMFileTransfer.outgoingTransfers) { IMFileTransfer.outgoingTransfers.remove(itemId) }
        // Status 2 is done, per IMFileTransfer.updateStatus.
        IMFileTransfer.updateStatus(context, itemId, 2)
        ImResultCode.SUCCESS
    } catch (e: Exception) {
        IMFileTransfer.LOG.warnArgs("File transfer failed: ", e)
        ImResultCode.ERROR_FILE_TRANSFER
    }

    /** Keeps a received message, or the chat state it carries. */
    fun receive(message: Message) {
        // A message carrying a chat state is not stored. Only the first such extension is kept,
        // keyed by the sender's full JID, replacing any earlier state.
        val state = message.extensions.filterIsInstance<ChatStateExtension>().firstOrNull()
        if (state != null) {
            ChatStates.remote[message.from] = state.state
            return
        }
        val id = if (GroupChatManager.isGroupChat(message.to)) JidUtils.bareJid(message.to) else message.from
        context.contentResolver.insert(ImUris.conversationUri(id), ContentValues().apply {
            put("conversation_id", id)
            put("remote_jid", message.from)
            put("type", 1)
            // dir 0 and acked 0 make the row count in chatNotification, which is then refreshed
            // with alert set.
            put("dir", 0)
            put("date", System.currentTimeMillis())
            put("acked", 0)
            put("text", message.body)
        })
        notifications.chatNotification.refresh(true)
    }

    /** Joins the room the user is invited to. */
    fun invited(roomJid: String, from: String) {
        // With no connection, or when joinRoom gives null, the invitation is dropped.
        val room = connection?.joinRoom(roomJid) ?: return
        groupChatManager.join(room)
        LOG.info("Joined $roomJid on the invitation of $from")
    }

    /** Keeps another user's request to add this one, with its notification. */
    fun requested(from: String) {
        // The request is stored as a type 2 row with no text, which rosterNotification counts
        // until removeRequest deletes it.
        context.contentResolver.insert(ImUris.conversationUri(from), ContentValues().apply {
            put("conversation_id", from)
            put("remote_jid", from)
            put("type", 2)
            put("dir", 0)
            put("date", System.currentTimeMillis())
            put("acked", 0)
        })
        notifications.rosterNotification.refresh(true)
    }

    /** Keeps an offered file as a waiting transfer. */
    fun offered(request: FileTransferRequest) {
        // A type 4 row stands for the offer, with the file name as its text. Its provider id keys
        // both the attachment row (status 0, waiting) and the entry in incomingRequests.
        val uri = context.contentResolver.insert(ImUris.conversationUri(request.requestor()), ContentValues().apply {
            put("conversation_id", request.requestor())
            put("remote_jid", request.requestor())
            put("type", 4)
            put("dir", 0)
            put("date", System.currentTimeMillis())
            put("acked", 0)
            put("text", request.fileName())
        })!!
        val itemId = uri.lastPathSegment!!.toLong()
        context.contentResolver.insert(IMProvider.ATTACHMENTS_URI, ContentValues().apply {
            put("message_id", itemId)
            put("external_filename", request.fileName())
            put("file_status", 0)
        })
        // Kept until cancelIncomingTransfer or FileReceiveThread removes it.
        synchronized(IMFileTransfer.incomingRequests) { IMFileTransfer.incomingRequests[itemId] = request }
    }

    companion object {
        @JvmField val LOG = Logger(ImProcessor::class.java)

        /**
         * The factory picks the Callback kind, which must match the cast in the method it is
         * passed to.
         */
        fun resultCallback(function: (ImResultCode) -> Unit): Callback = Callback.Result(function)

        fun dataResultCallback(function: (ImResultCode, String?) -> Unit): Callback = Callback.ResultWithData(function)

        /**
         * Gives 0 when the provider has no path for the attachment. File.length also gives 0 for a
         * file that does not exist.
         */
        fun getFileSize(context: Context, attachmentUri: Uri) = IMProvider.getFilePath(context, attachmentUri)?.let { File(it).length() } ?: 0L
    }
}

/** The chat states the other side has sent, by their JID. */
object ChatStates {
    /**
     * Keyed by the sender's full JID as received; each new state replaces the last.
     */
    @JvmField val remote = ConcurrentHashMap<String, ChatState>()
}

/** Connects the processor when it is not connected, then runs the task with the outcome. */
class ConnectionManager(private val processor: ImProcessor) {
    /** Runs the task later on the IM thread, with the connection checked or made again first. */
    fun ensureConnected(extras: Bundle?, isPrivate: Boolean, task: ImProcessor.Callback.Result) {
        // The check runs later on the IM thread, not the caller's. A successful ping gives SUCCESS
        // with no login, no extras gives ERROR_NO_SERVICE, and anything else tries login(false).
        // The task runs in every case.
        processor.getHandler().post {
            val connected = processor.connection?.ping() == true
            task.onResult(if (connected) ImResultCode.SUCCESS else if (extras == null) ImResultCode.ERROR_NO_SERVICE else processor.login(false))
        }
    }
}

/** The notifications of unread chat messages and of roster requests. */
class ImNotifications(context: Context) {
    /**
     * Separate ids (30 and 31) let both notifications show at once. Chat counts only
     * unacknowledged incoming messages.
     */
    @JvmField val chatNotification = ImNotification(context, 30, "acked = 0 and type = 1 and dir = 0", R.plurals.im_new_messages)
    @JvmField val rosterNotification = ImNotification(context, 31, "acked = 0 and type = 2", R.plurals.im_new_contact_requests)
}

/** A notification counting the rows its selection finds; none when there are none. */
class ImNotification(private val context: Context, private val id: Int, private val selection: String, private val text: Int) {
    fun refresh(alert: Boolean) {
        // A null cursor counts as 0; use closes the cursor. Three matching rows give the plural
        // text for 3.
        val count = context.contentResolver.query(IMProvider.CONTENT_URI, arrayOf("_id"), selection, null, null)?.use { it.count } ?: 0
        if (count == 0) {
            NotificationHelper.cancelNotification(context, id)
        } else {
            NotificationHelper.showNotification(context, id, context.getString(R.string.app_name),
                context.resources.getQuantityString(text, count, count), android.content.Intent(), alert, "msg")
        }
    }

    fun update(alert: Boolean) = refresh(alert)
}

/** The user's contacts on the IM server, and the requests to be one. */
class RosterManager(private val processor: ImProcessor) {
    @JvmField val context: Context = processor.context
    @JvmField val rosterNotification = processor.notifications.rosterNotification

    /** Answers the request, and adds the requester to the roster when accepted. */
    fun sendRosterResponse(accept: Boolean, remoteJid: String?, nick: String?) {
        // A null remoteJid or connection throws. The request row stays until removeRequest deletes
        // it.
        processor.connection!!.answerSubscription(remoteJid!!, accept)
        if (accept) processor.connection!!.addToRoster(remoteJid, nick)
    }

    fun removeRequest(remoteJid: String?) {
        // Deletes every request row from that JID, then recounts without alerting.
        context.contentResolver.delete(IMProvider.CONTENT_URI, "type = 2 and remote_jid = ?", arrayOf(remoteJid))
        rosterNotification.update(false)
    }

    fun removeFromRoster(remoteJid: String?): ImResultCode {
        // The roster is checked by bare JID; a JID that is not in it gives ERROR_NO_SUCH_USER.
        val connection = processor.connection ?: return ImResultCode.ERROR_UNABLE_TO_CONTACT_SERVER
        val roster = connection.roster()
        return if (roster.containsKey(JidUtils.bareJid(remoteJid))) {
            roster.remove(JidUtils.bareJid(remoteJid))
            ImResultCode.SUCCESS
        } else ImResultCode.ERROR_NO_SUCH_USER
    }

    companion object {
        @JvmField val LOG = Logger(RosterManager::class.java)
    }
}

/** The user's group chats (mucs, by conversation id) and their participants' states here. */
class GroupChatManager(private val processor: ImProcessor) {
    enum class ParticipantState { active, invited, banned, left }

    @JvmField val context: Context = processor.context
    @JvmField val mucs = ConcurrentHashMap<String, MultiUserChat>()
    /**
     * Room JID to a map from each participant's bare JID to their state.
     */
    @JvmField val participants = ConcurrentHashMap<String, MutableMap<String, ParticipantState>>()
    @JvmField val inviteStates = ConcurrentHashMap<String, Int>()
    /**
     * Throws when there is no connection, so every caller needs one.
     */
    val connection get() = processor.connection!!

    /**
     * Counts active participants other than the user. {me: active, b: active, c: invited} gives 1,
     * and an unknown room gives 0.
     */
    fun getActiveParticipantCount(room: MultiUserChat) =
        participants[room.room].orEmpty().filter { it.key != JidUtils.bareJid(connection.getUser()) }.count { it.value == ParticipantState.active }

    fun setInviteState(roomJid: String, state: Int) {
        inviteStates[roomJid] = state
    }

    fun updateParticipantState(room: MultiUserChat, jid: String, state: ParticipantState) {
        // Keys are bare JIDs, so "b@x/phone" and "b@x" update the same entry. A room's map is
        // created on first use.
        participants.getOrPut(room.room) { ConcurrentHashMap() }[JidUtils.bareJid(jid)] = state
    }

    /** Puts the participant back as the room has them. */
    fun restoreParticipant(room: MultiUserChat, jid: String) {
        // A JID missing from the room's members becomes left; any affiliation at all makes it
        // active.
        val affiliation = room.members[JidUtils.bareJid(jid)]
        updateParticipantState(room, jid, if (affiliation == null) ParticipantState.left else ParticipantState.active)
    }

    fun join(room: MultiUserChat) {
        // Registers the room under its JID and marks the user active in it.
        mucs[room.room] = room
        updateParticipantState(room, connection.getUser(), ParticipantState.active)
    }

    companion object {
        @JvmField val LOG = Logger(GroupChatManager::class.java)

        fun isGroupChat(id: String?) = id?.contains("@conference.") == true
    }
}

/** Finishes a login on an existing connection: the outcome goes to the callback. */
class CompleteLoginTask(private val processor: ImProcessor, private val callback: ImProcessor.Callback,
                        private val loginResult: Ref.ObjectRef<ImResultCode>) : (ImResultCode) -> Unit {
    override fun invoke(result: ImResultCode) {
        // Set before the callback runs, so a caller reading the Ref afterwards sees this outcome.
        loginResult.element = result
        if (result.isSuccess()) processor.loginStateLazy.value.setLoggedIn(true)
        (callback as ImProcessor.Callback.Result).onResult(result)
    }
}

class ConnectivityChangeTask(private val processor: ImProcessor) : (ImResultCode) -> Unit {
    override fun invoke(result: ImResultCode) = ImProcessor.LOG.info("Connection after connectivity change: $result")
}

class PingTask(private val processor: ImProcessor) : (ImResultCode) -> Unit {
    override fun invoke(result: ImResultCode) = ImProcessor.LOG.info("Ping: $result")
}

/** Creates a room for the subject and joins it; the callback gets its conversation id. */
class CreateGroupChatTask(private val processor: ImProcessor, private val subject: String?, private val callback: ImProcessor.Callback) : (ImResultCode) -> Unit {
    override fun invoke(result: ImResultCode) {
        val data = callback as ImProcessor.Callback.ResultWithData
        // On failure no room is created and the callback gets a null id.
        if (!result.isSuccess()) return data.function(result, null)
        val room = processor.connection!!.createRoom()
        room.subject = subject
        processor.groupChatManager.join(room)
        data.function(ImResultCode.SUCCESS, room.room)
    }
}

class SetSubjectTask(private val processor: ImProcessor, private val id: String?, private val subject: String?, private val callback: ImProcessor.Callback) : (ImResultCode) -> Unit {
    override fun invoke(result: ImResultCode) {
        // An unknown id gives ERROR_NO_GROUP_CHAT even when the connection succeeded. Otherwise
        // the outcome passes through, and the subject is set whatever it was.
        val room = processor.groupChatManager.mucs[id]
        room?.subject = subject
        (callback as ImProcessor.Callback.ResultWithData).function(if (room == null) ImResultCode.ERROR_NO_GROUP_CHAT else result, id)
    }
}

/** Invites the JIDs through the server: they become members, invited until they speak. */
class InviteParticipantsTask(private val processor: ImProcessor, private val room: MultiUserChat, private val jids: Array<String>?,
                             private val callback: ImProcessor.Callback) : (ImResultCode) -> Unit {
    override fun invoke(result: ImResultCode) {
        // Invites only after a successful connection. The callback gets the room JID either way.
        if (result.isSuccess()) jids?.forEach {
            processor.connection!!.invite(room, it)
            processor.groupChatManager.updateParticipantState(room, it, GroupChatManager.ParticipantState.invited)
        }
        (callback as ImProcessor.Callback.ResultWithData).function(result, room.room)
    }
}

class LeaveGroupChatTask(private val processor: ImProcessor, private val id: String?, private val callback: ImProcessor.Callback) : (ImResultCode) -> Unit {
    override fun invoke(result: ImResultCode) {
        // The room is dropped from mucs whatever the outcome, and the user's own bare JID is
        // removed from its members.
        val room = processor.groupChatManager.mucs.remove(id)
        room?.members?.remove(JidUtils.bareJid(processor.connection?.getUser()))
        (callback as ImProcessor.Callback.ResultWithData).function(if (room == null) ImResultCode.ERROR_NO_GROUP_CHAT else result, id)
    }
}

class DeleteGroupChatTask(private val processor: ImProcessor, private val id: String) : (ImResultCode) -> Unit {
    override fun invoke(result: ImResultCode) {
        // No callback is made. The room is destroyed only if it was tracked and a connection
        // exists.
        processor.groupChatManager.mucs.remove(id)?.let { processor.connection?.destroyRoom(it) }
    }
}
