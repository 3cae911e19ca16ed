package com.britedex.forwarder.ui.help

import com.britedex.forwarder.data.ChannelType
import com.britedex.forwarder.i18n.appLanguageCode

/**
 * URLs of the app's public help pages.
 */
object Help {
    /**
     * isHelpPage checks this host separately, so a change here must be made there too.
     */
    private const val SITE = "https://forwarder-help.example/"
    private const val PATH = "products/sms-forwarder/help"

    /**
     * URL for a help page; a non-null [slug] is appended as an extra path
     * segment, a null [slug] opens the top of the help page. French and
     * Persian app languages get their locale prefix.
     */
    fun url(slug: String? = null): String {
        // Any language other than French or Persian gets no prefix and opens the default pages.
        val locale = when (appLanguageCode()) {
            "fr" -> "fr/"
            "fa" -> "fa/"
            else -> ""
        }
        // A null slug adds nothing, so the URL has no trailing slash.
        val anchor = slug?.let { "/$it" }.orEmpty()
        return "$SITE$locale$PATH$anchor?app=1"
    }

    /**
     * Help-page slug for a channel's section.
     */
    fun forChannel(channel: ChannelType): String = when (channel) {
        ChannelType.SMS -> "local-sms"
        ChannelType.INTL_SMS -> "international-sms"
        ChannelType.EMAIL -> "email"
        ChannelType.TELEGRAM -> "telegram"
        // Slack and Discord share one help section.
        ChannelType.SLACK, ChannelType.DISCORD -> "slack-discord"
        ChannelType.WEBHOOK -> "webhook"
        // This when has no else, so a new ChannelType needs its own branch here.
        ChannelType.INTEGRATION -> "integrations"
    }

    /**
     * True for any page on [SITE]'s help section.
     */
    internal fun isHelpPage(url: android.net.Uri): Boolean =
        url.scheme == "https" && url.host == "forwarder-help.example" &&
            (url.path ?: "").contains("/$PATH")
}
