/*
 * Adapts a stream of stored preferences into a nullable string stream by passing each snapshot
 * through an AccountRoleCollector.
 */
package com.britedex.forwarder.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AccountRoleFlow(
    private val source: Flow<Preferences>,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect(AccountRoleCollector(collector))
    }
}
