/*
 * Turns contact JSON into either a server operation or rows in a local content provider. The
 * choice depends on one setting. syncContacts records the update time, parses contacts through the
 * subclass's parseContacts and always passes the result of createSyncOperation to the sender. That
 * operation gets an empty list when contacts are stored locally. Under a lock on the contact
 * store, it then compares the local rows of getContactType's type with the parsed list and applies
 * one batch of inserts, updates and deletes. The four dependencies are looked up lazily, on first
 * use.
 */
package max;

import com.cysadex.global.App;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.TypeIntrinsics;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.cysadex.contacts.BGContactSyncOperation;
import com.cysadex.contacts.ContactsProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class BgContactSync extends SyncTaskBase {
    public static final Logger LOG = new Logger(BgContactSync.class);
    public final Session session;
    public final Lazy contactStoreLazy;
    public final Lazy requestSenderLazy;
    public final Lazy settingsLazy;

    public abstract BGContactSyncOperation createSyncOperation(List<? extends Contact> list);

    public abstract ContactTypeHolder.ContactType getContactType();

    public abstract List<Contact> parseContacts(JSONObject jSONObject);

    public BgContactSync(String name, ProviderConfig providerConfig, Session session, TaskScheduler taskScheduler) {
        super(name, providerConfig);
        // NONE mode does no locking, so a first access from two threads at once could build a
        // dependency twice.
        LazyThreadSafetyMode lazyMode = LazyThreadSafetyMode.NONE;
        this.session = session;
        this.requestSenderLazy = LazyKt.lazy(lazyMode, new KoinLazyProvider(this, null, null));
        this.contactStoreLazy = LazyKt.lazy(lazyMode, new ContactStoreProvider(this, null, null));
        // Created for its side effect only; the result is not kept
        LazyKt.lazy(lazyMode, new SyncStateProvider(this, null, null));
        this.settingsLazy = LazyKt.lazy(lazyMode, new SettingsStoreProvider(this, null, null));
    }

    @Override // max.SyncTaskBase
    public boolean isSupported() {
        // Supported only for sessions whose line type is exactly "bgLine"; a null line type gives
        // false.
        boolean isBgLine = Intrinsics.areEqual("bgLine", this.session.lineType);
        return isBgLine;
    }

    @Override // max.SyncTaskBase
    public void syncContacts(JSONObject data, JSONObject payload, boolean flag) {
        Intrinsics.checkNotNullParameter(data, "data");
        try {
            if (false) {
                throw (StorageException) null;
            }
            if (((App) this.context).holder.get().application == null) {
                throw null;
            }
            // Stores the current epoch milliseconds; a StorageException is only logged, so the
            // sync still goes on.
            Preferences.putLong("com.cysadex.cp.Columbus.LastBGContactsUpdateTime", System.currentTimeMillis());
        } catch (StorageException storageException) {
            LOG.debug("Failed store last contact update time " + storageException);
        }
        List<Contact> contacts = parseContacts(data);
        // Contacts go either to the server operation or to the local store, depending on the setting
        List<Contact> remoteContacts = !((SettingsStore) this.settingsLazy.getValue()).storesContactsLocally() ? contacts : CollectionsKt.emptyList();
        // After this, at most one of remoteContacts and contacts is non-empty, so the same
        // contacts never go both ways.
        if (!((SettingsStore) this.settingsLazy.getValue()).storesContactsLocally()) {
            contacts = CollectionsKt.emptyList();
        }
        ((ContactsWriter) this.requestSenderLazy.getValue()).send(createSyncOperation(remoteContacts));
        ContactStore contactStore = (ContactStore) this.contactStoreLazy.getValue();
        Context context = this.context;
        ContactTypeHolder.ContactType contactType = getContactType();
        // Locking the store keeps two syncs from interleaving their read, compare and write steps
        // on the same rows.
        synchronized (contactStore) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(contacts, "contacts");
            Intrinsics.checkNotNullParameter(contactType, "contactType");
            ContactStore.LOG.info("Started syncing BG contacts with type " + contactType);
            // Clears any earlier stop request. A stop seen inside the loop returns before
            // applyBatch, so none of the built operations are written.
            ContactStore.stopRequested = false;
            ContentResolver contentResolver = context.getContentResolver();
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            Intrinsics.checkNotNullExpressionValue(contentResolver, "contentResolver");
            // Only rows of this contact type are read, keyed by directory number, so rows of other
            // types are never touched.
            Map<String, ContentValues> existing = contactStore.queryContacts(contentResolver, "type = ?", new String[]{String.valueOf(contactType.code)});
            HashMap<String, ContentValues> existingByNumber = (HashMap) existing;
            // Numbers still left in this set after the loop are deleted
            Iterable remaining = CollectionsKt.toMutableSet(existingByNumber.keySet());
            for (Contact contact : contacts) {
                if (ContactStore.stopRequested) {
                    ContactStore.LOG.info("Stop update loop due to exit request");
                    return;
                }
                String number = contact.directoryNumber;
                String name = contact.getDisplayName();
                if (name == null) {
                    name = "";
                }
                String numberOrEmpty = number != null ? number : "";
                String extra = contact.extraInfo;
                if (extra == null) {
                    extra = "";
                }
                ContentValues values = contactStore.buildValues(name, numberOrEmpty, extra, contactType);
                // Example: stored numbers {A, B}, incoming A with a new name and C. A is updated,
                // C is inserted and B stays in remaining, so it is deleted below. If A is
                // unchanged, it gets no operation.
                if (!CollectionsKt.contains(remaining, number)) {
                    ops.add(ContentProviderOperation.newInsert(ContactsProvider.CONTENT_URI).withValues(values)
                            .build());
                } else if (!Intrinsics.areEqual(existingByNumber.get(number), values)) {
                    ops.add(ContentProviderOperation.newUpdate(ContactsProvider.CONTENT_URI)
                            .withSelection("directory_number = ? AND type = ?", new String[]{number, String.valueOf(contactType.code)}).withValues(values)
                            .build());
                }
                // Removing the number protects it from deletion. A second contact with the same
                // number no longer finds it and gets an insert.
                TypeIntrinsics.asMutableCollection(remaining).remove(number);
            }
            for (String number : (Iterable<String>) remaining) {
                ops.add(ContentProviderOperation.newDelete(ContactsProvider.CONTENT_URI)
                        .withSelection("directory_number = ? AND type = ?", new String[]{number, String.valueOf(contactType.code)}).build());
            }
            try {
                // All operations go in one batch, even an empty one. Failures are logged and the
                // method still logs the finish.
                Intrinsics.checkNotNullExpressionValue(contentResolver.applyBatch("com.cysadex.cp.Columbus.contacts", ops),
                        "contentResolver.applyBat\u2026sProvider.AUTHORITY, ops)");
            } catch (OperationApplicationException exception) {
                ContactStore.LOG.error("Failed to apply batch operations " + exception);
            } catch (RemoteException exception) {
                ContactStore.LOG.error("Failed to apply batch operations " + exception);
            }
            ContactStore.LOG.info("Finished syncing BG contacts");
        }
    }
}
