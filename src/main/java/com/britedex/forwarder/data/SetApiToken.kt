/*
 * Stores the API token, or deletes the stored token when given null.
 */
package com.britedex.forwarder.data

suspend fun SettingsStore.setApiToken(token: String?) = edit {
    if (token == null) {
        it.remove(SettingsStore.Keys.apiToken)
    } else {
        it[SettingsStore.Keys.apiToken] = token
    }
}
