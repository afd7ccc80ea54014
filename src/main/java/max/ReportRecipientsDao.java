/*
 * Data access for the report_recipients table. Each insert call adds one recipient row, with dial
 * and display forms of the number from a lazily resolved NumberFormatter. Queries return all
 * recipient rows for a message id, using a SELECT built once and kept in static fields. The
 * database is taken from the DbAdapter on every call.
 */
package max;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.DefaultConstructorMarker;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import org.koin.java.KoinJavaComponent;

/**
 * Accessor class for the report_recipients table
 */
public final class ReportRecipientsDao implements KoinComponent {

    public static final Logger LOG = new Logger(ReportRecipientsDao.class);
    public static final DaoCompanion Companion = new DaoCompanion(null);
    public final DbAdapter dbAdapter;
    /**
     * Resolved from Koin on first getValue; mode NONE means the lazy itself does no locking, and
     * the only reader here, insertRecipient, is synchronized on the instance.
     */
    public final Lazy numberFormatter = LazyKt.lazy(
            LazyThreadSafetyMode.NONE,
            new NumberFormatterFactory(this, null, null)
    );

    /**
     * Shared by all instances: the first constructor call builds the query and later ones reuse
     * it.
     */
    public static boolean queryPrepared;
    public static String query;

    public ReportRecipientsDao(DbAdapter dbAdapter) {
        this.dbAdapter = dbAdapter;
        if (!queryPrepared) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // The column list comes from ReportRecipientsTable.COLUMNS, so the SELECT column order
            // follows that array; the single placeholder binds the message id.
            DbAdapter.appendColumns(builder, ReportRecipientsTable.COLUMNS, new DbAdapter.Table("report_recipients"));
            builder.append(" FROM report_recipients WHERE report_recipients.message=?");
            query = builder.toString();
            queryPrepared = true;
        }
    }

    /**
     * Synchronized on the instance and wrapped in a transaction that commits unless the insert
     * throws.
     */
    public final synchronized void insertRecipient(long messageId, String number, int status) {
        ContentValues values = new ContentValues(3);
        values.put("message", messageId);
        values.put("status", status);
        getDatabase().beginTransaction();
        try {
            // An empty number leaves dial_number and display_number out of the insert; a null
            // number throws here before anything is written.
            boolean numberIsEmpty = number.length() == 0;
            if (!numberIsEmpty) {
                values.put("dial_number",
                        ((NumberFormatter) numberFormatter.getValue()).toDialNumber(number)
                );
                values.put("display_number",
                        ((NumberFormatter) numberFormatter.getValue()).toDisplayNumber(number)
                );
            }
            getDatabase().insert("report_recipients", null, values);
            getDatabase().setTransactionSuccessful();
        } finally {
            getDatabase().endTransaction();
        }
    }

    public final SQLiteDatabase getDatabase() {
        return dbAdapter.getDatabase();
    }

    public final Cursor queryRecipients(long messageId) {
        // Binds the id as its decimal string, for example 7 becomes "7".
        return getDatabase().rawQuery(query, new String[]{String.valueOf(messageId)});
    }

    @Override
    public Koin getKoin() {
        return KoinJavaComponent.getKoin();
    }

    /**
     * Empty holder whose constructor ignores its marker argument.
     */
    public static final class DaoCompanion {
        public DaoCompanion(DefaultConstructorMarker marker) {
        }
    }
}
