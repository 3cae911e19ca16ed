package com.britedex.forwarder.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PremiumCollector<T>(private val downstream: FlowCollector<Boolean>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // T is unchecked, so a non-Preferences value throws ClassCastException here. An absent key
        // emits false.
        val premium = (value as Preferences)[SettingsStore.Keys.premium] ?: false
        downstream.emit(premium)
    }
}
