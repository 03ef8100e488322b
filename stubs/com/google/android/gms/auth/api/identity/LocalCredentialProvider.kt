// Stand-in for Google's credential provider (Play services), which these machines can't have.
// androidx.credentials asks the provider the app's manifest names; this one answers a Sign in with
// Google option with an ID token for one local account, made for the asking client, and accepts
// clearing the credential state.
package com.google.android.gms.auth.api.identity

import android.content.Context
import android.os.CancellationSignal
import android.util.Base64
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.concurrent.Executor
import org.json.JSONObject

/**
 * Requests without a Sign in with Google option end in NoCredentialException, and every create
 * request ends in CreateCredentialUnsupportedException; each result, the token included, reaches
 * the callback through the given executor.
 */
class LocalCredentialProvider(context: Context) : CredentialProvider {
    override fun isAvailableOnDevice() = true

    override fun onGetCredential(context: Context, request: GetCredentialRequest, cancellationSignal: CancellationSignal?, executor: Executor, callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>) {
        val option = request.credentialOptions.filterIsInstance<GetSignInWithGoogleOption>().firstOrNull()
            ?: return executor.execute { callback.onError(NoCredentialException("No local account answers this request.")) }
        val claims = JSONObject().put("iss", "local-credential-provider").put("aud", option.serverClientId).put("sub", ACCOUNT_ID)
            .put("email", EMAIL).put("name", NAME).put("iat", System.currentTimeMillis() / 1000)
        // Gives header.claims. with an empty signature part, each part base64url without padding;
        // Google's own ID tokens carry a signature there instead.
        val token = listOf(JSONObject().put("alg", "none").put("typ", "JWT"), claims).joinToString(".", postfix = ".") {
            Base64.encodeToString(it.toString().toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        }
        val credential = GoogleIdTokenCredential.Builder().setId(EMAIL).setIdToken(token).setDisplayName(NAME).build()
        executor.execute { callback.onResult(GetCredentialResponse(credential)) }
    }

    override fun onCreateCredential(context: Context, request: CreateCredentialRequest, cancellationSignal: CancellationSignal?, executor: Executor, callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>) {
        executor.execute { callback.onError(CreateCredentialUnsupportedException("The local provider stores no credentials.")) }
    }

    override fun onClearCredential(request: ClearCredentialStateRequest, cancellationSignal: CancellationSignal?, executor: Executor, callback: CredentialManagerCallback<Void?, ClearCredentialException>) {
        executor.execute { callback.onResult(null) }
    }

    private companion object {
        const val ACCOUNT_ID = "local-account-1"
        const val EMAIL = "student@localhost"
        const val NAME = "Local Student"
    }
}
