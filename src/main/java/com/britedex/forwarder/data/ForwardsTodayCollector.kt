/*
 * Turns each preferences snapshot into today's count of used free forwards.
 */
package com.britedex.forwarder.data

import androidx.datastore.preferences.core.Preferences
import java.time.LocalDate
import kotlinx.coroutines.flow.FlowCollector

class ForwardsTodayCollector(
    private val collector: FlowCollector<Int>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // The stored count only applies when it was recorded today.
        val day = value[SettingsStore.Keys.freeDay]
        // Compares with the ISO text of the system-zone date, so a count from an earlier day or a
        // missing count emits 0.
        collector.emit(
            if (day == LocalDate.now().toString()) value[SettingsStore.Keys.freeUsed] ?: 0 else 0,
        )
    }
}
