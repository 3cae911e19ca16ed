package com.britedex.forwarder.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class OnboardingDoneCollector<T>(private val downstream: FlowCollector<Boolean>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // T is unchecked, so a non-Preferences value throws ClassCastException. An absent key
        // reads as false.
        val onboardingDone = (value as Preferences)[SettingsStore.Keys.onboardingDone] ?: false
        downstream.emit(onboardingDone)
    }
}
