/*
 * Builds a JSON object with up to three sections (app, device, brand), each added only when its
 * flag is true.
 */
package com.cysadex.analytics

import android.content.Context
import android.os.Build
import com.cysadex.cp.Columbus.R
import org.json.JSONObject

/** What analytics events come from: the app, the device and the brand. */
class AnalyticsEnvironment(private val context: Context) {
    fun toJsonObject(app: Boolean, device: Boolean, brand: Boolean) = JSONObject().apply {
        // The version name is looked up through the package manager for this app's own package on
        // every call.
        if (app) put("app", JSONObject().put("package", context.packageName).put("version", context.packageManager.getPackageInfo(context.packageName, 0).versionName))
        if (device) put("device", JSONObject().put("model", Build.MODEL).put("os", Build.VERSION.RELEASE))
        if (brand) put("brand", context.getString(R.string.app_name))
    }
}
