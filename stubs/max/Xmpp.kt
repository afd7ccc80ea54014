/*
 * Stand-in for the XMPP client library (the types the app's files use) and for the IM server,
 * in one process: ImServer keeps the users, rosters, rooms, messages and file transfers in
 * memory, so that two users' connections can talk.
 */
package max

import org.xmlpull.v1.XmlPullParser
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** The IM server: its users (by bare JID) and what it holds for them. */
object ImServer {
    @JvmField val passwords = ConcurrentHashMap<String, String>()
    @JvmField val online = ConcurrentHashMap<String, XmppConnection>()
    @JvmField val rosters = ConcurrentHashMap<String, MutableMap<String, String?>>()
    @JvmField val rooms = ConcurrentHashMap<String, MultiUserChat>()
    @JvmField val archive = ConcurrentHashMap<String, MutableList<Message>>()
    @JvmField var reachable = true
    private var nextRoom = 0

    fun addUser(jid: String, password: String) {
        passwords[jid] = password
    }

    fun reset() {
        listOf(passwords, online, rosters, rooms, archive).forEach { it.clear() }
        reachable = true
    }

    /** Hands the message to its recipient, or to each member of its room. */
    fun route(message: Message) {
        val room = rooms[JidUtils.bareJid(message.to)]
        val recipients = room?.members?.filterValues { it != "outcast" }?.keys?.minus(message.from) ?: listOf(JidUtils.bareJid(message.to))
        for (to in recipients) {
            archiveOf(to).add(message)
            online[to]?.listeners?.forEach { it(message) }
        }
    }

    /** The user's contacts, by bare JID, with their nicknames. */
    fun rosterOf(jid: String): MutableMap<String, String?> = rosters.getOrPut(jid) { java.util.Collections.synchronizedMap(LinkedHashMap()) }

    /** The messages kept for the user. */
    fun archiveOf(jid: String): MutableList<Message> = archive.getOrPut(jid) { CopyOnWriteArrayList() }

    fun newRoom(owner: String): MultiUserChat {
        val room = MultiUserChat("room${++nextRoom}@conference.im", owner)
        rooms[room.room] = room
        return room
    }
}

/** A failure the server reports. */
class XMPPException(message: String) : Exception(message)

/** Chat states. */
enum class ChatState { active, composing, paused, inactive, gone }

/** A message, with its extensions. */
class Message @JvmOverloads constructor(@JvmField var to: String = "", @JvmField var body: String? = null) {
    @JvmField var from = ""
    @JvmField val extensions = mutableListOf<Any>()

    fun addExtension(extension: Any) {
        extensions.add(extension)
    }
}

/** The chat-state extension of a message. */
class ChatStateExtension(@JvmField val state: ChatState)

/** A user's connection to the IM server. */
class XmppConnection(private val jid: String, private val password: String) {
    @JvmField val listeners = CopyOnWriteArrayList<(Message) -> Unit>()
    @JvmField val offers = CopyOnWriteArrayList<(FileTransferRequest) -> Unit>()
    @JvmField val chats = ConcurrentHashMap<String, Chat>()
    /** Told of each room invitation: the room's JID and who invites. */
    @JvmField val invitations = CopyOnWriteArrayList<(String, String) -> Unit>()
    /** Told of each request to subscribe to this user (to add them as a contact), by its sender. */
    @JvmField val subscriptionRequests = CopyOnWriteArrayList<(String) -> Unit>()
    var connected = false
        private set

    fun getUser() = "$jid/app"

    /** Logs in; a wrong password or an unreachable server throws. */
    fun login() {
        if (!ImServer.reachable) throw XMPPException("remote-server-not-found")
        if (ImServer.passwords[jid] != password) throw XMPPException("not-authorized")
        connected = true
        ImServer.online[jid] = this
        roster()
    }

    fun disconnect() {
        connected = false
        ImServer.online.remove(jid, this)
    }

    fun ping() = connected && ImServer.reachable

    fun getChat(to: String) = chats.getOrPut(JidUtils.bareJid(to)) { Chat(this, JidUtils.bareJid(to)) }

    fun send(message: Message) {
        if (!connected || !ImServer.reachable) throw XMPPException("not connected")
        message.from = jid
        ImServer.route(message)
    }

    /** Offers the file to the peer, who gets it when online. */
    fun sendFile(to: String, name: String, data: ByteArray) {
        val peer = ImServer.online[JidUtils.bareJid(to)] ?: throw XMPPException("recipient-unavailable")
        val request = FileTransferRequest(name, data, jid, FileTransferManager(peer))
        peer.offers.forEach { it(request) }
    }

    /** The server's archive of this user's messages (message archive management). */
    fun archive() = ImServer.archiveOf(jid)

    /** Creates a room on the server, owned by this user. */
    fun createRoom(): MultiUserChat = ImServer.newRoom(jid)

    /** Joins a room this user is a member of. */
    fun joinRoom(room: String): MultiUserChat =
        ImServer.rooms[JidUtils.bareJid(room)]?.takeIf { it.members.containsKey(jid) } ?: throw XMPPException("registration-required")

    fun destroyRoom(room: MultiUserChat) {
        ImServer.rooms.remove(room.room)
    }

    /** Invites the user to the room: they become a member and are told when online. */
    fun invite(room: MultiUserChat, to: String) {
        if (!connected || !ImServer.reachable) throw XMPPException("not connected")
        room.members[JidUtils.bareJid(to)] = "member"
        ImServer.online[JidUtils.bareJid(to)]?.invitations?.forEach { it(room.room, jid) }
    }

    /** Asks the user to let this one add them; they are told when online. */
    fun requestSubscription(to: String) {
        ImServer.online[JidUtils.bareJid(to)]?.subscriptionRequests?.forEach { it(jid) }
    }

    /** Answers a subscription request: once allowed, the requester has this user as a contact. */
    fun answerSubscription(from: String, allow: Boolean) {
        if (!connected || !ImServer.reachable) throw XMPPException("not connected")
        if (allow) ImServer.rosterOf(JidUtils.bareJid(from))[jid] = null
    }

    fun roster() = ImServer.rosterOf(jid)

    /** Adds the contact; the server answers item-not-found for a user it does not know. */
    fun addToRoster(contact: String, nickname: String?) {
        if (!ImServer.passwords.containsKey(JidUtils.bareJid(contact))) throw XMPPException("item-not-found")
        roster()[JidUtils.bareJid(contact)] = nickname
    }
}

/** A one-to-one chat. */
class Chat(private val connection: XmppConnection, @JvmField val participant: String) {
    fun sendMessage(message: Message) {
        message.to = participant
        connection.send(message)
    }
}

/** Keeps each chat's own state and says when it changes. */
class ChatStateManager {
    private val states = ConcurrentHashMap<Chat, ChatState>()

    /**
     * Unlike Smack, whose setCurrentState also sends the new state in an empty-bodied message,
     * this stub only records the state and returns whether it changed.
     */
    fun setCurrentState(chat: Chat, state: ChatState) = states.put(chat, state) != state
}

/** A group chat room (room: its JID): its subject and its members' affiliations. */
class MultiUserChat(@JvmField val room: String, owner: String) {
    @JvmField var subject: String? = null
    @JvmField val members = ConcurrentHashMap<String, String>(mapOf(owner to "owner"))

    /** Sets the member's affiliation; only members can be given one. */
    fun setAffiliation(jid: String, affiliation: String, reason: String?) {
        val member = JidUtils.bareJid(jid)
        if (!members.containsKey(member)) throw XMPPException("item-not-found")
        members[member] = affiliation
    }
}

/** A file offered from one user to another. */
class FileTransferRequest(private val name: String, @JvmField val data: ByteArray, private val from: String,
                          @JvmField val manager: FileTransferManager) {
    fun fileName() = name
    fun fileSize() = data.size.toLong()
    fun requestor() = from
}

/** The transfers of one connection. */
class FileTransferManager(@JvmField val connection: XmppConnection)

/** An accepted incoming file: its name, size and bytes. */
class IncomingFileTransfer(private val request: FileTransferRequest, negotiator: XmppConnection) {
    @JvmField var fileName: String? = null
    @JvmField var fileSize = 0L

    fun receive() = request.data
}

/** A file being sent to a peer. */
class OutgoingFileTransfer(@JvmField val peer: String, @JvmField val path: String)

/** The extension parsers, by element and namespace; the default keeps the element's text. */
object XmppExtensions {
    @JvmField val parsers = ConcurrentHashMap<String, (XmlPullParser) -> EventExtension>()

    fun parse(element: String, namespace: String, parser: XmlPullParser): EventExtension? {
        parsers["$element $namespace"]?.let { return it(parser) }
        val text = StringBuilder()
        var depth = 1
        while (depth > 0) {
            when (parser.next()) {
                XmlPullParser.START_TAG -> depth++
                XmlPullParser.END_TAG -> depth--
                XmlPullParser.TEXT -> text.append(parser.text)
                XmlPullParser.END_DOCUMENT -> return null
            }
        }
        return EventExtension(element, namespace, text.toString())
    }
}
