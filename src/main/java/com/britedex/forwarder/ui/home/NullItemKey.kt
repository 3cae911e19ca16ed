package com.britedex.forwarder.ui.home

/** Returns null for any item. */
object NullItemKey : (Any?) -> Void? {
    /**
     * Void has no instance, so null is the only possible result.
     */
    override fun invoke(item: Any?): Void? = null
}
