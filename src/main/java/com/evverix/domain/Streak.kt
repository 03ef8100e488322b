/*
 * Holds the current and longest runs of consecutive study days.
 */
package com.evverix.domain

data class Streak(val current: Int, val longest: Int)
