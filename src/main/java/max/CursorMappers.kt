package max

import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils

class CursorMappers {
    companion object {
        /** The cursor's current row, or null when it is on no row. */
        fun toContentValues(cursor: Cursor): ContentValues? {
            // On no row the getters would throw, so null is returned instead.
            if (cursor.isBeforeFirst || cursor.isAfterLast) {
                return null
            }
            val values = ContentValues()
            // Copies every column, blobs as bytes and the rest as strings.
            DatabaseUtils.cursorRowToContentValues(cursor, values)
            return values
        }
    }
}
