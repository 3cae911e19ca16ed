package com.britedex.forwarder.network

import java.io.IOException

/** The backend's verdict on the plan: [source] says where premium comes from ("web", "grant", "family", "play"). */
data class Entitlement(val isPremium: Boolean, val source: String?)

/** The answer to one free forward: [ok] when it may go; [limit] null means unlimited. */
data class ForwardQuota(val ok: Boolean, val used: Int?, val limit: Int?)

/**
 * The phones of this phone's account and its Google link. [role] is this phone's: "owner" or
 * "family", or null while the phone is alone in its account, with nothing to share.
 */
data class Account(
    val phones: List<AccountPhone>,
    val maxPhones: Int,
    val google: Boolean,
    val email: String?,
    val name: String?,
    val role: String?,
)

data class AccountPhone(
    val id: String,
    val label: String?,
    val model: String?,
    val isThisPhone: Boolean,
    val role: String,
    /** ISO-8601. */
    val lastSeenAt: String?,
    val sharesPremium: Boolean,
)

/** A one-time code, shaped like TX-XXXX-XXXX, that lets another phone join this account. */
data class Invite(val code: String)

/** The account's forwarding switch and when it was last set. */
data class ForwardingSwitch(val enabled: Boolean, val updatedAt: Long)

/** What the server holds after a sync: its [cursor] and the account's switch, if any was ever set. */
data class SyncResult(val cursor: Long, val forwarding: ForwardingSwitch?)

/** An error status from the backend; [code] is what the server says went wrong. */
class ApiException(val status: Int, val code: String?) : IOException("HTTP $status ${code.orEmpty()}") {
    companion object {
        /** An unknown or already used invite or web code. */
        const val BAD_CODE = "bad_code"
        /** The account already has as many phones as it may. */
        const val FULL = "full"
        /** This phone is in a family; it has to leave before it joins another. */
        const val LEAVE_FIRST = "leave_first"
        /** This phone owns an account with other phones, so it cannot leave or join. */
        const val OWNER = "owner"
        /** Only the account's owner may do this. */
        const val NOT_OWNER = "not_owner"
        /** A family phone cannot link Google; the owner's account does. */
        const val FAMILY_GOOGLE = "family_google"
        /** The Google sign-in token was not accepted. */
        const val BAD_TOKEN = "bad_token"
        /** Sends: the day's limit for this kind of send is reached. */
        const val LIMIT = "limit"
        /** Sends: a free plan cannot send this. */
        const val PREMIUM = "premium"
        /** Sends: the integration no longer exists. */
        const val GONE = "gone"
        /** Sends: the integration does not know this user id. */
        const val BAD_ID = "bad_id"
        /** Sends: an international number without its country code. */
        const val COUNTRY_CODE = "country_code"
    }
}
