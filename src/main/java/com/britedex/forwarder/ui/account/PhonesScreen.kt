package com.britedex.forwarder.ui.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.britedex.forwarder.R
import com.britedex.forwarder.ui.theme.danger

// Labels shown inside the text buttons of the phones screen.
internal val typeCodeButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.acct_type_code))
}

/**
 * The RowScope receiver matches a Material3 button's content slot, so these can be passed in
 * directly.
 */
internal val googleUnlinkButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.acct_google_unlink))
}

internal val renameButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.acct_rename))
}

/**
 * Only this label takes the danger colour, setting removal apart from the other actions.
 */
internal val removeButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.acct_remove), color = danger)
}

internal val renameCancelButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.acct_cancel))
}

/**
 * Same text as the rename cancel label but a separate value, so changing one leaves the other
 * dialog's button unchanged.
 */
internal val removeCancelButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.acct_cancel))
}
