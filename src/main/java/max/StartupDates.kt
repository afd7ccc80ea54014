package max

import android.content.Context
import java.io.File
import java.io.ObjectInputStream
import java.util.Date

/** The dates the app last started (filesDir/startupDates, newest last). */
object StartupDates {
    @JvmField
    val log = Logger(StartupDates::class.java)

    /** The stored dates; empty when there are none or they cannot be read. */
    fun readStartupDates(context: Context): MutableList<Date> {
        val file = File(context.filesDir, "startupDates")
        // A first start has no file yet.
        if (!file.exists()) {
            return ArrayList()
        }
        return try {
            // use closes the stream even if readObject throws; items that are not Dates are
            // dropped.
            ObjectInputStream(file.inputStream().buffered()).use { stream ->
                (stream.readObject() as List<*>).filterIsInstance<Date>().toMutableList()
            }
        } catch (e: Exception) {
            // Any failure to read, such as a corrupt file or a wrong type, is logged and counts as
            // no dates.
            log.error("Error reading startup dates file", e)
            ArrayList()
        }
    }
}
