/*
 * Orders map entries with Int keys ascending; keys 2 and 1 give a positive result, so 1 sorts
 * first.
 */
package com.britedex.forwarder.ui.rule

// Orders map entries by their integer key.
internal class SimSectionEntryKeyComparator : Comparator<Map.Entry<Int, *>> {
    override fun compare(a: Map.Entry<Int, *>, b: Map.Entry<Int, *>): Int =
        compareValues(a.key, b.key)
}
