package com.britedex.forwarder.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** True once onboarding is marked done; false when not stored. */
class OnboardingDoneFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Cold flow: every collect starts a fresh upstream collection and emits one Boolean per
        // snapshot, repeating unchanged values.
        upstream.collect(OnboardingDoneCollector(collector))
    }
}
