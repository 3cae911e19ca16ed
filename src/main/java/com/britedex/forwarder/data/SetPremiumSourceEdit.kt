/*
 * Writes or clears the premium source in the supplied MutablePreferences, so a stored value can be
 * reset to absent.
 */
package com.britedex.forwarder.data

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun setPremiumSourceEdit(
    preferences: MutablePreferences,
    value: String?,
) {
    // A null value clears the stored entry.
    if (value == null) preferences.remove(SettingsStore.Keys.premiumSource)
    else preferences[SettingsStore.Keys.premiumSource] = value
}
