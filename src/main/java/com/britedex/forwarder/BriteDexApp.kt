package com.britedex.forwarder

import android.app.Application
import android.content.Context
import com.britedex.forwarder.analytics.Analytics
import com.britedex.forwarder.i18n.Languages
import com.britedex.forwarder.ui.theme.ThemeModes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Application entry point. Holds the manual dependency container and starts
 * background refresh and sync work.
 */
class BriteDexApp : Application() {

    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        // Apply the stored UI language and theme before any activity inflates.
        Languages.applyStored(this)
        ThemeModes.applyStored(this)
        // Must precede the two setters below, which are dropped while Analytics is uninitialised.
        Analytics.init(this)
        Analytics.setLanguage(Languages.current(this).tag)
        Analytics.setTheme(ThemeModes.current(this).name)
        container = AppContainer(this)

        container.billing.connect()

        // SupervisorJob stops a failing refresh from cancelling the sync watcher in the same
        // scope.
        val bgScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        // Refresh the linked integrations in the background.
        bgScope.launch { container.integrations.refresh() }
        container.watchForSync(bgScope)
    }
}

/**
 * Fails if read before onCreate assigns container.
 */
val Context.container: AppContainer
    get() = (applicationContext as BriteDexApp).container
