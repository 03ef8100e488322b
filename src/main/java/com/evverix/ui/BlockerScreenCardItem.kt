/*
 * Shows the daily focus schedule as a card inside a lazy list item: its start–end time range, an
 * on/off switch and an Edit button. The card reads the shared schedule state while composing, so
 * it recomposes when that state changes. Toggling the switch hands the view model a copy of the
 * current schedule with only `enabled` changed. Edit only sets the shared editSchedule flag to
 * true.
 */
package com.evverix.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evverix.domain.BlockSchedule

class BlockerScreenCardItem(
    private val vm: RegainViewModel,
    private val schedule: State<BlockSchedule?>,
    private val editSchedule: MutableState<Boolean>,
) {

    @Composable
                    operator fun invoke(item: LazyItemScope) { with(item) {
                        Card(colors = CardDefaults.cardColors(containerColor = Panel)) {
                            Column(Modifier.padding(16.dp)) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Column(Modifier.weight(1f)) {
                                        Text("Daily focus schedule", style = MaterialTheme.typography.titleMedium)
                                        // When the schedule is null, the fixed values 540 and 1020
                                        // go to clock in place of the stored minutes.
                                        Text("${clock(schedule.value?.startMinute ?: 540)} – ${clock(schedule.value?.endMinute ?: 1020)} · every day", color = Muted)
                                    }
                                    // A null schedule counts as disabled, so the switch shows off.
                                    val enabled = schedule.value?.enabled == true
                                    // The remembered lambda reads schedule.value at toggle time,
                                    // not at composition. A null schedule becomes a default
                                    // BlockSchedule() before `enabled` is set.
                                    Switch(enabled, remember(vm, schedule) { { vm.schedule((schedule.value ?: BlockSchedule()).copy(enabled = it)) } })
                                }
                                // Only raises the flag and leaves the schedule itself unchanged.
                                TextButton(remember { { editSchedule.value = true } }) { Text("Edit") }
                                Text("Uses each app’s focus and short-feed rules. System settings always remain accessible.", color = Muted, style = MaterialTheme.typography.bodySmall)
                            }
                        }
                    }}
}
