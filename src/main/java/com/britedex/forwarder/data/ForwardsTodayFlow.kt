package com.britedex.forwarder.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps the stored preferences to today's count of used free forwards. */
class ForwardsTodayFlow(
    private val source: Flow<Preferences>,
) : Flow<Int> {
    /**
     * The count is never null: a missing or out-of-date entry yields zero.
     */
    override suspend fun collect(collector: FlowCollector<Int>) {
        source.collect(ForwardsTodayCollector(collector))
    }
}
