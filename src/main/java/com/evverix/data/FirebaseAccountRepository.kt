/*
 * Implements AccountRepository on Firebase Authentication and exposes the signed-in user as a
 * StateFlow of AccountUser. FirebaseAuth is obtained once at construction. If that fails, auth
 * stays null: available reports false, sign-in and account deletion throw IllegalStateException,
 * and signOut does nothing. The flow starts from the current user, so collectors see it before any
 * callback. A listener registered in init then updates the flow on every auth-state change.
 */
package com.evverix.data

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.PhoneAuthProvider
import com.evverix.domain.AccountRepository
import com.evverix.domain.AccountUser
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.tasks.await

/** Firebase-backed account sign-in. */
@Singleton
class FirebaseAccountRepository @Inject constructor(
    @ApplicationContext context: Context,
) : AccountRepository {
    // Falls back to null when Firebase can't be initialised, so the app keeps
    // working without an account.
    val auth: FirebaseAuth? = try {
        // Reuses a Firebase app that is already initialised, so the app is not initialised a
        // second time.
        val app = FirebaseApp.getApps(context).firstOrNull() ?: FirebaseApp.initializeApp(context)
        app?.let { FirebaseAuth.getInstance(it) }
    } catch (e: Throwable) {
        null
    }
    private val mutableUser = MutableStateFlow(auth?.currentUser?.let {
        AccountUser(it.uid, it.displayName, it.email, it.phoneNumber)
    })

    override val user: StateFlow<AccountUser?> = mutableUser.asStateFlow()
    /**
     * Maps the Firebase user the same way as the initial value, and sets null once the user signs
     * out.
     */
    private val listener = FirebaseAuth.AuthStateListener { firebase ->
        mutableUser.value = firebase.currentUser?.let {
            AccountUser(it.uid, it.displayName, it.email, it.phoneNumber)
        }
    }

    init { auth?.addAuthStateListener(listener) }

    override val available: Boolean get() = auth != null
    private fun configured(): FirebaseAuth = auth ?: throw IllegalStateException(
        "Sign-in is unavailable in this build. You can continue without an account."
    )

    override suspend fun signInWithGoogle(idToken: String) {
        configured().signInWithCredential(GoogleAuthProvider.getCredential(idToken, null)).await()
    }

    override suspend fun signInWithSms(verificationId: String, code: String) {
        configured().signInWithCredential(PhoneAuthProvider.getCredential(verificationId, code)).await()
    }

    override fun signOut() { auth?.signOut() }

    /**
     * With no signed-in user the safe call skips delete, so the method simply returns instead of
     * failing.
     */
    override suspend fun deleteAccount() { configured().currentUser?.delete()?.await() }
}
