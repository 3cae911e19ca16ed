package com.britedex.forwarder.ui.account

import com.britedex.forwarder.AppContainer

/**
 * Passes the scanned text through unchanged and returns whatever claimWebCode returns, null
 * included.
 */
internal suspend fun approveScannedWebCode(
    container: AppContainer,
    raw: String,
): String? = container.account.claimWebCode(raw)
