package com.cysadex.pjsip

/**
 * Stand-in for the SIP stack's native binding.
 */
class PJSUA {
    companion object {
        @JvmField
        var activeCalls = 0

        fun isInCall(): Boolean = activeCalls > 0
    }
}
