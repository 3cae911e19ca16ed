package com.britedex.forwarder.ui.home

import com.britedex.forwarder.AppContainer
import com.britedex.forwarder.data.ForwardRule

/** Persists a rule's enabled flag right away, without a Save step. */
internal suspend fun setRuleEnabled(container: AppContainer, rule: ForwardRule, on: Boolean) {
    // Passes only the id and flag; the rest of this rule object isn't sent.
    container.db.rules().setEnabled(rule.id, on)
}
