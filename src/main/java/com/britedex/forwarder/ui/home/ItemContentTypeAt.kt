package com.britedex.forwarder.ui.home

import com.britedex.forwarder.data.ForwardRule

/** Maps a list index to the content type of the rule at that index. */
internal class ItemContentTypeAt(
    private val contentType: (ForwardRule) -> Any?,
    private val items: List<ForwardRule>,
) : (Int) -> Any? {
    /**
     * i must be a valid index into items, or this throws.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
