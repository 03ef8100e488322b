package com.evverix.domain

/** A single block event. */
data class BlockEvent(
    val id: Long = 0,
    val day: String,
    val packageName: String,
    val timestamp: Long,
)
