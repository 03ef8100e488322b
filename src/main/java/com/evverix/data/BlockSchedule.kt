/*
 * Room record for the blocking schedule, kept as a single row with id 1, which the DAO reads.
 */
package com.evverix.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "schedules")
data class BlockSchedule(
    @PrimaryKey val id: Int = 1,
    val enabled: Boolean = false,
    val startMinute: Int = 540,
    val endMinute: Int = 1020,
)
