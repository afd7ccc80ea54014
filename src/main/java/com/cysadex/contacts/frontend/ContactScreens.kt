/*
 * Two contact screens backed by ContactsProvider. The details screen looks up, on an IO thread,
 * the contact whose directory number equals the identifier extra, keeps its name in contact, and
 * subscribes a ContactDetailsRefresher on the main thread. The link screen builds its layout in
 * code and lists contacts whose name contains the search text. It also feeds every text change
 * into a subject observed by SearchTextConsumer.
 */
package com.cysadex.contacts.frontend

import android.content.ContentValues
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.cysadex.contacts.ContactsProvider
import com.cysadex.cp.Columbus.R
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import max.ContactDetailsRefresher
import max.HostActivity
import max.SearchTextConsumer

/** A contact's details: the contact is read again from the app's contacts, then shown. */
class ContactDetailsActivity : HostActivity() {
    @JvmField var contact: ContentValues? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Completable.fromAction {
            contentResolver.query(ContactsProvider.CONTENT_URI, arrayOf("name"), "directory_number = ?", arrayOf(intent.getStringExtra("identifier")), null)?.use {
                // Only the first matching row is used. With no match, contact stays null and
                // refreshDetails leaves the name view unchanged.
                if (it.moveToFirst()) contact = ContentValues().apply { put("name", it.getString(0)) }
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(ContactDetailsRefresher(this))
    }

    companion object {
        /** Shows the contact as last read. */
        @JvmStatic
        fun refreshDetails(activity: ContactDetailsActivity) {
            activity.contact?.let { activity.findViewById<TextView>(R.id.contact_name).text = it.getAsString("name") }
        }
    }
}

/** Finds a contact to link: the app's contacts whose name holds the typed text. */
class LinkContactActivity : AppCompatActivity() {
    /** The current search; each update lists the contacts again. */
    inner class SearchQuery {
        var text = ""

        fun update(query: String) {
            text = query
            // Old rows are cleared first so each update shows only the new results.
            results.removeAllViews()
            // The text is wrapped in % on both sides, so "an" matches any name containing "an" and
            // the empty query matches every row; results come sorted by name.
            contentResolver.query(ContactsProvider.CONTENT_URI, arrayOf("name"), "name LIKE ?", arrayOf("%$query%"), "name")?.use {
                while (it.moveToNext()) results.addView(TextView(this@LinkContactActivity).apply { text = it.getString(0) })
            }
        }
    }

    @JvmField val searchQuery = SearchQuery()
    private lateinit var results: LinearLayout
    private val texts = PublishSubject.create<CharSequence>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val search = EditText(this).apply { id = R.id.link_contact_search }
        results = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(search)
            addView(results)
        })
        texts.subscribe(SearchTextConsumer<Any>(this))
        search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Every change emits the full current text, not just the edited part.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = texts.onNext(s)
            override fun afterTextChanged(s: Editable?) {}
        })
        // The first update, with the empty string, lists all contacts before anything is typed.
        searchQuery.update("")
    }
}
