/*
 * Immutable snapshot of user preferences; each default matches the fallback SettingsStore applies
 * when a key is absent.
 */
package com.evverix.data

data class Settings(val onboarded: Boolean = false, val consent: Boolean = false, val strict: Boolean = false,
    val focusMinutes: Int = 25, val breakMinutes: Int = 5, val sound: String = "Off", val timer: String = "",
    val introSeen: Boolean = false, val accountChoiceMade: Boolean = false)
