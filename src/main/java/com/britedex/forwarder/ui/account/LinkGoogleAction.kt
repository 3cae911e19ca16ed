/*
 * Calls container.account.linkGoogle with the Activity held since construction and returns its
 * nullable string result unchanged.
 */
package com.britedex.forwarder.ui.account

import android.app.Activity

import com.britedex.forwarder.AppContainer

class LinkGoogleAction(
  private val container: AppContainer,
  private val activity: Activity,
) {
  suspend operator fun invoke(): String? =
    container.account.linkGoogle(activity)
}
