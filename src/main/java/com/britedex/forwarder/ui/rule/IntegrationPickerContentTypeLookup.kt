/*
 * Fetches items[index] and hands it to contentType; an out-of-range index fails in the list lookup,
 * before contentType runs.
 */
package com.britedex.forwarder.ui.rule

// Maps a list index to the content type of the item at that index.
internal class IntegrationPickerContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType(items[index])
}
