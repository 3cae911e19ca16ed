package com.britedex.forwarder.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AccountRoleCollector<T>(
    private val downstream: FlowCollector<String?>,
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // The cast requires T to be Preferences; a missing role emits null.
        downstream.emit((value as Preferences)[SettingsStore.Keys.accountRole])
    }
}
