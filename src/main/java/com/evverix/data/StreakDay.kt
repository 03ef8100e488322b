/*
 * Room entity that stores each streak day once, keyed by its day string.
 */
package com.evverix.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "streak_days")
data class StreakDay(@PrimaryKey val day: String)
