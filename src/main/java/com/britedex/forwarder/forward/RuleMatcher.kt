package com.britedex.forwarder.forward

import com.britedex.forwarder.AppContainer
import com.britedex.forwarder.data.ChannelType
import com.britedex.forwarder.data.ForwardRule
import com.britedex.forwarder.data.IncomingSms
import java.time.LocalDate
import java.time.ZoneId

/** Which incoming messages a rule forwards. */
object RuleMatcher {

    /**
     * A rule bound to a SIM takes only that SIM's messages. A sender filter (several senders
     * separated by commas) lets through only those senders; a keyword filter (words separated by
     * commas) only messages that contain one of them, in any case. An empty filter lets everything
     * through, and a rule with both filters needs both.
     */
    fun matches(rule: ForwardRule, sms: IncomingSms): Boolean {
        if (rule.simSlot != null && rule.simSlot != sms.simSlot) return false
        val senders = entries(rule.senderFilter)
        if (senders.isNotEmpty() && senders.none { sameSender(sms.sender, it) }) return false
        val words = entries(rule.keywordFilter)
        return words.isEmpty() || words.any { sms.body.contains(it, ignoreCase = true) }
    }

    private fun entries(filter: String) = filter.split(',', '\n').map { it.trim() }.filter { it.isNotEmpty() }

    /**
     * Spaces, dashes, dots and brackets do not count, nor does case. A number also matches without
     * its country code or leading zero: "0612 345 678" matches a message from "+33612345678".
     */
    private fun sameSender(sender: String, wanted: String): Boolean {
        val from = normalised(sender)
        val entry = normalised(wanted)
        if (from == entry) return true
        val digits = entry.trimStart('+', '0')
        return digits.length >= 6 && digits.all(Char::isDigit) && from.endsWith(digits)
    }

    private fun normalised(address: String) = address.filterNot { it in " -.()" }.lowercase()
}

/** A premium channel, or an integration that the backend marks premium. */
fun ForwardRule.needsPremium(container: AppContainer): Boolean =
    channel.premium || channel == ChannelType.INTEGRATION &&
        container.integrations.list.value.any { it.id == secret && it.premium }

/** Local midnight today, in milliseconds. */
fun startOfToday(): Long = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
