/*
 * Room row logging one block occurrence for a package; an id of 0 lets Room assign a new one.
 */
package com.evverix.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "block_events")
data class BlockEvent(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val day: String,
    val packageName: String,
    val timestamp: Long,
)
