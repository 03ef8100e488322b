/*
 * Runs a single focus or break timer whose elapsed time is measured from an anchor on the
 * monotonic boot clock. State is published through a StateFlow and mirrored as a JSON string in
 * the settings store so it survives process death. restore is guarded to run once and resumes a
 * saved timer only within the same boot; start opens a focus phase, tick advances it and turns a
 * finished pomodoro into a break, and stop ends it. Each public call holds one mutex, so anchor,
 * checkpoint and state change together. Focus time is recorded as sessions in the repository.
 */
package com.evverix.system

import android.content.Context
import android.os.SystemClock
import android.provider.Settings
import com.evverix.data.SettingsStore
import com.evverix.domain.FocusMode
import com.evverix.domain.FocusSession
import com.evverix.domain.Phase
import com.evverix.domain.StudyMath
import com.evverix.domain.StudyRepository
import com.evverix.domain.TimerState
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

@Singleton
class TimerEngine @Inject constructor(private val repository: StudyRepository, private val preferences: SettingsStore, @ApplicationContext private val context: Context) {
    private val mutable = MutableStateFlow(TimerState())
    val state: StateFlow<TimerState> = mutable.asStateFlow()
    /**
     * Boot-clock reading at the start of the current phase; every elapsed value is computed from
     * it, so wall-clock changes do not shift it.
     */
    private var anchor = 0L
    /**
     * Elapsed seconds at the last periodic persist, used by tick to throttle writes.
     */
    private var checkpoint = 0L
    private var initialized = false
    private val mutex = Mutex()

    /**
     * Returns -1 when the boot count is unavailable; stored with the timer to detect a reboot.
     */
    private fun boot() = Settings.Global.getInt(context.contentResolver, Settings.Global.BOOT_COUNT, -1)

    suspend fun restore(): Unit = mutex.withLock {
        if (initialized) return
        val saved = preferences.settings.first().timer
        if (saved.isNotBlank()) {
            runCatching {
                val j = JSONObject(saved)
                val restored = TimerState(Phase.valueOf(j.getString("phase")), FocusMode.valueOf(j.getString("mode")), j.getLong("started"), targetSeconds = j.getLong("target"), tag = j.getString("tag"), strict = j.getBoolean("strict"), sessionId = j.getString("id"), sound = j.getString("sound"), elapsedSeconds = j.getLong("elapsed"))
                // The saved anchor is only meaningful within the same boot
                if (j.getInt("boot") == boot() && j.getLong("anchor") <= SystemClock.elapsedRealtime()) {
                    mutable.value = restored
                    anchor = j.getLong("anchor")
                } else {
                    // A timer from another boot, or with an anchor ahead of the clock, cannot
                    // resume; an active one is saved as an uncompleted session using its last
                    // persisted elapsed seconds, then the saved copy is cleared.
                    if (restored.active) repository.saveSession(FocusSession(restored.sessionId, restored.startedAt, restored.elapsedSeconds, StudyMath.date(restored.startedAt), restored.tag, false))
                    preferences.timer("")
                }
            }.onFailure { preferences.timer("") }
        }
        // Set even when nothing was saved, so later calls return at once.
        initialized = true
    }

    suspend fun start(mode: FocusMode, tag: String): Unit = mutex.withLock {
        // A call while a phase is running is ignored.
        if (mutable.value.phase != Phase.IDLE) return
        val settings = preferences.settings.first()
        anchor = SystemClock.elapsedRealtime(); checkpoint = 0L
        // Blank tags become "General" and are cut to 40 characters; 25 focus minutes gives a
        // target of 1500 seconds.
        mutable.value = TimerState(Phase.FOCUS, mode, System.currentTimeMillis(), targetSeconds = settings.focusMinutes * 60L, tag = tag.ifBlank { "General" }.take(40), strict = settings.strict, sessionId = UUID.randomUUID().toString(), sound = settings.sound)
        persist()
    }

    suspend fun tick(): Unit = mutex.withLock {
        val s = mutable.value
        if (s.phase == Phase.IDLE) return
        val elapsed = ((SystemClock.elapsedRealtime() - anchor) / 1000).coerceAtLeast(0)
        // Only an active OPEN timer may run past its target; with target 1500 and 1600 real
        // seconds, other states show 1500.
        mutable.value = s.copy(elapsedSeconds = if (s.mode == FocusMode.OPEN && s.active) elapsed else elapsed.coerceAtMost(s.targetSeconds))
        // Uses the state read before the copy, so the phase and target are those of the phase that
        // just ran.
        val autoBreak = (s.mode == FocusMode.POMODORO || s.phase == Phase.BREAK) && elapsed >= s.targetSeconds
        if (autoBreak) {
            if (!s.active) { mutable.value = TimerState(); preferences.timer(""); return }
            // save measures from the anchor, so it must run before the anchor is reset for the
            // break.
            save(true); anchor = SystemClock.elapsedRealtime(); checkpoint = 0L
            val now = System.currentTimeMillis()
            val settings = preferences.settings.first()
            mutable.value = TimerState(phase = Phase.BREAK, startedAt = now, targetSeconds = settings.breakMinutes * 60L, sessionId = UUID.randomUUID().toString())
            persist(); return
        }
        // Persists about every 15 seconds, at elapsed 15, 30 and so on, not on every tick.
        if (elapsed - checkpoint >= 15) { persist(); checkpoint = elapsed }
    }

    suspend fun sound(value: String) = mutex.withLock { if (mutable.value.active) { mutable.value = mutable.value.copy(sound = value); persist() } }
    suspend fun stop(completed: Boolean, emergency: Boolean = false): Boolean = mutex.withLock {
        val s = mutable.value
        // Measured from the anchor, not from the displayed elapsed value.
        val openGoalMet = s.mode == FocusMode.OPEN && ((SystemClock.elapsedRealtime() - anchor) / 1000) >= s.targetSeconds
        // A strict active timer refuses a normal stop and returns false unless it is an emergency
        // or the open goal is met.
        if (s.active && s.strict && !emergency && !openGoalMet) return false
        // Only OPEN sessions stopped by hand count as completed; pomodoros are completed by tick.
        if (s.active) save(completed && s.mode == FocusMode.OPEN)
        mutable.value = TimerState(); preferences.timer(""); true
    }

    private suspend fun save(completed: Boolean) {
        val s = mutable.value
        val real = ((SystemClock.elapsedRealtime() - anchor) / 1000).coerceAtLeast(0)
        // Pomodoro time is capped at the target, and a zero-length session is not saved.
        val actual = if (s.mode == FocusMode.POMODORO) minOf(real, s.targetSeconds) else real
        if (actual > 0) repository.saveSession(FocusSession(s.sessionId, s.startedAt, actual, StudyMath.date(s.startedAt), s.tag, completed))
    }

    private suspend fun persist() {
        val s = mutable.value
        // The anchor and boot count are stored so restore can resume the same phase after process
        // death.
        preferences.timer(JSONObject().put("phase", s.phase.name).put("mode", s.mode.name).put("started", s.startedAt).put("target", s.targetSeconds).put("tag", s.tag).put("strict", s.strict).put("id", s.sessionId).put("sound", s.sound).put("anchor", anchor).put("boot", boot()).put("elapsed", s.elapsedSeconds).toString())
    }
}
