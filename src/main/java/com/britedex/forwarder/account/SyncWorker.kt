/*
 * Runs one cloud sync as a WorkManager job through the app container's sync component, retrying
 * only a bounded number of failures.
 */
package com.britedex.forwarder.account

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.britedex.forwarder.container

/** Pushes any pending local changes to the cloud in the background. */
class SyncWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        val container = applicationContext.container
        return try {
            container.sync.sync()
            Result.success()
        } catch (e: Exception) {
            Log.w("Sync", "sync failed: ${e.message}")
            // Failed runs with attempt counts 0 to 3 ask for a retry; a fifth failure reports
            // success, so the job stops.
            if (runAttemptCount < 4) Result.retry() else Result.success()
        }
    }
}
