package com.britedex.forwarder.ui.theme

import android.content.Context
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatDelegate
import com.britedex.forwarder.R

/** The app's light or dark look; [label] names it in the theme dialog. */
enum class ThemeMode(@StringRes val label: Int, val nightMode: Int) {
    SYSTEM(R.string.theme_system, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM),
    LIGHT(R.string.theme_light, AppCompatDelegate.MODE_NIGHT_NO),
    DARK(R.string.theme_dark, AppCompatDelegate.MODE_NIGHT_YES),
}

/** The user's theme choice: stored here and applied through [AppCompatDelegate.setDefaultNightMode]. */
object ThemeModes {
    private const val PREFS = "theme"
    private const val KEY_MODE = "mode"

    fun current(context: Context): ThemeMode {
        val stored = prefs(context).getString(KEY_MODE, null)
        return ThemeMode.entries.firstOrNull { it.name == stored } ?: ThemeMode.SYSTEM
    }

    /** Applies the stored choice; run at start, before any activity inflates. */
    fun applyStored(context: Context) = AppCompatDelegate.setDefaultNightMode(current(context).nightMode)

    fun set(context: Context, mode: ThemeMode) {
        prefs(context).edit().putString(KEY_MODE, mode.name).apply()
        AppCompatDelegate.setDefaultNightMode(mode.nightMode)
    }

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
