/*
 * Stores IM messages and their file attachments in two SQLite tables and serves both through
 * content URIs. Query, update, delete and insert each pass the URI to target, which picks the
 * table and, for the row or conversation forms, ANDs a filter onto the caller's selection; insert
 * keeps only the table. The companion's helpers go back through a ContentResolver into this
 * provider. copyAttachment copies a file into app storage and then inserts its attachments row,
 * getFilePath reads that row's path back, and deleteAttachment removes rows by message id through
 * the filetransfer URI.
 */
package com.cysadex.im

import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File

/**
 * The app's IM store: messages by conversation (type 1 message, 2 roster request, 4 file; dir 0
 * in, 1 out), and the files (attachments) of file messages, found by message id as transfers.
 */
class IMProvider : ContentProvider() {
    /**
     * Assigned in onCreate, which the platform runs before any query, insert, update or delete
     * reaches this provider.
     */
    lateinit var database: SQLiteOpenHelper

    override fun onCreate(): Boolean {
        // The SQLiteOpenHelper constructor opens nothing; the inner onCreate builds both tables on
        // the first readableDatabase or writableDatabase access.
        database = object : SQLiteOpenHelper(context, "im.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                // Delivery and ack columns start at 0; message rows are tied to attachments only
                // by attachments.message_id.
                db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, conversation_id TEXT, remote_jid TEXT, type INTEGER," +
                        " dir INTEGER, date INTEGER, acked INTEGER DEFAULT 0, text TEXT, delivery_state INTEGER DEFAULT 0," +
                        " delivery_report INTEGER DEFAULT 0, remote_id TEXT)")
                db.execSQL("CREATE TABLE attachments (_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER, file_path TEXT," +
                        " external_filename TEXT, file_status INTEGER DEFAULT 0)")
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
        return true
    }

    /** The table and the selection that the URI names. */
    private fun target(uri: Uri, selection: String?, args: Array<String>?): Triple<String, String?, Array<String>?> {
        val segments = uri.pathSegments
        // Codes below ATTACHMENTS (1 to 3, and NO_MATCH) select messages and the rest select
        // attachments, so new codes must keep that ordering; the caller's selection is
        // parenthesised so an OR inside it cannot escape the AND.
        fun and(clause: String, vararg values: String) =
            Triple(if (MATCHER.match(uri) < ATTACHMENTS) "messages" else "attachments",
                listOfNotNull(clause, selection?.let { "($it)" }).joinToString(" and "), arrayOf(*values) + (args ?: emptyArray()))
        return when (MATCHER.match(uri)) {
            MESSAGES -> Triple("messages", selection, args)
            CONVERSATION -> and("conversation_id = ?", segments[1])
            MESSAGE -> and("conversation_id = ? and _id = ?", segments[1], segments[2])
            ATTACHMENT -> and("_id = ?", segments[1])
            // filetransfer/9 becomes "message_id = ?" with [9] on attachments, so it finds a
            // message's files rather than one attachment row.
            TRANSFER -> and("message_id = ?", segments[1])
            ATTACHMENTS -> Triple("attachments", selection, args)
            // A URI that matches no table or row touches none.
            else -> and("0")
        }
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor {
        val (table, where, values) = target(uri, selection, args)
        return database.readableDatabase.query(table, projection, where, values, null, null, sortOrder)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val (table, _, _) = target(uri, null, null)
        // insertOrThrow raises an SQLException on failure instead of returning -1, so a failed
        // insert never yields a URI.
        val id = database.writableDatabase.insertOrThrow(table, null, values)
        // A message insert at conversations/abc that gets id 17 returns conversations/abc/17,
        // which matches MESSAGE. Any attachments-table insert, including one made through
        // filetransfer, returns attachments/<id>.
        return if (table == "messages") Uri.withAppendedPath(uri, id.toString()) else ContentUris.withAppendedId(ATTACHMENTS_URI, id)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?): Int {
        val (table, where, whereArgs) = target(uri, selection, args)
        return database.writableDatabase.update(table, values, where, whereArgs)
    }

    override fun delete(uri: Uri, selection: String?, args: Array<String>?): Int {
        val (table, where, whereArgs) = target(uri, selection, args)
        return database.writableDatabase.delete(table, where, whereArgs)
    }

    override fun getType(uri: Uri): String? = null

    companion object {
        const val AUTHORITY = "com.cysadex.cp.Columbus.im"
        @JvmField val CONTENT_URI: Uri = Uri.parse("content://$AUTHORITY/conversations")
        @JvmField val ATTACHMENTS_URI: Uri = Uri.parse("content://$AUTHORITY/attachments")
        @JvmField val FILE_TRANSFER_URI: Uri = Uri.parse("content://$AUTHORITY/filetransfer")
        /**
         * Only the order of these codes relative to ATTACHMENTS matters to target; the values
         * themselves are arbitrary.
         */
        const val MESSAGES = 1
        const val CONVERSATION = 2
        const val MESSAGE = 3
        const val ATTACHMENTS = 4
        const val ATTACHMENT = 5
        const val TRANSFER = 6
        private val MATCHER = UriMatcher(UriMatcher.NO_MATCH).apply {
            addURI(AUTHORITY, "conversations", MESSAGES)
            // "*" takes any single segment text and "#" only digits, so conversations/abc matches
            // CONVERSATION but attachments/abc matches nothing.
            addURI(AUTHORITY, "conversations/*", CONVERSATION)
            addURI(AUTHORITY, "conversations/*/#", MESSAGE)
            addURI(AUTHORITY, "attachments", ATTACHMENTS)
            addURI(AUTHORITY, "attachments/#", ATTACHMENT)
            addURI(AUTHORITY, "filetransfer/#", TRANSFER)
        }

        /**
         * Returns null when the resolver returns no cursor or the URI names no row; for
         * attachments/5 the provider filters by "_id = ?" with [5].
         */
        fun getFilePath(context: Context, attachmentUri: Uri): String? =
            context.contentResolver.query(attachmentUri, arrayOf("file_path"), null, null, null)?.use { if (it.moveToFirst()) it.getString(0) else null }

        fun getDisplayName(resolver: ContentResolver, uri: Uri): String =
            (if (uri.scheme == "content") resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(0) else null
            } else null) ?: uri.lastPathSegment ?: "file"

        /** Copies the file into the app's attachments and records it for the message. */
        fun copyAttachment(context: Context, resolver: ContentResolver, uri: Uri, messageId: Long) {
            val name = getDisplayName(resolver, uri)
            // Message 42 with name photo.jpg is stored as filesDir/attachments/42-photo.jpg;
            // mkdirs makes the folder on first use.
            val copy = File(File(context.filesDir, "attachments").apply { mkdirs() }, "$messageId-$name")
            // The row is inserted only after the copy completes, so a failed open or copy throws
            // before anything is recorded.
            resolver.openInputStream(uri)!!.use { input -> copy.outputStream().use { input.copyTo(it) } }
            resolver.insert(ATTACHMENTS_URI, ContentValues().apply {
                put("message_id", messageId)
                put("file_path", copy.path)
                put("external_filename", name)
            })
        }

        fun deleteAttachment(resolver: ContentResolver, messageId: Long) {
            // Removes every attachments row with this message id.
            resolver.delete(Uri.withAppendedPath(FILE_TRANSFER_URI, messageId.toString()), null, null)
        }
    }
}

/** The IM processor to log out when the app shuts down. */
object IMShutdownHandler {
    @JvmField var imProcessor: max.ImProcessor? = null
}
