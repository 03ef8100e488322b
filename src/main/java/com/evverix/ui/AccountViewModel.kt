package com.evverix.ui

import androidx.credentials.exceptions.NoCredentialException
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.auth.FirebaseAuthException

/**
 * Branches are tried in order. Auth errors are matched by their errorCode string, and unknown
 * codes get a generic message. An IllegalStateException shows its own message, so its text must
 * read well to users.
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
