/*
 * Invoking forwards to container.account.unlinkGoogle() and returns its nullable string result
 * unchanged.
 */
package com.britedex.forwarder.ui.account

import com.britedex.forwarder.AppContainer

class UnlinkGoogleAction(
  private val container: AppContainer,
) {
  suspend operator fun invoke(): String? =
    container.account.unlinkGoogle()
}
