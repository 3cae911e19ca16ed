/*
 * Requests a new invite from the account, writes it into the shared Compose state and returns the
 * failure message, or null on success.
 */
package com.britedex.forwarder.ui.account

import androidx.compose.runtime.MutableState

import com.britedex.forwarder.AppContainer
import com.britedex.forwarder.network.Invite

class CreateInviteAction(
  private val container: AppContainer,
  private val inviteState: MutableState<Invite?>,
) {
  // Stores the created invite and returns the accompanying message.
  suspend operator fun invoke(): String? {
    // On failure the invite is null, which clears any earlier invite held in the state; the
    // exception's message may itself be null.
    val (invite, message) = container.account.createInvite().let { it.getOrNull() to it.exceptionOrNull()?.message }
    inviteState.value = invite
    return message
  }
}
