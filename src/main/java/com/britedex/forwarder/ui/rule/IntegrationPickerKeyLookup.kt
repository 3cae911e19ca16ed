/*
 * Fetches items[p1] and hands it to keySelector; an out-of-range index fails in the list lookup
 * first.
 */
package com.britedex.forwarder.ui.rule

// Maps a list index to the key of the item at that index.
internal class IntegrationPickerKeyLookup(
    private val keySelector: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {

    override fun invoke(p1: Int): Any? = keySelector.invoke(items[p1])
}
