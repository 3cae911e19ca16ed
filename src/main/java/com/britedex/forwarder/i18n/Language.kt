package com.britedex.forwarder.i18n

import android.content.Context
import android.content.res.Configuration
import android.os.LocaleList
import androidx.appcompat.app.AppCompatDelegate
import java.util.Locale

/** The language currently in effect for the app (falls back to the system default). */
fun appLanguageCode(): String {
    // An empty app-locale list means the system language is in use, so this falls back to the JVM
    // default.
    val tag = AppCompatDelegate.getApplicationLocales()[0]?.language
    return tag ?: Locale.getDefault().language
}

/**
 * A [Context] whose resources always resolve in the user's chosen in-app language, as tracked by
 * [Languages]. Returns the receiver unchanged when the system language is selected.
 */
fun Context.localized(): Context {
    val language = Languages.current(this)
    if (language == AppLanguage.SYSTEM) return this
    // This copies the configuration so the receiver's own configuration is left unchanged.
    val config = android.content.res.Configuration(resources.configuration)
    config.setLocales(android.os.LocaleList.forLanguageTags(language.tag))
    // A new context is built on every call.
    return createConfigurationContext(config)
}

/** Convenience: read a string in the user's chosen in-app language (non-composable contexts). */
fun Context.str(@androidx.annotation.StringRes id: Int, vararg args: Any): String =
    localized().getString(id, *args)

/** [Context.str] for callers that pass the context as an argument. */
@JvmName("strOf") fun str(context: Context, @androidx.annotation.StringRes id: Int, vararg args: Any): String = context.str(id, *args)
