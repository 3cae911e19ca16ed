/*
 * Fetches items[index] and hands it to keySelector; an out-of-range index fails in the list lookup
 * first.
 */
package com.britedex.forwarder.ui.rule

import com.britedex.forwarder.data.Integration

// Maps a list index to the key of the item at that index.
internal class IntegrationPickerKeyLookup(
    private val keySelector: (Integration) -> Any,
    private val items: List<Integration>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any = keySelector(items[index])
}
