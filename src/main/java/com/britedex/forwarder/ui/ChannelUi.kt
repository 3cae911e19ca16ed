/*
 * Maps each ChannelType to an icon and to string resource ids for a short label and a description,
 * and adds composable getters that turn those ids into text. Each when block has no else branch,
 * so it must list every ChannelType value, and a new type needs an entry in all three maps. The
 * raw ids serve code outside composition, while shortLabel and description resolve text only
 * inside a composable.
 */
package com.britedex.forwarder.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material.icons.rounded.Forum
import androidx.compose.material.icons.rounded.Hub
import androidx.compose.material.icons.rounded.MarkEmailRead
import androidx.compose.material.icons.rounded.Public
import androidx.compose.material.icons.rounded.Sms
import androidx.compose.material.icons.rounded.SportsEsports
import androidx.compose.material.icons.rounded.Webhook
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource

import com.britedex.forwarder.R
import com.britedex.forwarder.data.ChannelType

val ChannelType.icon: ImageVector
    get() = when (this) {
        ChannelType.SMS -> Icons.Rounded.Sms
        ChannelType.INTL_SMS -> Icons.Rounded.Public
        ChannelType.EMAIL -> Icons.Rounded.MarkEmailRead
        // The auto-mirrored icon flips horizontally in right-to-left layouts.
        ChannelType.TELEGRAM -> Icons.AutoMirrored.Rounded.Send
        ChannelType.SLACK -> Icons.Rounded.Forum
        ChannelType.DISCORD -> Icons.Rounded.SportsEsports
        ChannelType.WEBHOOK -> Icons.Rounded.Webhook
        ChannelType.INTEGRATION -> Icons.Rounded.Hub
    }

/**
 * This returns an id rather than text, so non-composable callers can resolve it themselves, for
 * example with Context.str in the in-app language.
 */
val ChannelType.shortLabelRes: Int
    get() = when (this) {
        ChannelType.SMS -> R.string.channel_sms
        ChannelType.INTL_SMS -> R.string.channel_intl_sms
        ChannelType.EMAIL -> R.string.channel_email
        ChannelType.TELEGRAM -> R.string.channel_telegram
        ChannelType.SLACK -> R.string.channel_slack
        ChannelType.DISCORD -> R.string.channel_discord
        ChannelType.WEBHOOK -> R.string.channel_webhook
        ChannelType.INTEGRATION -> R.string.channel_integration
    }

val ChannelType.descriptionRes: Int
    get() = when (this) {
        ChannelType.SMS -> R.string.channel_sms_desc
        ChannelType.INTL_SMS -> R.string.channel_intl_sms_desc
        ChannelType.EMAIL -> R.string.channel_email_desc
        ChannelType.TELEGRAM -> R.string.channel_telegram_desc
        ChannelType.SLACK -> R.string.channel_slack_desc
        ChannelType.DISCORD -> R.string.channel_discord_desc
        ChannelType.WEBHOOK -> R.string.channel_webhook_desc
        ChannelType.INTEGRATION -> R.string.channel_integration_desc
    }

/**
 * stringResource reads the current composition's resources, so this getter works only inside a
 * composable.
 */
val ChannelType.shortLabel: String @Composable get() = stringResource(shortLabelRes)

val ChannelType.description: String @Composable get() = stringResource(descriptionRes)
