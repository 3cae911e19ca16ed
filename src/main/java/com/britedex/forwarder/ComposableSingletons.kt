/*
 * Holds the Activity tab's screen as one shared composable lambda, which the navigation graph uses
 * as that destination's content.
 */
package com.britedex.forwarder

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.britedex.forwarder.ui.history.HistoryScreen

internal object ComposableSingletons {
  internal val historyDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    HistoryScreen()
  }
}
