/*
 * Maps each Preferences snapshot it receives to the stored account role and passes that string on
 * to the wrapped downstream collector.
 */
package com.britedex.forwarder.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AccountRoleCollector(
    private val downstream: FlowCollector<String?>,
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // A missing role emits null.
        downstream.emit(value[SettingsStore.Keys.accountRole])
    }
}
