/*
 * Holds the picker's composable lambdas as shared instances, each turning its argument, if any,
 * into displayed text.
 */
package com.britedex.forwarder.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.britedex.forwarder.R
import com.britedex.forwarder.i18n.AppLanguage
import com.britedex.forwarder.ui.theme.ThemeMode

// Composable lambdas shared by LanguagePicker.kt.
internal object ComposableSingletonsLanguagePicker {
    internal var emptyContent: @Composable () -> Unit = {}

    /**
     * Label text is read from resources.
     */
    internal var closeLabel: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.cd_close),
        )
    }

    /**
     * Delegates to LanguageName, so how a language is shown is decided there.
     */
    internal var languageOption: @Composable (AppLanguage) -> Unit = { language ->
        LanguageName(language)
    }

    /**
     * mode.label is used as a string resource id, so each ThemeMode must carry a valid one.
     */
    internal var themeModeOption: @Composable (ThemeMode) -> Unit = { mode ->
        Text(
            stringResource(mode.label),
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}
