/*
 * Each tab carries a route string, a rounded Material icon and a label string resource; its
 * ordinal follows declaration order, from Forwards at 0 to Account at 2.
 */
package com.britedex.forwarder

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material.icons.rounded.History
import androidx.compose.material.icons.rounded.Person
import androidx.compose.ui.graphics.vector.ImageVector

/** The bottom bar's tabs, in bar order, with their navigation routes. */
enum class Tab(val route: String, val icon: ImageVector, @StringRes val label: Int) {
    /**
     * The auto-mirrored Send icon flips horizontally in right-to-left layouts.
     */
    Forwards("forwards", Icons.AutoMirrored.Rounded.Send, R.string.tab_forwards),
    Activity("activity", Icons.Rounded.History, R.string.tab_activity),
    Account("account", Icons.Rounded.Person, R.string.tab_account),
}
