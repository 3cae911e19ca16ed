package com.britedex.forwarder.ui.account

import com.britedex.forwarder.AppContainer

class LeaveAccountAction(
  private val container: AppContainer,
) {
  /**
   * Returns the result of leaveFamily() unchanged, including null.
   */
  suspend operator fun invoke(): String? =
    container.account.leaveFamily()
}
