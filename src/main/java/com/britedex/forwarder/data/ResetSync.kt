/*
 * Removes the stored sync cursor, push time and activity id together in one edit.
 */
package com.britedex.forwarder.data

suspend fun SettingsStore.resetSync() = edit {
    it.remove(SettingsStore.Keys.syncCursor)
    it.remove(SettingsStore.Keys.syncPushedAt)
    it.remove(SettingsStore.Keys.syncActivityId)
}
