package com.britedex.forwarder.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ForwardingEnabledFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect opens its own upstream collection, and ForwardingEnabledCollector
        // receives every Preferences snapshot.
        upstream.collect(ForwardingEnabledCollector(collector))
    }
}
