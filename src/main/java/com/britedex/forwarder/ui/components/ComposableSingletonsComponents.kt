package com.britedex.forwarder.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.britedex.forwarder.R

// Composable lambdas shared by Components.kt.
@Suppress("ktlint:standard:property-naming", "ktlint:standard:function-naming")
internal object ComposableSingletonsComponents {
    /**
     * These are vars, so assigning one replaces it for every caller that uses it.
     */
    internal var `lambda_-412421930`: @Composable RowScope.() -> Unit = {}

    internal var `lambda_-229845397`: @Composable RowScope.() -> Unit = {}

    internal var `lambda_1686225097`: @Composable RowScope.() -> Unit = {}

    /**
     * The AutoMirrored arrow flips in right-to-left layouts, and cd_back gives screen readers its
     * label.
     */
    internal var `lambda_1511153929`: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Rounded.ArrowBack,
            stringResource(R.string.cd_back),
        )
    }
}
