/*
 * Reads the onboarding-done flag from each Preferences snapshot and emits it downstream, one value
 * per snapshot, with no deduplication.
 */
package com.britedex.forwarder.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class OnboardingDoneCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent key reads as false.
        downstream.emit(value[SettingsStore.Keys.onboardingDone] ?: false)
    }
}
