package com.britedex.forwarder.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ApiTokenCollector<T>(private val downstream: FlowCollector<String?>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // There is no default, so an absent key sends null downstream. A non-Preferences value
        // throws ClassCastException.
        val apiToken = (value as Preferences)[SettingsStore.Keys.apiToken]
        downstream.emit(apiToken)
    }
}
