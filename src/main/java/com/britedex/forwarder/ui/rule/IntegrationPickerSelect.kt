package com.britedex.forwarder.ui.rule

/**
 * Holds one integration fixed at construction. Every invoke passes that same instance to onPick.
 */
private class IntegrationPickerSelect(
    private val onPick: (com.britedex.forwarder.data.Integration) -> Unit,
    private val integration: com.britedex.forwarder.data.Integration,
) : () -> Unit {
    override fun invoke() {
        onPick(integration)
    }
}
