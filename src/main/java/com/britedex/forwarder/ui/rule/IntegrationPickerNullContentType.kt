/*
 * Returns null for every item, whatever is passed in.
 */
package com.britedex.forwarder.ui.rule

// Default content type for the integration list items: none.
internal object IntegrationPickerNullKey : Function1<Any?, Void?> {
    override fun invoke(p1: Any?): Void? = null
}
