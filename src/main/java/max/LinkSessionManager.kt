package max

import com.cysadex.login.frontend.StartLoginActivity
import java.lang.ref.WeakReference

/** Remembers the screen whose login link fetched its service provider's branding. */
class LinkSessionManager {
    /**
     * Held weakly so a finished screen can be collected; get() may return null.
     */
    var activity: WeakReference<StartLoginActivity>? = null

    fun register(activity: StartLoginActivity) {
        this.activity = WeakReference(activity)
    }

    companion object {
        /**
         * One instance for the whole process.
         */
        private val instance = LinkSessionManager()

        fun getInstance(): LinkSessionManager = instance
    }
}
