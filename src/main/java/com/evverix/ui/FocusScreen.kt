/*
 * Renders the focus screen: a timer ring with a countdown or count-up readout, mode and subject
 * pickers, start and stop controls, ambient sound and strict-mode settings, and the dialogs they
 * open. Timer, settings and tag lists are collected from the view model's flows, and every action
 * goes back through the view model rather than changing timer state here. The chosen mode and
 * subject are local, saveable picks that only take effect when a session starts. While the timer
 * is not idle, the displayed mode and subject come from the running timer, and most inputs are
 * disabled.
 */
package com.evverix.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Headphones
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.Spa
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.evverix.domain.FocusMode
import com.evverix.domain.Phase
import com.evverix.domain.TimerState

@Composable fun Eyebrow(text: String) = Text(text, color = Amber, letterSpacing = 2.sp, style = MaterialTheme.typography.labelMedium)
/**
 * Formats seconds as minutes and zero-padded seconds without padding the minutes, so 125 gives
 * "2:05" and 3600 gives "60:00".
 */
fun duration(seconds: Long) = "${seconds / 60}:${(seconds % 60).toString().padStart(2, '0')}"
@Composable fun FocusScreen(vm: RegainViewModel) {
    // The State object is kept as well as the delegated value, so the semantics modifier and the
    // stop action read the timer's current value when they run.
    val timerState = vm.timer.collectAsStateWithLifecycle()
    val timer by timerState
    val settings by vm.settings.collectAsStateWithLifecycle()
    val tags by vm.tags.collectAsStateWithLifecycle()
    // rememberSaveable keeps the picked mode across configuration changes; the MutableState itself
    // is handed to startSession, which reads it only when the button is clicked.
    val modeState = rememberSaveable { mutableStateOf(FocusMode.POMODORO) }
    var mode by modeState
    val tagState = rememberSaveable { mutableStateOf("General") }
    var tag by tagState
    var adding by remember { mutableStateOf(false) }
    var newTag by remember { mutableStateOf("") }
    var emergency by remember { mutableStateOf(false) }
    var editing by remember { mutableStateOf(false) }
    // Idle gates most of the screen: pickers, settings and the add chip are only editable before a
    // session starts.
    val idle = timer.phase == Phase.IDLE
    // The number shown in the ring: while idle it is the configured focus length, or 1500 seconds
    // if settings have not loaded; an active open session counts up with elapsed time; otherwise
    // it is the time remaining.
    val seconds = if (idle) (settings?.focusMinutes ?: 25) * 60L else if (timer.mode == FocusMode.OPEN && timer.active) timer.elapsedSeconds else timer.remaining
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(20.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Eyebrow("A LITTLE MORE PRESENT")
                Text("Your focus, regained.", style = MaterialTheme.typography.headlineSmall)
            }
            IconButton(onClick = { editing = true }, enabled = idle) { Icon(Icons.Outlined.Settings, contentDescription = "Timer settings") }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            // During a session the chips reflect the running timer's mode, not the local pick, and
            // cannot be changed.
            FilterChip(selected = (if (idle) mode else timer.mode) == FocusMode.POMODORO, onClick = { mode = FocusMode.POMODORO }, label = { Text("Pomodoro") }, enabled = idle)
            FilterChip(selected = (if (idle) mode else timer.mode) == FocusMode.OPEN, onClick = { mode = FocusMode.OPEN }, label = { Text("Open focus") }, enabled = idle)
        }
        Box(Modifier.fillMaxWidth().aspectRatio(1f).padding(12.dp), contentAlignment = Alignment.Center) {
            Canvas(Modifier.fillMaxSize().timerSemantics(seconds, timerState)) {
                drawArc(Panel, -90f, 360f, false, style = Stroke(10.dp.toPx(), cap = StrokeCap.Round))
                // The amber arc starts at the top and sweeps clockwise by progress, so progress
                // 0.25 draws a 90-degree quarter; it is empty while idle.
                drawArc(Amber, -90f, if (idle) 0f else timer.progress * 360f, false, style = Stroke(10.dp.toPx(), cap = StrokeCap.Round))
            }
            Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
                Text(
                    when {
                        timer.phase == Phase.BREAK -> "BREATHE & RESET"
                        idle -> "TIME TO BEGIN"
                        else -> "ONE THING AT A TIME"
                    },
                    color = Muted,
                    style = MaterialTheme.typography.labelSmall,
                )
                // An idle open session has no target to count down from, so it shows a fixed zero
                // instead of the focus length.
                Text(if (idle && mode == FocusMode.OPEN) "00:00" else duration(seconds), fontSize = 54.sp, style = MaterialTheme.typography.displayMedium)
                Text(if (idle) "Protect a little space to learn" else timer.tag, color = Amber)
            }
        }
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
            Text("WHAT ARE YOU WORKING ON?", color = Muted, style = MaterialTheme.typography.labelSmall)
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // The subject chips follow the same rule as the mode chips: the local pick while
                // idle, the timer's tag otherwise.
                tags.forEach { FilterChip(selected = (if (idle) tag else timer.tag) == it.name, onClick = { tag = it.name }, label = { Text(it.name) }, enabled = idle) }
                AssistChip(onClick = { adding = true }, label = { Text("+ Add") }, enabled = idle)
            }
        }
        if (idle) {
            Button(onClick = { startSession(vm, modeState, tagState) }, modifier = Modifier.fillMaxWidth().height(56.dp)) { Text("Start focus") }
        } else if (timer.active && timer.strict && (timer.mode != FocusMode.OPEN || timer.elapsedSeconds < timer.targetSeconds)) {
            Text(if (timer.mode == FocusMode.OPEN) "Strict session · ${duration(timer.remaining)} until finish unlocks" else "Strict session · your commitment is protected", color = Amber)
            TextButton(onClick = { emergency = true }) { Text("Emergency exit") }
        } else Button(onClick = { stopSession(vm, timerState) }, modifier = Modifier.fillMaxWidth().height(56.dp)) { Text(if (timer.phase == Phase.BREAK) "Finish break" else if (timer.mode == FocusMode.OPEN) "Finish & save" else "End early") }
        Card(colors = CardDefaults.cardColors(containerColor = Panel)) {
            Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Outlined.Headphones, contentDescription = null, tint = Amber)
                    Text("  Set the atmosphere", style = MaterialTheme.typography.titleMedium)
                }
                Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    listOf("Off", "Rain", "White noise", "Lo-fi").forEach {
                        // Settings that have not loaded yet count as "Off", so that chip is
                        // selected until a sound value arrives.
                        FilterChip(selected = (settings?.sound ?: "Off") == it, onClick = { vm.sound(it) }, label = { Text(it) })
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text("Strict mode")
                        Text("Locks session controls; emergency exit stays available.", color = Muted, style = MaterialTheme.typography.bodySmall)
                    }
                    // The switch only counts as on when strict is known to be true, and it cannot
                    // be toggled while a session runs.
                    Switch(checked = settings?.strict == true, onCheckedChange = { vm.flag("strict", it) }, enabled = idle)
                }
            }
        }
        Text("Small sessions. Meaningful progress.", color = Muted, style = MaterialTheme.typography.bodySmall)
    }
    // The name is capped at 40 characters and Add stays disabled for blank input; after the call,
    // the new subject is selected in trimmed form and the field is cleared for the next use.
    if (adding) AlertDialog(onDismissRequest = { adding = false }, confirmButton = { TextButton(onClick = { vm.addTag(newTag); tag = newTag.trim(); newTag = ""; adding = false }, enabled = newTag.isNotBlank()) { Text("Add") } }, dismissButton = { TextButton({ adding = false }) { Text("Cancel") } }, title = { Text("New subject") }, text = { OutlinedTextField(newTag, { newTag = it.take(40) }, singleLine = true, label = { Text("Name") }) })
    // This dialog is the only way out of a locked strict session; it calls stop with arguments
    // that differ from the normal stop button.
    if (emergency) AlertDialog(onDismissRequest = { emergency = false }, confirmButton = { TextButton(onClick = { vm.stop(false, true); emergency = false }) { Text("End session") } }, dismissButton = { TextButton({ emergency = false }) { Text("Keep going") } }, title = { Text("Emergency exit?") }, text = { Text("This ends your strict session early.") })
    // The same defaults as above, 25 and 5, seed the dialog; saving makes two separate view-model
    // calls, focus first and then break, before closing.
    if (editing) TimerSettings(settings?.focusMinutes ?: 25, settings?.breakMinutes ?: 5, { f, b -> vm.minutes("focus", f); vm.minutes("break", b); editing = false }, { editing = false })
}

// Announces the current phase and remaining time, and exposes progress as a 0..1 range.
private fun Modifier.timerSemantics(
    seconds: Long,
    timer: State<TimerState>,
): Modifier = semantics {
    // Phase names are lowercased into the spoken label, so a break with 300 seconds left reads
    // "break timer 5:00".
    contentDescription = "${timer.value.phase.name.lowercase()} timer ${duration(seconds)}"
    // The range info reads progress from the timer, while the label uses the seconds value derived
    // in FocusScreen.
    progressBarRangeInfo = ProgressBarRangeInfo(timer.value.progress, 0f..1f)
}

private fun startSession(vm: RegainViewModel, mode: MutableState<FocusMode>, tag: MutableState<String>) {
    // Reads both MutableStates at click time, so the start call uses the mode and subject picked
    // most recently.
    vm.start(mode.value, tag.value)
}

private fun stopSession(vm: RegainViewModel, timer: State<TimerState>) {
    // The only argument passed is whether the running session is open focus; the emergency exit
    // calls stop differently.
    vm.stop(timer.value.mode == FocusMode.OPEN)
}

// The TimerSettings dialog edits the focus and rest durations and only allows saving
// while both lie between 1 and 180.
@Composable
private fun TimerSettings(focus: Int, rest: Int, onSave: (Int, Int) -> Unit, onDismiss: () -> Unit) {
    // The fields hold raw text seeded from the current values; because remember has no key, a
    // dialog that is already open keeps its edits even if the incoming values change.
    var f by remember { mutableStateOf(focus.toString()) }
    var b by remember { mutableStateOf(rest.toString()) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            val fv = f.toIntOrNull() ?: 0
            val rv = b.toIntOrNull() ?: 0
            val valid = fv in 1..180 && rv in 1..180
            TextButton(onClick = { onSave(f.toInt(), b.toInt()) }, enabled = valid) { Text("保存") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
        title = { Text("计时设置") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Non-digits are dropped and input is cut to three characters, so the largest
                // possible entry is 999; values above 180 are rejected by the range check rather
                // than by the field.
                OutlinedTextField(value = f, onValueChange = { input: String -> f = input.filter { it.isDigit() }.take(3) }, label = { Text("专注时长（分钟）") }, singleLine = true)
                OutlinedTextField(value = b, onValueChange = { input: String -> b = input.filter { it.isDigit() }.take(3) }, label = { Text("休息时长（分钟）") }, singleLine = true)
            }
        }
    )
}

// Full-screen pause that lets the user return to focus or dismiss it.
@Composable
fun MindfulPause(onReturn: () -> Unit, onDismiss: () -> Unit) {
    Surface(Modifier.fillMaxSize(), color = Slate) {
        Column(
            Modifier.fillMaxSize().padding(32.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(Icons.Outlined.Spa, null, tint = Amber, modifier = Modifier.size(64.dp))
            Spacer(Modifier.height(32.dp))
            Eyebrow("MINDFUL PAUSE")
            Spacer(Modifier.height(16.dp))
            Text("Choose your next\nmoment.", style = MaterialTheme.typography.headlineLarge)
            Spacer(Modifier.height(16.dp))
            Text(
                "One breath. Remember what you wanted to make progress on. Your attention is worth protecting.",
                color = Muted
            )
            Spacer(Modifier.height(32.dp))

            // Both actions are left entirely to the caller; this screen keeps no state of its own.
            Button(onClick = onReturn, modifier = Modifier.fillMaxWidth()) {
                Text("Return to breath")
            }
            TextButton(onClick = onDismiss) {
                Text("I still want this")
            }
        }
    }
}
