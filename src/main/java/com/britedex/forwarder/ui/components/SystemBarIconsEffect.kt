/*
 * Switches system-bar icons to the light variant while composed and sets them back from the system
 * theme on dispose.
 */
package com.britedex.forwarder.ui.components

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Shows light system-bar icons while in composition and restores the icons that fit the
 * system theme when it leaves.
 */
@Composable
internal fun LightSystemBarIcons() {
    val view = LocalView.current
    val systemDark = isSystemInDarkTheme()
    // Keyed on systemDark, so a theme change disposes and reruns the effect.
    DisposableEffect(systemDark) {
        // Edit mode or a non-Activity context yields no window, so the effect does nothing.
        val window = if (view.isInEditMode) null else (view.context as? Activity)?.window
        val controller = window?.let { WindowCompat.getInsetsController(it, view) }
        controller?.isAppearanceLightStatusBars = false
        controller?.isAppearanceLightNavigationBars = false
        onDispose {
            // Restores light-background appearance only when the system theme is light, e.g.
            // systemDark=false sets both flags to true.
            controller?.isAppearanceLightStatusBars = !systemDark
            controller?.isAppearanceLightNavigationBars = !systemDark
        }
    }
}
