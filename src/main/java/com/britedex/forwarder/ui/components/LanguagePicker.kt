/*
 * Shows two settings dialogs, one for the app language and one for the theme mode, both built on
 * the same generic single-choice dialog. Each dialog reads the current value from its store when
 * it is composed, and writes back through that store only when the user picks a different option.
 * The dialog closes before the pick is handed on. Every option is drawn as a full-width,
 * brand-tinted radio row. A separate helper resolves the "system" language to a concrete shipped
 * language for display.
 */
package com.britedex.forwarder.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

import com.britedex.forwarder.R
import com.britedex.forwarder.i18n.AppLanguage
import com.britedex.forwarder.i18n.Languages
import com.britedex.forwarder.ui.theme.ThemeMode
import com.britedex.forwarder.ui.theme.ThemeModes
import com.britedex.forwarder.ui.theme.brandOrange
import com.britedex.forwarder.ui.theme.estedad

/**
 * Returns the language the UI is actually shown in, so callers never see SYSTEM. When the stored
 * choice is SYSTEM, the first configured locale decides.
 */
@Composable
fun displayedLanguage(): AppLanguage {
    val ctx = LocalContext.current
    val lang = Languages.current(ctx)
    return if (lang == AppLanguage.SYSTEM) {
        // Match the system locale's language against the shipped set, fall back to English.
        val sys = LocalConfiguration.current.locales[0].language
        // If the system language is one that fromTag maps to SYSTEM, such as an unshipped tag,
        // English is used instead. A shipped tag passes through unchanged.
        AppLanguage.fromTag(sys).let { if (it == AppLanguage.SYSTEM) AppLanguage.ENGLISH else it }
    } else lang
}

/**
 * SYSTEM has no native name of its own, so it shows a localized string. Persian is rendered in the
 * estedad font, and every other language uses the theme's default font.
 */
@Composable
fun LanguageName(lang: AppLanguage, color: Color = Color.Unspecified) = Text(
    if (lang == AppLanguage.SYSTEM) stringResource(R.string.language_system) else lang.nativeName,
    style = MaterialTheme.typography.bodyLarge,
    color = color,
    fontFamily = if (lang == AppLanguage.PERSIAN) estedad else null,
)

/**
 * The current language is read once per composition. ChoiceDialog calls set only when the tapped
 * option differs from it.
 */
@Composable
fun LanguageDialog(onDismiss: () -> Unit) {
    val ctx = LocalContext.current
    val current = Languages.current(ctx)
    ChoiceDialog(
        title = stringResource(R.string.account_language),
        selected = current,
        options = AppLanguage.entries,
        onPick = { Languages.set(ctx, it) },
        onDismiss = onDismiss,
    ) { LanguageName(it) }
}

@Composable
fun ThemeDialog(onDismiss: () -> Unit) {
    val ctx = LocalContext.current
    val current = ThemeModes.current(ctx)
    ChoiceDialog(
        title = stringResource(R.string.account_theme),
        selected = current,
        options = ThemeMode.entries,
        onPick = { ThemeModes.set(ctx, it) },
        onDismiss = onDismiss,
    ) {
        // Each mode names its own label.
        Text(
            stringResource(it.label),
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}

/**
 * Generic over T, and selection is decided by equality with selected, so T needs a meaningful
 * equals. There is no confirm button: tapping a row commits immediately.
 */
@Composable
private fun <T> ChoiceDialog(
    title: String,
    options: List<T>,
    selected: T,
    onPick: (T) -> Unit,
    onDismiss: () -> Unit,
    label: @Composable (T) -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(Modifier.selectableGroup()) {
                // The row's click calls onDismiss first, then onPick only for a new option.
                // Tapping the already-selected option just closes the dialog without rewriting the
                // setting.
                options.forEach { opt ->
                    ChoiceRow(
                        selected = opt == selected,
                        onClick = { onDismiss(); if (opt != selected) onPick(opt) },
                        unselectedColor = Color.Unspecified,
                    ) { label(opt) }
                }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cd_close)) } },
    )
}

/** Brand-tinted radio-button row used by the language and theme dialogs. */
@Composable
fun ChoiceRow(
    selected: Boolean,
    onClick: () -> Unit,
    unselectedColor: Color = Color.Unspecified,
    label: @Composable () -> Unit,
) {
    // The whole row carries the click and the RadioButton role, which makes the full width
    // tappable and gives accessibility a single radio control.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(role = Role.RadioButton, onClick = onClick)
            .padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // onClick is null so the button itself does not take clicks, leaving the row to handle
        // them. An Unspecified unselectedColor keeps the default unselected tint.
        RadioButton(
            selected = selected,
            onClick = null,
            colors = if (unselectedColor == Color.Unspecified)
                RadioButtonDefaults.colors(selectedColor = brandOrange)
            else
                RadioButtonDefaults.colors(selectedColor = brandOrange, unselectedColor = unselectedColor),
        )
        Spacer(Modifier.width(14.dp))
        label()
    }
}
