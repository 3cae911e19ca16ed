/*
 * Holds composable lambdas as single shared instances in one object, so callers can reuse one
 * value for a fixed slot body.
 */
package com.britedex.forwarder.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.britedex.forwarder.R

// Composable lambdas shared by Components.kt.
internal object ComposableSingletonsComponents {
    /**
     * Row-scoped body that emits nothing, leaving its row slot blank.
     */
    internal var noBackHeaderActions: @Composable RowScope.() -> Unit = {}

    internal var noTabHeaderActions: @Composable RowScope.() -> Unit = {}

    internal var noSectionLabelTrailing: @Composable RowScope.() -> Unit = {}

    /**
     * The content description is read from resources, so it follows the app's locale.
     */
    internal var backArrowIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Rounded.ArrowBack,
            stringResource(R.string.cd_back),
        )
    }
}
