package com.britedex.forwarder.data

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Works only on the preferences handed in by an edit block.
 */
internal suspend fun setPushTokenEdit(
    preferences: MutablePreferences,
    value: String?,
) {
    // A null value clears the stored entry.
    if (value == null) preferences.remove(SettingsStore.Keys.pushToken)
    else preferences[SettingsStore.Keys.pushToken] = value
}
