/*
 * Adapts a per-channel key function to an index-based one by looking up items[index].
 */
package com.britedex.forwarder.ui.rule

import com.britedex.forwarder.data.ChannelType

class ChannelPickerKey(
    private val key: (ChannelType) -> Any,
    private val items: List<ChannelType>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
