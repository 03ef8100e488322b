package com.evverix.data

import androidx.room.Entity

/** Usage of one app on one day. Saving the same day and package again replaces it. */
@Entity(tableName = "usage_logs", primaryKeys = ["day", "packageName"])
data class UsageLog(
    val day: String,
    val packageName: String,
    val seconds: Long,
)
