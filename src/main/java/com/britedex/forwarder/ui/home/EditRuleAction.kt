package com.britedex.forwarder.ui.home

import com.britedex.forwarder.data.ForwardRule

/** Opens the editor for [rule] by passing its id to [onEditRule]. */
internal class EditRuleAction(
    private val onEditRule: (Long) -> Unit,
    private val rule: ForwardRule,
) : () -> Unit {
    override fun invoke() {
        // Only the id is passed on, not the captured rule object.
        onEditRule(rule.id)
    }
}
