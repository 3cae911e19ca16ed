/*
 * Shows the forwarding history as a filterable list of log cards grouped by day. Logs come from
 * the database's observeRecent flow and are filtered in memory by the chip the user picks.
 * Non-empty results are grouped under day headers by dayLabel, and each entry is drawn by LogRow.
 * An empty result shows a placeholder, and the header's delete button clears the stored logs, with
 * the list refreshing through the same flow.
 */
package com.britedex.forwarder.ui.history

import android.text.format.DateFormat
import android.text.format.DateUtils
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Email
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.britedex.forwarder.R
import com.britedex.forwarder.container
import com.britedex.forwarder.data.ChannelType
import com.britedex.forwarder.data.ForwardLog
import com.britedex.forwarder.data.LogStatus
import com.britedex.forwarder.ui.shortLabel
import com.britedex.forwarder.ui.components.AppCard
import com.britedex.forwarder.ui.components.ChannelBadge
import com.britedex.forwarder.ui.components.SectionLabel
import com.britedex.forwarder.ui.components.TabHeader
import com.britedex.forwarder.ui.components.localizedNumber
import com.britedex.forwarder.ui.components.ltr
import com.britedex.forwarder.ui.theme.brandBlack
import com.britedex.forwarder.ui.theme.brandOrange
import com.britedex.forwarder.ui.theme.danger
import com.britedex.forwarder.ui.theme.success
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

@Composable
fun HistoryScreen() {
    val context = LocalContext.current
    val container = context.container
    val scope = rememberCoroutineScope()
    // The initial empty list means the first frame shows the empty-state placeholder until the
    // flow emits. Each later emission recomposes the screen with the new list.
    val logs by container.db.logs().observeRecent().collectAsState(initial = emptyList())

    // Plain remember rather than rememberSaveable, so the chosen filter resets to ALL when the
    // screen leaves composition or the activity is recreated.
    var filter by remember { mutableStateOf(LogFilter.ALL) }
    // Recomputed on every recomposition from the latest logs. ALL reuses the collected list
    // unchanged, while the other two options keep only entries with a matching status.
    val filtered = when (filter) {
        LogFilter.ALL -> logs
        LogFilter.SENT -> logs.filter { it.status == LogStatus.SENT }
        LogFilter.FAILED -> logs.filter { it.status == LogStatus.FAILED }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
    ) {
        TabHeader(
            title = stringResource(R.string.tab_activity),
            subtitle = stringResource(R.string.history_subtitle),
        ) {
            // Visibility depends on the unfiltered list. With the FAILED filter and only sent
            // logs, the button still shows and clears every log, not just the filtered ones.
            if (logs.isNotEmpty()) {
                // Runs in the composition's coroutine scope, so it is cancelled if the screen
                // leaves composition. The list empties through the observed flow, not through any
                // local state change.
                IconButton(onClick = { scope.launch { container.db.logs().clear() } }) {
                    Icon(Icons.Outlined.Delete, contentDescription = stringResource(R.string.history_cd_clear))
                }
            }
        }

        Row(
            modifier = Modifier
                .padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // One chip per LogFilter entry, in declaration order. Tapping a chip only swaps the
            // remembered filter, which triggers a recomposition.
            LogFilter.entries.forEach { option ->
                FilterChip(
                    selected = filter == option,
                    onClick = { filter = option },
                    label = { Text(stringResource(option.label)) },
                    colors = FilterChipDefaults.filterChipColors(
                        selectedContainerColor = brandOrange,
                        selectedLabelColor = brandBlack,
                    ),
                    shape = CircleShape,
                )
            }
        }

        // Covers both an empty database and a filter with no matches; the same placeholder text is
        // used for both.
        if (filtered.isEmpty()) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(40.dp),
                contentAlignment = Alignment.Center,
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Box(
                        modifier = Modifier
                            .size(72.dp)
                            .clip(RoundedCornerShape(24.dp))
                            .background(MaterialTheme.colorScheme.surfaceVariant),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(Icons.Rounded.Email, contentDescription = null, modifier = Modifier.size(32.dp))
                    }
                    Spacer(Modifier.size(16.dp))
                    Text(stringResource(R.string.history_empty_title), style = MaterialTheme.typography.titleMedium)
                    Text(
                        stringResource(R.string.history_empty_body),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        } else {
            // Resolved here because dayLabel is a plain function and cannot read string resources
            // itself.
            val today = stringResource(R.string.history_today)
            val yesterday = stringResource(R.string.history_yesterday)
            val locale = LocalConfiguration.current.locales[0]
            // groupBy keeps the order in which each label first appears and the original order
            // inside each group. For logs at 10:00 and 09:00 today plus one from yesterday, the
            // result is Today with two entries, then Yesterday with one.
            val groups = filtered.groupBy { dayLabel(it.createdAt, today, yesterday, locale) }
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                groups.forEach { (day, entries) ->
                    item(key = "h-$day") {
                        SectionLabel(day, modifier = Modifier.padding(top = 8.dp))
                    }
                    // Keying rows by log id keeps each row's identity stable when entries are
                    // inserted or removed above it.
                    items(entries, key = { it.id }) { log -> LogRow(log) }
                }
            }
        }
    }
}

/**
 * DateUtils.isToday compares against the device's current date and time zone. Shifting the
 * timestamp forward one day turns yesterday into today: a log from yesterday at 15:00 plus 24
 * hours lands today at 15:00, so the second check picks the yesterday label. Anything older gets
 * the locale's best pattern for weekday, abbreviated month and day, with no year.
 */
private fun dayLabel(timeMillis: Long, today: String, yesterday: String, locale: Locale): String = when {
    DateUtils.isToday(timeMillis) -> today
    DateUtils.isToday(timeMillis + DateUtils.DAY_IN_MILLIS) -> yesterday
    else -> SimpleDateFormat(
        DateFormat.getBestDateTimePattern(locale, "EEEMMMd"),
        locale,
    ).format(Date(timeMillis))
}

/**
 * Draws one log as a card. The channel badge carries a status dot, followed by a sender line with
 * an optional SIM pill and the time, a two-line preview, and a detail line.
 */
@Composable
private fun LogRow(log: ForwardLog) {
    val context = LocalContext.current
    // Every status other than SENT gets the failure styling: a red dot, a cross icon, and the
    // danger-coloured detail text.
    val sent = log.status == LogStatus.SENT

    AppCard(modifier = Modifier.fillMaxWidth()) {
        Row(modifier = Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Box {
                ChannelBadge(log.channel, 40.dp)
                // The dot is 18dp at a 28dp offset, so it ends at 46dp and overhangs the 40dp
                // badge by 6dp at the bottom-right. An offset does not change layout size, so the
                // outer Box stays sized to the badge. The surface-coloured border separates the
                // dot from the badge.
                Box(
                    modifier = Modifier
                        .size(18.dp)
                        .offset(28.dp, 28.dp)
                        .clip(CircleShape)
                        .background(if (sent) success else danger)
                        .border(2.dp, MaterialTheme.colorScheme.surface, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        if (sent) Icons.Rounded.Check else Icons.Rounded.Close,
                        contentDescription = null,
                        modifier = Modifier.size(11.dp),
                        tint = Color.White,
                    )
                }
            }
            Spacer(Modifier.width(14.dp))

            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.Top) {
                    // With fill = false the sender takes only the width it needs. Because it
                    // shares the leftover space with the spacer's weight, a long sender is capped
                    // at half of that space and then ellipsized.
                    Text(
                        ltr(log.sender),
                        modifier = Modifier.weight(1f, fill = false),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.titleSmall,
                    )
                    // SIM slot pill, shown only when the slot is known.
                    log.simSlot?.let { slot ->
                        Text(
                            stringResource(R.string.sim_n, slot + 1),
                            modifier = Modifier
                                .padding(horizontal = 6.dp)
                                .clip(RoundedCornerShape(6.dp))
                                .background(MaterialTheme.colorScheme.surfaceVariant)
                                .padding(horizontal = 5.dp, vertical = 1.dp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                    // Pushes the time to the row's end and takes whatever space the sender leaves
                    // unused.
                    Spacer(Modifier.weight(1f))
                    Text(
                        DateFormat.getTimeFormat(context).format(log.createdAt),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
                Text(
                    log.preview,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // Sent logs describe the route and optional part count; failed logs show the
                // stored error text.
                val detail = if (sent) {
                    // Integrations name their rule, falling back to the channel label.
                    val by = if (log.channel == ChannelType.INTEGRATION)
                        // A null or blank rule name falls back to the channel's short label, so
                        // integrations never show an empty name.
                        log.ruleName?.takeIf { it.isNotBlank() }
                            ?: log.channel.shortLabel
                    else log.channel.shortLabel
                    // The suffix is added only when parts is non-null. For parts = 3, the count
                    // picks the plural form and is also passed as the formatted argument, wrapped
                    // in parentheses after the sent-via text.
                    stringResource(R.string.history_sent_via, by) +
                        (log.parts?.let { " (" + pluralStringResource(R.plurals.history_parts, it, localizedNumber(it)) + ")" } ?: "")
                } else {
                    // A stored error message is shown as is; only a null error falls back to the
                    // generic failure string.
                    log.error ?: stringResource(R.string.history_failed)
                }
                // The danger colour marks failures, matching the red status dot on the badge.
                Text(
                    detail,
                    modifier = Modifier.padding(top = 2.dp),
                    color = if (sent) MaterialTheme.colorScheme.onSurfaceVariant else danger,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
    }
}
