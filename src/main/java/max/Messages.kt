/*
 * Keeps messages and each message's recipients with their delivery status in a local SQLite
 * database, and shows them in two fragments. The list fragment loads messages through a loader
 * into a cursor adapter, and each row joins the sender's name, the body and the row's extra
 * details. The thread fragment reads one number's bodies again each time it resumes. Contact names
 * come from the app's contacts provider through a per-number cache. Other content queries run one
 * at a time on a background thread, and their cursors go back on the main thread to the fragment
 * that asked.
 */
package max

import android.content.Context
import android.database.Cursor
import android.database.CursorWrapper
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CursorAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.cysadex.contacts.ContactsProvider
import com.cysadex.cp.Columbus.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import java.util.concurrent.Executors

/** The messages database: the messages, and the recipients of each with their delivery status. */
class DbAdapter(context: Context) : SQLiteOpenHelper(context, "messages.db", null, 1) {
    /**
     * Holds only the table name, which appendColumns puts before each column.
     */
    class Table(@JvmField val name: String)

    /**
     * writableDatabase opens the file on first use and creates it there, so onCreate runs on that
     * first call.
     */
    fun getDatabase(): SQLiteDatabase = writableDatabase

    override fun onCreate(db: SQLiteDatabase) {
        // The read column defaults to 0, so a new message counts as unread until it is marked.
        db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY, type INTEGER, number TEXT, body TEXT, read INTEGER DEFAULT 0)")
        // Each recipient row points to its message's _id through the message column, and status
        // holds that recipient's delivery state.
        db.execSQL("CREATE TABLE report_recipients (_id INTEGER PRIMARY KEY, message INTEGER, status INTEGER, dial_number TEXT, display_number TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    companion object {
        /** Appends the columns, each qualified with the table's name. */
        @JvmStatic
        fun appendColumns(builder: StringBuilder, columns: Array<String>, table: Table) {
            // With columns _id and status and a table named report_recipients, this appends
            // "report_recipients._id, report_recipients.status", with no separator before the
            // first column.
            builder.append(columns.joinToString(", ") { table.name + "." + it })
        }
    }
}

object ReportRecipientsTable {
    @JvmField val COLUMNS = arrayOf("_id", "message", "status", "dial_number", "display_number")
}

object MessageColumns {
    @JvmField val PROJECTION = arrayOf("_id", "type", "number", "body", "read")
    /**
     * Index 4 is the position of "read" in PROJECTION, so the two must change together.
     */
    const val READ_INDEX = 4
}

/** Numbers as they are dialled (digits and a leading +) and as they are shown. */
class NumberFormatter {
    /**
     * normalizeNumber drops formatting characters, so "(555) 123-4567" becomes "5551234567".
     */
    fun toDialNumber(number: String) = PhoneNumberUtils.normalizeNumber(number)

    /**
     * The number is formatted with US conventions; if formatNumber cannot format it, the raw input
     * is returned.
     */
    fun toDisplayNumber(number: String): String = PhoneNumberUtils.formatNumber(toDialNumber(number), "US") ?: number
}

/** The delivery of a message to its recipients: how many of them have it. */
class ReportStatus(@JvmField val delivered: Int, @JvmField val recipients: Int) {
    /**
     * Shows as delivered over total, for example 2 of 3 recipients gives "2/3".
     */
    override fun toString() = "$delivered/$recipients"
}

class ContactCacheEntry(@JvmField val name: String?)

/** Finds the contact a message row is from, through the app's contacts, once per number. */
class MessageParser(private val context: Context) {
    fun parse(row: Cursor, useCache: Boolean, cache: HashMap<String, ContactCacheEntry>): ContactItem {
        val number = row.getString(row.getColumnIndexOrThrow("number"))
        // When useCache is false the cached entry is ignored, and the fresh lookup overwrites it.
        // A number with no contact is cached with a null name, so later rows skip the query for it
        // too.
        val entry = cache[number].takeIf { useCache } ?: ContactCacheEntry(
            context.contentResolver.query(ContactsProvider.CONTENT_URI, arrayOf("name"), "directory_number = ?", arrayOf(number), null)
                ?.use { if (it.moveToFirst()) it.getString(0) else null }
        ).also { cache[number] = it }
        // Without a contact name the number itself is shown as the name.
        return ContactItem(entry.name ?: number, number)
    }
}

/** A cursor that also gives each row's details, found by the row's id. */
class MessageDetailsCursor<T>(cursor: Cursor, private val idColumn: Int, private val details: Map<String, T>) : CursorWrapper(cursor) {
    /**
     * The id column's value is read as a string and used as the map key; a row with no entry gives
     * null.
     */
    fun getDetails() = details[getString(idColumn)]
}

/** The message list's rows: who each is from, its text and its delivery. */
class MessageListAdapter(context: Context) : CursorAdapter(context, null, 0) {
    interface UnreadCountListener {
        fun onUnreadCountChanged(count: Int)
    }

    override fun newView(context: Context, cursor: Cursor, parent: ViewGroup) = TextView(context)

    override fun bindView(view: View, context: Context, cursor: Cursor) {
        // The cursor must be a MessageDetailsCursor, and its details must be a Pair of a
        // ContactItem and a second value. Null parts are dropped, so a name "Ann", body "Hi" and
        // no second part show "Ann · Hi". Column 3 is body in the message projection.
        val details = (cursor as MessageDetailsCursor<*>).getDetails() as android.util.Pair<*, *>?
        (view as TextView).text = listOfNotNull((details?.first as ContactItem?)?.name, cursor.getString(3), details?.second).joinToString(" · ")
    }
}

/** The messages, newest first, with the unread count above them. */
class MessageListFragment : Fragment(), KoinComponent, MessageListAdapter.UnreadCountListener {
    /** The delivery of each message, from its recipients. */
    inner class MessageListInterface {
        /**
         * A recipient whose column 2 equals 1 counts as delivered. For a message with recipient
         * statuses 1, 0 and 1, the result is 2 of 3. `use` closes the cursor after counting.
         */
        fun getReportStatus(messageId: Int) = ReportRecipientsDao(get()).queryRecipients(messageId.toLong()).use {
            var delivered = 0
            while (it.moveToNext()) if (it.getInt(2) == 1) delivered++
            ReportStatus(delivered, it.count)
        }
    }

    @JvmField var messageListInterface: MessageListInterface? = null
    private lateinit var unread: TextView
    private lateinit var adapter: MessageListAdapter

    /**
     * Sorting by _id descending puts the newest message first.
     */
    fun getMessagesCursor(): Cursor = get<DbAdapter>().getDatabase().query("messages", MessageColumns.PROJECTION, null, null, null, null, "_id DESC")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        messageListInterface = MessageListInterface()
        unread = TextView(requireContext())
        adapter = MessageListAdapter(requireContext())
        // Loader id 0 is this fragment's only loader, and the fragment is passed to the loader
        // twice, in two roles.
        LoaderManager.getInstance(this).initLoader(0, null, object : LoaderManager.LoaderCallbacks<Cursor> {
            override fun onCreateLoader(id: Int, args: Bundle?) = MessageListLoader(requireContext(), this@MessageListFragment, this@MessageListFragment)
            // swapCursor returns the previous cursor; `.let {}` drops it so the callback returns
            // Unit.
            override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) = adapter.swapCursor(data).let {}
            // Clearing the cursor on reset stops the adapter from reading one that the loader has
            // released.
            override fun onLoaderReset(loader: Loader<Cursor>) = adapter.swapCursor(null).let {}
        })
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            addView(unread)
            addView(ListView(context).also { it.adapter = adapter })
        }
    }

    override fun onUnreadCountChanged(count: Int) {
        // The count both picks the plural form and fills the text, so 1 and 5 use different
        // wording.
        unread.text = resources.getQuantityString(R.plurals.unread_messages, count, count)
    }
}

/** One conversation's messages, read again and redrawn each time it shows. */
class MessageThreadFragment : Fragment(), KoinComponent {
    private var messages = emptyList<String>()
    private lateinit var text: TextView

    fun refreshData() {
        // Bodies come oldest first, by _id. requireArguments throws if the fragment was created
        // without arguments.
        messages = get<DbAdapter>().getDatabase().query("messages", arrayOf("body"), "number = ?", arrayOf(requireArguments().getString("number")), null, null, "_id")
            .use { generateSequence { if (it.moveToNext()) it.getString(0) else null }.toList() }
    }

    fun updateUi() {
        text.text = messages.joinToString("\n")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = TextView(requireContext()).also { text = it }

    override fun onResume() {
        super.onResume()
        // Posting to the view runs the task on the main thread after the view's pending work.
        text.post(RefreshTask(this))
    }
}

/** Runs content queries off the main thread and hands each result to the fragment that asked. */
object QueryRunner {
    open class Task

    /**
     * A single thread runs queries one at a time, in the order they were submitted.
     */
    private val executor = Executors.newSingleThreadExecutor()

    fun execute(context: Context, task: Task) = executor.execute {
        // Every task passed here must be a QueryRequest, or the cast throws on the worker thread.
        val request = task as QueryRequest
        val cursor = context.contentResolver.query(request.uri, request.projection, request.selection, request.selectionArgs, request.sortOrder)
        // The result, which may be a null cursor, is delivered on the main thread so the owner can
        // touch its views.
        android.os.Handler(android.os.Looper.getMainLooper()).post { request.owner.onQueryComplete(request, cursor) }
    }
}

/** A fragment whose content comes from a query. */
open class QueryFragment : Fragment() {
    @JvmField var cursor: Cursor? = null

    /**
     * The application context is used because the query can outlive the fragment's activity.
     */
    fun runQuery(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?) =
        QueryRunner.execute(requireContext().applicationContext, QueryRequest(this, uri, projection, selection, selectionArgs, sortOrder, false))

    open fun onQueryComplete(request: QueryRequest, result: Cursor?) {
        // Only the latest result is kept; subclasses override this to use it.
        cursor = result
    }
}
