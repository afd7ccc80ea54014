package max

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract.CommonDataKinds
import android.util.Patterns
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.cysadex.cp.Columbus.R

/** The labels of contact data types. */
class ContactUtils(private val context: Context) {
    /**
     * The type's localized name, or the given label for a custom type.
     */
    fun getPhoneTypeLabel(type: Int, label: String?) = CommonDataKinds.Phone.getTypeLabel(context.resources, type, label).toString()

    /**
     * The same for email types.
     */
    fun getTypeLabel(type: Int, label: String?) = CommonDataKinds.Email.getTypeLabel(context.resources, type, label).toString()
}

/** A row of a contact list, which draws itself. */
interface ContactListItem {
    fun getId(): String?
    fun getView(context: Context?, convertView: View?): View?
}

class ContactDetailsFragment : Fragment()

/** A dialog of what can be done with a text: copy it. */
class TextActionDialog : DialogFragment() {
    /** Told what was done with the text. */
    open class Listener {
        open fun onCopied(text: String) {}
    }

    private var listener = Listener()

    /**
     * The "text" argument is required (!! throws without it). A recreated dialog keeps its text
     * but not its listener, falling back to the no-op Listener.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?) = requireArguments().getString("text")!!.let { text ->
        AlertDialog.Builder(requireContext()).setTitle(text).setItems(arrayOf(getString(R.string.copy))) { _, _ ->
            requireContext().getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText(null, text))
            listener.onCopied(text)
        }.create()
    }

    companion object {
        @JvmStatic
        fun show(manager: FragmentManager, text: String, listener: Listener) = TextActionDialog().apply {
            arguments = Bundle().apply { putString("text", text) }
            this.listener = listener
        }.show(manager, "text actions")
    }
}

object ContactDisplayUtils {
    /** The first letters of the name's first and last words, or "#" when it has no letters. */
    @JvmStatic
    fun initialsOrHash(name: String?): String {
        // Splits on single spaces only. E.g. "ann marie smith" gives "AS", "42 bob" gives "B",
        // null or "" gives "#".
        val words = name.orEmpty().split(' ').filter { it.isNotEmpty() && it[0].isLetter() }
        return if (words.isEmpty()) "#" else (words.first().take(1) + if (words.size > 1) words.last().take(1) else "").uppercase()
    }
}

/** The link a contact's target stands for: a web or email address; none for anything else. */
class LinkResolver {
    fun uriFor(target: String?): Uri? = when {
        target == null -> null
        // Email is tested first, so an address becomes a mailto link even if it also fits WEB_URL.
        Patterns.EMAIL_ADDRESS.matcher(target).matches() -> Uri.parse("mailto:$target")
        Patterns.WEB_URL.matcher(target).matches() -> Uri.parse(if (target.contains("://")) target else "http://$target")
        else -> null
    }
}

/** Opens a link in the app that views it. */
class LinkHandler {
    /**
     * startActivity throws ActivityNotFoundException when no app views the link; it is not caught
     * here.
     */
    fun open(context: Context, uri: Uri) = context.startActivity(Intent(Intent.ACTION_VIEW, uri))
}
