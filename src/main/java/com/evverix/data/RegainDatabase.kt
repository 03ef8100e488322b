/*
 * Room database over the seven entity tables at schema version 3, with all access going through
 * one RegainDao.
 */
package com.evverix.data

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [FocusSession::class, SubjectTag::class, BlockConfig::class, UsageLog::class, StreakDay::class, BlockEvent::class, BlockSchedule::class],
    version = 3,
    exportSchema = false,
)
abstract class RegainDatabase : RoomDatabase() { abstract fun dao(): RegainDao }
