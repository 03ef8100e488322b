/*
 * Records how many seconds one app package was used on one day.
 */
package com.evverix.domain

data class UsageLog(val day: String, val packageName: String, val seconds: Long)
