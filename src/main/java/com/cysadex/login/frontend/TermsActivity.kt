/*
 * Shows either the app's or the carrier's licence agreement, chosen by the "ShowCarrierEula"
 * extra. Accepting records the choice in Preferences (for the app's agreement, with the brand's
 * revision number) and calls ensureServiceBound. The companion's checks tell callers which
 * agreement is still due.
 */
package com.cysadex.login.frontend

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.cysadex.cp.Columbus.R
import com.cysadex.global.App
import max.Preferences

/**
 * The app's end-user licence agreement, or the carrier's ("ShowCarrierEula"); accepting it lets
 * the login go on. With "ShowButtons" false it is only shown.
 */
class TermsActivity : StartLoginActivity(ActivityType.POST_CDAP) {
    override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)
        setContentView(R.layout.terms_activity)
        val carrier = intent.getBooleanExtra("ShowCarrierEula", false)
        findViewById<TextView>(R.id.terms_text)!!.setText(if (carrier) R.string.carrier_eula_text else R.string.app_eula_text)
        // Buttons show unless the extra is given as false.
        if (!intent.getBooleanExtra("ShowButtons", true)) {
            findViewById<View>(R.id.terms_buttons)!!.visibility = View.GONE
        }
        // Declining only closes the screen and records nothing.
        findViewById<View>(R.id.terms_decline)!!.setOnClickListener { finish() }
        findViewById<View>(R.id.terms_accept)!!.setOnClickListener {
            if (carrier) {
                Preferences.putBoolean("com.cysadex.cp.Columbus.PrefsCarrierEULA", true)
            } else {
                Preferences.putBoolean("com.cysadex.cp.Columbus.PrefsEULA", true)
                // Storing the revision lets needsAppEula ask again once the brand's revision
                // number rises.
                Preferences.putInt("com.cysadex.cp.Columbus.AppEULARevision", appEulaRevision())
            }
            ensureServiceBound()
        }
    }

    companion object {
        private fun appEulaRevision() = App.getAppContext().resources.getInteger(R.integer.BRAND_APP_EULA_REVISION)

        /** The app's agreement is due when not accepted, or accepted at an older revision. */
        fun needsAppEula(): Boolean = !Preferences.getBoolean("com.cysadex.cp.Columbus.PrefsEULA", false) ||
            Preferences.getInt("com.cysadex.cp.Columbus.AppEULARevision", 0) < appEulaRevision()

        /**
         * Due only when not yet accepted and the brand has a carrier agreement at all.
         */
        fun needsCarrierEula(): Boolean = !Preferences.getBoolean("com.cysadex.cp.Columbus.PrefsCarrierEULA", false) &&
            App.getAppContext().resources.getBoolean(R.bool.BRAND_HAS_CARRIER_EULA)
    }
}
