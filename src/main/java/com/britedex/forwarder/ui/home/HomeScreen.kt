/*
 * Renders the home tab as one scrolling Compose list built from several app-container flows:
 * forward rules from the database, the forwarding and premium flags and a daily counter from
 * settings, today's sent count from the log table, and the integrations list. HomeScreen collects
 * those flows into state, tracks the SMS permission and the start of the current day, and re-reads
 * both on every resume. It passes plain values and callbacks down to HeroCard, Stat,
 * PermissionBanner, EmptyState and RuleRow, whose subtitle comes from targetLabel and filterLabel.
 * Toggles write back through settings or the rules DAO inside a coroutine, and the new values
 * reach the screen again through the same flows.
 */
package com.britedex.forwarder.ui.home

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.PowerSettingsNew
import androidx.compose.material.icons.rounded.Warning
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import com.britedex.forwarder.R
import com.britedex.forwarder.container
import com.britedex.forwarder.data.ChannelType
import com.britedex.forwarder.data.ForwardRule
import com.britedex.forwarder.data.Integration
import com.britedex.forwarder.data.setForwardingEnabled
import com.britedex.forwarder.forward.startOfToday
import com.britedex.forwarder.ui.IntegrationIcon
import com.britedex.forwarder.ui.components.AppCard
import com.britedex.forwarder.ui.components.BrandButton
import com.britedex.forwarder.ui.components.ChannelBadge
import com.britedex.forwarder.ui.components.PlanChip
import com.britedex.forwarder.ui.components.SectionLabel
import com.britedex.forwarder.ui.components.StatusDot
import com.britedex.forwarder.ui.components.Wordmark
import com.britedex.forwarder.ui.components.localizedNumber
import com.britedex.forwarder.ui.components.ltr
import com.britedex.forwarder.ui.shortLabel
import com.britedex.forwarder.ui.text
import com.britedex.forwarder.ui.theme.BrandBlack
import com.britedex.forwarder.ui.theme.BrandOrange
import com.britedex.forwarder.ui.theme.BrandOrangeSoft
import com.britedex.forwarder.ui.theme.Ink3
import com.britedex.forwarder.ui.theme.Success
import kotlinx.coroutines.launch

/**
 * True only when the permission check returns PERMISSION_GRANTED, so a denied permission and one
 * that was never requested both give false.
 */
private fun Context.granted(permission: String): Boolean =
    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

/** Home tab: status hero, free-tier meter, permission banner and the rule list. */
@Composable
fun HomeScreen(
    onAddRule: () -> Unit,
    onEditRule: (Long) -> Unit,
    onPremium: () -> Unit,
    onHelp: () -> Unit,
) {
    val context = LocalContext.current
    val container = context.container
    val scope = rememberCoroutineScope()

    // Starts as null rather than an empty list, so the screen can tell a list that has not loaded
    // yet from one that is truly empty; the when block further down relies on that difference.
    val rules by container.db.rules().observeAll().collectAsState(null)
    // The initial values true and false are shown until the settings flows emit, so the hero may
    // briefly read as on and non-premium before the stored values arrive.
    val enabled by container.settings.forwardingEnabled.collectAsState(true)
    val premium by container.settings.isPremium.collectAsState(false)
    // Remembered so the query flow isn't rebuilt, and its collection restarted, on every
    // recomposition. The bound is taken again on each resume, so a new day counts from its start.
    var todayStart by remember { mutableLongStateOf(startOfToday()) }
    // Counts logged sends from todayStart onward and shows 0 until the query first emits; when the
    // resume handler moves todayStart, the query is taken with the new bound.
    val sentToday by container.db.logs().observeSentSince(todayStart).collectAsState(0)
    // A separate counter read from settings that feeds only the free-tier meter, while sentToday
    // feeds the stat tile; nothing on this screen ties the two values together.
    val freeUsed by container.settings.forwardsToday.collectAsState(0)
    // collectAsState without an initial value reads the flow's current value directly, so this
    // list can be used from the first composition.
    val integrations by container.integrations.list.collectAsState()

    // Track the SMS permission as reactive state so the banner disappears the
    // moment it is granted; it is re-checked on every resume.
    var smsGranted by remember { mutableStateOf(context.granted(Manifest.permission.RECEIVE_SMS)) }
    // Runs on each ON_RESUME, including a return from system settings, so a permission granted
    // outside the app and a day change while the app was in the background both show up.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        smsGranted = context.granted(Manifest.permission.RECEIVE_SMS)
        todayStart = startOfToday()
    }

    // The result map is ignored and the callback re-checks RECEIVE_SMS itself, so only that
    // permission decides whether the banner stays, whatever answer the notification request gets.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { smsGranted = context.granted(Manifest.permission.RECEIVE_SMS) }
    // Builds the request each time it runs; POST_NOTIFICATIONS is a runtime permission only from
    // API 33, so older devices are asked for RECEIVE_SMS alone.
    val requestPermissions = {
        val perms = mutableListOf(Manifest.permission.RECEIVE_SMS)
        if (Build.VERSION.SDK_INT >= 33) perms += Manifest.permission.POST_NOTIFICATIONS
        permissionLauncher.launch(perms.toTypedArray())
    }

    // Window insets are zeroed on the Scaffold and the status bar is handled by statusBarsPadding
    // on the list instead; the list's 110.dp bottom padding lets its last rows scroll above the
    // floating button.
    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
        floatingActionButton = {
            if (!rules.isNullOrEmpty()) {
                // Shown only once rules have loaded and at least one exists; with no rules
                // EmptyState offers its own add button, and while loading no add button is offered
                // at all.
                ExtendedFloatingActionButton(
                    text = { Text(stringResource(R.string.home_new_forward)) },
                    icon = { Icon(Icons.Rounded.Add, contentDescription = null) },
                    onClick = onAddRule,
                    shape = CircleShape,
                    containerColor = BrandOrange,
                    contentColor = BrandBlack,
                )
            }
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).statusBarsPadding(),
            contentPadding = PaddingValues(start = 20.dp, top = 0.dp, end = 20.dp, bottom = 110.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The header is the list's first item, so it scrolls away with the content instead of
            // staying pinned at the top.
            item {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .statusBarsPadding()
                        .padding(top = 16.dp, bottom = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Weight 1 lets the wordmark take all free width, pushing the help button and
                    // the plan chip to the end of the row.
                    Box(Modifier.weight(1f)) { Wordmark() }
                    IconButton(onClick = onHelp) { Icon(Icons.Rounded.Info, contentDescription = null) }
                    PlanChip(premium, onPremium)
                }
            }

            // activeRules counts only enabled rules and is 0 while rules is still null. The toggle
            // writes the inverse of the enabled value read at this composition, and the hero
            // changes only once the settings flow emits the stored value.
            item {
                HeroCard(
                    enabled = enabled,
                    premium = premium,
                    sentToday = sentToday,
                    freeUsed = freeUsed,
                    activeRules = rules.orEmpty().count { it.enabled },
                    onToggle = { scope.launch { container.settings.setForwardingEnabled(!enabled) } },
                    onUpgrade = onPremium,
                )
            }

            // The banner item exists only while RECEIVE_SMS is missing, and tapping it runs
            // requestPermissions.
            if (!smsGranted) {
                item { PermissionBanner(onAllow = requestPermissions) }
            }

            // Copied into a local val because rules is a delegated property, which Kotlin cannot
            // smart-cast from nullable; the branches below need list as non-null.
            val list = rules
            when {
                list == null -> Unit // first load — nothing to show yet
                list.isEmpty() -> item { EmptyState(onAddRule = onAddRule) }
                else -> {
                    item {
                        // The count beside the label is the size of the whole list, enabled or
                        // not, unlike the hero's count of active rules.
                        SectionLabel(
                            text = stringResource(R.string.home_your_forwards),
                            modifier = Modifier.padding(top = 8.dp),
                            trailing = {
                                Text(
                                    list.size.localizedNumber(),
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.labelSmall,
                                )
                            },
                        )
                    }
                    // Keyed by rule id so each row keeps its state when rules move, and LazyColumn
                    // does not allow two items with the same key. The integration is found by
                    // matching rule.secret to an integration id and is null when none matches, a
                    // case RuleRow and targetLabel cover with fallbacks. Each switch change writes
                    // only that rule's enabled flag, and the row updates when the rules flow emits
                    // again.
                    items(list, key = { it.id }) { rule ->
                        RuleRow(
                            rule = rule,
                            integration = integrations.firstOrNull { it.id == rule.secret },
                            onClick = { onEditRule(rule.id) },
                            onToggle = { enabled ->
                                scope.launch { container.db.rules().setEnabled(rule.id, enabled) }
                            },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws the black status card: a status line and headline from enabled, a round power button that
 * calls onToggle, two stat tiles and, for non-premium users only, a usage line with a meter. It
 * holds no state beyond its color animations and shows only the values it is given.
 */
@Composable
private fun HeroCard(
    enabled: Boolean,
    premium: Boolean,
    sentToday: Int,
    freeUsed: Int,
    activeRules: Int,
    onToggle: () -> Unit,
    onUpgrade: () -> Unit,
) {
    // Background and icon tint animate between the on and off colors when enabled flips, instead
    // of switching at once.
    val powerBg by animateColorAsState(
        if (enabled) BrandOrange else Ink3, label = "power",
    )
    val powerFg by animateColorAsState(
        if (enabled) BrandBlack else Color(0xFF8A8A8A), label = "powerFg",
    )
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(28.dp))
            .background(BrandBlack)
            .border(1.dp, Color.White.copy(alpha = 0.09f), RoundedCornerShape(28.dp))
            .padding(22.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                StatusDot(
                    if (enabled) Success else Color(0xFF8A8A8A),
                    stringResource(
                        if (enabled) R.string.home_status_active else R.string.home_status_paused
                    ),
                    Color(0xFFBDBDBD),
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    text = stringResource(
                        if (enabled) R.string.home_forwarding_on else R.string.home_forwarding_paused
                    ),
                    color = Color.White,
                    style = MaterialTheme.typography.headlineMedium,
                )
            }
            // The whole 76.dp circle is the click target, and the icon's content description names
            // the action a tap will take: pause when on, resume when off.
            Box(
                Modifier
                    .size(76.dp)
                    .clip(CircleShape)
                    .background(powerBg)
                    .border(6.dp, Color.White.copy(alpha = 0.06f), CircleShape)
                    .clickable(onClick = onToggle),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Rounded.PowerSettingsNew,
                    contentDescription = stringResource(
                        if (enabled) R.string.home_cd_pause else R.string.home_cd_resume
                    ),
                    modifier = Modifier.size(36.dp),
                    tint = powerFg,
                )
            }
        }
        Spacer(Modifier.height(20.dp))
        // Equal weights give both tiles the same width whatever their text length.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Stat(
                value = sentToday.localizedNumber(),
                label = stringResource(R.string.home_stat_forwarded_today),
                modifier = Modifier.weight(1f),
            )
            // The plural form is chosen by activeRules, so counts such as 1 and 3 can pick
            // different label forms in locales that have them.
            Stat(
                value = activeRules.localizedNumber(),
                label = pluralStringResource(R.plurals.home_stat_active_forwards, activeRules),
                modifier = Modifier.weight(1f),
            )
        }

        if (!premium) {
            Spacer(Modifier.height(18.dp))
            // Capped at 10 so the text never reads more than the total and the bar never
            // overfills: freeUsed 4 gives 4 of 10 and progress 0.4, while freeUsed 13 gives 10 of
            // 10 and progress 1.0.
            val shown = freeUsed.coerceAtMost(10)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = stringResource(
                        R.string.home_free_usage, shown, 10
                    ),
                    modifier = Modifier.weight(1f),
                    color = Color(0xFFBDBDBD),
                    style = MaterialTheme.typography.bodySmall,
                )
                // Only this text starts the upgrade; the clip keeps its click ripple inside a
                // rounded shape.
                Text(
                    text = stringResource(R.string.home_upgrade),
                    modifier = Modifier
                        .clip(CircleShape)
                        .clickable(onClick = onUpgrade)
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    color = BrandOrange,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
            Spacer(Modifier.height(8.dp))
            // Square ends, no gap and an empty stop indicator turn the bar into a plain filled
            // track.
            LinearProgressIndicator(
                progress = { shown / 10f },
                modifier = Modifier.fillMaxWidth().height(6.dp),
                color = BrandOrange,
                trackColor = Ink3,
                strokeCap = StrokeCap.Butt,
                gapSize = 0.dp,
                drawStopIndicator = {},
            )
        }
    }
}

/**
 * One tile with a large value over a small label; its width comes from the caller's modifier,
 * which in the hero row is an equal weight.
 */
@Composable
private fun Stat(value: String, label: String, modifier: Modifier) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(18.dp))
            .background(Color(0xFF1B1B1B))
            .padding(14.dp),
    ) {
        Text(value, style = MaterialTheme.typography.headlineSmall, color = BrandOrange)
        Text(label, style = MaterialTheme.typography.bodySmall, color = Color(0xFFBDBDBD))
    }
}

/**
 * The whole banner is a single click target, so the trailing allow text is a label, not a separate
 * button.
 */
@Composable
private fun PermissionBanner(onAllow: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(BrandOrangeSoft)
            .clickable(onClick = onAllow)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Rounded.Warning, null, tint = BrandBlack)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(
                stringResource(R.string.home_sms_off_title),
                color = BrandBlack,
                style = MaterialTheme.typography.titleSmall,
            )
            Text(
                stringResource(R.string.home_sms_off_body),
                color = BrandBlack.copy(alpha = 0.7f),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        Text(
            stringResource(R.string.home_allow),
            color = BrandBlack,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

/**
 * Shown in place of the list when rules have loaded and are empty; its button calls the same
 * onAddRule as the floating button.
 */
@Composable
private fun EmptyState(onAddRule: () -> Unit) {
    AppCard(Modifier.fillMaxWidth().padding(top = 8.dp)) {
        Column(
            Modifier.fillMaxWidth().padding(28.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                Modifier.size(72.dp).clip(RoundedCornerShape(24.dp)).background(BrandOrange),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Rounded.Add, null, tint = BrandBlack,
                    modifier = Modifier.size(36.dp),
                )
            }
            Spacer(Modifier.height(16.dp))
            Text(stringResource(R.string.home_empty_title), style = MaterialTheme.typography.titleLarge)
            Spacer(Modifier.height(4.dp))
            Text(
                stringResource(R.string.home_empty_body),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(20.dp))
            BrandButton(
                text = stringResource(R.string.home_new_forward),
                onClick = onAddRule,
                icon = Icons.Rounded.Add,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/**
 * One card per rule: clicking the card calls onClick, while the Switch calls onToggle with the new
 * checked value, so editing and enabling stay separate actions. Disabled rules dim their icon. The
 * title falls back to the channel's short label when the name is blank, and the second line joins
 * targetLabel and filterLabel with a middle dot; each line is cut to one line with an ellipsis.
 */
@Composable
internal fun RuleRow(
    rule: ForwardRule,
    integration: Integration?,
    onClick: () -> Unit,
    onToggle: (Boolean) -> Unit,
) {
    AppCard(Modifier.fillMaxWidth(), onClick = onClick) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            // Integration rules draw the integration's own icon and pass a null integration when
            // no match was found; all other channels use the channel badge.
            if (rule.channel == ChannelType.INTEGRATION) {
                IntegrationIcon(integration = integration, dimmed = !rule.enabled)
            } else {
                ChannelBadge(channel = rule.channel, disabled = !rule.enabled)
            }
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    rule.name.ifBlank { rule.channel.shortLabel },
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.titleMedium,
                )
                Text(
                    targetLabel(rule, integration) + " · " + filterLabel(rule),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Switch(checked = rule.enabled, onCheckedChange = onToggle)
        }
    }
}

/**
 * Picks the destination text by channel: integration rules show the integration name, SMS-family
 * and email rules show their target, and any other channel shows only its short label.
 */
@Composable
private fun targetLabel(rule: ForwardRule, integration: Integration?): String = when {
    // Integration rules show the integration's localized name.
    rule.channel == ChannelType.INTEGRATION ->
        integration?.name?.text ?: rule.channel.shortLabel
    // Matches on the enum constant's name, so any channel whose name starts with SMS counts. A
    // blank target becomes null and falls back to the short label, while a set target is passed
    // through ltr, as the sender filter is below.
    rule.channel.name.startsWith("SMS") || rule.channel.name == "EMAIL" ->
        rule.target.ifBlank { null }?.ltr() ?: rule.channel.shortLabel
    else -> rule.channel.shortLabel
}

/**
 * Shows at most one filter. A sender filter wins over a keyword filter when both are set, and with
 * neither set the home_filter_all string is used.
 */
@Composable
private fun filterLabel(rule: ForwardRule): String = when {
    // Only the sender value goes through ltr; the keyword on the next line is inserted as typed.
    rule.senderFilter.isNotBlank() -> stringResource(R.string.home_filter_from, rule.senderFilter.ltr())
    rule.keywordFilter.isNotBlank() -> stringResource(R.string.home_filter_with, rule.keywordFilter)
    else -> stringResource(R.string.home_filter_all)
}
