package com.evverix.domain

import kotlinx.coroutines.flow.StateFlow

/** Abstract sign-in + account-deletion for Google & phone-number auth. */
interface AccountRepository {
    /** Whether accounts are available in this build. */
    val available: Boolean
    /**
     * Current user, or null when no one is signed in; collectors receive the latest value at once.
     */
    val user: StateFlow<AccountUser?>

    /** Signs in with a one-time SMS [code] for [verificationId]. */
    suspend fun signInWithSms(verificationId: String, code: String)

    /** Signs in with a Google ID token. */
    suspend fun signInWithGoogle(idToken: String)

    /** Signs out the current user. */
    fun signOut()

    /** Permanently deletes the account. */
    suspend fun deleteAccount()
}
