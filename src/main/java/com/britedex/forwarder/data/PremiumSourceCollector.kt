/*
 * Maps each Preferences snapshot it receives to the stored premium source string and forwards it
 * to the wrapped downstream collector.
 */
package com.britedex.forwarder.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PremiumSourceCollector(
    private val downstream: FlowCollector<String?>
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // An absent entry emits null.
        downstream.emit(value[SettingsStore.Keys.premiumSource])
    }
}
