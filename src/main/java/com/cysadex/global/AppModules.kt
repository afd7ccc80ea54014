/*
 * Declares the Koin module holding the app's shared objects and starts Koin with it. Entries
 * declared with single are built once on first lookup and then shared; factories build a new
 * object per lookup. CallLauncher, SmsLauncher and LoginHelper take their context, activity or
 * listener as parameters from the caller. Each get() inside a definition is resolved by Koin from
 * the declared definitions when that object is built.
 */
package com.cysadex.global

import android.app.Activity
import android.content.Context
import max.AccountNameHelper
import max.AdditionalIdentitiesDao
import max.AdditionalIdentityRepository
import max.ByodService
import max.ByodState
import max.CallLauncher
import max.ContactStore
import max.ContactsWriter
import max.DbAdapter
import max.DefaultModelFactory
import max.ModelState
import max.NetworkModule
import max.NumberFormatter
import max.OkHttpClientProvider
import max.SmsLauncher
import okhttp3.OkHttpClient
import max.AccountStore
import max.Analytics
import max.BrandConfig
import max.CallConfig
import max.CallFeatures
import max.CallModeConfig
import max.CredentialStore
import max.SipStore
import max.EulaManager
import max.ImHelper
import max.LoginHelper
import max.MailboxDatabase
import max.MailboxRepository
import max.MeetingProcessor
import max.NetworkState
import max.PasswordStore
import max.Platform
import max.SettingsCallManagerViewModel
import max.SettingsStore
import max.SipSettings
import max.TimeSource
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

/** The types the app resolves from Koin. */
fun appModule(context: Context) = module {
    single { BrandConfig(context) }
    single { MailboxDatabase(context) }
    single { AccountStore(context, get()) }
    single { MailboxRepository(get()) }
    single { PasswordStore(context) }
    single { SettingsStore() }
    single { SipSettings() }
    single { ImHelper() }
    single { Analytics(context) }
    single { ContactStore() }
    single { ContactsWriter(context) }
    single { DbAdapter(context) }
    single { NumberFormatter() }
    single { ByodState() }
    single { ByodService(get()) }
    factory { (launcherContext: Context) -> CallLauncher(launcherContext) }
    factory { (launcherContext: Context) -> SmsLauncher(launcherContext) }
    // The factory's parameters are passed on to the default model factory and the result is cast
    // to ModelState, so each lookup builds a fresh model.
    factory { DefaultModelFactory.INSTANCE.invoke(this, it) as ModelState }
    // The OkHttp client is built once through the provider and then shared by every lookup.
    single { OkHttpClientProvider(NetworkModule.Dependencies(context)).invoke() as OkHttpClient }
    single { AdditionalIdentityRepository(AdditionalIdentitiesDao()) }
    single { AccountNameHelper() }
    single { TimeSource() }
    single { CallConfig(context, get()) }
    single { MeetingProcessor(context) }
    single { CallModeConfig(get()) }
    single { CallFeatures(get()) }
    single { CredentialStore(context, get(), get()) }
    single { SipStore(get(), get()) }
    factory { SettingsCallManagerViewModel(context, get(), get()) }
    single { NetworkState(context) }
    factory { Platform() }
    factory { EulaManager(context, get()) }
    factory { (activity: Activity, listener: LoginHelper.Listener) -> LoginHelper(activity, listener) }
}

fun startAppKoin(context: Context) {
    // Any Koin already running is stopped first, so calling this again replaces the modules
    // instead of failing because Koin is already started.
    stopKoin()
    startKoin { modules(appModule(context)) }
}
