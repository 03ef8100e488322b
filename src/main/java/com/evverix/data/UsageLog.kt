package com.evverix.data

/** Usage of one app on one day. */
data class UsageLog(
    val day: String,
    val packageName: String,
    val seconds: Long,
)
