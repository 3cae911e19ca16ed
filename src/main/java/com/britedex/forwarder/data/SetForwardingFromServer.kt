package com.britedex.forwarder.data

/** Микшируем серверное значение БЕЗ смены updatedAt самим телефоном. */
suspend fun SettingsStore.setForwardingFromServer(enabled: Boolean, updatedAt: Long) = edit {
    it[SettingsStore.Keys.forwardingEnabled] = enabled
    // The server's updatedAt is stored as given; the local clock is not read.
    it[SettingsStore.Keys.forwardingUpdatedAt] = updatedAt
}
