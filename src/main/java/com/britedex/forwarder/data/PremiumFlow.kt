/*
 * Adapts a Preferences flow into a Boolean flow by passing each snapshot through PremiumCollector.
 */
package com.britedex.forwarder.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Premium status; false when not stored. */
class PremiumFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    /**
     * Each call starts its own upstream collection.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(PremiumCollector(collector))
    }
}
