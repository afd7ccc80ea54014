/*
 * Dispatches instant-messaging intents by their action string to an ImProcessor and reports
 * outcomes to the ResultReceiver that callers put under the "receiver" extra. A LOGIN intent
 * fetches the processor from the SipContext and resolves the address and password. It then starts
 * the service with a COMPLETE_LOGIN intent, and that branch binds the service, stores the login
 * extras and either connects or logs in under the processor's login lock. Actions that need the
 * server go through ensureConnected, whose callback runs resultForAction to perform the action and
 * choose the reply. Replies carry the ImResultCode ordinal as the result code, plus the original
 * extras with the action under "action copy". Actions that finish asynchronously reply from their
 * own callbacks, and doLogout clears both this handler's processor and the context's cached one.
 */
package max

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.ResultReceiver
import android.widget.Toast
import com.cysadex.cp.Columbus.R
import com.cysadex.engine.AppService
import com.cysadex.im.IMProvider
import com.cysadex.im.IMShutdownHandler
import com.cysadex.im.ImLoginResultReceiver
import java.io.File
import java.util.Arrays
import java.util.HashSet
import kotlin.jvm.internal.Ref
import org.koin.java.KoinJavaComponent

/**
 * Intents are handled on the looper of the context's IM handler thread, which is passed to the
 * base class. imHelper is consulted only to decide whether an intent with no action and no
 * processor is ignored.
 */
class ImIntentHandler(val context: SipContext, val imHelper: ImHelper) : ImHandlerBase(context.imHandlerThread.looper) {
    /**
     * Null until a LOGIN intent fetches it from the context, and set back to null by doLogout.
     * COMPLETE_LOGIN and the per-action branches read this field and skip their work when it is
     * null.
     */
    var imProcessor: ImProcessor? = null

    companion object {
        @JvmStatic
        fun sendResultToReceiver(u: ImIntentHandler, intent: Intent, s: String?, status: ImResultCode, conversationId: String?) {
            val receiver = intent.getParcelableExtra<ResultReceiver>("receiver")
            receiver?.apply {
                val newBundle = intent.extras!!
                newBundle.putString("action copy", s)
                newBundle.putString("conversation id", conversationId)
                // The result code is the enum ordinal, so the receiver decodes it by position;
                // reordering the ImResultCode constants changes the codes that callers see.
                send(status.ordinal, newBundle)
            }
        }

        /**
         * Logs the dispatch decisions; the branches log to the loggers of the classes whose work
         * they perform, such as ImSystem, ImProcessor, GroupChatManager, IMFileTransfer and
         * RosterManager.
         */
        @JvmField
        val LOG = Logger(ImIntentHandler::class.java)

        @JvmStatic
        fun forwardResult(u: ImIntentHandler, intent: Intent, s: String?, status: ImResultCode) {
            u.notifyReceiver(intent, s, status)
        }
    }

    /**
     * Known actions are handled inline, and any other action falls through to ensureConnected and
     * then resultForAction. defaultBehaviour records whether the generic reply at the end is still
     * owed. Every branch clears it except USER_PRESENT and the final ensureConnected fallback, so
     * only those two send an immediate reply on top of whatever their callbacks send later.
     */
    override fun onHandleIntent(intent: Intent) {
        val action = intent.action
        // Never reassigned below, so the end-of-method reply always reports SUCCESS.
        var status = ImResultCode.SUCCESS
        LOG.info("onHandleIntent with " + "action " + action + " " + if (imProcessor != null) "" else " when no IMProcessor")
        var defaultBehaviour = true

        // All three conditions must hold. An action-less intent with an existing processor, or
        // with the account expected to be signed in, falls to the final else, where the null
        // action also leads to no reply.
        if (action == null && imProcessor == null && !imHelper.shouldBeSignedIn()) {
            LOG.info("No action or IMProcessor, and IM should not be signed in - ignore")
            defaultBehaviour = false
        } else if ("com.cysadex.cp.Columbus.im.LOGIN" == action) {
            // The processor is re-read from the context on each LOGIN and replaces whatever this
            // handler held. If that processor is already signed in, the rest of the branch does
            // nothing.
            imProcessor = context.getImProcessor()
            val processor = imProcessor

            if (processor != null && !processor.isSignedIn()) {
                LOG.info("Got IMProcessor - log in")
                val extras = intent.getExtras()
                // The IM system is attached lazily from ImSystemHolder; if no instance exists yet,
                // no login is started and no reply is sent.
                if (processor.imSystem == null) {
                    processor.imSystem = ImSystemHolder.getInstanceOrNull()
                }
                val imSystem = processor.imSystem
                if (imSystem != null) {
                    val handler = processor.getHandler()
                    ImSystem.LOG.info("retrieveCredentials $extras")
                    // The stored address and IM password are the defaults. "signed out" defaults
                    // to true, so when no flag is stored an automatic login is skipped unless the
                    // intent marks itself as user driven.
                    var address = Preferences.getString("im_address", "")
                    var password = (KoinJavaComponent.getKoin().get(CredentialStore::class, null, null) as CredentialStore).getImPassword()
                    var signedOut = Preferences.getBoolean("signed out", true)
                    if (imSystem.isCpProvisioned()) {
                        ImSystem.LOG.info("CP provisioning method so get credentials from SipStore")
                        val sipStore = KoinJavaComponent.getKoin().get(SipStore::class, null, null) as SipStore
                        val data = sipStore.getPpsData()
                        val userName = sipStore.getUserName()
                        address = userName + "@" + data!!.imDomain
                        val cpPassword = (KoinJavaComponent.getKoin().get(CredentialStore::class, null, null) as CredentialStore).getCpPassword()
                        if (cpPassword == null || cpPassword.length == 0) {
                            ImSystem.LOG.info("CP password has been cleared, so do not overwrite IM_PASSWORD")
                        } else {
                            ImSystem.LOG.info("set IM_PASSWORD to CP password")
                            password = cpPassword
                        }
                        imSystem.imDomain = data.imDomain
                        (KoinJavaComponent.getKoin().get(CredentialStore::class, null, null) as CredentialStore).setImPassword(password)
                        Preferences.putString("im_address", address)
                        signedOut = false
                    }
                    // An empty address ends the attempt quietly. A previous sign-out also ends it,
                    // unless the extras carry "user driven login" set to true.
                    if (address.length == 0) {
                        ImSystem.LOG.info("No IM address set")
                    } else if (signedOut && (extras == null || !extras.getBoolean("user driven login"))) {
                        ImSystem.LOG.info("User previously signed out")
                    } else {
                        ImSystem.LOG.info("Starting login as $address")
                        // The login continues in AppService. The COMPLETE_LOGIN intent carries an
                        // ImLoginResultReceiver built on the processor's handler, plus the user
                        // name and password, and COMPLETE_LOGIN is the action handled by the next
                        // branch of this method.
                        val receiver = ImLoginResultReceiver(handler, handler)
                        val loginIntent = Intent(imSystem.context, AppService::class.java)
                        loginIntent.action = "com.cysadex.cp.Columbus.im.COMPLETE_LOGIN"
                        loginIntent.putExtra("receiver", receiver)
                        loginIntent.putExtra("user_name", address)
                        loginIntent.putExtra("password", password)
                        imSystem.context.startService(loginIntent)
                    }
                }
            }
            // LOGIN never replies to a receiver, whatever the outcome.
            defaultBehaviour = false
        } else if ("com.cysadex.cp.Columbus.im.COMPLETE_LOGIN" == action) {
            // Needs imProcessor to have been set by an earlier LOGIN; with no processor the intent
            // is dropped without a reply.
            val processor = imProcessor
            if (processor != null) {
                val extras = intent.getExtras()
                // Runs with the login result, and success does nothing here. Bad credentials force
                // a logout, with user-signed-out true and the account kept, but only while an
                // ImSystem instance exists. An unreachable server triggers reconnect(false), and
                // any other failure is only logged.
                val callback = ImProcessor.resultCallback { result ->
                    if (!result.isSuccess()) {
                        if (ImSystemHolder.getInstanceOrNull() != null && result == ImResultCode.ERROR_BAD_CREDENTIALS) {
                            LOG.info("Auth error on login, so forcing back to logout state")
                            doLogout(true, false)
                        } else if (result == ImResultCode.ERROR_UNABLE_TO_CONTACT_SERVER) {
                            LOG.info("Unable to connect to server, retrying connection")
                            imProcessor!!.reconnect(false)
                        } else {
                            LOG.info("Failed to sign in.  Result = $result")
                        }
                    }
                }
                // Holds the login result. It is filled directly in the no-connection path below
                // and is handed to CompleteLoginTask in the connected path.
                val loginResult = Ref.ObjectRef<ImResultCode>()
                // BIND_AUTO_CREATE creates the service if it is not running, and the processor's
                // serviceConnection receives the binding.
                processor.context.bindService(Intent(processor.context, AppService::class.java), processor.serviceConnection, Context.BIND_AUTO_CREATE)
                // These extras are reused later as the login data for connectivity changes, pings
                // and group chat tasks. A connectivity change with no stored extras only logs a
                // warning.
                processor.loginExtras = extras
                val userName = extras!!.getString("user_name")
                val lastAddress = Preferences.getStringOrNull("com.cysadex.cp.Columbus.LastLoggedInImAddress")
                // A user who differs from the last logged-in address resets the processor's
                // per-user state. A first login, with no stored address, does not trigger a reset.
                if (userName != null && lastAddress != null && userName != lastAddress) {
                    processor.resetForNewUser()
                }
                // For the same user, when no avatar path is stored, the avatar kept in the
                // database is saved back to a file and its path and hash are stored. This happens
                // only when both an image and a non-empty hash exist.
                if (userName != null && userName == lastAddress && Preferences.getStringOrNull("avatarPath") == null) {
                    val avatar = processor.getAvatarDatabase().getAvatar(userName)
                    val avatarHash = processor.getAvatarDatabase().getAvatarHash(userName)
                    if (avatar != null && !(avatarHash == null || avatarHash.length == 0)) {
                        ImProcessor.LOG.info("Reload own avatar image from the database: $avatarHash")
                        Preferences.putString("avatarPath", processor.avatarStoreLazy.value.save(processor.context, avatar).toString())
                        Preferences.putString("avatarHash", avatarHash)
                    }
                }
                // Written after the comparisons above, so those comparisons always see the
                // previous login's address.
                Preferences.putString("com.cysadex.cp.Columbus.LastLoggedInImAddress", userName)
                // Serialises this block with any other holder of the processor's login lock. With
                // an existing connection, CompleteLoginTask finishes the login once
                // ensureConnected runs. Otherwise the processor prepares, logs in synchronously
                // and calls the callback itself.
                synchronized(processor.loginLock) {
                    if (processor.connection != null) {
                        processor.connectionManager.ensureConnected(processor.loginExtras, false,
                                ImProcessor.Callback.Result(CompleteLoginTask(processor, callback, loginResult)))
                    } else {
                        processor.prepareLogin()
                        val result = processor.login(true)
                        loginResult.element = result
                        // Only a successful login registers the processor with IMShutdownHandler
                        // and marks the login state as logged in; the callback runs either way.
                        if (result.isSuccess()) {
                            IMShutdownHandler.imProcessor = processor
                            processor.loginStateLazy.value.setLoggedIn(true)
                        }
                        (callback as ImProcessor.Callback.Result).onResult(loginResult.element)
                    }
                }
            }
            defaultBehaviour = false
        } else if ("com.cysadex.cp.Columbus.im.LOGOUT" == action) {
            // Both flags default to false when the extras are missing, and no reply is sent.
            doLogout(intent.getBooleanExtra("user signed out", false), intent.getBooleanExtra("remove account", false))
            LOG.info("doIMLogout called from logout action")
            defaultBehaviour = false
        } else {
            val processor = imProcessor
            if (processor != null && action != null) {
                // Meeting actions are accepted but nothing is done and no reply is sent.
                if (action.startsWith("com.cysadex.cp.Columbus.meeting")) {
                    defaultBehaviour = false
                } else if (ConnectivityManager.CONNECTIVITY_ACTION == action) {
                    // Reconnecting needs the extras stored by COMPLETE_LOGIN; without them only a
                    // warning is logged.
                    if (processor.loginExtras == null) {
                        ImProcessor.LOG.warn("onConnectivityChange no onLogin data")
                    } else {
                        ImProcessor.LOG.info("onConnectivityChange")
                        processor.connectionManager.ensureConnected(processor.loginExtras, false,
                                ImProcessor.Callback.Result(ConnectivityChangeTask(processor)))
                    }
                    defaultBehaviour = false
                } else if ("com.cysadex.cp.Columbus.im.WAKE" == action) {
                    ImProcessor.LOG.info("Sending ping")
                    // Unlike the connectivity case, the ping is queued even when loginExtras is
                    // null.
                    processor.connectionManager.ensureConnected(processor.loginExtras, false,
                            ImProcessor.Callback.Result(PingTask(processor)))
                    defaultBehaviour = false
                } else if (Intent.ACTION_USER_PRESENT == action) {
                    // The connection check is private-flag false, and its callback replies with
                    // the real outcome under the USER_PRESENT action.
                    processor.ensureConnected(false, ImProcessor.resultCallback { result ->
                        notifyReceiver(intent, action, result)
                    })
                } else if ("com.cysadex.cp.Columbus.im.INFORM_CURRENT_CHAT" == action) {
                    // Remembered so that CHAT_STATE_CHANGED can avoid acknowledging a conversation
                    // that is currently shown; a missing extra sets it to null.
                    processor.currentConversationIds = intent.getStringArrayExtra("conversation ids")
                    defaultBehaviour = false
                } else if ("com.cysadex.cp.Columbus.im.ACK_CHATS" == action) {
                    val ids = intent.getStringArrayExtra("conversation ids")
                    // Specific ids are acknowledged as given. Without ids, the tap is logged as a
                    // user action and an analytics event, and acknowledgeConversation is called
                    // with a null id and true.
                    if (ids != null) {
                        processor.acknowledgeConversations(ids)
                    } else {
                        ImProcessor.LOG.userAction("Acknowledge chats")
                        processor.getAnalytics().logEvent("IM respond message notification")
                        processor.acknowledgeConversation(null, true)
                    }
                    defaultBehaviour = false
                } else if ("com.cysadex.cp.Columbus.im.ACK_ROSTER_REQUESTS" == action) {
                    ImProcessor.LOG.userAction("Acknowledge roster requests")
                    processor.getAnalytics().logEvent("IM respond roster notification")
                    val rosterManager = processor.getRosterManager()
                    // One update sets acked to 1 on every IMProvider row whose acked is 0 and
                    // whose type is 2, and then the roster notification is updated with false.
                    val values = ContentValues(1)
                    values.put("acked", 1)
                    rosterManager.context.contentResolver
                            .update(IMProvider.CONTENT_URI, values, "acked = 0 and type = 2", null)
                    rosterManager.rosterNotification.update(false)
                    defaultBehaviour = false
                } else if ("com.cysadex.cp.Columbus.im.DELETE_CONVERSATION" == action) {
                    // A missing ids extra throws here. The first pass requests server-side group
                    // chat deletion and SMS deletion for every id. The second pass cancels file
                    // transfers and deletes the local conversations.
                    val ids = intent.getStringArrayExtra("conversation ids")!!
                    ImProcessor.LOG.info("Delete conversation(s): " + Arrays.toString(ids))
                    for (id in ids) {
                        // The group chat test and the SMS test are independent, so one id can take
                        // both paths.
                        if (GroupChatManager.isGroupChat(id)) {
                            processor.connectionManager.ensureConnected(processor.loginExtras, true,
                                    ImProcessor.Callback.Result(DeleteGroupChatTask(processor, id)))
                        }
                        if (processor.getFeatures().isSmsSupported()) {
                            // Only when SMS is supported is an SMS conversation id mapped to a
                            // remote address and its SMS conversation deleted through the content
                            // resolver.
                            if (processor.imSystem!!.isSmsConversation(id!!)) {
                                val uri = ImUris.smsConversationUri(processor.imSystem!!.toRemoteAddress(id))
                                processor.context.contentResolver.delete(uri, null, null)
                            }
                        }
                    }
                    for (id in ids) {
                        // Transfers are cancelled only for one-to-one conversations. Matching is
                        // by prefix, so a requestor or peer such as the id followed by "/resource"
                        // also matches.
                        if (!GroupChatManager.isGroupChat(id)) {
                            val transferContext = processor.context
                            IMFileTransfer.LOG.infoArgs("Delete all active transfers for: ", id)
                            synchronized(IMFileTransfer.incomingRequests) {
                                // The keys are copied into a HashSet while the map's lock is held,
                                // so the loop is not disturbed if cancelling a transfer changes
                                // the map.
                                for (itemId in HashSet(IMFileTransfer.incomingRequests.keys)) {
                                    if (IMFileTransfer.incomingRequests[itemId]!!.requestor().startsWith(id)) {
                                        IMFileTransfer.cancelIncomingTransfer(transferContext, itemId)
                                    }
                                }
                            }
                            synchronized(IMFileTransfer.outgoingTransfers) {
                                for (itemId in HashSet(IMFileTransfer.outgoingTransfers.keys)) {
                                    if (IMFileTransfer.outgoingTransfers[itemId]!!.peer.startsWith(id)) {
                                        IMFileTransfer.cancelOutgoingTransfer(transferContext, itemId)
                                    }
                                }
                            }
                        }
                        // Runs for every id, whether it is a group chat or not.
                        val uri = ImUris.conversationUri(id)
                        processor.context.contentResolver.delete(uri, null, null)
                    }
                    // Refreshed once after all deletions rather than once per id.
                    processor.notifications.chatNotification.refresh(false)
                    defaultBehaviour = false
                } else if ("com.cysadex.cp.Columbus.im.DELETE_MESSAGE" == action) {
                    val id = intent.getStringExtra("conversation id")
                    // Missing extras give 0, and a file transfer id of 0 means there is no
                    // transfer to cancel.
                    val messageId = intent.getLongExtra("message id", 0)
                    val fileTransferId = intent.getLongExtra("file transfer id", 0)
                    // The URI is the provider's content URI, then the conversation id, then the
                    // message id, e.g. CONTENT_URI/abc/42.
                    val uri = ContentUris.withAppendedId(Uri.withAppendedPath(IMProvider.CONTENT_URI, id), messageId)
                    processor.context.contentResolver.delete(uri, null, null)
                    if (fileTransferId != 0L) {
                        val transferContext = processor.context
                        // The direction is not known here, so both the incoming and the outgoing
                        // transfer with that id are cancelled.
                        IMFileTransfer.cancelIncomingTransfer(transferContext, fileTransferId)
                        IMFileTransfer.cancelOutgoingTransfer(transferContext, fileTransferId)
                    }
                    defaultBehaviour = false
                } else if ("com.cysadex.cp.Columbus.im.HANDLE_NON_RESPONDING_INVITEES" == action) {
                    val conversationId = intent.getStringExtra("conversation id")
                    val groupChatManager = processor.groupChatManager
                    val conversation = groupChatManager.mucs[conversationId]
                    // Only a known group chat with no active participants has its invite state set
                    // to 1; otherwise nothing changes.
                    if (conversation != null && groupChatManager.getActiveParticipantCount(conversation) == 0) {
                        groupChatManager.setInviteState(conversation.room, 1)
                    }
                    defaultBehaviour = false
                } else if ("com.cysadex.cp.Columbus.im.RESEND_MESSAGE" == action) {
                    val id = intent.getStringExtra("conversation id")!!
                    val messageId = intent.getLongExtra("message id", 0)
                    val callback = ImProcessor.resultCallback { result ->
                        notifyReceiver(intent, action, result)
                    }
                    val contentResolver = processor.context.contentResolver
                    // Before resending, the stored message row is reset: date becomes now,
                    // delivery_state becomes 2, the delivery report becomes NONE and remote_id
                    // becomes empty.
                    val values = ContentValues(4)
                    values.put("date", System.currentTimeMillis())
                    values.put("delivery_state", 2)
                    values.put("delivery_report", ImMessageStatus.DeliveryReport.NONE.code)
                    values.put("remote_id", "")
                    contentResolver.update(ImUris.messageUri(id, messageId), values, null, null)
                    // The text is read back from the same row. If it is missing, an error is
                    // logged and nothing is sent, though the row stays reset.
                    val text = contentResolver.query(ImUris.messageUri(id, messageId),
                            arrayOf("text"), "_id = $messageId", null, null).use { cursor ->
                        if (cursor != null && cursor.moveToFirst()) {
                            cursor.getString(0)
                        } else {
                            ImProcessor.LOG.error("Failed to find message for ID: $messageId")
                            null
                        }
                    }
                    if (text != null) {
                        val remoteJids = ImSystemHolder.getInstance().getRemoteJids(id)
                        ImProcessor.LOG.info("Attempting to resend message: " + Arrays.toString(remoteJids) + " id: " + messageId)
                        // The remote JIDs come from the IM system for this conversation, and the
                        // send outcome reaches the receiver through the callback.
                        processor.doSendMessage(remoteJids, id, text, messageId, true, 3, callback)
                    }
                    defaultBehaviour = false
                } else {
                    // Only CHAT_STATE_CHANGED and QUERY_ARCHIVE are non-private. isPrivate goes to
                    // ensureConnected and then to resultForAction, where a failed connection shows
                    // a toast only for private actions.
                    val isPrivate: Boolean = !("com.cysadex.cp.Columbus.im.CHAT_STATE_CHANGED" == action || "com.cysadex.cp.Columbus.im.QUERY_ARCHIVE" == action)
                    processor.ensureConnected(isPrivate, ImProcessor.resultCallback { resultCode ->
                        resultForAction(intent, action, resultCode, isPrivate)
                    })
                }
            } else {
                defaultBehaviour = false
            }
        }

        if (defaultBehaviour) {
            notifyReceiver(intent, action, status)
        }
    }

    /**
     * Called from the ensureConnected callback with the connection outcome. The action runs when
     * the connection succeeded, and always for SEND_MESSAGE; otherwise a private action shows the
     * error as a toast. Branches that set result reply with their own outcome, while the rest, and
     * unmatched actions, reply with the connection result.
     */
    private fun resultForAction(intent: Intent, action: String, resultCode: ImResultCode, isPrivate: Boolean) {
        var result = resultCode
        val processor = imProcessor
        // Set when the action reports its result through its own callback
        var resultPending = false

        if (processor != null) {
            // A message that can't be sent is still stored, as failed, so that it can be resent.
            if (result.isSuccess() || action == "com.cysadex.cp.Columbus.im.SEND_MESSAGE") {
                when (action) {
                    "com.cysadex.cp.Columbus.im.SEND_ROSTER_RESPONSE" -> {
                        val extras = intent.extras
                        val rosterManager = processor.getRosterManager()
                        // Starts as SUCCESS and becomes ERROR_UNABLE_TO_CONTACT_SERVER if sending
                        // the response or removing the request throws. The request is removed only
                        // after the response was sent.
                        result = ImResultCode.SUCCESS
                        val remoteJid = extras!!.getString("remote jid")
                        val nick = extras.getString("nick")
                        val accept = extras.getBoolean("response")
                        RosterManager.LOG.info("sendRosterResponse accept:$accept")
                        try {
                            rosterManager.sendRosterResponse(accept, remoteJid, nick)
                            rosterManager.removeRequest(remoteJid)
                        } catch (e: Exception) {
                            result = ImResultCode.ERROR_UNABLE_TO_CONTACT_SERVER
                        }
                    }
                    "com.cysadex.cp.Columbus.im.BAN_GROUP_CHAT_PARTICIPANT" -> {
                        val conversationId = intent.getStringExtra("conversation id")
                        val remoteJid = intent.getStringExtra("remote jid")
                        val participantName = intent.getStringExtra("participant name")
                        val groupChatManager = processor.groupChatManager
                        // Banning is refused when the target address starts with the user's own
                        // bare JID, and in that case nothing is broadcast.
                        if (!remoteJid!!.startsWith(JidUtils.bareJid(groupChatManager.connection.getUser()))) {
                            val conversation = groupChatManager.mucs[conversationId]
                            GroupChatManager.LOG.infoArgs("Banning participant ", remoteJid, " from ", conversation)
                            // banned becomes false for an unknown conversation, an XMPPException
                            // or an IllegalStateException, and the IllegalStateException path does
                            // not restore the participant. Any false value broadcasts
                            // SHOW_BAN_FAILED_ERROR with the participant name, while the reply
                            // still carries the connection result.
                            var banned: Boolean
                            if (conversation != null) {
                                try {
                                    try {
                                        // The participant is first set to the "admin" role and
                                        // then to "outcast". If the second step fails with XMPPException,
                                        // the participant's local state is restored.
                                        conversation.setAffiliation(remoteJid, "admin", null)
                                        groupChatManager.updateParticipantState(conversation, remoteJid, GroupChatManager.ParticipantState.banned)
                                        conversation.setAffiliation(remoteJid, "outcast", "")
                                        banned = true
                                    } catch (e: XMPPException) {
                                        GroupChatManager.LOG.errorArgs("Failed to ban member: ", e)
                                        groupChatManager.restoreParticipant(conversation, remoteJid)
                                        banned = false
                                    }
                                } catch (e: IllegalStateException) {
                                    GroupChatManager.LOG.errorArgs("Failed to ban member: ", e)
                                    banned = false
                                }
                            } else {
                                banned = false
                            }
                            if (!banned) {
                                groupChatManager.context.sendBroadcast(Intent("com.cysadex.cp.Columbus.im.SHOW_BAN_FAILED_ERROR")
                                        .putExtra("participant name", participantName))
                            }
                        } else {
                            GroupChatManager.LOG.error("User has attempted to ban themselves from group chat.")
                        }
                    }
                    "com.cysadex.cp.Columbus.im.RESEND_FILE" -> {
                        val remoteJid = intent.getStringExtra("remote jid")!!
                        // The item id both locates the transfer row and is passed to
                        // startFileTransfer. If no row matches, the reply is SUCCESS and nothing
                        // is sent.
                        val itemId = intent.getLongExtra("item id", 0L)
                        result = ImResultCode.SUCCESS
                        val transferUri = ImUris.fileTransferUri(itemId)
                        val contentResolver = processor.context.contentResolver
                        val cursor = contentResolver.query(transferUri, null, null, null, null)
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                // The attachment's file_status is set back to 0 before the
                                // transfer restarts. Its path comes from the attachment URI and
                                // its name from external_filename.
                                val attachmentId = cursor.getLong(cursor.getColumnIndex("_id"))
                                val filename = cursor.getString(cursor.getColumnIndex("external_filename"))
                                val attachmentUri = ContentUris.withAppendedId(IMProvider.ATTACHMENTS_URI, attachmentId)
                                val path = IMProvider.getFilePath(processor.context, attachmentUri)
                                val statusUri = ContentUris.withAppendedId(IMProvider.ATTACHMENTS_URI, attachmentId)
                                val values = ContentValues(1)
                                values.put("file_status", 0)
                                contentResolver.update(statusUri, values, "_id=?", arrayOf(attachmentId.toString()))
                                result = processor.startFileTransfer(attachmentId, remoteJid, path, filename, itemId)
                            }
                            cursor.close()
                        }
                    }
                    "com.cysadex.cp.Columbus.im.INVITE_GROUP_CHAT_PARTICIPANTS" -> {
                        val remoteJids = intent.getStringArrayExtra("remote jids")
                        val conversationId = intent.getStringExtra("conversation id")
                        // A missing conversation replies at once with ERROR_NO_GROUP_CHAT through
                        // the same data callback; otherwise InviteParticipantsTask is queued
                        // behind ensureConnected. resultPending suppresses the generic reply in
                        // both cases.
                        val callback = ImProcessor.dataResultCallback { callbackResult, callbackConversationId ->
                            sendResultToReceiver(this, intent, action, callbackResult, callbackConversationId)
                        }
                        ImProcessor.LOG.warn("inviteGroupChatParticipants $remoteJids, $conversationId")
                        processor.checkCometSession()
                        val conversation = processor.groupChatManager.mucs[conversationId]
                        if (conversation == null) {
                            ImProcessor.LOG.warn("Unexpected - no MUC")
                            (callback as ImProcessor.Callback.ResultWithData).function(ImResultCode.ERROR_NO_GROUP_CHAT, null)
                        } else {
                            processor.connectionManager.ensureConnected(processor.loginExtras, true,
                                    ImProcessor.Callback.Result(InviteParticipantsTask(processor, conversation, remoteJids, callback)))
                        }
                        resultPending = true
                    }
                    "com.cysadex.cp.Columbus.im.SEND_FILE" -> {
                        val fileUri = intent.getParcelableExtra<Uri>("file uri")
                        val remoteJid = intent.getStringExtra("remote jid")!!
                        // Stays ERROR_FILE_TRANSFER unless the transfer row is found and the size
                        // check passes, in which case startFileTransfer decides the result.
                        result = ImResultCode.ERROR_FILE_TRANSFER
                        val contentResolver = processor.context.contentResolver
                        val filename = IMProvider.getDisplayName(contentResolver, fileUri!!)
                        // The conversation is keyed by the bare JID of the recipient.
                        val conversationId = JidUtils.bareJid(remoteJid)
                        val currentTimeMillis = System.currentTimeMillis()
                        // A message row with type 4, dir 1, acked 0 and no text is inserted first.
                        // Its generated id is passed to copyAttachment and then locates the
                        // transfer row.
                        val values = ContentValues(6)
                        values.put("remote_jid", remoteJid)
                        values.put("conversation_id", conversationId)
                        values.put("type", 4)
                        values.put("dir", 1)
                        values.put("date", currentTimeMillis)
                        values.put("acked", 0)
                        val messageUri = contentResolver.insert(ImUris.conversationUri(conversationId), values)!!
                        val messageId = ContentUris.parseId(messageUri)
                        IMProvider.copyAttachment(processor.context, contentResolver, fileUri, messageId)
                        val transferUri = ImUris.fileTransferUri(messageId)
                        val cursor = processor.context.contentResolver.query(transferUri, null, null, null, null)
                        if (cursor != null && cursor.moveToFirst()) {
                            val attachmentId = cursor.getLong(cursor.getColumnIndex("_id"))
                            val attachmentUri = ContentUris.withAppendedId(IMProvider.ATTACHMENTS_URI, attachmentId)
                            val path = IMProvider.getFilePath(processor.context, attachmentUri)
                            var size = ImProcessor.getFileSize(processor.context, attachmentUri)
                            // Sizes of 0 and sizes above 2147483648 bytes (2 GiB) are rejected,
                            // with 0 treated as an invalid file. Accepted sizes are divided by
                            // 1024 up to three times using integer division. For example,
                            // 5,000,000 bytes becomes 4882 at unit 1 and then 4 at unit 2,
                            // formatted with entry 2 of filesize_units.
                            if (size != 0L && size <= 2147483648L) {
                                // The units array is loaded once from resources and then cached on
                                // FileSizeFormatter.
                                if (FileSizeFormatter.units == null) {
                                    FileSizeFormatter.units = processor.context.resources.getStringArray(R.array.filesize_units)
                                }
                                // Scale the size down to the largest fitting unit
                                var unit: Int
                                if (size >= 1024L) {
                                    size /= 1024L
                                    unit = 1
                                } else {
                                    unit = 0
                                }
                                if (size >= 1024L) {
                                    unit++
                                    size /= 1024L
                                }
                                if (size >= 1024L) {
                                    unit++
                                    size /= 1024L
                                }
                                val formattedSize = String.format(FileSizeFormatter.units!![unit], size)
                                val text = processor.context.getString(R.string.ft_sending_file, filename, formattedSize)
                                // The message text becomes the sending-file string with the file
                                // name and formatted size, and the attachment's file_status is
                                // reset to 0 before the transfer starts.
                                values.clear()
                                values.put("text", text)
                                contentResolver.update(messageUri, values, "_id= ?", arrayOf(messageId.toString()))
                                val statusUri = ContentUris.withAppendedId(IMProvider.ATTACHMENTS_URI, attachmentId)
                                val statusValues = ContentValues(1)
                                statusValues.put("file_status", 0)
                                contentResolver.update(statusUri, statusValues, "_id=?", arrayOf(attachmentId.toString()))
                                result = processor.startFileTransfer(attachmentId, remoteJid, path, filename, messageId)
                            } else {
                                // A rejected file is cleaned up as the copied file, then the
                                // attachment row, then the message row. A long toast and an
                                // analytics event then report the reason with the unscaled size.
                                if (!File(path!!).delete()) {
                                    ImProcessor.LOG.warn("Failed to delete file that couldn't be sent")
                                }
                                IMProvider.deleteAttachment(contentResolver, messageId)
                                contentResolver.delete(messageUri, null, null)
                                var messageRes = R.string.ft_selected_file_too_big
                                val event: String
                                if (size == 0L) {
                                    ImProcessor.LOG.info("User selected invalid file for transfer")
                                    messageRes = R.string.ft_selected_file_invalid
                                    event = "FT invalid"
                                } else {
                                    ImProcessor.LOG.info("User selected too large file for transfer")
                                    event = "FT too large"
                                }
                                processor.toaster.showToast(messageRes, Toast.LENGTH_LONG)
                                processor.getAnalytics().logEventWithValue(event, "file size", size)
                            }
                        }
                        // Closes the cursor whether or not a row was found.
                        IoUtils.closeQuietly(cursor)
                    }
                    "com.cysadex.cp.Columbus.im.SET_GROUP_CHAT_SUBJECT" -> {
                        val conversationId = intent.getStringExtra("conversation id")
                        val subject = intent.getStringExtra("subject")
                        // The data callback replies with the conversation id reported by
                        // SetSubjectTask, and the generic reply is suppressed.
                        val callback = ImProcessor.dataResultCallback { callbackResult, callbackConversationId ->
                            sendResultToReceiver(this, intent, action, callbackResult, callbackConversationId)
                        }
                        processor.checkCometSession()
                        processor.connectionManager.ensureConnected(processor.loginExtras, true,
                                ImProcessor.Callback.Result(SetSubjectTask(processor, conversationId, subject, callback)))
                        resultPending = true
                    }
                    "com.cysadex.cp.Columbus.im.CREATE_GROUP_CHAT" -> {
                        val subject = intent.getStringExtra("subject")
                        // CreateGroupChatTask reports the new conversation's id through the data
                        // callback, which is the only reply for this action.
                        val callback = ImProcessor.dataResultCallback { callbackResult, callbackConversationId ->
                            sendResultToReceiver(this, intent, action, callbackResult, callbackConversationId)
                        }
                        processor.checkCometSession()
                        processor.connectionManager.ensureConnected(processor.loginExtras, true,
                                ImProcessor.Callback.Result(CreateGroupChatTask(processor, subject, callback)))
                        resultPending = true
                    }
                    "com.cysadex.cp.Columbus.im.LEAVE_GROUP_CHAT" -> {
                        val conversationId = intent.getStringExtra("conversation id")
                        val callback = ImProcessor.dataResultCallback { callbackResult, callbackConversationId ->
                            sendResultToReceiver(this, intent, action, callbackResult, callbackConversationId)
                        }
                        // Unlike the other group chat actions, which always call
                        // checkCometSession, leaving checks the COMET session only when a client
                        // exists and polling is disabled.
                        val cometClient = processor.cometClient
                        if (cometClient != null) {
                            if (!cometClient.isPollingEnabled()) {
                                ImProcessor.LOG.info("COMET polling disabled, so check session is valid")
                                processor.cometClient!!.checkSession()
                            }
                        }
                        processor.connectionManager.ensureConnected(processor.loginExtras, true,
                                ImProcessor.Callback.Result(LeaveGroupChatTask(processor, conversationId, callback)))
                        resultPending = true
                    }
                    "com.cysadex.cp.Columbus.im.QUERY_ARCHIVE" -> {
                        if (processor.archiveManager == null) {
                            throw NullPointerException()
                        }
                    }
                    "com.cysadex.cp.Columbus.im.RECEIVE_FILE" -> {
                        val itemId = intent.getLongExtra("item id", 0L)
                        val context: Context = processor.context
                        // The pending request is looked up under the map's lock. A lost request is
                        // only logged, and the reply is SUCCESS in every case.
                        val request = synchronized(IMFileTransfer.incomingRequests) {
                            IMFileTransfer.incomingRequests[itemId]
                        }
                        if (request != null) {
                            IMFileTransfer.updateStatus(context, itemId, 1)
                            // Only the last path component of the offered name is used for the
                            // local file, while the transfer keeps the full name and size from the
                            // request.
                            var filename = File(request.fileName()).name
                            val transfer = IncomingFileTransfer(request, request.manager.connection)
                            val transferName = request.fileName()
                            val transferSize = request.fileSize()
                            transfer.fileName = transferName
                            transfer.fileSize = transferSize
                            val directory = File(context.filesDir, "filetransfer")
                            // Received files go to "filetransfer" under the app's files directory,
                            // which is created on demand.
                            if (directory.exists() || directory.mkdirs()) {
                                // The split happens on the last dot only. "archive.tar.gz" gives
                                // the base "archive.tar" and the extension ".gz", so a clash
                                // becomes "archive.tar-1.gz". A name without a dot gets an empty
                                // extension.
                                val parts = filename.split(Regex("\\.(?=[^\\.]+$)"))
                                val baseName = parts[0]
                                val extension = if (parts.size > 1) "." + parts[1] else ""
                                // Existing names get "-1", "-2", ... appended before the extension
                                var counter = -1
                                while (true) {
                                    val file = File(directory, filename)
                                    if (!file.exists()) {
                                        val contentResolver = context.contentResolver
                                        val threadName = "FileTransfer: $filename"
                                        // The first free name is used; FileReceiveThread starts
                                        // writing to it for this item id, and the loop ends.
                                        FileReceiveThread(threadName, transfer, file, itemId, context, contentResolver).start()
                                        break
                                    }
                                    filename = baseName + counter + extension
                                    counter--
                                }
                            } else {
                                IMFileTransfer.LOG.errorArgs("Failed to create directory for inbound file for item ", itemId)
                            }
                        } else {
                            IMFileTransfer.LOG.warnArgs("Lost inbound file transfer request for item ", itemId)
                        }
                        result = ImResultCode.SUCCESS
                    }
                    "com.cysadex.cp.Columbus.im.SEND_MESSAGE" -> {
                        // Reached even after a failed connection check. A missing send_as extra
                        // gives -1, and the send callback replies through forwardResult.
                        val remoteJids = intent.getStringArrayExtra("remote jids")!!
                        processor.sendMessage(remoteJids,
                                intent.getStringExtra("conversation id"),
                                intent.getIntExtra("send_as", -1),
                                intent.getStringExtra("android.intent.extra.TEXT"),
                                ImProcessor.resultCallback { callbackResult ->
                                    forwardResult(this, intent, action, callbackResult)
                                })
                        resultPending = true
                    }
                    "com.cysadex.cp.Columbus.im.ADD_TO_ROSTER" -> {
                        val extras = intent.extras!!
                        result = ImResultCode.SUCCESS
                        // The extras are logged as key=value pairs. Values of keys containing
                        // "nickname" or "jid" are passed through LogRedactor.redact, and null
                        // values print as "null".
                        val builder = StringBuilder()
                        for (key in extras.keySet()) {
                            builder.append(key)
                            builder.append("=")
                            var value = extras.get(key)?.toString() ?: "null"
                            if ("null" != value && key != null && (key.contains("nickname") || key.contains("jid"))) {
                                value = LogRedactor.redact(value)
                            }
                            builder.append(value)
                            builder.append(",")
                        }
                        ImProcessor.LOG.info("addToRoster extras: $builder")
                        // Each address in "remote jids" is added without a nickname, stopping at
                        // the first failure, whose result then carries forward.
                        if (extras.containsKey("remote jids")) {
                            val remoteJids = extras.getStringArray("remote jids")!!
                            for (jid in remoteJids) {
                                result = processor.addToRoster(jid, null)
                                if (!result.isSuccess()) {
                                    break
                                }
                            }
                        }
                        // For a single "remote jid", an edited address that differs from it is
                        // removed from the roster first. The add with the nickname runs only if
                        // result is still a success, so a failure in the list above also skips it.
                        // A failed add keeps the nickname in pendingNicknames under that address.
                        val remoteJid = extras.getString("remote jid")
                        if (remoteJid != null) {
                            val editedJid = extras.getString("edited jid")
                            if (editedJid != null && editedJid != remoteJid) {
                                ImProcessor.LOG.info("Edited the Chat address")
                                result = processor.getRosterManager().removeFromRoster(editedJid)
                            }
                            if (result.isSuccess()) {
                                val nickname = extras.getString("nickname")
                                result = processor.addToRoster(remoteJid, nickname)
                                if (!result.isSuccess()) {
                                    processor.pendingNicknames[remoteJid] = nickname
                                }
                            }
                        }
                    }
                    "com.cysadex.cp.Columbus.im.CHAT_STATE_CHANGED" -> {
                        val conversationId = intent.getStringExtra("conversation id")!!
                        val remoteJids = intent.getStringArrayExtra("remote jids")!!
                        val stateIndex = intent.getIntExtra("chat state", 0)
                        // The extra is used as an index into ChatState.values(), so a value out of range
                        // throws. A missing extra defaults to index 0.
                        val chatState = ChatState.values()[stateIndex]
                        result = ImResultCode.SUCCESS
                        // For any state except gone, the conversation is acknowledged unless it is
                        // one of the current conversation ids, and then all current ids are
                        // acknowledged too.
                        if (chatState != ChatState.gone) {
                            var notCurrent = true
                            val currentIds = processor.currentConversationIds
                            if (currentIds != null) {
                                for (currentId in currentIds) {
                                    if (conversationId == currentId) {
                                        notCurrent = false
                                        break
                                    }
                                }
                            }
                            if (notCurrent) {
                                processor.acknowledgeConversation(conversationId, false)
                            }
                            processor.acknowledgeConversations(processor.currentConversationIds)
                        }
                        // Chat states are sent only for one-to-one conversations, only to the
                        // first remote JID, and only when a chat state manager and an existing
                        // chat are present. A message carrying ChatStateExtension is sent only
                        // when setCurrentState returns true. Any exception turns the reply into
                        // ERROR_UNABLE_TO_CONTACT_SERVER.
                        if (processor.chatStateManager != null && !GroupChatManager.isGroupChat(conversationId)) {
                            val chat = processor.getChat(remoteJids[0])
                            if (chat != null) {
                                ImProcessor.LOG.info("Send chat state " + chatState.toString() + " to " + Arrays.toString(remoteJids))
                                try {
                                    val chatStateManager = processor.chatStateManager!!
                                    if (chatState == null) {
                                        throw IllegalArgumentException("Arguments cannot be null.")
                                    }
                                    if (chatStateManager.setCurrentState(chat, chatState)) {
                                        val message = Message()
                                        message.addExtension(ChatStateExtension(chatState))
                                        chat.sendMessage(message)
                                    }
                                } catch (e: Exception) {
                                    ImProcessor.LOG.info("Failed to send chat state: $e")
                                    result = ImResultCode.ERROR_UNABLE_TO_CONTACT_SERVER
                                }
                            }
                        }
                    }
                    "android.intent.action.RESPOND_VIA_MESSAGE" -> {
                        val uri = intent.data!!
                        // The URI's scheme-specific part is split on commas, e.g. "smsto:123,456"
                        // gives "123" and "456". Each part becomes a remote address, the
                        // conversation id is derived from the whole array, and send_as is fixed at
                        // 3.
                        val numbers = Regex(",").split(uri.schemeSpecificPart, 0).toTypedArray()
                        val imSystem = ImSystemHolder.getInstance()
                        val remoteJids = numbers.indices.map { index -> imSystem.toRemoteAddress(numbers[index]) }.toTypedArray()
                        processor.sendMessage(remoteJids, imSystem.getConversationId(remoteJids), 3,
                                intent.getStringExtra("android.intent.extra.TEXT"),
                                ImProcessor.resultCallback { callbackResult ->
                                    forwardResult(this, intent, action, callbackResult)
                                })
                        resultPending = true
                    }
                    "com.cysadex.cp.Columbus.im.REMOVE_FROM_ROSTER" -> {
                        val remoteJid = intent.getStringExtra("remote jid")
                        ImProcessor.LOG.userAction("Delete contact")
                        processor.getAnalytics().logEvent("IM delete contact")
                        // The reply is the roster manager's removal result; the user action and
                        // the analytics event are logged first.
                        result = processor.getRosterManager().removeFromRoster(remoteJid)
                    }
                }
            } else if (isPrivate) {
                // Only private actions show the failure, as a long toast of the result's
                // messageId; non-private actions just reply with the failed result.
                ToastHelper(this.context).showToast(result.messageId, Toast.LENGTH_LONG)
            }
        } else {
            LOG.warn("Ensure connected call completed for $action but no IMProcessor")
            // If the processor is gone by the time the connection callback runs, the receiver gets
            // ERROR_NO_SERVICE.
            result = ImResultCode.ERROR_NO_SERVICE
        }

        // Pending actions reply from their own callbacks instead of here.
        if (!resultPending) {
            notifyReceiver(intent, action, result)
        }
    }

    /**
     * Logs out whichever processor the context currently returns, passing both flags through. It
     * then clears the context's cached processor under the context's lock, and then this handler's
     * field. Afterwards COMPLETE_LOGIN and the per-action branches do nothing until a LOGIN
     * fetches a processor again. The login callback also calls this method on bad credentials.
     */
    fun doLogout(userSignedOut: Boolean, removeIMAccount: Boolean) {
        LOG.info("doIMLogout")

        imProcessor = this.context.getImProcessor()
        if (imProcessor != null) {
            imProcessor!!.logout(userSignedOut, removeIMAccount)
        }
        synchronized(this.context) {
            this.context.cachedImProcessor = null
        }
        imProcessor = null
    }

    /**
     * Intents without a receiver get no reply. The extras are asserted non-null because the
     * receiver was just read from them, and the action is added under "action copy" before
     * sending.
     */
    fun notifyReceiver(intent: Intent, s: String?, status: ImResultCode) {
        val receiver = intent.getParcelableExtra<ResultReceiver>("receiver")
        receiver?.apply {
            val newBundle = intent.extras!!
            newBundle.putString("action copy", s)
            // The bundle sent is the intent's extras, so the receiver also sees the original
            // request fields.
            send(status.ordinal, newBundle)
        }
    }
}
