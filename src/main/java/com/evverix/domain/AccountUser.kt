/*
 * Account identity exposed by AccountRepository.user; only the id is non-null.
 */
package com.evverix.domain

data class AccountUser(
    val id: String,
    val name: String?,
    val email: String?,
    val phone: String?,
)
