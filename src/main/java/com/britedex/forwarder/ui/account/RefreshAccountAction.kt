/*
 * Invoking suspends until container.account.refresh() completes and gives back no result of its
 * own.
 */
package com.britedex.forwarder.ui.account

import com.britedex.forwarder.AppContainer

class RefreshAccountAction(
  private val container: AppContainer,
) {
  suspend operator fun invoke() {
    container.account.refresh()
  }
}
