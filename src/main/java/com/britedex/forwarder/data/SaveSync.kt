/*
 * Writes the sync cursor, push time and activity id together in a single edit call.
 */
package com.britedex.forwarder.data

suspend fun SettingsStore.saveSync(cursor: Long, pushedAt: Long, activityId: Long) = edit {
    it[SettingsStore.Keys.syncCursor] = cursor
    it[SettingsStore.Keys.syncPushedAt] = pushedAt
    it[SettingsStore.Keys.syncActivityId] = activityId
}
