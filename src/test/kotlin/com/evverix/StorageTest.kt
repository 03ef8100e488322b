/*
 * Exercises storage and the timer engine through the app's injected graph, each test on a settings
 * store emptied by FreshInstall. StorageTest calls the repository and settings directly and reads
 * back the first emission of each flow. TimerEngineTest builds engines itself and moves the clock
 * with advance, so one engine's persisted state can be picked up by the next.
 */
package com.evverix

import android.provider.Settings
import com.evverix.domain.BlockConfig
import com.evverix.domain.BlockSchedule
import com.evverix.domain.FocusMode
import com.evverix.domain.FocusSession
import com.evverix.domain.Phase
import com.evverix.domain.StudyMath
import com.evverix.domain.UsageLog
import com.evverix.system.TimerEngine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's own storage graph: Room through the repository, and the settings store. */
@RunWith(RobolectricTestRunner::class)
class StorageTest {
    @get:Rule val fresh = FreshInstall()
    /**
     * Lazy, so the graph is built only after the rule has cleared the store.
     */
    private val graph by lazy { graph() }
    private val repository get() = graph.repository

    /**
     * The id is appended to the day string, so each single-digit id gets its own day.
     */
    private fun session(id: String, seconds: Long, completed: Boolean) = FocusSession(id, 0, seconds, "2026-01-0$id", "General", completed)

    /**
     * 59 s is under a minute and 600 s was interrupted, so only the third session's day counts,
     * yet all three sessions are kept.
     */
    @Test fun onlyACompletedSessionOfAMinuteAddsItsStreakDay() = runBlocking {
        listOf(session("1", 59, true), session("2", 600, false), session("3", 60, true)).forEach { repository.saveSession(it) }
        assertEquals(listOf("2026-01-03"), repository.streaks.first().map { it.day })
        assertEquals(setOf("1", "2", "3"), repository.sessions.first().map { it.id }.toSet())
    }

    /**
     * The 50-character name is cut to 40, and the blank one adds no tag.
     */
    @Test fun tagNamesAreTrimmedCutToFortyAndBlankOnesStoreNothing() = runBlocking {
        listOf("  Algebra  ", "x".repeat(50), "   ").forEach { repository.addTag(it) }
        assertEquals(listOf("Algebra", "x".repeat(40)), repository.tags.first().map { it.name })
    }

    @Test fun savingABlockAgainReplacesItAndRemovingDeletesIt() = runBlocking {
        repository.setBlock(BlockConfig("com.instagram.android", "Instagram"))
        // Saving the same package again replaces the first entry rather than adding a second.
        repository.setBlock(BlockConfig("com.instagram.android", "Instagram", duringFocus = false, dailyLimitMinutes = 20, shorts = true))
        assertEquals(listOf(BlockConfig("com.instagram.android", "Instagram", false, 20, true)), repository.blocks.first())
        repository.removeBlock("com.instagram.android")
        assertEquals(emptyList<BlockConfig>(), repository.blocks.first())
    }

    @Test fun theScheduleReadsNullUntilSaved() = runBlocking {
        assertNull(repository.schedule.first())
        repository.setSchedule(BlockSchedule(enabled = true, startMinute = 1320, endMinute = 360))
        // The saved schedule reads back with id 1.
        assertEquals(BlockSchedule(1, true, 1320, 360), repository.schedule.first())
    }

    @Test fun aDaysUsageIsReplacedAndPausesAreRecordedForToday() = runBlocking {
        repository.saveUsage(listOf(UsageLog("2026-01-01", "a", 60), UsageLog("2026-01-01", "b", 30)))
        // The second save replaces a's 60 s with 90 s for that day and leaves b's 30 s untouched.
        repository.saveUsage(listOf(UsageLog("2026-01-01", "a", 90)))
        assertEquals(setOf(UsageLog("2026-01-01", "a", 90), UsageLog("2026-01-01", "b", 30)), repository.logs.first().toSet())
        repository.recordBlock("a")
        // The block event is stamped with the day of the current time.
        assertEquals(listOf(StudyMath.date(System.currentTimeMillis())), repository.events.first().map { it.day })
    }

    @Test fun minutesAreClampedToOneThroughOneHundredEighty() = runBlocking {
        // 0 is raised to 1, and 240 is lowered to 180.
        graph.settings.minutes("focus", 0)
        graph.settings.minutes("break", 240)
        val settings = graph.settings.settings.first()
        assertEquals(1 to 180, settings.focusMinutes to settings.breakMinutes)
    }
}

/** The timer engine's rules, on the app's own singletons. */
@RunWith(RobolectricTestRunner::class)
class TimerEngineTest {
    @get:Rule val fresh = FreshInstall()
    private val graph by lazy { graph() }
    /**
     * Each call builds a new engine on the shared repository and settings, as a restarted app
     * would.
     */
    private fun engine() = TimerEngine(graph.repository, graph.settings, app)

    @Test fun aStrictSessionStopsOnlyInAnEmergency() = runBlocking {
        graph.settings.flag("strict", true)
        val engine = engine()
        engine.start(FocusMode.POMODORO, "General")
        advance(30)
        // Without emergency, stop returns false and the strict session stays active. With it, the
        // 30 s are saved as interrupted.
        assertFalse(engine.stop(false))
        assertTrue(engine.state.value.active)
        assertTrue(engine.stop(false, emergency = true))
        assertEquals(Phase.IDLE, engine.state.value.phase)
        assertEquals(listOf(30L to false), graph.repository.sessions.first().map { it.durationSeconds to it.completed })
    }

    @Test fun aSessionLeftFromAnotherBootIsSavedAsInterrupted() = runBlocking {
        Settings.Global.putInt(app.contentResolver, Settings.Global.BOOT_COUNT, 1)
        // The boot count is 1 when the session starts and 2 when the next engine restores it. So
        // the 20 s session from the earlier boot is saved as interrupted, the phase is idle and
        // the persisted timer entry is emptied.
        engine().apply { start(FocusMode.OPEN, "Physics"); advance(20); tick() }
        Settings.Global.putInt(app.contentResolver, Settings.Global.BOOT_COUNT, 2)
        val restarted = engine().apply { restore() }
        assertEquals(Phase.IDLE, restarted.state.value.phase)
        assertEquals(listOf(Triple("Physics", 20L, false)), graph.repository.sessions.first().map { Triple(it.tag, it.durationSeconds, it.completed) })
        assertEquals("", graph.settings.settings.first().timer)
    }
}
