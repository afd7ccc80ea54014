/*
 * Stores the app's contacts in one SQLite table behind a content provider, and builds the JSON
 * payload that syncs contacts to the contacts server. Every query, insert, update and delete goes
 * straight to the contacts table whatever the URI, with the caller's selection passed through.
 * Batches run inside a single database transaction.
 */
package com.cysadex.contacts

import android.content.ContentProvider
import android.content.ContentProviderOperation
import android.content.ContentProviderResult
import android.content.ContentUris
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import max.Contact
import max.DeletedContact
import max.SyncRequest
import org.json.JSONArray
import org.json.JSONObject

/** The app's own contacts: a type code, a name, a directory number and extra information. */
class ContactsProvider : ContentProvider() {
    private lateinit var helper: SQLiteOpenHelper

    override fun onCreate(): Boolean {
        // SQLiteOpenHelper opens or creates the file only on the first readableDatabase or
        // writableDatabase access, so onCreate does no disk work.
        helper = object : SQLiteOpenHelper(context, "contacts.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) =
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, type INTEGER, name TEXT, directory_number TEXT, extra TEXT)")

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?) =
        helper.readableDatabase.query("contacts", projection, selection, selectionArgs, null, null, sortOrder)

    /**
     * The new row ID is appended to CONTENT_URI, so row 7 gives …/contacts/7. A failed insert
     * yields ID -1, giving …/contacts/-1.
     */
    override fun insert(uri: Uri, values: ContentValues?) = ContentUris.withAppendedId(CONTENT_URI, helper.writableDatabase.insert("contacts", null, values))

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) =
        helper.writableDatabase.update("contacts", values, selection, selectionArgs)

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = helper.writableDatabase.delete("contacts", selection, selectionArgs)

    override fun getType(uri: Uri) = "vnd.android.cursor.dir/vnd.com.cysadex.contact"

    /** All of the batch, or none of it. */
    override fun applyBatch(operations: ArrayList<ContentProviderOperation>): Array<ContentProviderResult> {
        val db = helper.writableDatabase
        db.beginTransaction()
        try {
            // setTransactionSuccessful runs only after every operation has applied. If one throws,
            // endTransaction in finally rolls the whole batch back.
            return super.applyBatch(operations).also { db.setTransactionSuccessful() }
        } finally {
            db.endTransaction()
        }
    }

    companion object {
        const val AUTHORITY = "com.cysadex.cp.Columbus.contacts"
        @JvmField val CONTENT_URI: Uri = Uri.parse("content://$AUTHORITY/contacts")
    }
}

/** The background line's contacts for the contacts server. */
class BGContactSyncOperation(private val contacts: List<Contact>) : SyncRequest() {
    override fun getDeletedContacts() = java.util.ArrayList<DeletedContact>()

    /**
     * Each contact becomes an object with DN, Name and Extra keys inside one Contact array, and no
     * deletions are ever reported; an empty list sends an empty array.
     */
    override fun toJson() = JSONObject().put("_Action", "sync").put("Contact", JSONArray(contacts.map {
        JSONObject().put("DN", it.directoryNumber).put("Name", it.getDisplayName()).put("Extra", it.extraInfo)
    })).toString()
}
