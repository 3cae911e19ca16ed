/*
 * Returns null for every item, whatever is passed in.
 */
package com.britedex.forwarder.ui.rule

// Default content type for the integration list items: none.
internal object IntegrationPickerNullContentType : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? = null
}
