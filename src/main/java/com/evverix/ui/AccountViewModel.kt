/*
 * Drives Google and SMS-code sign-in, sign-out and account deletion, publishing one SignInState
 * for the screen. Google sign-in, code checks, sign-out and deletion go through run(), which
 * allows one operation at a time via busy and turns exceptions into messages with accountError.
 * Phone sign-in flows from requestCode through the attachPhone callbacks to verify, with the id
 * and number kept in SavedStateHandle. Any signed-in user appearing on the repository flow ends
 * whatever step is in progress.
 */
package com.evverix.ui

import android.app.Activity
import android.os.SystemClock
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.NoCredentialException
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evverix.data.FirebaseAccountRepository
import com.evverix.domain.AccountUser
import com.evverix.domain.PhoneInput
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.auth.FirebaseAuthException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * Maps an exception to the text shown as SignInState.error. Firebase auth errors go by error code,
 * and unknown codes get a generic retry line. IllegalStateException passes its own message
 * through, which is how the checks in google(), requestCode and resumePhone word their errors.
 */
fun accountError(error: Exception): String = when (error) {
    is FirebaseAuthException -> when (error.errorCode) {
        "ERROR_INVALID_PHONE_NUMBER" -> "Check your phone number and country code."
        "ERROR_INVALID_VERIFICATION_CODE" -> "That code is incorrect. Check the SMS and try again."
        "ERROR_INVALID_VERIFICATION_ID", "ERROR_SESSION_EXPIRED" -> "This code has expired. Request a new code."
        "ERROR_TOO_MANY_REQUESTS", "ERROR_QUOTA_EXCEEDED" -> "Too many attempts. Please wait before trying again, or use Google."
        "ERROR_OPERATION_NOT_ALLOWED", "ERROR_BILLING_NOT_ENABLED" -> "Phone sign-in is not available yet. Please use Google or continue without an account."
        "ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL" -> "Use the sign-in method originally used for this account."
        "ERROR_USER_DISABLED" -> "This account is disabled. Try another account."
        "ERROR_REQUIRES_RECENT_LOGIN" -> "Please sign out and sign in again before deleting your account."
        else -> "We couldn't verify your account. Please try again or use another sign-in method."
    }
    is FirebaseNetworkException -> "Check your internet connection and try again."
    is NoCredentialException -> "Add a Google account in your phone settings, then try again."
    is IllegalStateException -> error.message ?: "Sign-in is unavailable."
    else -> "Sign-in didn't complete. Please try again."
}

@HiltViewModel
class AccountViewModel @Inject constructor(
    private val repository: FirebaseAccountRepository,
    private val saved: SavedStateHandle,
) : ViewModel() {
    val user: StateFlow<AccountUser?> = repository.user
    val available = repository.available

    /**
     * Restoring the id and phone reopens the screen on code entry after recreation; busy and error
     * always start cleared.
     */
    private val mutableState = MutableStateFlow(
        SignInState(
            verificationId = saved.get<String>("verificationId"),
            phone = saved.get<String>("phone").orEmpty(),
        )
    )
    val state = mutableState.asStateFlow()

    /**
     * True from requestCode until a phone callback or failure; resumePhone re-issues only while it
     * is set.
     */
    private var pending = false
    private var resendToken: PhoneAuthProvider.ForceResendingToken? = null
    /**
     * elapsedRealtime when resend unlocks, 60 s after each request, matching the timeout below;
     * resumePhone also treats it as the deadline.
     */
    private var resendAt = 0L

    init {
        viewModelScope.launch {
            // A non-null user clears a pending phone step whichever path signed in.
            user.collect { account ->
                if (account != null) {
                    pending = false
                    saved.remove<String>("verificationId")
                    mutableState.update { it.copy(busy = false, error = null, verificationId = null) }
                }
            }
        }

        viewModelScope.launch {
            while (true) {
                // Ceiling to whole seconds: 1,500 ms left gives (1500 + 999) / 1000 = 2, 1 ms
                // gives 1, and a passed deadline clamps to 0.
                val seconds = ((resendAt - SystemClock.elapsedRealtime() + 999) / 1000)
                    .coerceAtLeast(0)
                    .toInt()
                mutableState.update { it.copy(resendSeconds = seconds) }
                delay(500)
            }
        }
    }

    fun clearError() = mutableState.update { it.copy(error = null) }

    private fun failure(exception: Exception) {
        pending = false
        mutableState.update { it.copy(busy = false, error = accountError(exception)) }
    }

    /**
     * Busy is set before launching, so a second tap cannot start a parallel operation. A dismissed
     * credential picker clears busy with no error, and coroutine cancellation clears busy and is
     * rethrown.
     */
    private fun run(action: suspend () -> Unit) {
        if (state.value.busy) return
        mutableState.update { it.copy(busy = true, error = null) }
        viewModelScope.launch {
            try {
                action()
                mutableState.update { it.copy(busy = false) }
            } catch (_: GetCredentialCancellationException) {
                mutableState.update { it.copy(busy = false) }
            } catch (exception: CancellationException) {
                mutableState.update { it.copy(busy = false) }
                throw exception
            } catch (exception: Exception) {
                failure(exception)
            }
        }
    }

    fun google(activity: Activity) = run {
        if (!available) {
            throw IllegalStateException("Sign-in is unavailable in this build. You can continue without an account.")
        }
        // The client id is looked up by resource name at run time; 0 means the build has no such
        // string.
        val resource = activity.resources.getIdentifier(
            "default_web_client_id",
            "string",
            activity.packageName,
        )
        if (resource == 0) {
            throw IllegalStateException("Google sign-in is unavailable in this build. Please try another method.")
        }
        val option = GetSignInWithGoogleOption.Builder(activity.getString(resource)).build()
        val request = GetCredentialRequest.Builder().addCredentialOption(option).build()
        val response = CredentialManager.create(activity).getCredential(activity, request)
        val credential = response.credential
        // Only a custom credential of the Google ID token type is accepted, and its ID token is
        // what the repository signs in with.
        val verified = credential is CustomCredential &&
            credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
        if (!verified) {
            throw IllegalStateException("Google could not verify this account. Please try again.")
        }
        repository.signInWithGoogle(
            GoogleIdTokenCredential.createFrom(credential.data).idToken,
        )
    }

    fun requestCode(activity: Activity, input: String, resend: Boolean = false) {
        // A resend is refused while the countdown is above zero.
        if (state.value.busy || (resend && state.value.resendSeconds > 0)) return
        val number = PhoneInput.normalize(input)
        if (number == null) {
            mutableState.update {
                it.copy(error = "Include your country code, for example +91 followed by your number.")
            }
            return
        }
        if (repository.auth == null) {
            failure(IllegalStateException("Phone sign-in is unavailable in this build."))
            return
        }
        // The phone must be in state before attachPhone runs, since attachPhone reads
        // state.value.phone.
        saved["phone"] = number
        mutableState.update { it.copy(busy = true, error = null, phone = number) }
        pending = true
        resendAt = SystemClock.elapsedRealtime() + 60_000
        attachPhone(activity, resend)
    }

    fun resumePhone(activity: Activity) {
        // Re-registers callbacks with the given activity only while a request waits; called 70 s
        // after requestCode, it fails with a timeout instead.
        if (!pending || !state.value.busy) return
        if (SystemClock.elapsedRealtime() >= resendAt) {
            failure(IllegalStateException("Verification timed out. Please request a new code."))
            return
        }
        attachPhone(activity, resend = false)
    }

    private fun attachPhone(activity: Activity, resend: Boolean) {
        val auth = repository.auth ?: return
        val callbacks = object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            // Instant verification or auto-retrieval signs in directly, without the code screen.
            override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                pending = false
                viewModelScope.launch {
                    try {
                        auth.signInWithCredential(credential).await()
                        mutableState.update { it.copy(busy = false) }
                    } catch (exception: CancellationException) {
                        throw exception
                    } catch (exception: Exception) {
                        failure(exception)
                    }
                }
            }

            override fun onVerificationFailed(exception: FirebaseException) {
                failure(exception)
            }

            override fun onCodeSent(
                id: String,
                token: PhoneAuthProvider.ForceResendingToken,
            ) {
                // Each callback clears pending so resumePhone won't re-issue. The saved id lets
                // code entry survive recreation, and the token is kept for a resend.
                pending = false
                saved["verificationId"] = id
                resendToken = token
                mutableState.update { it.copy(busy = false, error = null, verificationId = id) }
            }

            // Keeping the id lets the user still type the code after auto-retrieval gives up.
            override fun onCodeAutoRetrievalTimeOut(id: String) {
                pending = false
                saved["verificationId"] = id
                mutableState.update { it.copy(busy = false, verificationId = id) }
            }
        }
        val options = PhoneAuthOptions.newBuilder(auth)
            .setPhoneNumber(state.value.phone)
            .setTimeout(60, TimeUnit.SECONDS)
            .setActivity(activity)
            .setCallbacks(callbacks)
        // The token is attached only for resends, and only if onCodeSent supplied one.
        if (resend) resendToken?.let(options::setForceResendingToken)
        try {
            PhoneAuthProvider.verifyPhoneNumber(options.build())
        } catch (exception: Exception) {
            failure(exception)
        }
    }

    /**
     * Invalid codes only set an error and never reach run; with no verification id the call does
     * nothing.
     */
    fun verify(code: String) {
        if (!PhoneInput.validCode(code)) {
            mutableState.update { it.copy(error = "Enter the six-digit code from your SMS.") }
            return
        }
        val id = state.value.verificationId ?: return
        run {
            repository.signInWithSms(id, code)
            // Removed only after signInWithSms returns, so a wrong code keeps the user on code
            // entry with the same id.
            saved.remove<String>("verificationId")
        }
    }

    /**
     * Returns to phone entry, keeping the last number; ignored while busy.
     */
    fun changePhone() {
        if (state.value.busy) return
        pending = false
        saved.remove<String>("verificationId")
        mutableState.update { it.copy(verificationId = null, error = null) }
    }

    /**
     * A failed repository sign-out skips credential clearing and is shown.
     */
    fun signOut(activity: Activity) = run {
        repository.signOut()
        try {
            CredentialManager.create(activity).clearCredentialState(ClearCredentialStateRequest())
        } catch (exception: CancellationException) {
            throw exception
        } catch (_: Exception) {
            // Clearing the stored credential state is best-effort.
        }
    }

    /**
     * A failed deletion, such as one needing a recent login, is shown and leaves credential state
     * untouched.
     */
    fun deleteAccount(activity: Activity) = run {
        repository.deleteAccount()
        try {
            CredentialManager.create(activity).clearCredentialState(ClearCredentialStateRequest())
        } catch (exception: CancellationException) {
            throw exception
        } catch (_: Exception) {
            // Clearing the stored credential state is best-effort.
        }
    }
}
