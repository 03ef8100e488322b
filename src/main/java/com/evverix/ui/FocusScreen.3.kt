package com.evverix.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp
import kotlin.text.take
import kotlin.text.toIntOrNull

// The TimerSettings dialog edits the focus and rest durations and only allows saving
// while both lie between 1 and 180.
@Composable
private fun TimerSettings(focus: Int, rest: Int, onSave: (Int, Int) -> Unit, onDismiss: () -> Unit) {
    // Seeded only once, because remember has no keys: a later change to focus or rest does not
    // reset the edited text.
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
                // Keeping only digits and at most three of them means the text always parses
                // without overflow (999 at most), so Save can call toInt directly once enabled. An
                // empty field counts as 0, which keeps Save disabled.
                OutlinedTextField(value = f, onValueChange = { input: String -> f = input.filter { it.isDigit() }.take(3) }, label = { Text("专注时长（分钟）") }, singleLine = true)
                OutlinedTextField(value = b, onValueChange = { input: String -> b = input.filter { it.isDigit() }.take(3) }, label = { Text("休息时长（分钟）") }, singleLine = true)
            }
        }
    )
}
