/*
 * Declares observable streams of blocks, schedule, sessions, tags, events, usage logs and streak
 * days, plus suspend functions that change that data.
 */
package com.evverix.domain

import kotlinx.coroutines.flow.Flow

interface StudyRepository {
    val blocks: Flow<List<BlockConfig>>
    val schedule: Flow<BlockSchedule?>
    val sessions: Flow<List<FocusSession>>
    val tags: Flow<List<SubjectTag>>
    val events: Flow<List<BlockEvent>>
    val logs: Flow<List<UsageLog>>
    val streaks: Flow<List<StreakDay>>
    suspend fun setBlock(config: BlockConfig)
    suspend fun removeBlock(pkg: String)
    suspend fun setSchedule(schedule: BlockSchedule)
    suspend fun saveSession(session: FocusSession)
    suspend fun addTag(name: String)
    /**
     * Only the package is passed, so any timestamp for the event must come from the
     * implementation.
     */
    suspend fun recordBlock(pkg: String)
    suspend fun saveUsage(logs: List<UsageLog>)
}
