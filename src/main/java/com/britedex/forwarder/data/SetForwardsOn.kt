/*
 * Saves the given day and used count into the freeDay and freeUsed keys.
 */
package com.britedex.forwarder.data

suspend fun SettingsStore.setForwardsOn(day: String, used: Int) = edit {
    it[SettingsStore.Keys.freeDay] = day
    it[SettingsStore.Keys.freeUsed] = used
}
