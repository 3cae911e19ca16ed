package com.britedex.forwarder.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ApiTokenCollector(private val downstream: FlowCollector<String?>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // There is no default, so an absent key sends null downstream.
        downstream.emit(value[SettingsStore.Keys.apiToken])
    }
}
