/*
 * Adapts a per-channel span function to an index-based one: it calls span with the scope and
 * items[index], casts the result to b, and rewraps b() through b.a.
 */
package com.britedex.forwarder.ui.rule

import androidx.compose.foundation.lazy.grid.b
import androidx.compose.foundation.lazy.grid.e

import com.britedex.forwarder.data.ChannelType

class ChannelPickerSpan(
    private val span: (e, ChannelType) -> Any,
    private val items: List<ChannelType>,
) : (e, Int) -> Any {
    override fun invoke(scope: e, index: Int): Any = b.a(
        (span(scope, items[index]) as b).b()
    )
}
