package com.evverix.domain

/** A recorded focus session. */
data class FocusSession(
    val id: String,
    val startedAt: Long,
    val durationSeconds: Long,
    val day: String,
    val tag: String,
    val completed: Boolean,
)
