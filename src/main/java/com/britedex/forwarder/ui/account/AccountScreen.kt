/*
 * Builds the account tab as one scrolling column of cards. Plan and billing state come from the
 * app container, and each row tap leads to a navigation callback, an external system or browser
 * screen, a billing call or a local dialog. Premium flags and billing messages are flows collected
 * into Compose state, SMS permission is checked again on every resume, and language and theme are
 * read again when the configuration changes. PlanCard picks its action from the premium flag and
 * the source string, and every other row goes through SettingRow, separated by an inset Divider. A
 * snackbar host over the column shows billing messages, and two local flags toggle the language
 * and theme dialogs.
 */
package com.britedex.forwarder.ui.account

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.HelpOutline
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.rounded.BatteryAlert
import androidx.compose.material.icons.rounded.DarkMode
import androidx.compose.material.icons.rounded.Devices
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.Language
import androidx.compose.material.icons.rounded.PrivacyTip
import androidx.compose.material.icons.rounded.Restore
import androidx.compose.material.icons.rounded.SignalCellularAlt
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme as Material3
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import com.britedex.forwarder.R
import com.britedex.forwarder.container
import com.britedex.forwarder.i18n.Languages
import com.britedex.forwarder.ui.components.AppCard
import com.britedex.forwarder.ui.components.BrandButton
import com.britedex.forwarder.ui.components.LanguageDialog
import com.britedex.forwarder.ui.components.Logo
import com.britedex.forwarder.ui.components.SectionLabel
import com.britedex.forwarder.ui.components.TabHeader
import com.britedex.forwarder.ui.components.ThemeDialog
import com.britedex.forwarder.ui.theme.BrandBlack
import com.britedex.forwarder.ui.theme.BrandOrange
import com.britedex.forwarder.ui.theme.Danger
import com.britedex.forwarder.ui.theme.Success
import com.britedex.forwarder.ui.theme.ThemeModes

// Account tab: plan card, help, phones, setup, purchases and about sections.
@Composable
fun AccountScreen(
    onPremium: () -> Unit,
    onPhones: () -> Unit,
    onHelp: () -> Unit,
) {
    // Captured once so the click lambdas below, which run outside composition, can still launch
    // intents, read the package name and check permissions with it.
    val thisContext = LocalContext.current
    // The container supplies the settings flows and the billing object used by the plan card, the
    // snackbar effect and the restore row.
    val container = thisContext.container

    // Opens an external screen; a missing activity is ignored.
    fun Context.openExternal(intent: Intent) =
        runCatching { startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }

    // Plan and billing state from the app container.
    val premium by container.settings.isPremium.collectAsState(initial = false)
    // Both collectors start from placeholders (not premium, no source), so until the flows emit,
    // the card renders the free plan with the upgrade button.
    val premiumSource by container.settings.premiumSource.collectAsState(initial = null)
    // Called without an initial value, so message must be a StateFlow and its current value is
    // used at once; null means nothing to show.
    val billingMessage by container.billing.message.collectAsState()

    // Remembered so the host, and any snackbar it is showing, survive recompositions; a fresh host
    // on each pass would lose the pending snackbar.
    val snackbarHost = remember { SnackbarHostState() }

    // SMS access is re-checked when the user returns from system settings.
    var smsGranted by remember { mutableStateOf(true) }
    // Both dialog flags use remember rather than a saveable state, so an open dialog is not
    // restored if the screen is recreated.
    var showLanguages by remember { mutableStateOf(false) }
    var showThemes by remember { mutableStateOf(false) }

    // Re-read language and theme whenever the configuration changes.
    val currentConfiguration = LocalConfiguration.current
    // Keyed on the configuration: Languages.current runs again only when LocalConfiguration
    // supplies a new value, and the cached result is reused on every other recomposition.
    val language = remember(
        currentConfiguration
    ) { Languages.current(thisContext) }
    // Same keying as language, so ThemeModes.current is not called on ordinary recompositions.
    val themeMode = remember(
        currentConfiguration
    ) { ThemeModes.current(thisContext) }

    // ON_RESUME fires on first display and again on each return from the app details screen opened
    // by the SMS row, so a permission toggled there is picked up. Until the first resume the flag
    // keeps its initial true, and the row starts out as allowed.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        // Only RECEIVE_SMS is checked. Any result other than PERMISSION_GRANTED marks the row as
        // off.
        smsGranted = ContextCompat.checkSelfPermission(
            thisContext,
            Manifest.permission.RECEIVE_SMS
        ) == PackageManager
            .PERMISSION_GRANTED
    }

    // Show billing messages as a snackbar, then clear them.
    LaunchedEffect(billingMessage) {
        // A null message means nothing is pending, so the effect does nothing when its key is
        // null.
        billingMessage?.let {
            // showSnackbar suspends until the snackbar is dismissed or times out. If a different
            // message arrives first, the key changes and this coroutine is cancelled before the
            // clear below runs.
            snackbarHost.showSnackbar(it)
            // The message is cleared only after display, so the billing object keeps it until it
            // has been shown.
            container.billing.clearMessage()
        }
    }

    // The package: URI points the system app details screen at this app. The intent is rebuilt on
    // each recomposition but used only when the SMS row is tapped.
    val appDetailsIntent = Intent(
        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        Uri.parse("package:${thisContext.packageName}")
    )

    // The Box lets the snackbar host sit over the scrolling column at the bottom centre instead of
    // scrolling with it.
    Box(
        Modifier.fillMaxSize()
            .background(Material3.colorScheme.background)
    ) {
        // statusBarsPadding comes before verticalScroll, so the inset sits outside the scrolling
        // area and the rows are clipped below the status bar.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .verticalScroll(rememberScrollState())
        ) {
            // The header is inside the scrolling column, so it scrolls away with the rows.
            TabHeader(stringResource(R.string.tab_account))

            // spacedBy adds 10dp between every child, so a section label with its own 12dp top
            // padding sits 22dp below the card before it.
            Column(
                Modifier
                    .padding(horizontal = 20.dp),
                verticalArrangement =
                    Arrangement
                        .spacedBy(10.dp)
            ) {
                // onManage opens the Play Store subscriptions page for this package. The plan card
                // fires it only from its manage link.
                PlanCard(
                    premium = premium,
                    source = premiumSource,
                    onUpgrade = onPremium,
                    onManage = {
                        thisContext.openExternal(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(
                                    "https://play.google.com/store/account" +
                                        "/subscriptions?sku=britedex_premium" +
                                        "&package=${thisContext.packageName}"
                                )
                            )
                        )
                    }
                )

                // Help is a single tappable row that hands navigation back to the caller through
                // onHelp.
                SectionLabel(stringResource(R.string.help_section), Modifier.padding(top = 12.dp))
                AppCard(modifier = Modifier.fillMaxWidth()) {
                    SettingRow(
                        icon = Icons.AutoMirrored.Rounded
                            .HelpOutline,
                        title = stringResource(
                            R
                                .string.help_title
                        ),
                        value = stringResource(
                            R
                                .string.help_row_body
                        ),
                        onClick = onHelp
                    )
                }

                // The phones row passes the fixed argument 3 into its format string; the value is
                // not read from any state here.
                SectionLabel(stringResource(R.string.acct_section), Modifier.padding(top = 12.dp))
                AppCard(modifier = Modifier.fillMaxWidth()) {
                    SettingRow(
                        icon = Icons.Rounded.Devices,
                        title = stringResource(
                            R
                                .string.acct_phones_title
                        ),
                        value = stringResource(
                            R
                                .string.acct_phones_row,
                            3
                        ),
                        onClick = onPhones
                    )
                }

                // The setup card groups SMS access, battery settings, language and theme; each row
                // opens a system screen or a dialog.
                SectionLabel(stringResource(R.string.account_setup), Modifier.padding(top = 12.dp))
                AppCard(modifier = Modifier.fillMaxWidth()) {
                    val context = thisContext
                    // Picks the label from the last resume check. The colour below follows the
                    // same flag: Success when granted, Danger otherwise.
                    val accountSmsAllowed = if (smsGranted) {
                        R.string.account_sms_allowed
                    } else {
                        R.string.account_sms_off
                    }
                    // Tapping opens the system app details for this package; when the user comes
                    // back, the ON_RESUME check refreshes the row.
                    SettingRow(
                        icon = Icons.Rounded.SignalCellularAlt,
                        title =
                            stringResource(
                                R
                                    .string.account_sms_access
                            ),
                        value = stringResource(accountSmsAllowed),
                        valueColor = if (smsGranted) Success else Danger,
                        onClick = {
                            context.openExternal(
                                appDetailsIntent
                            )
                        }
                    )
                    Divider()
                    // Opens the system battery optimisation settings. If no activity handles the
                    // intent, runCatching in openExternal swallows the failure.
                    SettingRow(
                        icon = Icons.Rounded.BatteryAlert,
                        title =
                            stringResource(
                                R
                                    .string.account_battery
                            ),
                        value = stringResource(
                            R
                                .string.account_battery_body
                        ),
                        onClick = {
                            context.openExternal(
                                Intent(
                                    Settings
                                        .ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
                                )
                            )
                        }
                    )
                    Divider()
                    SettingRow(
                        icon = Icons.Rounded.Language,
                        title =
                            stringResource(R.string.account_language),
                        value = language.nativeName.ifEmpty {
                            // An empty nativeName shows the system-default label instead of a
                            // blank value line.
                            stringResource(R.string.language_system)
                        },
                        onClick = { showLanguages = true }
                    )
                    Divider()
                    // themeMode.label is a string resource id, resolved here in the current
                    // locale.
                    SettingRow(
                        icon = Icons.Rounded.DarkMode,
                        title =
                            stringResource(R.string.account_theme),
                        value = stringResource(themeMode.label),
                        onClick = { showThemes = true }
                    )
                }

                SectionLabel(stringResource(R.string.account_purchases), Modifier.padding(top = 12.dp))
                AppCard(modifier = Modifier.fillMaxWidth()) {
                    // Restore only calls billing; any result comes back through billing.message
                    // and is shown by the snackbar effect above.
                    SettingRow(
                        icon =
                            Icons.Rounded.Restore,
                        title = stringResource(
                            R.string.account_restore
                        ),
                        value = stringResource(
                            R.string.account_restore_body
                        ),
                        onClick = { container.billing.restore() }
                    )
                }

                SectionLabel(stringResource(R.string.account_about), Modifier.padding(top = 12.dp))
                AppCard(modifier = Modifier.fillMaxWidth()) {
                    val context = thisContext
                    // value is null, so SettingRow shows only the title; onClick is set, so the
                    // chevron still appears.
                    SettingRow(
                        icon = Icons.Rounded.PrivacyTip,
                        title = stringResource(
                            R.string.account_privacy
                        ),
                        value = null,
                        onClick = {
                            context.openExternal(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://app-site.example/privacy")
                                )
                            )
                        }
                    )
                    Divider()
                    // A fixed value string and a null onClick make this row neither clickable nor
                    // chevroned.
                    SettingRow(
                        icon =
                            Icons.Rounded.Info,
                        title = stringResource(
                            R.string.account_version
                        ),
                        value = "1.0.6",
                        onClick = null
                    )
                }

                // Breathing room at the bottom of the scroll.
                Spacer(
                    Modifier.height(24.dp)
                )
            }
        }

        // Declared after the column inside the Box, so it draws on top of the rows.
        SnackbarHost(
            hostState = snackbarHost,
            modifier = Modifier
                .align(Alignment.BottomCenter)
        )
    }

    // The dialogs are emitted outside the Box. Each gets a dismiss lambda that resets its flag,
    // which is the only way this screen closes them.
    if (showLanguages) {
        LanguageDialog({ showLanguages = false })
    }
    if (showThemes) {
        ThemeDialog({ showThemes = false })
    }
}

/**
 * Draws the dark plan card: the logo and current plan name, a body line, then one action chosen by
 * premium and source. Free users always get the upgrade button, whatever the source. Premium users
 * get a label naming a known source, or the manage link when the source is null or unrecognised.
 */
@Composable
private fun PlanCard(
    premium: Boolean,
    source: String?,
    onUpgrade: () -> Unit,
    onManage: () -> Unit
) {
    // clip comes before background, so the black fill follows the 28dp corners. The border uses
    // the same shape so its outline matches, and padding comes last to keep the contents inside
    // both.
    Column(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(28.dp))
            .background(BrandBlack)
            .border(
                1.dp,
                Color.White.copy(alpha = 0.09f),
                RoundedCornerShape(28.dp)
            )
            .padding(22.dp)
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            Logo(44.dp)
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the text column the width left after the 44dp logo and the 12dp
            // gap.
            Column(Modifier.weight(1f)) {
                Text(
                    stringResource(R.string.plan_current),
                    style =
                        Material3.typography.labelSmall,
                    color = Color(0xFF9E9E9E)
                )
                val title = if (premium) {
                    R.string.plan_premium
                } else {
                    R
                        .string.plan_free
                }
                Text(
                    stringResource(title),
                    style =
                        Material3.typography.headlineSmall,
                    color = Color.White
                )
            }
        }
        Spacer(Modifier.height(14.dp))
        Text(
            if (premium) {
                stringResource(R.string.plan_premium_body)
            } else {
                // The free-plan body gets the fixed format arguments 1 and 10, in that order;
                // neither comes from state.
                stringResource(
                    R
                        .string.plan_free_body,
                    1,
                    10
                )
            },
            style = Material3.typography.bodyMedium,
            color = Color(0xFFBDBDBD)
        )
        Spacer(Modifier.height(18.dp))
        // Each known source value maps to its own label. Null and any other string give null,
        // which sends a premium user to the manage link below.
        val sourceCause = when (source) {
            "web" -> stringResource(
                R
                    .string.plan_source_web
            )

            "grant" -> stringResource(
                R
                    .string.plan_source_grant
            )

            "family" -> stringResource(
                R
                    .string.plan_source_family
            )

            else -> null
        }
        // premium is checked first, so a free user never sees a source label, even when source is
        // set.
        if (premium) {
            if (sourceCause != null) {
                // Premium from another source: show where it came from.
                Text(
                    text = sourceCause,
                    style = Material3.typography.labelLarge,
                    color = BrandOrange
                )
            } else {
                // Play-billed premium: link to manage the subscription.
                Text(
                    text =
                        stringResource(
                            R
                                .string.plan_manage
                        ),
                    style =
                        Material3.typography.labelLarge,
                    color =
                        BrandOrange,
                    modifier = Modifier.then(
                        Modifier.clip(RoundedCornerShape(8.dp))
                            .clickable(
                                onClick = onManage
                            ).padding(vertical = 6.dp)
                    )
                )
            }
        } else {
            // The button fills the card width and forwards straight to onUpgrade.
            BrandButton(
                stringResource(R.string.plan_upgrade),
                onUpgrade,
                Modifier.fillMaxWidth()
            )
        }
    }
}

// A settings row: icon, title, optional value and a chevron when clickable.
@Composable
private fun SettingRow(
    icon: ImageVector,
    title: String,
    value: String?,
    valueColor: Color = Material3
        .colorScheme
        .onSurfaceVariant,
    onClick: (() -> Unit)?
) {
    // clickable is applied before padding, so the whole padded row is the touch target, not just
    // its contents. When onClick is null, the plain Modifier adds nothing.
    Row(
        Modifier.fillMaxWidth()
            .then(
                if (onClick != null) {
                    Modifier
                        .clickable(
                            onClick = onClick
                        )
                } else {
                    Modifier
                }
            ).padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon sits in a 36dp rounded tile as a 20dp glyph, leaving 8dp of tile around it on
        // each side.
        Box(
            Modifier.size(36.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(
                    Material3.colorScheme.surfaceVariant
                ),
            contentAlignment = Alignment.Center
        ) {
            // The content description is null; the title text beside the icon carries the meaning.
            Icon(
                icon,
                null,
                modifier = Modifier.size(20.dp)
            )
        }
        // 16dp row padding plus the 36dp tile plus this 14dp gap places the title 66dp from the
        // row start, the same inset Divider uses.
        Spacer(Modifier.width(14.dp))
        // weight(1f) gives the texts whatever width the tile and the optional chevron leave, so a
        // long value wraps instead of pushing the chevron off the row.
        Column(Modifier.weight(1f)) {
            Text(
                title,
                style =
                    Material3.typography.titleSmall
            )
            // A null value hides the second line entirely; valueColor matters only when a value is
            // shown.
            if (value != null) {
                Text(
                    value,
                    style = Material3
                        .typography
                        .bodySmall,
                    color = valueColor
                )
            }
        }
        // The chevron appears exactly when the row is clickable, so rows without an action show
        // none.
        if (onClick != null) {
            Icon(
                Icons.AutoMirrored.Rounded.KeyboardArrowRight,
                null,
                tint =
                    Material3.colorScheme.onSurfaceVariant
            )
        }
    }
}

/**
 * Draws a thin outlineVariant line inset 66dp from the start, the same offset as a SettingRow
 * title (16dp padding, 36dp tile, 14dp gap), so separators run under the text and not under the
 * icon tiles.
 */
@Composable
private fun Divider() = HorizontalDivider(
    modifier = Modifier.padding(start = 66.dp),
    color = Material3.colorScheme.outlineVariant
)
