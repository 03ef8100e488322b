package com.evverix.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import com.evverix.domain.FocusMode
import com.evverix.domain.TimerState

// Announces the current phase and remaining time, and exposes progress as a 0..1 range.
private fun Modifier.timerSemantics(
    seconds: Long,
    timer: State<TimerState>,
): Modifier = semantics {
    // Lowercases the phase name, so a FOCUS phase reads "focus timer" plus the duration.
    contentDescription = "${timer.value.phase.name.lowercase()} timer ${duration(seconds)}"
    progressBarRangeInfo = ProgressBarRangeInfo(timer.value.progress, 0f..1f)
}

private fun startSession(vm: RegainViewModel, mode: MutableState<FocusMode>, tag: MutableState<String>) {
    vm.start(mode.value, tag.value)
}

private fun stopSession(vm: RegainViewModel, timer: State<TimerState>) {
    // Passes true only when the running timer's mode is OPEN, read from timer state rather than
    // the selected mode.
    vm.stop(timer.value.mode == FocusMode.OPEN)
}
