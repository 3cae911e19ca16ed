/*
 * Maps each DataStore Preferences snapshot to the stored API token by wrapping the downstream
 * collector in ApiTokenCollector.
 */
package com.britedex.forwarder.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ApiTokenFlow(private val upstream: Flow<Preferences>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(ApiTokenCollector(collector))
    }
}
