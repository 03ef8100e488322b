/*
 * Immutable snapshot of a focus timer; the defaults describe an idle 25-minute Pomodoro.
 */
package com.evverix.domain

data class TimerState(
    val phase: Phase = Phase.IDLE,
    val mode: FocusMode = FocusMode.POMODORO,
    val startedAt: Long = 0,
    val deadline: Long = 0,
    val elapsedSeconds: Long = 0,
    val targetSeconds: Long = 25 * 60L,
    val tag: String = "General",
    val strict: Boolean = false,
    val sessionId: String = "",
    val sound: String = "Off"
) {
    val active get() = phase == Phase.FOCUS
    /**
     * Clamped at zero so overrunning the target never gives negative remaining time.
     */
    val remaining get() = (targetSeconds - elapsedSeconds).coerceAtLeast(0)
    /**
     * The divisor is at least 1, which avoids dividing by zero; 750 of 1500 seconds gives 0.5.
     */
    val progress get() = (elapsedSeconds.toFloat() / targetSeconds.coerceAtLeast(1)).coerceIn(0f, 1f)
}
