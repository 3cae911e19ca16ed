/*
 * Zero-argument handler bound to one Integration; each invoke passes that same integration to
 * onPick.
 */
package com.britedex.forwarder.ui.rule

import com.britedex.forwarder.data.Integration

private class IntegrationPickerSelect(
    private val onPick: (Integration) -> Unit,
    private val integration: Integration,
) : () -> Unit {
    override fun invoke() {
        onPick(integration)
    }
}
