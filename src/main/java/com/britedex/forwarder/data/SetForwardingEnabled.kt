/*
 * Saves the forwarding flag and stamps it with the phone's current time.
 */
package com.britedex.forwarder.data

suspend fun SettingsStore.setForwardingEnabled(enabled: Boolean) = edit {
    it[SettingsStore.Keys.forwardingEnabled] = enabled
    it[SettingsStore.Keys.forwardingUpdatedAt] = System.currentTimeMillis()
}
