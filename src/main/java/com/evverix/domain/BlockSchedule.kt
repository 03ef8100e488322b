package com.evverix.domain

/** Daily scheduled block window (minutes from midnight). Start > end = overnight. */
data class BlockSchedule(
    val id: Int = 1,
    val enabled: Boolean = false,
    val startMinute: Int = 540,   // 9:00 AM
    val endMinute: Int = 1020,    // 5:00 PM
)
