/*
 * Exposes the premium source as a Flow of strings by collecting the upstream Preferences flow
 * through a PremiumSourceCollector.
 */
package com.britedex.forwarder.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PremiumSourceFlow(
    private val upstream: Flow<Preferences>
) : Flow<String?> {

    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(PremiumSourceCollector(collector))
    }
}
