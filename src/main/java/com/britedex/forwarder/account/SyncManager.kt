package com.britedex.forwarder.account

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.britedex.forwarder.data.AppDatabase
import com.britedex.forwarder.data.SettingsStore
import com.britedex.forwarder.data.saveSync
import com.britedex.forwarder.data.setForwardingFromServer
import com.britedex.forwarder.network.ApiClient
import com.britedex.forwarder.network.ForwardingSwitch
import kotlinx.coroutines.flow.first

/** Keeps this phone's rules, forwarding switch and activity in step with its account. */
class SyncManager(
    private val api: ApiClient,
    private val settings: SettingsStore,
    private val db: AppDatabase,
) {
    /**
     * Pushes what changed here since the last push (rules, the switch, log rows after the last one
     * pushed) and takes the account's switch when the server's is newer. Throws on failure, so that
     * [SyncWorker] retries.
     */
    suspend fun sync() {
        // Read before the changes, so that one made while this sync runs goes with the next.
        val startedAt = System.currentTimeMillis()
        val pushedAt = settings.get(SettingsStore.Keys.syncPushedAt) ?: 0L
        val lastActivityId = settings.get(SettingsStore.Keys.syncActivityId) ?: 0L
        val switchedAt = settings.get(SettingsStore.Keys.forwardingUpdatedAt)
        val forwarding = switchedAt?.takeIf { it > pushedAt }
            ?.let { ForwardingSwitch(settings.forwardingEnabled.first(), it) }
        val activity = db.logs().since(lastActivityId)

        val result = api.sync(
            cursor = settings.get(SettingsStore.Keys.syncCursor) ?: 0L,
            rules = db.rules().changedSince(pushedAt),
            forwarding = forwarding,
            activity = activity,
        )

        val server = result.forwarding
        if (server != null && server.updatedAt > (switchedAt ?: 0L)) {
            settings.setForwardingFromServer(server.enabled, server.updatedAt)
        }
        settings.saveSync(result.cursor, startedAt, activity.lastOrNull()?.id ?: lastActivityId)
    }

    companion object {
        private const val WORK_NAME = "sync"

        /** Runs [SyncWorker] once a network is there; a newer request replaces a waiting one. */
        fun request(context: Context) {
            val work = OneTimeWorkRequestBuilder<SyncWorker>()
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
            WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.REPLACE, work)
        }
    }
}
