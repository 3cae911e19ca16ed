/*
 * Content-type function that ignores its argument and always returns null.
 */
package com.britedex.forwarder.ui.rule

object ChannelPickerNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
