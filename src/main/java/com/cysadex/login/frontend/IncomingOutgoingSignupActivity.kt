package com.cysadex.login.frontend

import android.os.Bundle
import com.cysadex.cp.Columbus.R
import max.Preferences
import org.koin.core.component.KoinComponent

/** VoIP sign-up: the user agrees to make and take calls over the app, then the login goes on. */
class IncomingOutgoingSignupActivity : StartLoginActivity(ActivityType.POST_CDAP) {
    override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)
        setContentView(R.layout.signup_activity)
        findViewById<android.view.View>(R.id.signup_continue)!!.setOnClickListener {
            // Both flags are stored before ensureServiceBound, so they are already written when
            // the service is bound.
            Preferences.putBoolean("com.cysadex.cp.Columbus.Signup", true)
            // VoIP is asked for here and switched on once the account's PPS data arrive.
            Preferences.putBoolean("com.cysadex.cp.Columbus.VoipPending", true)
            ensureServiceBound()
        }
    }

    companion object : KoinComponent
}
