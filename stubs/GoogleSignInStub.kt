// Stand-in for Google sign-in (the Credential Manager with Play services or the system's
// credential service), which does not exist on these machines. Runs and tests hand it to
// AccountRepository.credentials; asked for a Google ID credential, it answers with the account it
// was given, as an ID token in the JWT form that the backend reads (header.claims.signature,
// unsigned). The app calls only getCredential; the other members are not used.
package stubs

import android.app.PendingIntent
import android.content.Context
import android.os.CancellationSignal
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManager
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.PrepareGetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import org.json.JSONObject
import java.util.Base64
import java.util.concurrent.Executor

class GoogleSignInStub(private val email: String, private val name: String) : CredentialManager {

    override fun getCredentialAsync(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        // A request without a GetGoogleIdOption gets NoCredentialException, even where the real
        // Credential Manager could offer a password or passkey. No account picker is shown, and
        // the cancellation signal is ignored.
        val option = request.credentialOptions.filterIsInstance<GetGoogleIdOption>().firstOrNull()
        if (option == null) {
            executor.execute { callback.onError(NoCredentialException("only Google ID credentials here")) }
            return
        }
        // Unlike Google's ID tokens, these claims carry no exp or iat. The sub here is the email's
        // hashCode, not Google's own account identifier.
        val claims = JSONObject()
            .put("iss", "https://accounts.google.com")
            .put("aud", option.serverClientId)
            .put("sub", email.hashCode().toString())
            .put("email", email)
            .put("name", name)
        val idToken = listOf(JSONObject().put("alg", "none"), claims, "")
            .joinToString(".") { Base64.getUrlEncoder().withoutPadding().encodeToString(it.toString().toByteArray()) }
        val credential = GoogleIdTokenCredential(email, idToken, name, null, null, null, null)
        executor.execute { callback.onResult(GetCredentialResponse(credential)) }
    }

    override fun getCredentialAsync(
        context: Context,
        pendingGetCredentialHandle: PrepareGetCredentialResponse.PendingGetCredentialHandle,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) = unused()

    override fun prepareGetCredentialAsync(
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<PrepareGetCredentialResponse, GetCredentialException>,
    ) = unused()

    override fun createCredentialAsync(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) = unused()

    override fun clearCredentialStateAsync(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) = unused()

    override fun createSettingsPendingIntent(): PendingIntent = unused()

    /**
     * The other members throw here, where the real Credential Manager would carry out the request.
     */
    private fun unused(): Nothing = throw UnsupportedOperationException("not used by the app")
}
