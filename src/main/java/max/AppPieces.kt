/*
 * Small UI and storage pieces that hand their work to listeners and receivers defined elsewhere.
 * The profile fragment feeds the stored avatar path to an avatar updater, and Caches registers a
 * media-mounted receiver when it is constructed. CellContainer builds each cell with a toggle
 * listener and keeps the open cell in its open fields, so only one cell is expanded at a time.
 */
package max

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.cysadex.cp.Columbus.R
import io.reactivex.Observable
import java.io.File
import java.util.concurrent.Executors

/** The user's profile: their photo, or a placeholder while there is none. */
class ProfileFragment : Fragment() {
    /**
     * Views found by findCachedView are kept here by id for the fragment's lifetime.
     */
    private val views = SparseArray<View>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.profile_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // "noAvatarPath" is passed when no avatar path has been stored.
        Observable.just(Preferences.getString("avatarPath", "noAvatarPath")).subscribe(AvatarImageUpdater<Any>(this))
    }

    /** The view with the id, kept once found. */
    fun findCachedView(id: Int): View? = views[id] ?: view?.findViewById<View>(id)?.also { views.put(id, it) }

    companion object {
        @JvmField val log = Logger(ProfileFragment::class.java)
    }
}

/** A text field whose Done key puts the keyboard away. */
class TextEntryFragment : Fragment() {
    /**
     * The editor is built in code rather than inflated; its id lets it be found again.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = EditText(requireContext()).apply {
        id = R.id.text_entry
        imeOptions = EditorInfo.IME_ACTION_DONE
        setOnEditorActionListener(DismissKeyboardOnDoneListener(this@TextEntryFragment))
    }
}

/** The app's caches on external media, made again when the media is mounted writable. */
class Caches(@JvmField val context: Context) {
    /**
     * A single thread runs cache work one task at a time.
     */
    @JvmField val executor = Executors.newSingleThreadExecutor()

    init {
        // Registered on construction, so mount events are heard from the moment the object exists.
        MediaMountedReceiver(this).register(context)
    }

    companion object {
        @JvmField val log = Logger(Caches::class.java)
    }
}

class MediaMountedTask(private val caches: Caches) : Runnable {
    override fun run() {
        // externalCacheDir is null when external storage is unavailable, and that logs false. The
        // result is true when the directory already exists or mkdirs creates it.
        val dir: File? = caches.context.externalCacheDir
        Caches.log.info("External cache " + (dir?.let { it.isDirectory || it.mkdirs() } ?: false))
    }
}

class NetworkModule {
    class Dependencies(@JvmField val applicationContext: Context)
}

/** The view-model state Koin hands out. */
class ModelState

/** The additional identities' store. */
class AdditionalIdentitiesDao

/** The mailbox database of older versions; opening it brings it to the current version. */
class MailboxDatabaseHelper(context: Context) : SQLiteOpenHelper(context, "mailbox.db", null, 2) {
    override fun onCreate(db: SQLiteDatabase) = db.execSQL("CREATE TABLE cos (name TEXT PRIMARY KEY, value TEXT)")

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Upgrading from version 1 adds cos only if it is missing, so a database that already has
        // it upgrades without error.
        if (oldVersion < 2) db.execSQL("CREATE TABLE IF NOT EXISTS cos (name TEXT PRIMARY KEY, value TEXT)")
    }
}

/** Cells of a title over a detail line, whose toggle opens their expanded layout, one at a time. */
class CellContainer(context: Context) : LinearLayout(context) {
    class CellHolder(@JvmField val position: Int) {
        @JvmField var expandedLayout: View? = null
        @JvmField var detailView: View? = null
        @JvmField var titleText: TextView? = null
        @JvmField var toggleText: View? = null
    }

    /**
     * -1 means no cell is open.
     */
    @JvmField var openIndex = -1
    @JvmField var openView: View? = null
    @JvmField var openDetail: View? = null
    @JvmField var openTitle: TextView? = null
    @JvmField var openToggle: View? = null
    @JvmField var openCollapsedText: String? = null

    init {
        orientation = VERTICAL
    }

    fun addCell(collapsedText: String, expandedText: String, detail: String, expanded: View) = LinearLayout(context).also { cell ->
        cell.orientation = VERTICAL
        // Takes the child count before this cell is added, so the first cell gets position 0 and
        // the second gets 1.
        val holder = CellHolder(childCount)
        holder.titleText = TextView(context).apply { text = collapsedText }
        holder.toggleText = Button(context).apply {
            text = "+"
            contentDescription = context.getString(R.string.phone_collapsed_cell_contdesc)
            setOnClickListener(CellToggleListener(this@CellContainer, collapsedText, expandedText))
        }
        holder.detailView = TextView(context).apply { text = detail }
        // The expanded content starts hidden, and the toggle's listener is what reveals it.
        holder.expandedLayout = expanded.apply { visibility = GONE }
        listOf(holder.titleText, holder.toggleText, holder.detailView, expanded).forEach { cell.addView(it) }
        // The holder is stored in the cell's tag so that code holding only the cell view can reach
        // its parts.
        cell.tag = holder
        addView(cell)
    }
}

fun collapse(view: View) {
    view.visibility = View.GONE
}

fun expand(view: View, listener: Runnable?) {
    view.visibility = View.VISIBLE
    // The listener runs after the view is visible; a null listener is skipped.
    listener?.run()
}
