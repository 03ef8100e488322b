/*
 * Room access interface for all seven tables of RegainDatabase. Each table has a Flow query that
 * emits again whenever its rows change, plus suspend writers. Most inserts replace the row on a
 * primary-key conflict, so they act as upserts. Block events are only appended.
 */
package com.evverix.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface RegainDao {
    @Query("SELECT * FROM focus_sessions ORDER BY startedAt DESC")
    fun sessions(): Flow<List<FocusSession>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun session(session: FocusSession): Long

    @Query("SELECT * FROM subject_tags ORDER BY name")
    fun tags(): Flow<List<SubjectTag>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun tag(tag: SubjectTag)

    @Query("SELECT * FROM blocks ORDER BY label")
    fun blocks(): Flow<List<BlockConfig>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun block(config: BlockConfig)

    @Query("DELETE FROM blocks WHERE packageName = :pkg")
    suspend fun removeBlock(pkg: String)

    @Query("SELECT * FROM usage_logs ORDER BY day DESC, seconds DESC")
    fun usageLogs(): Flow<List<UsageLog>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun usage(logs: List<UsageLog>)

    @Query("SELECT * FROM streak_days ORDER BY day DESC")
    fun streaks(): Flow<List<StreakDay>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun streak(day: StreakDay)

    @Query("SELECT * FROM block_events ORDER BY timestamp DESC")
    fun events(): Flow<List<BlockEvent>>

    @Insert
    suspend fun event(event: BlockEvent)

    /**
     * Reads only the row with id 1. It emits null until a schedule has been saved.
     */
    @Query("SELECT * FROM schedules WHERE id = 1")
    fun schedule(): Flow<BlockSchedule?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun schedule(schedule: BlockSchedule)

    /**
     * Runs both writes in one transaction, so the session and its streak day are committed
     * together or not at all.
     */
    @Transaction suspend fun saveSession(session: FocusSession) {
        session(session)
        // Only completed sessions of at least 60 seconds mark their day. For example, a completed
        // 59-second session is saved but adds no streak day.
        if (session.completed && session.durationSeconds >= 60) streak(StreakDay(session.day))
    }
}
