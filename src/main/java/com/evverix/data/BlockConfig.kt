/*
 * Room row in the blocks table holding per-app blocking settings, keyed by package name so each
 * app has one row.
 */
package com.evverix.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "blocks")
data class BlockConfig(
    @PrimaryKey val packageName: String,
    val label: String,
    val duringFocus: Boolean = true,
    val dailyLimitMinutes: Int = 0,
    val shorts: Boolean = false,
)
