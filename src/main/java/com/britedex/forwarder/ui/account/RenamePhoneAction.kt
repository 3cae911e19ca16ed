package com.britedex.forwarder.ui.account

import com.britedex.forwarder.AppContainer

/**
 * dialog must be a Dialog.Rename, or invoking throws ClassCastException.
 */
class RenamePhoneAction(
  private val container: AppContainer,
  private val dialog: Dialog,
  private val name: String,
) {
  // A blank name is sent as null.
  suspend operator fun invoke(): String? =
    container.account.renamePhone((dialog as Dialog.Rename).phone, name.ifBlank { null })
}
