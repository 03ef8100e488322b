/*
 * Translates between storage rows and domain objects so that StudyRepository callers only see
 * com.evverix.domain types. Each read property maps a DAO flow row by row into domain objects and
 * emits again whenever the DAO flow emits. Each write copies the domain fields into a storage row
 * and passes it to one DAO call.
 */
package com.evverix.data

import com.evverix.domain.BlockConfig
import com.evverix.domain.BlockEvent
import com.evverix.domain.BlockSchedule
import com.evverix.domain.FocusSession
import com.evverix.domain.StreakDay
import com.evverix.domain.StudyMath
import com.evverix.domain.StudyRepository
import com.evverix.domain.SubjectTag
import com.evverix.domain.UsageLog
import javax.inject.Inject
import kotlinx.coroutines.flow.map

/**
 * Domain and storage types share simple names. The imports bind those names to com.evverix.domain,
 * so the storage rows below are written with full com.evverix.data names.
 */
class RoomStudyRepository @Inject constructor(private val dao: RegainDao) : StudyRepository {
    /**
     * Arguments bind by position, so reordering fields of either FocusSession class without
     * updating this line could swap same-typed values without any compile error.
     */
    override val sessions = dao.sessions().map { rows -> rows.map { FocusSession(it.id, it.startedAt, it.durationSeconds, it.day, it.tag, it.completed) } }
    override val tags = dao.tags().map { rows -> rows.map { SubjectTag(it.name) } }
    override val blocks = dao.blocks().map { rows -> rows.map { BlockConfig(it.packageName, it.label, it.duringFocus, it.dailyLimitMinutes, it.shorts) } }
    override val streaks = dao.streaks().map { rows -> rows.map { StreakDay(it.day) } }
    override val logs = dao.usageLogs().map { rows -> rows.map { UsageLog(it.day, it.packageName, it.seconds) } }
    override val events = dao.events().map { rows -> rows.map { BlockEvent(it.id, it.day, it.packageName, it.timestamp) } }
    /**
     * A missing schedule row maps to null, not to a default BlockSchedule.
     */
    override val schedule = dao.schedule().map { it?.let { row -> BlockSchedule(row.id, row.enabled, row.startMinute, row.endMinute) } }
    /**
     * For example, "  Math  " is stored as "Math", and a name longer than 40 characters is cut to
     * its first 40. An all-space name trims to blank, becomes null, and nothing is stored.
     */
    override suspend fun addTag(name: String) { name.trim().take(40).ifBlank { null }?.let { dao.tag(com.evverix.data.SubjectTag(it)) } }
    override suspend fun saveSession(session: FocusSession) = dao.saveSession(com.evverix.data.FocusSession(session.id, session.startedAt, session.durationSeconds, session.day, session.tag, session.completed))
    override suspend fun setBlock(config: BlockConfig) = dao.block(com.evverix.data.BlockConfig(config.packageName, config.label, config.duringFocus, config.dailyLimitMinutes, config.shorts))
    override suspend fun removeBlock(pkg: String) = dao.removeBlock(pkg)
    /**
     * The whole list goes to the DAO in a single call.
     */
    override suspend fun saveUsage(logs: List<UsageLog>) = dao.usage(logs.map { com.evverix.data.UsageLog(it.day, it.packageName, it.seconds) })
    /**
     * The clock is read once, so the event's day and timestamp describe the same instant. The id
     * argument is omitted, so the storage row's default id applies.
     */
    override suspend fun recordBlock(pkg: String) = System.currentTimeMillis().let { now -> dao.event(com.evverix.data.BlockEvent(day = StudyMath.date(now), packageName = pkg, timestamp = now)) }
    override suspend fun setSchedule(schedule: BlockSchedule) { dao.schedule(com.evverix.data.BlockSchedule(schedule.id, schedule.enabled, schedule.startMinute, schedule.endMinute)) }
}
