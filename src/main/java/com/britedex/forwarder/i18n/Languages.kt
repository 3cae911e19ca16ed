package com.britedex.forwarder.i18n

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat

/**
 * The user's in-app language: stored here, so that it can be read without waiting, and applied
 * through [AppCompatDelegate.setApplicationLocales], from which [appLanguageCode] reads it back.
 */
object Languages {
    private const val PREFS = "language"
    private const val KEY_TAG = "tag"

    fun current(context: Context): AppLanguage =
        AppLanguage.fromTag(prefs(context).getString(KEY_TAG, null).orEmpty())

    /** Applies the stored choice; run at start, before any activity inflates. */
    fun applyStored(context: Context) = apply(current(context))

    fun set(context: Context, language: AppLanguage) {
        prefs(context).edit().putString(KEY_TAG, language.tag).apply()
        apply(language)
    }

    // An empty list (SYSTEM) hands the choice back to the system language.
    private fun apply(language: AppLanguage) =
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(language.tag))

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
