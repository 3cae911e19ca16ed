package com.britedex.forwarder.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps the stored preferences to the saved push token. */
class PushTokenFlow(
    private val source: Flow<Preferences>,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // Each collection re-subscribes to source, and null is emitted whenever no push token is
        // stored.
        source.collect(PushTokenCollector(collector))
    }
}
