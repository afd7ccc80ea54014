package max

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.cysadex.cp.Columbus.R
import com.cysadex.engine.AppService

/** The app's channel to the call-control server, beside the provisioning server. */
class CallInfo(private val context: Context) {
    @JvmField val details = CallDetails()

    /** Sends byod-prepare-for-call for the number; the answer's callback runs on the main thread. */
    fun send(id: Long, data: RequestData) = Thread {
        val answer = try {
            // The number is URL-encoded, so a leading + or a space reaches the server intact.
            val connection = CdapStore.send(CdapStore(context).getValue(CdapSetting.PROVISIONING.key) + "/byod", "POST", "number=${Uri.encode(data.number)}")
            // Anything but a 200 with an accessNumber counts as failure.
            if (connection.responseCode == 200) org.json.JSONObject(CdapStore.read(connection.inputStream)).optString("accessNumber", null) else null
        } catch (e: java.io.IOException) {
            null
        }
        // Posted to the main thread so the callbacks can touch the UI. The access number is set
        // before onSuccess runs.
        Handler(Looper.getMainLooper()).post {
            if (answer != null) {
                details.accessNumber = answer
                data.callbacks.onSuccess.invoke()
            } else {
                data.callbacks.onFailure.invoke("byod-prepare-for-call failed")
            }
        }
    }.start()
}

class ActionPair(@JvmField val onFailure: Function1<Any?, Any?>, @JvmField val onSuccess: Function0<Any?>)

class RequestData(@JvmField val callbacks: ActionPair, @JvmField val number: String)

/** The access number the next BYOD call dials through. */
class ByodState {
    @JvmField var accessNumber: String? = null
}

/** Places BYOD calls through the phone, to the access number. */
class ByodService(private val state: ByodState) {
    fun placeCall(context: Context, number: String, a: Any?, b: Any?) =
        context.getSystemService(android.telecom.TelecomManager::class.java).placeCall(Uri.fromParts("tel", state.accessNumber, null), null)
}

/** Tells the user that the call to the number could not be prepared. */
class ErrorDialog(private val context: Context, private val number: String) {
    fun show(): AlertDialog = AlertDialog.Builder(context).setMessage(context.getString(R.string.byod_failed, number))
        .setPositiveButton(android.R.string.ok, null).show()
}

/** Starts calls through the app's call service. */
class CallLauncher(private val context: Context) {
    fun startCall(number: String, details: CallDetails?, reason: String, userAction: Boolean) {
        // The number is logged only in sanitized form.
        CallLauncher.LOG.info("$reason: ${LogSanitizer.sanitize(number)}")
        // Only the number is passed to the service.
        context.startService(Intent(context, AppService::class.java).setAction("com.cysadex.cp.Columbus.call.CALL").putExtra("number", number))
    }

    companion object {
        @JvmField val LOG = Logger(CallLauncher::class.java)
    }
}

/** Opens the app's chat on an SMS to the number. */
class SmsLauncher(private val context: Context) {
    fun startSms(id: Long, number: String) = context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$number"))
        .setPackage(context.packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/** The Koin parameters that hand the context to a launcher. */
class ContextParametersFactory(id: Int, private val context: Context) : () -> org.koin.core.parameter.DefinitionParameters {
    override fun invoke() = org.koin.core.parameter.parametersOf(context)
}

/** The app's component: the call-control channel, and the meeting SDK's start-up. */
interface AppComponent {
    fun onSdkInitialised(initialised: Boolean)

    companion object {
        @JvmField val LOG = Logger(AppComponent::class.java)
    }
}

class AppComponentImpl(context: Context) : AppComponent {
    private val callInfo = CallInfo(context)
    @JvmField val callInfoProvider = java.util.function.Supplier { callInfo }
    /**
     * Null until the broadcast arrives, then true or false.
     */
    @JvmField var sdkInitialised: Boolean? = null

    init {
        SdkInitReceiver(this, context.packageName).register(context)
    }

    override fun onSdkInitialised(initialised: Boolean) {
        sdkInitialised = initialised
    }
}
