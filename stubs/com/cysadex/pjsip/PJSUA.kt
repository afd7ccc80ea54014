package com.cysadex.pjsip

/**
 * Stand-in for the SIP stack's native binding.
 */
class PJSUA {
    companion object {
        @JvmField
        var instance: PJSUA? = null

        @JvmField
        var activeCalls = 0

        fun getInstance(): PJSUA? = instance

        fun isReady(): Boolean = instance != null

        fun isInCall(): Boolean = activeCalls > 0
    }
}
