/*
 * Wraps one Preferences DataStore file and exposes each setting as a Flow that maps every new
 * snapshot of store.data, alongside get and edit for single reads and atomic writes. The Flow
 * properties wrap the same store.data and keep nothing cached, so each collector starts its own
 * collection. Keys holds every preference name; renaming a string there leaves values stored under
 * the old name unread.
 */
package com.britedex.forwarder.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/**
 * The app's settings, in Jetpack DataStore. One instance per process (the app container holds it):
 * DataStore allows one active store per file.
 */
class SettingsStore(context: Context) {

    object Keys {
        val onboardingDone = booleanPreferencesKey("onboarding_done")
        val premium = booleanPreferencesKey("premium")
        val premiumSource = stringPreferencesKey("premium_source")
        val forwardingEnabled = booleanPreferencesKey("forwarding_enabled")
        /**
         * Time of the last local switch change; SyncManager sends the switch only when this is
         * later than the last push, and takes the server's switch only when the server's time is
         * later than this.
         */
        val forwardingUpdatedAt = longPreferencesKey("forwarding_updated_at")
        /**
         * freeDay and freeUsed belong together: the count is valid only while freeDay equals the
         * day asked about.
         */
        val freeDay = stringPreferencesKey("free_day")
        val freeUsed = intPreferencesKey("free_used")
        val accountRole = stringPreferencesKey("account_role")
        val apiToken = stringPreferencesKey("api_token")
        val installId = stringPreferencesKey("install_id")
        val registeredKey = stringPreferencesKey("registered_key")
        val pushToken = stringPreferencesKey("push_token")
        /**
         * The sync bookmarks SyncManager saves after each sync: the server cursor, the start time
         * of that sync, and the id of the last log row pushed.
         */
        val syncCursor = longPreferencesKey("sync_cursor")
        val syncPushedAt = longPreferencesKey("sync_pushed_at")
        val syncActivityId = longPreferencesKey("sync_activity_id")
    }

    /**
     * preferencesDataStoreFile places the file under the app's files directory with the
     * preferences_pb suffix.
     */
    private val store: DataStore<Preferences> = PreferenceDataStoreFactory.create {
        context.applicationContext.preferencesDataStoreFile("settings")
    }

    val onboardingDone: Flow<Boolean> = OnboardingDoneFlow(store.data)
    val isPremium: Flow<Boolean> = PremiumFlow(store.data)
    val premiumSource: Flow<String?> = PremiumSourceFlow(store.data)
    val forwardingEnabled: Flow<Boolean> = ForwardingEnabledFlow(store.data)
    val forwardsToday: Flow<Int> = ForwardsTodayFlow(store.data)
    val accountRole: Flow<String?> = AccountRoleFlow(store.data)
    val pushToken: Flow<String?> = PushTokenFlow(store.data)
    val apiToken: Flow<String?> = ApiTokenFlow(store.data)

    /** The stored value of [key], or null. */
    suspend fun <T> get(key: Preferences.Key<T>): T? = store.data.first()[key]

    /** One atomic change; returns the preferences as they are after it. */
    suspend fun edit(transform: suspend (MutablePreferences) -> Unit): Preferences = store.edit(transform)

    /**
     * setPremiumEdit runs inside one edit, so its change lands atomically.
     */
    suspend fun setPremium(value: Boolean) = edit { setPremiumEdit(it, value) }

    suspend fun setPremiumSource(value: String?) = edit { setPremiumSourceEdit(it, value) }

    /** The free forwards used on [day]; 0 for a day other than the stored one. */
    suspend fun forwardsOn(day: String): Int {
        // first() takes one snapshot, so freeDay and freeUsed are read from the same state.
        val preferences = store.data.first()
        // If the stored day is an earlier date string than day, the result is 0 even when freeUsed
        // is 3; a missing count on a matching day also gives 0.
        return if (preferences[Keys.freeDay] == day) preferences[Keys.freeUsed] ?: 0 else 0
    }
}
