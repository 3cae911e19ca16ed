/*
 * Writes the given premium flag into the supplied MutablePreferences, overwriting any earlier
 * value.
 */
package com.britedex.forwarder.data

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun setPremiumEdit(
    preferences: MutablePreferences,
    value: Boolean,
) {
    preferences[SettingsStore.Keys.premium] = value
}
