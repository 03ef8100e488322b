package com.evverix.domain

/** Time spent in one app. */
data class AppUsage(
    val packageName: String,
    val label: String,
    val seconds: Long,
)
