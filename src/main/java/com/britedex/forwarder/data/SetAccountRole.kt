/*
 * Stores the account role, or deletes the stored role when given null.
 */
package com.britedex.forwarder.data

suspend fun SettingsStore.setAccountRole(role: String?) = edit {
    if (role == null) {
        it.remove(SettingsStore.Keys.accountRole)
    } else {
        it[SettingsStore.Keys.accountRole] = role
    }
}
