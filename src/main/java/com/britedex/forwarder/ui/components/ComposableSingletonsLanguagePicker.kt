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
@Suppress("ktlint:standard:property-naming", "ktlint:standard:function-naming")
internal object ComposableSingletonsLanguagePicker {
    internal var `lambda_930058418`: @Composable () -> Unit = {}

    /**
     * The close action shows its label as text rather than an icon.
     */
    internal var `lambda_-1019146319`: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.cd_close),
        )
    }

    internal var `lambda_-901832025`: @Composable (AppLanguage) -> Unit = { language ->
        LanguageName(language)
    }

    /**
     * mode.label is passed to stringResource, so every ThemeMode must hold a valid string resource
     * id.
     */
    internal var `lambda_1046531993`: @Composable (ThemeMode) -> Unit = { mode ->
        Text(
            stringResource(mode.label),
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}
