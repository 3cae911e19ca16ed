/*
 * Turns a per-channel content-type function into an index-based one by reading items[index].
 */
package com.britedex.forwarder.ui.rule

import com.britedex.forwarder.data.ChannelType

class ChannelPickerContentType(
    private val contentType: (ChannelType) -> Any?,
    private val items: List<ChannelType>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
