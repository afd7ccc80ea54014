package max

import android.content.Context
import android.util.Log
import com.cysadex.analytics.AnalyticsEnvironment
import com.cysadex.cp.Columbus.R
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class InHouseAnalytics(analyticSender: AnalyticSender) :
    AnalyticsBase(analyticSender) {
    override fun getBatchSize(): Int {
        return DEFAULT_BATCH_SIZE
    }

    override fun isEnabled(): Boolean {
        return DEFAULT_ENABLED
    }

    override fun getUrl(): String {
        return context.getString(R.string.BRAND_IN_HOUSE_ANALYTICS_URL)
    }

    override fun isConfigured(): Boolean {
        return !getUrl().isEmpty()
    }

    override fun init(context: Context, environment: AnalyticsEnvironment) {
        super.initialize(context, environment, LOG)
    }

    override fun getSendIntervalMillis(): Long {
        return DEFAULT_SEND_INTERVAL
    }

    override fun getQueueCapacity(): Int {
        return DEFAULT_QUEUE_CAPACITY
    }

    override fun getPersistKey(): String {
        return DEFAULT_PERSIST_KEY
    }

    override fun getLogTag(): String {
        return LOG_TAG
    }

    override fun flush() {
    }

    /**
     * Report a crash through our analytics system.
     *
     * @param uncaughtException Reported as "Exception caught".
     * @param error             The error code for the crash that has taken place (not reported).
     * @param erstwhile         The error to report.
     * @param current           The message to report.
     * @param thrown            The exception that caused the crash.
     */
    override fun reportCrash(
        uncaughtException: Boolean,
        error: Int,
        erstwhile: String?,
        current: String?,
        thrown: Throwable?
    ) {
        val params = AnalyticsParams(4)
        params.put("Error", erstwhile)
        params.put("Message", current)
        params.put("Callstack", Log.getStackTraceString(thrown))
        params.put("Exception caught", uncaughtException)

        logEvent("Crash report", params, null, true)
    }

    override fun buildPayload(): Pair<String, Any?>? {
        var path: String? = null

        synchronized(this) {
            val payload = StringBuilder()
            // The first queued batch is read before rotating, so a single remaining batch is taken
            // and the queue is replaced under the same lock.
            val batch = queue!!.get(0)

            if (queue!!.size <= 1) {
                rotateQueue()
            }

            // An empty batch leaves the payload empty, and the method then returns null.
            if (!batch.isEmpty()) {
                // Build the JSON directly into a StringBuilder rather than via a JSONObject.
                val environmentJson =
                    environment!!.toJsonObject(false, true, false).toString()
                // The result has the shape {"environment":{...},"events":[e1,e2]}, with commas
                // only between events.
                payload.append("{\"environment\":").append(environmentJson)
                    .append(",\"events\":[")
                for (i in batch.indices) {
                    if (i > 0) payload.append(',')
                    payload.append(batch[i]!!.json.toString())
                }
                payload.append("]}")
            }

            if (!payload.isEmpty()) {
                path = payload.toString()
            }
        }

        return path?.let { Pair(it, null) }
    }

    /**
     * Build a JSON object representing a single event.
     *
     * @param eventName Name of the event for which the JSON object is being built.
     * @param params    Optional dictionary of parameters for this event (or null if no parameters supplied)
     * @param callback  Optional callback to pass back the results of the event being sent, including any HTTP
     *                  responses.
     */
    override fun buildEventJson(
        eventName: String, params: AnalyticsParams?,
        callback: AnalyticsCallback?
    ): JSONObject {
        val obj = JSONObject()

        obj.put("timestamp", "")
        obj.put("name", eventName)
        val id: String?
        if (eventName.equals("SYS Running")) {
            id = clientId
        } else {
            id = EventIds.idCache[eventName] ?: run {
                val nameHash = hashString(eventName)
                // The 16 is passed to keyedHash along with the hash key and the hashed name.
                val hash = keyedHash(EventIds.hashKey, nameHash, 16)

                // Store this so we can re-use the value for this name in future without
                // having to recalculate it
                EventIds.idCache.put(eventName, hash)
                hash
            }
        }
        obj.put("id", id)

        if (params != null) {
            // The clone lets excluded parameters be removed without changing the caller's params.
            val paramsObj = params.clone() as AnalyticsParams

            for (param in EventIds.excludedParams) {
                paramsObj.remove(param)
            }

            obj.put("params", paramsObj.forTarget(AnalyticsParams.Target.InHouseAnalytic).toJson())
        }

        return obj
    }

    companion object {
        private val LOG: Logger =
            Logger(InHouseAnalytics::class.java)

        // Defaults for the sender parameters.
        private const val DEFAULT_BATCH_SIZE = 10
        private const val DEFAULT_ENABLED = true
        private const val DEFAULT_QUEUE_CAPACITY = 1000
        /**
         * Five minutes, i.e. 300000 ms.
         */
        private val DEFAULT_SEND_INTERVAL = TimeUnit.MINUTES.toMillis(
            5
        )

        // Persist unsent data so we don't lose it if the app is killed.
        private const val DEFAULT_PERSIST_KEY = "persistedAnalyticsData"
        private val LOG_TAG: String = InHouseAnalytics::class.java.name
    }
}
