package com.evverix.data

/**
 * Equality is by day alone, so a set never holds the same day twice.
 */
data class StreakDay(val day: String)
