/*
 * Holds per-app block settings, which by default block during focus, with a zero daily limit and
 * shorts off.
 */
package com.evverix.domain

data class BlockConfig(
    val packageName: String,
    val label: String,
    val duringFocus: Boolean = true,
    val dailyLimitMinutes: Int = 0,
    val shorts: Boolean = false,
)
