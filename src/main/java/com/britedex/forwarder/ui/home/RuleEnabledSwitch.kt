package com.britedex.forwarder.ui.home

import com.britedex.forwarder.AppContainer
import com.britedex.forwarder.data.ForwardRule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Launches the enabled-flag update for [rule] in [scope] when the row's switch changes. */
internal class RuleEnabledSwitch(
    private val scope: CoroutineScope,
    private val container: AppContainer,
    private val rule: ForwardRule,
) : (Boolean) -> Unit {
    override fun invoke(on: Boolean) {
        // Returns before the write finishes; if scope is already cancelled, the update may never
        // run.
        scope.launch {
            setRuleEnabled(container, rule, on)
        }
    }
}
