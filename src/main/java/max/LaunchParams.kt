package max

import android.content.Intent
import com.cysadex.cp.Columbus.R
import com.cysadex.global.App

/** The meeting a launch intent asks to join: a link in the brand's meeting scheme. */
class LaunchParams(@JvmField val meetingId: String) {
    companion object {
        /** The meeting asked for, or null when the intent asks for none. */
        fun parse(intent: Intent): LaunchParams? {
            val data = intent.data ?: return null
            // A link with any other scheme is ignored without being parsed.
            if (data.scheme != App.getAppContext().getString(R.string.BRAND_AMEET_SCHEME)) {
                return null
            }
            val id = data.getQueryParameter("id") ?: data.lastPathSegment ?: return null
            return LaunchParams(id)
        }
    }
}
