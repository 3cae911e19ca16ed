/*
 * Removes the phone held by the dialog via container.account.removePhone, returning that call's
 * nullable string.
 */
package com.britedex.forwarder.ui.account

import com.britedex.forwarder.AppContainer

class RemovePhoneAction(
  private val container: AppContainer,
  private val dialog: Dialog,
) {
  /**
   * The dialog must be Dialog.Remove; any other Dialog throws ClassCastException here.
   */
  suspend operator fun invoke(): String? =
    container.account.removePhone((dialog as Dialog.Remove).phone)
}
