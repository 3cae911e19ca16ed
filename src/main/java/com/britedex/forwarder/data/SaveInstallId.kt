/*
 * Stores the given install id, replacing any earlier value.
 */
package com.britedex.forwarder.data

suspend fun SettingsStore.saveInstallId(id: String) = edit { it[SettingsStore.Keys.installId] = id }
