/*
 * Casts both arguments to map entries with Int keys and orders them ascending; keys 2 and 1 give a
 * positive result, so 1 sorts first.
 */
package com.britedex.forwarder.ui.rule

// Orders map entries by their integer key.
internal class SimSectionEntryKeyComparator<T> : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int =
        compareValues(((a as Map.Entry<*, *>).key as Int),
            ((b as Map.Entry<*, *>).key as Int)
        )
}
