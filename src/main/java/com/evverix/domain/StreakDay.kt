/*
 * Marks one day, stored as a string, in the streak history.
 */
package com.evverix.domain

data class StreakDay(val day: String)
