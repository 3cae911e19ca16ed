/*
 * Extracts the premium flag from each Preferences snapshot and emits it to the wrapped collector,
 * one value per snapshot.
 */
package com.britedex.forwarder.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PremiumCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent key emits false.
        downstream.emit(value[SettingsStore.Keys.premium] ?: false)
    }
}
