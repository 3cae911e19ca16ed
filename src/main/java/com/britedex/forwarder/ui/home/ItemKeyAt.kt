package com.britedex.forwarder.ui.home

import com.britedex.forwarder.data.ForwardRule

/** Maps a list index to the key of the rule at that index. */
internal class ItemKeyAt(
    private val key: (ForwardRule) -> Any?,
    private val items: List<ForwardRule>,
) : (Int) -> Any? {
    /**
     * i must be a valid index into items, or this throws.
     */
    override fun invoke(i: Int): Any? = key(items[i])
}
