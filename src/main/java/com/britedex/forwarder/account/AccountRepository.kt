package com.britedex.forwarder.account

import android.app.Activity
import android.content.Context
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import com.britedex.forwarder.R
import com.britedex.forwarder.data.SettingsStore
import com.britedex.forwarder.data.setAccountRole
import com.britedex.forwarder.i18n.str
import com.britedex.forwarder.network.Account
import com.britedex.forwarder.network.AccountPhone
import com.britedex.forwarder.network.ApiClient
import com.britedex.forwarder.network.ApiException
import com.britedex.forwarder.network.Invite
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * This phone's account on the backend: its phones, family and Google link. Each operation returns
 * null on success or the message to show the user.
 */
class AccountRepository(
    context: Context,
    private val api: ApiClient,
    private val settings: SettingsStore,
) {
    private val appContext = context.applicationContext

    /** Where Google sign-in comes from; runs and tests here hand in the stand-in from stubs/. */
    var credentials: CredentialManager = CredentialManager.create(appContext)

    private val _account = MutableStateFlow<Account?>(null)
    val account: StateFlow<Account?> = _account.asStateFlow()

    private val _loaded = MutableStateFlow<Boolean?>(null)
    /** Null before the first load, false after a failed one. */
    val loaded: StateFlow<Boolean?> = _loaded.asStateFlow()

    /** Loads the account and stores this phone's role (none while it is alone) before it returns. */
    suspend fun refresh() {
        runCatching { api.account() }
            .onSuccess {
                settings.setAccountRole(it.role)
                _account.value = it
                _loaded.value = true
            }
            .onFailure { _loaded.value = false }
    }

    suspend fun createInvite(): Result<Invite> =
        runCatching { api.createInvite() }.recoverCatching { throw Exception(message(it)) }

    suspend fun joinFamily(code: String): String? = change { api.joinFamily(code) }

    suspend fun claimWebCode(code: String): String? = change { api.claimWebCode(code) }

    /** A blank name goes back to the phone's model. */
    suspend fun renamePhone(phone: AccountPhone, name: String?): String? =
        change { api.renamePhone(phone.id, name?.ifBlank { null }) }

    suspend fun removePhone(phone: AccountPhone): String? = change { api.removePhone(phone.id) }

    suspend fun leaveFamily(): String? = change { api.leaveFamily() }

    /** Asks for a Google account (the Google ID option) and links it to this account. */
    suspend fun linkGoogle(activity: Activity): String? {
        val option = GetGoogleIdOption.Builder()
            .setFilterByAuthorizedAccounts(false)
            .setServerClientId(GOOGLE_SERVER_CLIENT_ID)
            .build()
        val credential = try {
            credentials.getCredential(activity, GetCredentialRequest(listOf(option))).credential
        } catch (_: GetCredentialCancellationException) {
            return null
        } catch (_: GetCredentialException) {
            return appContext.str(R.string.acct_google_unavailable)
        }
        if (credential !is CustomCredential || credential.type != GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
            return appContext.str(R.string.acct_google_failed)
        }
        val idToken = GoogleIdTokenCredential.createFrom(credential.data).idToken
        return change { api.linkGoogle(idToken) }
    }

    suspend fun unlinkGoogle(): String? = change { api.unlinkGoogle() }

    /** Runs one change on the backend, then loads the account again. */
    private suspend fun change(block: suspend () -> Unit): String? = try {
        block()
        refresh()
        null
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        message(e)
    }

    private fun message(e: Throwable): String = appContext.str(
        when ((e as? ApiException)?.code) {
            null -> if (e is ApiException) R.string.acct_error else R.string.acct_offline
            ApiException.BAD_CODE -> R.string.acct_err_code
            ApiException.FULL -> R.string.acct_err_full
            ApiException.LEAVE_FIRST -> R.string.acct_err_leave_first
            ApiException.OWNER -> R.string.acct_err_owner
            ApiException.FAMILY_GOOGLE -> R.string.acct_err_family_google
            ApiException.BAD_TOKEN -> R.string.acct_google_failed
            else -> R.string.acct_error
        },
    )

    companion object {
        /** The backend's OAuth client, for which Google issues the ID token. */
        const val GOOGLE_SERVER_CLIENT_ID = "forwarder-backend.apps.googleusercontent.com"
    }
}
