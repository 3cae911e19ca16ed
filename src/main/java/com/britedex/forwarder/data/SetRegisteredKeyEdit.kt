/*
 * Stores the registered key in the supplied MutablePreferences, replacing any earlier value.
 */
package com.britedex.forwarder.data

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun setRegisteredKeyEdit(
    preferences: MutablePreferences,
    key: String,
) {
    preferences[SettingsStore.Keys.registeredKey] = key
}
