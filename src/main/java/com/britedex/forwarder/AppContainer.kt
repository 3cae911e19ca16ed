package com.britedex.forwarder

import android.content.Context
import com.britedex.forwarder.account.AccountRepository
import com.britedex.forwarder.account.SyncManager
import com.britedex.forwarder.billing.BillingManager
import com.britedex.forwarder.data.AppDatabase
import com.britedex.forwarder.data.SettingsStore
import com.britedex.forwarder.network.ApiClient
import com.britedex.forwarder.network.IntegrationsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

/** The app's parts, built once by [BriteDexApp] and reached through `context.container`. */
class AppContainer(context: Context) {
    private val appContext = context.applicationContext

    val settings = SettingsStore(appContext)
    val db = AppDatabase.build(appContext)
    val http = OkHttpClient()
    val api = ApiClient(http, settings)
    val billing = BillingManager(appContext, api, settings)
    val integrations = IntegrationsRepository(api)
    val account = AccountRepository(appContext, api, settings)
    val sync = SyncManager(api, settings, db)

    /** Requests a sync whenever the rules, the forwarding switch or the log change while this phone has an account role. */
    fun watchForSync(scope: CoroutineScope) {
        scope.launch {
            combine(
                db.rules().observeAll().distinctUntilChanged(),
                settings.forwardingEnabled.distinctUntilChanged(),
                db.logs().observeRecent().distinctUntilChanged(),
                settings.accountRole.distinctUntilChanged(),
            ) { _, _, _, role -> role }
                // The first value is the state at start, not a change.
                .drop(1)
                .collect { role -> if (role != null) SyncManager.request(appContext) }
        }
    }
}
