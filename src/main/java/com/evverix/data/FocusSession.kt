/*
 * Room row for one focus session, keyed by a string id the caller supplies, so saving the same id
 * again replaces the row.
 */
package com.evverix.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "focus_sessions")
data class FocusSession(
    @PrimaryKey val id: String,
    val startedAt: Long,
    val durationSeconds: Long,
    val day: String,
    val tag: String,
    val completed: Boolean,
)
