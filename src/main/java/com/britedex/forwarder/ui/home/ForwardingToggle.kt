package com.britedex.forwarder.ui.home

import androidx.compose.runtime.State
import com.britedex.forwarder.AppContainer
import com.britedex.forwarder.data.setForwardingEnabled

/**
 * Flips the saved global forwarding-enabled setting to the opposite of the
 * currently shown state.
 */
internal suspend fun toggleForwarding(container: AppContainer, enabled: State<Boolean>) {
    // Negates the shown value rather than re-reading the saved one, so a stale state writes its
    // own opposite.
    container.settings.setForwardingEnabled(!enabled.value)
}
