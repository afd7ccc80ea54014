package max

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

/**
 * Keeps the service provider's data, and the terms it brings, current while the user is logged
 * in. Each helper gets its own, since the helper cancels the scope when it is destroyed.
 */
class EulaManager(private val context: Context, private val brand: BrandConfig) {
    /**
     * Work resumes on the main thread, so the helper's callbacks run there; the SupervisorJob
     * keeps one failed child from cancelling the rest.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Fetches the provider's data again once the brand's refresh interval has passed. A provider
     * that is gone is reported as invalid; one that no longer allows the app, as error 0.
     */
    suspend fun checkEula(activity: AppCompatActivity, helper: MainTabHelper) = withContext(scope.coroutineContext) {
        val last = Preferences.getLong("com.cysadex.cp.Columbus.LastCDAPUpdateTime", 0)
        val provider = Preferences.getString("com.cysadex.cp.Columbus.ServiceProviderID")
        // With no provider saved there is nothing to fetch. A missing update time reads as 0, so
        // the fetch is due unless the interval exceeds the current time.
        if (provider != null && System.currentTimeMillis() - last >= brand.refreshInterval) {
            val result = withContext(Dispatchers.IO) { CdapStore(context).fetch(provider) }
            if (result == CdapResult.NO_ENTRY_FAILURE) {
                helper.onServiceProviderInvalid()
            } else if (result == CdapResult.SUCCESS && !brand.isAllowed && !activity.isFinishing) {
                helper.onError(0)
            }
        }
    }
}
