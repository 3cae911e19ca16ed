package com.britedex.forwarder.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/** New unique rule id (a random UUID without dashes). */
fun newRuleUid(): String = UUID.randomUUID().toString().replace("-", "")

/**
 * Where a rule forwards to. [needsNetwork]: the forward waits for a connection; [premium]: a free
 * plan cannot use it.
 */
enum class ChannelType(val needsNetwork: Boolean, val premium: Boolean = false) {
    SMS(needsNetwork = false),
    INTL_SMS(needsNetwork = true, premium = true),
    EMAIL(needsNetwork = true),
    TELEGRAM(needsNetwork = true),
    SLACK(needsNetwork = true),
    DISCORD(needsNetwork = true),
    WEBHOOK(needsNetwork = true),
    INTEGRATION(needsNetwork = true),
}

enum class LogStatus { SENT, FAILED }

/**
 * A forwarding rule. [target] is the destination (phone number, e-mail address, chat id, URL or the
 * integration's user id); [secret] is the Telegram bot token, or the integration's id.
 */
@Entity(tableName = "rules")
data class ForwardRule(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val uid: String = newRuleUid(),
    val name: String = "",
    val channel: ChannelType,
    val target: String = "",
    val secret: String = "",
    val senderFilter: String = "",
    val keywordFilter: String = "",
    val enabled: Boolean = true,
    /** The SIM slot whose messages the rule forwards; null for any SIM. */
    val simSlot: Int? = null,
    /** The SIM slot that sends an SMS rule's forwards; null for the phone's default. */
    val sendSimSlot: Int? = null,
    /** When the rule last changed here, so that sync finds what to push. */
    val updatedAt: Long = System.currentTimeMillis(),
)

/** One row of the Activity log: a forward that was sent or that failed. */
@Entity(tableName = "logs")
data class ForwardLog(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val ruleId: Long,
    val ruleName: String,
    val channel: ChannelType,
    val sender: String,
    val preview: String,
    val status: LogStatus,
    val error: String?,
    val createdAt: Long = System.currentTimeMillis(),
    val simSlot: Int? = null,
    /** How many SMS the forward took, when it was sent as SMS. */
    val parts: Int? = null,
)

/** An SMS as it arrived; [simSlot] is null when the phone does not say. */
data class IncomingSms(
    val sender: String,
    val body: String,
    val timestamp: Long,
    val simSlot: Int? = null,
)

/** A server integration that a rule can forward to. */
data class Integration(
    val id: String,
    val name: Localized,
    val description: Localized,
    val premium: Boolean,
    val iconUrl: String?,
)
