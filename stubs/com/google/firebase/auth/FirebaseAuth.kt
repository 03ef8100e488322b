// Stand-in for Firebase Auth, a sign-in service these machines can't have: a plain local
// replacement with only the members the app calls. It keeps one signed-in user in memory and tells
// its listeners; a Google credential signs in the user its ID token names; a phone code is made up
// and logged instead of sent by SMS, and a wrong one is refused as Firebase refuses it.
package com.google.firebase.auth

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseException
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import org.json.JSONObject

class FirebaseAuth internal constructor() {
    fun interface AuthStateListener { fun onAuthStateChanged(auth: FirebaseAuth) }

    private val listeners = CopyOnWriteArrayList<AuthStateListener>()
    /** Codes "sent" by verification id: the phone number and its code. */
    internal val codes = ConcurrentHashMap<String, Pair<String, String>>()

    var currentUser: FirebaseUser? = null
        private set

    fun addAuthStateListener(listener: AuthStateListener) {
        listeners += listener
        listener.onAuthStateChanged(this)
    }

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> = try {
        update(credential.user(this))
        Tasks.forResult(AuthResult())
    } catch (e: FirebaseAuthException) {
        Tasks.forException(e)
    }

    fun signOut() = update(null)

    internal fun update(user: FirebaseUser?) {
        currentUser = user
        listeners.forEach { it.onAuthStateChanged(this) }
    }

    companion object {
        @JvmStatic fun getInstance(app: FirebaseApp): FirebaseAuth = app.auth
    }
}

class FirebaseUser internal constructor(
    private val auth: FirebaseAuth,
    val uid: String,
    val displayName: String?,
    val email: String?,
    val phoneNumber: String?,
) {
    fun delete(): Task<Void> {
        if (auth.currentUser === this) auth.update(null)
        return Tasks.forResult(null)
    }
}

class AuthResult internal constructor()

class FirebaseAuthException(val errorCode: String, message: String) : FirebaseException(message)

abstract class AuthCredential internal constructor() {
    internal abstract fun user(auth: FirebaseAuth): FirebaseUser
}

object GoogleAuthProvider {
    @JvmStatic fun getCredential(idToken: String, accessToken: String?): AuthCredential = object : AuthCredential() {
        // The token's middle part holds its claims; the user is the one they name.
        override fun user(auth: FirebaseAuth): FirebaseUser {
            val claims = runCatching { JSONObject(String(Base64.decode(idToken.split('.')[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP))) }
                .getOrElse { throw FirebaseAuthException("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is malformed.") }
            return FirebaseUser(auth, "google:" + claims.getString("sub"), claims.optString("name").ifEmpty { null }, claims.optString("email").ifEmpty { null }, null)
        }
    }
}

class PhoneAuthCredential internal constructor(private val verificationId: String, private val code: String) : AuthCredential() {
    override fun user(auth: FirebaseAuth): FirebaseUser {
        val (phone, sent) = auth.codes[verificationId]
            ?: throw FirebaseAuthException("ERROR_INVALID_VERIFICATION_ID", "The verification id is not valid.")
        if (code != sent) throw FirebaseAuthException("ERROR_INVALID_VERIFICATION_CODE", "The SMS verification code is invalid.")
        auth.codes.remove(verificationId)
        return FirebaseUser(auth, "phone:$phone", null, null, phone)
    }
}

class PhoneAuthProvider private constructor() {
    class ForceResendingToken internal constructor()

    abstract class OnVerificationStateChangedCallbacks {
        abstract fun onVerificationCompleted(credential: PhoneAuthCredential)
        abstract fun onVerificationFailed(exception: FirebaseException)
        open fun onCodeSent(id: String, token: ForceResendingToken) {}
        open fun onCodeAutoRetrievalTimeOut(id: String) {}
    }

    companion object {
        private const val TAG = "FirebaseAuthStandIn"
        private val random = SecureRandom()

        @JvmStatic fun getCredential(verificationId: String, code: String) = PhoneAuthCredential(verificationId, code)

        /** Makes up a six-digit code for the number, logs it, and answers on the main thread. */
        @JvmStatic fun verifyPhoneNumber(options: PhoneAuthOptions) {
            val main = Handler(Looper.getMainLooper())
            val phone = options.phone
            if (phone == null || !Regex("""\+[1-9][0-9]{7,14}""").matches(phone)) {
                main.post { options.callbacks?.onVerificationFailed(FirebaseAuthException("ERROR_INVALID_PHONE_NUMBER", "The format of the phone number is incorrect.")) }
                return
            }
            val id = UUID.randomUUID().toString()
            val code = (random.nextInt(900_000) + 100_000).toString()
            options.auth.codes[id] = phone to code
            Log.i(TAG, "Verification code for $phone: $code")
            main.post { options.callbacks?.onCodeSent(id, options.token ?: ForceResendingToken()) }
        }
    }
}

class PhoneAuthOptions private constructor(
    internal val auth: FirebaseAuth,
    internal val phone: String?,
    internal val callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks?,
    internal val token: PhoneAuthProvider.ForceResendingToken?,
) {
    class Builder internal constructor(private val auth: FirebaseAuth) {
        private var phone: String? = null
        private var callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks? = null
        private var token: PhoneAuthProvider.ForceResendingToken? = null
        fun setPhoneNumber(phone: String) = apply { this.phone = phone }
        // No SMS is sent or read here, so the timeout and the activity are not used.
        fun setTimeout(timeout: Long, unit: TimeUnit) = this
        fun setActivity(activity: Activity) = this
        fun setCallbacks(callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks) = apply { this.callbacks = callbacks }
        fun setForceResendingToken(token: PhoneAuthProvider.ForceResendingToken) = apply { this.token = token }
        fun build() = PhoneAuthOptions(auth, phone, callbacks, token)
    }

    companion object {
        @JvmStatic fun newBuilder(auth: FirebaseAuth) = Builder(auth)
    }
}
