/*
 * Builds one rule row from a list index: it takes the rule at that index, looks up its integration
 * only for integration-channel rules, wraps the edit and toggle callbacks, and passes all of them
 * to RuleRow. Each callback is remembered with its inputs as keys, so recomposition reuses the
 * same instance until one of those inputs changes.
 */
package com.britedex.forwarder.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.britedex.forwarder.AppContainer
import com.britedex.forwarder.data.ChannelType
import com.britedex.forwarder.data.ForwardRule
import com.britedex.forwarder.data.Integration
import kotlinx.coroutines.CoroutineScope

/**
 * Content of one rule row in the list. Rules sent through an integration
 * are shown together with the integration whose id matches the rule's secret.
 */
internal class RuleItemContent(
    private val items: List<ForwardRule>,
    private val onEditRule: (Long) -> Unit,
    private val scope: CoroutineScope,
    private val container: AppContainer,
    private val integrationsDelegate: State<List<Integration>>,
) {
    @Composable
    operator fun invoke(
        item: LazyItemScope,
        index: Int,
    ) {
        val rule = items[index]
        // Other channels get null, and so does an integration rule whose secret matches no id.
        // Reading the state's value here makes the row recompose when the integration list
        // changes.
        val integration = rule.takeIf { it.channel == ChannelType.INTEGRATION }?.let { r ->
            integrationsDelegate.value.firstOrNull { it.id == r.secret }
        }
        val onEdit = remember(onEditRule, rule) {
            EditRuleAction(onEditRule, rule)
        }
        // A changed rule object gives a new switch, so toggles never act on an older copy of the
        // rule.
        val onToggle = remember(scope, container, rule) {
            RuleEnabledSwitch(scope, container, rule)
        }
        RuleRow(
            rule,
            integration,
            onEdit,
            onToggle,
        )
    }
}
