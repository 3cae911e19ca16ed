/*
 * Fetches items[p1] and hands it to contentType; an out-of-range index fails in the list lookup,
 * before contentType runs.
 */
package com.britedex.forwarder.ui.rule

// Maps a list index to the content type of the item at that index.
internal class IntegrationPickerContentTypeLookup(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {

    override fun invoke(p1: Int): Any? = contentType.invoke(items[p1])
}
