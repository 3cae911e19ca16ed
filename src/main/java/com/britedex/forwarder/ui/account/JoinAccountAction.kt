/*
 * Passes the held code to container.account.joinFamily when invoked and returns its nullable
 * string unchanged.
 */
package com.britedex.forwarder.ui.account

import com.britedex.forwarder.AppContainer

class JoinAccountAction(
  private val container: AppContainer,
  private val code: String,
) {
  suspend operator fun invoke(): String? =
    container.account.joinFamily(code)
}
