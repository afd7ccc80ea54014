package com.cysadex.im

import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import max.ImResultCode
import max.ImSystem

/** Hears how the login that the IM credentials started ended. */
class ImLoginResultReceiver(handler: Handler, target: Handler) : ResultReceiver(handler) {
    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        // The result code is taken as an ImResultCode ordinal; a code outside that range throws.
        ImSystem.LOG.info("IM login finished: " + ImResultCode.values()[resultCode])
    }
}
