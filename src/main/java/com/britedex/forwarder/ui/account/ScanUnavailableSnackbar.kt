package com.britedex.forwarder.ui.account

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import com.britedex.forwarder.R

/** Tells the user that scanning a web code isn't available. */
internal suspend fun showScanUnavailable(
    snackbar: SnackbarHostState,
    context: Context,
) {
    // showSnackbar suspends until the snackbar is dismissed, so this call returns only after that.
    snackbar.showSnackbar(context.getString(R.string.acct_scan_unavailable))
}
