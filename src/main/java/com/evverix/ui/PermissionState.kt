/*
 * Bundles five booleans, one for each permission area named by its field.
 */
package com.evverix.ui

data class PermissionState(
    val usage: Boolean,
    val overlay: Boolean,
    val accessibility: Boolean,
    val admin: Boolean,
    val notifications: Boolean
)
