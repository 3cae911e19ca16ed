/*
 * Creates or edits one forwarding rule. Step 1 picks where to send: a grid of channel cards, then,
 * for an integration, the list of the backend's integrations, then the destination fields of that
 * channel. Step 2 picks which messages: all, from some senders, or containing some words. A free
 * user who picks a premium channel or integration is offered the plans instead. The rule can be
 * tested with the same sending as a forward, saved, or deleted.
 */
package com.britedex.forwarder.ui.rule

import android.telephony.SubscriptionManager
import android.util.Patterns
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.britedex.forwarder.R
import com.britedex.forwarder.analytics.Analytics
import com.britedex.forwarder.container
import com.britedex.forwarder.data.ChannelType
import com.britedex.forwarder.data.ForwardRule
import com.britedex.forwarder.data.Integration
import com.britedex.forwarder.data.newRuleUid
import com.britedex.forwarder.forward.ForwardSender
import com.britedex.forwarder.forward.SendResult
import com.britedex.forwarder.i18n.str
import com.britedex.forwarder.ui.IntegrationIcon
import com.britedex.forwarder.ui.account.Note
import com.britedex.forwarder.ui.components.AppCard
import com.britedex.forwarder.ui.components.AppTextField
import com.britedex.forwarder.ui.components.BackHeader
import com.britedex.forwarder.ui.components.BrandButton
import com.britedex.forwarder.ui.components.ChannelBadge
import com.britedex.forwarder.ui.components.ChoiceRow
import com.britedex.forwarder.ui.components.GhostButton
import com.britedex.forwarder.ui.components.ProTag
import com.britedex.forwarder.ui.components.SectionLabel
import com.britedex.forwarder.ui.description
import com.britedex.forwarder.ui.help.Help
import com.britedex.forwarder.ui.shortLabel
import com.britedex.forwarder.ui.text
import kotlinx.coroutines.launch
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/** Which messages a rule forwards, as step 2 offers it. */
private enum class Filter { ALL, FROM, CONTAINING }

/** A free user's pick that needs Premium: the channel, and the integration when it is one. */
private data class Unlock(val channel: ChannelType, val integration: Integration? = null)

/** [forwardId] -1 creates a rule; [onHelp] gets the help page's slug. */
@Composable
fun RuleScreen(
    forwardId: Long,
    onBack: () -> Unit,
    onGoPremium: () -> Unit,
    onHelp: (String) -> Unit,
) {
    val context = LocalContext.current
    val container = context.container
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    /**
     * The initial false means that, until settings emit, premium channels count as locked, so an
     * early tap by a premium user opens the unlock dialog.
     */
    val premium by container.settings.isPremium.collectAsState(initial = false)
    /**
     * This is the repository's shared StateFlow. A refresh that IntegrationPicker starts therefore
     * also updates this list, which the form uses to name the chosen integration.
     */
    val integrations by container.integrations.list.collectAsState()
    /**
     * Any negative id creates a rule, not only -1.
     */
    val isNew = forwardId < 0

    /**
     * The rule as stored, kept so that draft reuses its id, uid and enabled flag when saving an
     * edit.
     */
    var existing by remember { mutableStateOf<ForwardRule?>(null) }
    /**
     * An edit hides everything until the database read finishes, so the form never shows empty
     * fields first. A new rule needs no read and is ready at once.
     */
    var loaded by remember { mutableStateOf(isNew) }
    var channel by remember { mutableStateOf<ChannelType?>(null) }
    /**
     * A new rule opens on the channel grid. An edit opens on the form.
     */
    var picking by remember { mutableStateOf(isNew) }
    var target by remember { mutableStateOf("") }
    // The Telegram bot token, or the integration's id.
    var secret by remember { mutableStateOf("") }
    var name by remember { mutableStateOf("") }
    var filter by remember { mutableStateOf(Filter.ALL) }
    var senders by remember { mutableStateOf("") }
    var words by remember { mutableStateOf("") }
    /**
     * Null means any SIM receives, and the default SIM sends.
     */
    var receiveSim by remember { mutableStateOf<Int?>(null) }
    var sendSim by remember { mutableStateOf<Int?>(null) }
    // Errors show only once the user tried to save or test.
    var checked by remember { mutableStateOf(false) }
    /**
     * A non-null value opens the Premium dialog at the end of the screen.
     */
    var unlock by remember { mutableStateOf<Unlock?>(null) }
    /**
     * This guards only the test send, so repeated taps do not start a second test while one is
     * running.
     */
    var busy by remember { mutableStateOf(false) }

    /**
     * If no rule has this id, nothing is filled in and channel stays null, so once loaded the
     * channel grid shows instead of the form.
     */
    LaunchedEffect(forwardId) {
        if (!isNew) {
            container.db.rules().get(forwardId)?.let { rule ->
                existing = rule
                channel = rule.channel
                target = rule.target
                secret = rule.secret
                name = rule.name
                senders = rule.senderFilter
                words = rule.keywordFilter
                // A sender filter wins when both are set. For example, senders "Bank" and words
                // "code" load as FROM, and saving then writes an empty keyword filter, because
                // draft keeps only the active filter.
                filter = when {
                    rule.senderFilter.isNotBlank() -> Filter.FROM
                    rule.keywordFilter.isNotBlank() -> Filter.CONTAINING
                    else -> Filter.ALL
                }
                receiveSim = rule.simSlot
                sendSim = rule.sendSimSlot
            }
            // loaded turns true even when the rule was not found, so the screen never stays blank.
            loaded = true
        }
    }

    /**
     * Applies a tapped channel card. A premium channel for a free user only raises the dialog and
     * changes nothing, so the grid stays.
     */
    fun pickChannel(type: ChannelType) {
        if (type.premium && !premium) {
            unlock = Unlock(type)
            return
        }
        // Switching to another channel clears the destination and hides errors, so values and
        // messages from the old channel do not carry over. Picking the same channel again keeps
        // them, so for an integration rule the form returns with the same integration instead of
        // the list.
        if (type != channel) {
            target = ""
            secret = ""
            checked = false
        }
        channel = type
        picking = false
    }

    /**
     * This is recomputed on every recomposition from the current fields. It is empty while no
     * channel is chosen.
     */
    val errors = channel?.let { errors(it, target, secret, filter, senders, words) }.orEmpty()

    /** The rule as the form holds it, or null (with its errors shown) when the form is not valid. */
    fun draft(): ForwardRule? {
        // checked is set before validating, so a failed draft also reveals every error in the
        // form.
        checked = true
        val type = channel ?: return null
        if (errors.isNotEmpty()) return null
        // A new rule gets id 0 and a fresh uid, while an edit keeps its own. All text is trimmed.
        // Only the active filter's text is kept. sendSimSlot is kept only for SMS, so a send SIM
        // chosen earlier is dropped when the channel changes.
        return ForwardRule(
            id = existing?.id ?: 0,
            uid = existing?.uid ?: newRuleUid(),
            name = name.trim(),
            channel = type,
            target = target.trim(),
            secret = secret.trim(),
            senderFilter = if (filter == Filter.FROM) senders.trim() else "",
            keywordFilter = if (filter == Filter.CONTAINING) words.trim() else "",
            enabled = existing?.enabled ?: true,
            simSlot = receiveSim,
            sendSimSlot = if (type == ChannelType.SMS) sendSim else null,
        )
    }

    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        Column(Modifier.fillMaxSize()) {
            // Deleting is offered only when editing. It removes the rule by forwardId with no
            // confirmation and then leaves the screen.
            BackHeader(stringResource(if (isNew) R.string.rule_title_new else R.string.rule_title_edit), onBack) {
                if (!isNew) {
                    IconButton(onClick = {
                        scope.launch {
                            container.db.rules().delete(forwardId)
                            onBack()
                        }
                    }) { Icon(Icons.Rounded.Delete, contentDescription = stringResource(R.string.rule_cd_delete)) }
                }
            }
            // The local copy lets the branches below treat the channel as non-null.
            val current = channel
            // The branches are checked in order: nothing until loaded; the grid while picking or
            // with no channel; the integration list while an integration channel has no id yet;
            // otherwise the form. An edited integration rule already has its id in secret, so it
            // opens on the form.
            when {
                !loaded -> Unit
                picking || current == null -> ChannelPicker(premium, ::pickChannel)
                // Choosing an integration stores its id in secret, and that non-blank secret moves
                // the screen on to the form. A premium integration for a free user opens the
                // dialog and leaves secret blank.
                current == ChannelType.INTEGRATION && secret.isBlank() -> IntegrationPicker(
                    integrations = integrations,
                    premium = premium,
                    onPick = { integration ->
                        if (integration.premium && !premium) unlock = Unlock(ChannelType.INTEGRATION, integration)
                        else secret = integration.id
                    },
                )
                else -> Column(
                    Modifier
                        .weight(1f)
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 20.dp)
                        .navigationBarsPadding(),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Errors are hidden until checked is set by a test or save attempt, even
                    // though they are computed all along.
                    fun error(field: String) = if (checked) errors[field] else null

                    SectionLabel(stringResource(R.string.rule_step1))
                    // The integration is looked up by the id in secret. It is null for other
                    // channels, or when the loaded list does not hold the id.
                    ChosenChannel(
                        channel = current,
                        integration = integrations.firstOrNull { it.id == secret },
                        // An integration is gone when the loaded list no longer holds the rule's.
                        gone = current == ChannelType.INTEGRATION && integrations.isNotEmpty() &&
                            integrations.none { it.id == secret },
                        onChange = { picking = true },
                    )
                    // Every channel writes its destination to target. Only Telegram's token and an
                    // integration's id use secret.
                    Destination(
                        channel = current,
                        target = target,
                        onTarget = { target = it },
                        secret = secret,
                        onSecret = { secret = it },
                        integration = integrations.firstOrNull { it.id == secret },
                        error = ::error,
                        onFindChat = {
                            scope.launch {
                                // With no token, the snackbar asks for one first. Otherwise the
                                // trimmed token is passed on, and any failure becomes "no chat". A
                                // found pair fills the chat id field with its first value and
                                // names the chat from its second in the message.
                                val message = if (secret.isBlank()) {
                                    context.str(R.string.tg_paste_token_first)
                                } else {
                                    val chat = runCatching { ForwardSender.findTelegramChat(context, secret.trim()) }.getOrNull()
                                    if (chat == null) {
                                        context.str(R.string.tg_no_chat)
                                    } else {
                                        target = chat.first
                                        context.str(R.string.tg_chat_found, chat.second)
                                    }
                                }
                                snackbar.showSnackbar(message)
                            }
                        },
                    )
                    // Help.forChannel picks the help page for the chosen channel, and onHelp
                    // receives it.
                    TextButton(onClick = { onHelp(Help.forChannel(current)) }) { Text(stringResource(R.string.help_how_setup)) }

                    // The SIM choices show only on phones with two or more active SIM slots.
                    SimChoices(current, receiveSim, { receiveSim = it }, sendSim, { sendSim = it })

                    SectionLabel(stringResource(R.string.rule_step2), Modifier.padding(top = 8.dp))
                    // Both filter texts are passed down so that switching the filter keeps what
                    // was typed in the other field.
                    FilterChoice(filter, { filter = it }, senders, { senders = it }, words, { words = it }, ::error)

                    // Input is cut to 40 characters, so any typing or pasting past the limit is
                    // dropped.
                    AppTextField(
                        stringResource(R.string.rule_name),
                        name,
                        { name = it.take(40) },
                        placeholder = stringResource(R.string.rule_name_optional),
                    )
                    // Free users see the plan's limit note under the name.
                    if (!premium) {
                        Text(
                            stringResource(R.string.rule_free_limit),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    // A test goes through the same validation as saving and sends with the same
                    // sender as a real forward. The app name is the sender, with a fixed test text
                    // and the current time.
                    GhostButton(
                        stringResource(R.string.rule_send_test),
                        {
                            val rule = draft()
                            // An invalid draft only reveals its errors. busy prevents a second
                            // test while one is running.
                            if (rule != null && !busy) {
                                busy = true
                                scope.launch {
                                    val result = ForwardSender.send(
                                        context, rule, context.str(R.string.app_name), context.str(R.string.test_message),
                                        System.currentTimeMillis(),
                                    )
                                    // The analytics event records whether the test succeeded.
                                    Analytics.testSent(rule.channel, result is SendResult.Sent)
                                    // busy is reset before the snackbar, so another test can start
                                    // while the result is still showing.
                                    busy = false
                                    snackbar.showSnackbar(
                                        when (result) {
                                            is SendResult.Sent -> context.str(R.string.test_sent)
                                            is SendResult.Failed -> context.str(R.string.test_failed, result.message)
                                        },
                                    )
                                }
                            }
                        },
                        Modifier.fillMaxWidth(),
                    )
                    // Saving validates, stores the rule and then leaves. For a new rule it first
                    // logs which filter kind was chosen, and the integration id only when the
                    // channel is an integration (null otherwise).
                    BrandButton(
                        stringResource(if (isNew) R.string.rule_save_forward else R.string.rule_save),
                        {
                            val rule = draft()
                            if (rule != null) {
                                scope.launch {
                                    // The screen is left only after the save has returned.
                                    container.db.rules().save(rule)
                                    if (isNew) {
                                        val kind = when (filter) {
                                            Filter.ALL -> "all"
                                            Filter.FROM -> "sender"
                                            Filter.CONTAINING -> "keyword"
                                        }
                                        Analytics.forwardCreated(rule.channel, kind, rule.secret.takeIf { rule.channel == ChannelType.INTEGRATION })
                                    }
                                    onBack()
                                }
                            }
                        },
                        Modifier.fillMaxWidth(),
                    )
                    Spacer(Modifier.height(24.dp))
                }
            }
        }
        // The host lies over the bottom of the screen, above the navigation bar, for find-chat and
        // test results.
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter).navigationBarsPadding())
    }

    /**
     * The dialog shows while unlock holds a wanted pick. International SMS gets its own text. The
     * event is tagged with the integration id, or otherwise with the channel name in lower case,
     * for example "intl_sms". unlock is cleared before navigating, so the dialog does not return
     * on the way back.
     */
    unlock?.let { wanted ->
        AlertDialog(
            onDismissRequest = { unlock = null },
            title = { Text(stringResource(R.string.rule_unlock_title)) },
            text = {
                Text(stringResource(if (wanted.channel == ChannelType.INTL_SMS) R.string.rule_premium_intl else R.string.rule_premium_channel))
            },
            confirmButton = {
                TextButton(onClick = {
                    unlock = null
                    Analytics.premiumPrompt(wanted.integration?.id ?: wanted.channel.name.lowercase())
                    onGoPremium()
                }) { Text(stringResource(R.string.rule_see_plans)) }
            },
            dismissButton = { TextButton(onClick = { unlock = null }) { Text(stringResource(R.string.rule_not_now)) } },
        )
    }
}

/**
 * What is wrong with the form, by field ("target", "secret", "senders", "words"), as string ids
 * resolved by the caller's context.
 */
@Composable
private fun errors(
    channel: ChannelType,
    target: String,
    secret: String,
    filter: Filter,
    senders: String,
    words: String,
): Map<String, String> {
    // String ids are gathered by field and resolved only at the end, which is why this function is
    // composable. The checks for each channel are exclusive, and an INTEGRATION target reports at
    // most one error.
    val found = mutableMapOf<String, Int>()
    val to = target.trim()
    when (channel) {
        // An SMS target needs at least 6 digits and may hold only an optional leading plus,
        // digits, spaces, brackets and hyphens. "12-34" fails the digit count, and a letter fails
        // the pattern.
        ChannelType.SMS -> if (to.count(Char::isDigit) < 6 || !to.matches(Regex("""\+?[0-9 ()-]+"""))) found["target"] = R.string.err_phone
        // Spaces are removed first. Then the target must be a plus, a digit from 1 to 9 and 6 to
        // 14 more digits, so 7 to 15 digits in all. Hyphens and brackets are not removed, so they
        // fail.
        ChannelType.INTL_SMS -> if (!to.replace(" ", "").matches(Regex("""\+[1-9]\d{6,14}"""))) found["target"] = R.string.err_intl_phone
        // Email uses Android's Patterns.EMAIL_ADDRESS on the trimmed target.
        ChannelType.EMAIL -> if (!Patterns.EMAIL_ADDRESS.matcher(to).matches()) found["target"] = R.string.err_email
        ChannelType.TELEGRAM -> {
            // A bot token must be digits, a colon, then at least 20 letters, digits, underscores
            // or hyphens. The chat id may be negative but must be whole digits.
            if (!secret.trim().matches(Regex("""\d+:[A-Za-z0-9_-]{20,}"""))) found["secret"] = R.string.err_bot_token
            if (!to.matches(Regex("""-?\d+"""))) found["target"] = R.string.err_chat_id
        }
        // The target must parse as an OkHttp URL with the https scheme. An unparseable text or an
        // http URL both fail.
        ChannelType.SLACK, ChannelType.DISCORD, ChannelType.WEBHOOK ->
            if (to.toHttpUrlOrNull()?.isHttps != true) found["target"] = R.string.err_https
        // An empty user id and a malformed one get different messages. A valid id has 3 to 64
        // letters, digits, dots, underscores or hyphens.
        ChannelType.INTEGRATION -> when {
            to.isEmpty() -> found["target"] = R.string.err_user_id
            !to.matches(Regex("""[A-Za-z0-9._-]{3,64}""")) -> found["target"] = R.string.err_user_id_format
        }
    }
    // Filter texts are checked only for the active filter, so a blank field under an inactive
    // choice never blocks saving.
    if (filter == Filter.FROM && senders.isBlank()) found["senders"] = R.string.err_sender
    if (filter == Filter.CONTAINING && words.isBlank()) found["words"] = R.string.err_word
    // This resolves each id into text in the current language.
    return found.mapValues { stringResource(it.value) }
}

/** Step 1: a grid of channel cards; premium channels carry a PRO tag for a free user. */
@Composable
private fun ChannelPicker(premium: Boolean, onPick: (ChannelType) -> Unit) {
    // The grid follows the order of ChannelType's entries.
    val channels = ChannelType.entries
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        contentPadding = PaddingValues(start = 20.dp, end = 20.dp, bottom = 24.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The heading spans both columns above the cards.
        item(span = { GridItemSpan(maxLineSpan) }) {
            Text(stringResource(R.string.rule_pick_title), style = MaterialTheme.typography.titleMedium)
        }
        // Each card is keyed by its enum name, which is unique per channel. The content type is
        // built from ChannelPickerNullContentType, which returns null for every item.
        items(
            channels.size,
            key = ChannelPickerKey({ it.name }, channels),
            contentType = ChannelPickerContentType(ChannelPickerNullContentType, channels),
        ) { index ->
            val type = channels[index]
            // The tap goes to pickChannel, which applies the Premium gate and the reset when the
            // channel changes.
            AppCard(Modifier.fillMaxWidth(), onClick = { onPick(type) }) {
                Column(Modifier.padding(16.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        ChannelBadge(type, 40.dp)
                        Spacer(Modifier.weight(1f))
                        // Pro tag only for premium channels when the user is not premium.
                        if (type.premium && !premium) ProTag()
                    }
                    Spacer(Modifier.height(14.dp))
                    Text(type.shortLabel, style = MaterialTheme.typography.titleSmall)
                    // Descriptions are cut to two lines so the cards stay close in height.
                    Text(
                        type.description,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 2,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
}

/** Step 1 for an integration: the backend's integrations, with their loading, empty and offline states. */
@Composable
private fun IntegrationPicker(integrations: List<Integration>, premium: Boolean, onPick: (Integration) -> Unit) {
    val container = LocalContext.current.container
    val scope = rememberCoroutineScope()
    // Null while loading; false when the backend could not be reached.
    var reached by remember { mutableStateOf<Boolean?>(null) }
    // The list is refreshed each time the picker enters composition. The result is true or false,
    // and refresh keeps the last list on failure.
    LaunchedEffect(Unit) { reached = container.integrations.refresh() }

    LazyColumn(
        contentPadding = PaddingValues(start = 20.dp, end = 20.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item {
            Text(
                stringResource(R.string.integrations_subtitle),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // The state item appears only with an empty list. A failed refresh on top of an earlier
        // list still shows that list and no offline message.
        if (integrations.isEmpty()) {
            item {
                when (reached) {
                    null -> CircularProgressIndicator(Modifier.padding(24.dp))
                    true -> Text(stringResource(R.string.integrations_empty))
                    false -> Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Text(stringResource(R.string.integrations_offline))
                        GhostButton(stringResource(R.string.integrations_retry), {
                            // reached is set back to null first, so the spinner shows while the
                            // retry runs.
                            reached = null
                            scope.launch { reached = container.integrations.refresh() }
                        })
                    }
                }
            }
        }
        // The items come after the state item, and only for a non-empty list. The content type is
        // null for every item.
        items(
            integrations.size,
            // The keys are the integrations' ids, never null.
            key = IntegrationPickerKeyLookup({ it.id }, integrations),
            contentType = IntegrationPickerContentTypeLookup(IntegrationPickerNullContentType, integrations),
        ) { index ->
            val integration = integrations[index]
            // The tap goes to onPick, which either stores the integration's id or, for a locked
            // one, opens the dialog.
            AppCard(Modifier.fillMaxWidth(), onClick = { onPick(integration) }) {
                Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                    IntegrationIcon(integration, 48.dp)
                    Spacer(Modifier.width(14.dp))
                    Column(Modifier.weight(1f)) {
                        Text(integration.name.text, style = MaterialTheme.typography.titleSmall)
                        val description = integration.description.text
                        // A blank description is left out, so the card then shows only the name.
                        if (description.isNotBlank()) {
                            Text(
                                description,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                maxLines = 2,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                    // The Pro tag marks a premium integration only for a free user. The chevron
                    // shows on every row.
                    if (integration.premium && !premium) ProTag()
                    Icon(Icons.AutoMirrored.Rounded.KeyboardArrowRight, contentDescription = null)
                }
            }
        }
    }
}

/** The channel (or integration) the rule sends to, with the way back to the picker. */
@Composable
private fun ChosenChannel(channel: ChannelType, integration: Integration?, gone: Boolean, onChange: () -> Unit) {
    AppCard(Modifier.fillMaxWidth()) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            // Integration rules always draw IntegrationIcon, even when the integration was not
            // found and is null.
            if (channel == ChannelType.INTEGRATION) IntegrationIcon(integration, 40.dp) else ChannelBadge(channel, 40.dp)
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    stringResource(R.string.rule_send_to),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                )
                // If the integration is not in the loaded list, the card falls back to the
                // channel's short label.
                Text(integration?.name?.text ?: channel.shortLabel, style = MaterialTheme.typography.titleSmall)
                if (gone) {
                    Text(stringResource(R.string.integration_gone), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                }
            }
            // Change returns to the channel grid and keeps the current fields.
            TextButton(onClick = onChange) { Text(stringResource(R.string.rule_change)) }
        }
    }
}

/** The destination fields of [channel]. */
@Composable
private fun Destination(
    channel: ChannelType,
    target: String,
    onTarget: (String) -> Unit,
    secret: String,
    onSecret: (String) -> Unit,
    integration: Integration?,
    error: (String) -> String?,
    onFindChat: () -> Unit,
) {
    // This helper always edits target and shows the "target" error. Only the Telegram token field
    // binds secret.
    @Composable
    fun field(label: Int, hint: Int?) =
        AppTextField(stringResource(label), target, onTarget, placeholder = hint?.let { stringResource(it) }, error = error("target"))

    when (channel) {
        ChannelType.SMS -> field(R.string.field_phone, R.string.field_phone_hint)
        ChannelType.INTL_SMS -> {
            field(R.string.field_intl_phone, R.string.field_intl_phone_hint)
            // International SMS adds a note under its number field.
            Note(stringResource(R.string.rule_intl_note))
        }
        ChannelType.EMAIL -> field(R.string.field_email, R.string.field_email_hint)
        ChannelType.TELEGRAM -> {
            Note(stringResource(R.string.rule_telegram_note))
            // The token field edits secret and shows the "secret" error that errors sets for
            // Telegram.
            AppTextField(stringResource(R.string.field_bot_token), secret, onSecret, error = error("secret"))
            field(R.string.field_chat_id, null)
            GhostButton(stringResource(R.string.rule_find_chat_id), onFindChat, Modifier.fillMaxWidth())
        }
        ChannelType.SLACK -> field(R.string.field_slack_url, R.string.field_slack_hint)
        ChannelType.DISCORD -> field(R.string.field_discord_url, R.string.field_discord_hint)
        ChannelType.WEBHOOK -> field(R.string.field_webhook_url, R.string.field_webhook_hint)
        // For an integration, target is the user's id within that integration. The label names the
        // integration, or gets an empty name when it was not found.
        ChannelType.INTEGRATION ->
            AppTextField(
                stringResource(R.string.integration_id_note, integration?.name?.text.orEmpty()),
                target,
                onTarget,
                error = error("target"),
            )
    }
}

/**
 * On a phone with more than one SIM: the SIM whose messages the rule forwards and, for SMS, the
 * SIM that sends them, listed by slot.
 */
@Composable
private fun SimChoices(channel: ChannelType, receive: Int?, onReceive: (Int?) -> Unit, send: Int?, onSend: (Int?) -> Unit) {
    val context = LocalContext.current
    val slots = remember {
        // A missing phone-state permission makes the lookup throw SecurityException. That is
        // caught as no SIMs, which hides the section.
        val infos = try {
            context.getSystemService(SubscriptionManager::class.java)?.activeSubscriptionInfoList.orEmpty()
        } catch (_: SecurityException) {
            emptyList()
        }
        // Associating by slot index leaves one entry per slot. They are sorted with
        // SimSectionEntryKeyComparator and only the slot numbers are kept. remember has no key, so
        // the list is read once while the screen stays composed.
        infos.associate { it.simSlotIndex to it.simSlotIndex }.entries
            .sortedWith(SimSectionEntryKeyComparator())
            .map { it.key }
    }
    // With fewer than two slots nothing is drawn, and the rule keeps whatever slots it already
    // had.
    if (slots.size < 2) return
    SectionLabel(stringResource(R.string.rule_sim_section), Modifier.padding(top = 8.dp))
    Text(stringResource(R.string.rule_receive_on), style = MaterialTheme.typography.titleSmall)
    ChoiceRow(receive == null, { onReceive(null) }) { Text(stringResource(R.string.rule_sim_any)) }
    // Slots are zero-based, while labels count from one, so slot 0 shows as SIM 1.
    slots.forEach { slot -> ChoiceRow(receive == slot, { onReceive(slot) }) { Text(stringResource(R.string.sim_n, slot + 1)) } }
    // The sending SIM applies only to SMS, and draft also drops it for any other channel.
    if (channel == ChannelType.SMS) {
        Text(stringResource(R.string.rule_send_with), style = MaterialTheme.typography.titleSmall)
        ChoiceRow(send == null, { onSend(null) }) { Text(stringResource(R.string.rule_sim_default)) }
        slots.forEach { slot -> ChoiceRow(send == slot, { onSend(slot) }) { Text(stringResource(R.string.sim_n, slot + 1)) } }
    }
}

/** Step 2: all messages, from some senders, or containing some words. */
@Composable
private fun FilterChoice(
    filter: Filter,
    onFilter: (Filter) -> Unit,
    senders: String,
    onSenders: (String) -> Unit,
    words: String,
    onWords: (String) -> Unit,
    error: (String) -> String?,
) {
    Text(stringResource(R.string.rule_which_messages), style = MaterialTheme.typography.titleSmall)
    // The ALL choice carries a second line explaining that every message is forwarded.
    ChoiceRow(filter == Filter.ALL, { onFilter(Filter.ALL) }) {
        Column {
            Text(stringResource(R.string.rule_filter_all))
            Text(
                stringResource(R.string.rule_filter_all_body),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
    ChoiceRow(filter == Filter.FROM, { onFilter(Filter.FROM) }) { Text(stringResource(R.string.rule_filter_from)) }
    // The senders field shows only while FROM is chosen. Its text stays in state when another
    // filter is picked.
    if (filter == Filter.FROM) {
        AppTextField(
            stringResource(R.string.rule_senders),
            senders,
            onSenders,
            placeholder = stringResource(R.string.rule_senders_hint),
            error = error("senders"),
        )
    }
    ChoiceRow(filter == Filter.CONTAINING, { onFilter(Filter.CONTAINING) }) { Text(stringResource(R.string.rule_filter_containing)) }
    // The words field shows only while CONTAINING is chosen, with the "words" error when it is
    // blank on save or test.
    if (filter == Filter.CONTAINING) {
        AppTextField(
            stringResource(R.string.rule_words),
            words,
            onWords,
            placeholder = stringResource(R.string.rule_words_placeholder),
            error = error("words"),
        )
        // A hint under the field explains how the words are entered.
        Text(stringResource(R.string.rule_words_hint), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
    }
}
