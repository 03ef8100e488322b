/*
 * Immutable snapshot of sign-in screen state, replaced by copy in AccountViewModel.
 */
package com.evverix.ui

data class SignInState(
    val busy: Boolean = false,
    val error: String? = null,
    val verificationId: String? = null,
    val phone: String = "",
    val resendSeconds: Int = 0
)
