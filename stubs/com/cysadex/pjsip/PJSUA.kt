package com.cysadex.pjsip

import android.content.Context
import android.content.Intent
import com.cysadex.engine.AppService

/**
 * Stand-in for the SIP stack's native binding: keeps the registration and the calls in memory
 * and reports them as the stack does, through intents to the app's service
 * (pjsip.REG_STATE, CALL_STATE, INCOMING_CALL, MEDIA_STATE, TRANS_CONNECTED, TRANS_FAIL).
 * The far end answers outgoing calls at once; incomingCall lets a caller ring in.
 */
class PJSUA(private val context: Context) {
    /** Each call's state by call id: CALLING, INCOMING, CONFIRMED, HELD. */
    val calls = linkedMapOf<Int, String>()
    val sentDtmf = mutableMapOf<Int, String>()
    val conferences = mutableListOf<Pair<Int, Int>>()
    var registeredAs: String? = null
    var muted = false
    var reachable = true
    private var nextCallId = 0

    fun configure() {
        send("TRANS_CONNECTED") { }
    }

    /** Registers the account at the proxy; 200 when reachable, 503 otherwise. */
    fun register(account: String, proxy: String) {
        if (!reachable) {
            send("TRANS_FAIL") { }
            return
        }
        registeredAs = "$account@$proxy"
        send("REG_STATE") { putExtra("code", 200) }
    }

    fun unregister() {
        registeredAs = null
        send("REG_STATE") { putExtra("code", 0) }
    }

    fun makeCall(number: String): Int {
        val id = ++nextCallId
        state(id, "CALLING")
        state(id, "CONFIRMED")
        send("MEDIA_STATE") { putExtra("call id", id).putExtra("active", true) }
        return id
    }

    fun incomingCall(from: String): Int {
        val id = ++nextCallId
        calls[id] = "INCOMING"
        send("INCOMING_CALL") { putExtra("call id", id).putExtra("from", from) }
        return id
    }

    fun answer(id: Int) = state(id, "CONFIRMED")

    fun hold(id: Int, on: Boolean) = state(id, if (on) "HELD" else "CONFIRMED")

    fun hangup(id: Int) = state(id, "DISCONNECTED")

    fun dialDtmf(id: Int, digits: String) {
        sentDtmf[id] = sentDtmf.getOrDefault(id, "") + digits
    }

    /** Attended transfer: the far ends of both calls are joined and both calls end here. */
    fun transfer(id: Int, to: Int) {
        hangup(id)
        hangup(to)
    }

    fun conference(first: Int, second: Int) {
        conferences.add(first to second)
        state(first, "CONFIRMED")
        state(second, "CONFIRMED")
    }

    private fun state(id: Int, state: String) {
        if (state == "DISCONNECTED") calls.remove(id) else calls[id] = state
        send("CALL_STATE") { putExtra("call id", id).putExtra("state", state) }
    }

    private fun send(action: String, extras: Intent.() -> Unit) {
        context.startService(Intent(context, AppService::class.java).setAction("com.cysadex.cp.Columbus.pjsip.$action").apply(extras))
    }

    companion object {
        @JvmField
        var instance: PJSUA? = null

        @JvmStatic
        fun getInstance(): PJSUA? = instance

        fun isReady(): Boolean = instance != null

        fun isInCall(): Boolean = instance?.calls?.isNotEmpty() == true
    }
}
