package com.britedex.forwarder.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Downstream cannot tell a missing flag from a stored true; both emit true.
 */
class ForwardingEnabledCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Forwarding is on unless it was explicitly turned off.
        collector.emit(value[SettingsStore.Keys.forwardingEnabled] ?: true)
    }
}
