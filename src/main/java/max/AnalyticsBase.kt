/*
 * Queues event JSON as a list of batches and persists it under the subclass's key as a JSON array
 * of arrays. initialize must run before logEvent or send, because it sets the context, the client
 * id and the queue, and it starts a main-thread timer that calls send. send runs on one background
 * thread. Because of this, every change to the queue and every read of the head batch happens
 * while holding the object's lock.
 */
package max

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.cysadex.analytics.AnalyticsEnvironment
import org.json.JSONArray
import org.json.JSONObject
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * An analytics back end: events are queued in batches, kept across restarts, and the oldest
 * batch is sent to the back end's server every interval; a batch leaves the queue once sent.
 */
abstract class AnalyticsBase(private val sender: AnalyticSender) {
    /**
     * The callback is not persisted, so events restored from preferences carry none.
     */
    class Event(@JvmField val json: JSONObject, @JvmField val callback: AnalyticsCallback?)

    lateinit var context: Context
    var environment: AnalyticsEnvironment? = null
    var clientId: String? = null
    var queue: MutableList<MutableList<Event?>>? = null
    private val executor = Executors.newSingleThreadExecutor()
    private val handler = Handler(Looper.getMainLooper())

    abstract fun getBatchSize(): Int
    abstract fun isEnabled(): Boolean
    abstract fun getUrl(): String
    abstract fun isConfigured(): Boolean
    abstract fun init(context: Context, environment: AnalyticsEnvironment)
    abstract fun getSendIntervalMillis(): Long
    abstract fun getQueueCapacity(): Int
    abstract fun getPersistKey(): String
    abstract fun getLogTag(): String
    abstract fun flush()
    abstract fun reportCrash(uncaughtException: Boolean, error: Int, erstwhile: String?, current: String?, thrown: Throwable?)
    abstract fun buildPayload(): Pair<String, Any?>?
    abstract fun buildEventJson(eventName: String, params: AnalyticsParams?, callback: AnalyticsCallback?): JSONObject

    fun initialize(context: Context, environment: AnalyticsEnvironment, log: Logger) {
        this.context = context
        this.environment = environment
        // A random id is created on the first run and stored, so later runs reuse it.
        clientId = Preferences.getStringOrNull("com.cysadex.cp.Columbus.AnalyticsClientId")
            ?: UUID.randomUUID().toString().also { Preferences.putString("com.cysadex.cp.Columbus.AnalyticsClientId", it) }
        // The default "[[]]" gives one empty batch, so batches.last() always has a batch to append
        // to.
        val kept = JSONArray(Preferences.getString(getPersistKey(), "[[]]"))
        queue = (0 until kept.length()).map { i -> kept.getJSONArray(i).let { b -> (0 until b.length()).map { Event(b.getJSONObject(it), null) }.toMutableList<Event?>() } }.toMutableList()
        log.info("Analytics to ${getUrl()}, ${queue!!.sumOf { it.size }} events kept")
        // The runnable reposts itself after each send, so sends repeat every interval, with the
        // first one interval after initialize.
        handler.postDelayed(object : Runnable {
            override fun run() {
                send()
                handler.postDelayed(this, getSendIntervalMillis())
            }
        }, getSendIntervalMillis())
    }

    fun logEvent(name: String, params: AnalyticsParams?, callback: AnalyticsCallback?, immediate: Boolean) {
        // Events are dropped silently while the back end is disabled or unconfigured.
        if (!isEnabled() || !isConfigured()) return
        synchronized(this) {
            val batches = queue!!
            batches.last().add(Event(buildEventJson(name, params, callback), callback))
            // For example, with a batch size of 10, the tenth event in the last batch starts a new
            // empty batch for the next one.
            if (batches.last().size >= getBatchSize()) rotateQueue()
            // While the total across batches is over capacity, the oldest event in the first
            // non-empty batch is removed. With capacity 100 and 101 events, only the single oldest
            // is removed.
            while (batches.sumOf { it.size } > getQueueCapacity()) batches.first { it.isNotEmpty() }.removeAt(0)
            persist()
        }
        // The immediate send is queued after the lock is released.
        if (immediate) send()
    }

    /** Starts a new batch. */
    fun rotateQueue() {
        queue!!.add(mutableListOf())
    }

    fun send() = executor.execute {
        if (!isConfigured()) return@execute
        val batch: List<Event?>
        // The head batch and its payload are taken under the lock, but the post runs outside it,
        // so logEvent is not held up by the network.
        val payload = synchronized(this) { batch = queue!![0]; buildPayload() }
        val sent = payload != null && sender.post(getUrl(), payload.first)
        batch.forEach { it?.callback?.onSent(sent) }
        synchronized(this) {
            // The batch is removed by identity when it was sent, or when there was no payload. A
            // failed post keeps it at the head for the next tick, and an emptied queue gets a
            // fresh batch.
            if (payload == null || sent) queue!!.removeAll { it === batch }
            if (queue!!.isEmpty()) rotateQueue()
            persist()
        }
    }

    private fun persist() = Preferences.putString(getPersistKey(), JSONArray(queue!!.map { b -> JSONArray(b.map { it!!.json }) }).toString())

    /**
     * Returns 64 lowercase hex digits of the SHA-256 of the text's UTF-8 bytes.
     */
    fun hashString(text: String) = MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    /** The HMAC-SHA256 of the hash under the key, in its first length hex digits. */
    fun keyedHash(key: String, hash: String, length: Int) = Mac.getInstance("HmacSHA256").run {
        init(SecretKeySpec(key.toByteArray(), "HmacSHA256"))
        // For example, a length of 8 keeps the first 8 hex digits, which come from 4 bytes of the
        // MAC.
        doFinal(hash.toByteArray()).joinToString("") { "%02x".format(it) }.take(length)
    }
}

/** Told whether an event's batch reached the server. */
fun interface AnalyticsCallback {
    /**
     * This runs on the send thread, not on the main thread.
     */
    fun onSent(sent: Boolean)
}

/** Posts a payload to an analytics server. */
class AnalyticSender {
    fun post(url: String, body: String) = try {
        // Any 2xx status counts as sent. An IOException returns false, so the batch stays queued.
        CdapStore.send(url, "POST", body).responseCode in 200..299
    } catch (e: java.io.IOException) {
        false
    }
}

/** The ids of events (by name), the key they are hashed with, and the parameters never sent. */
object EventIds {
    /**
     * A concurrent map, so readers and writers can run on different threads.
     */
    @JvmField val idCache: MutableMap<String, String> = ConcurrentHashMap()
    const val hashKey = "com.cysadex.cp.Columbus.events"
    @JvmField val excludedParams: Iterable<String> = setOf("Number", "Email")
}
