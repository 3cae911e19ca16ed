package com.britedex.forwarder.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PremiumSourceCollector<T>(
    private val downstream: FlowCollector<String?>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // T must be Preferences at runtime; an absent entry emits null.
        downstream.emit((value as Preferences)[SettingsStore.Keys.premiumSource])
    }
}
