/*
 * Exposes settings, timer state and repository data to the UI as StateFlows, and routes user
 * actions to the settings store, the repository, the timer engine or the FocusService. Most
 * actions go through work(), which runs them in viewModelScope and turns failures into a message
 * on error. On creation it restores the timer, restarts the service if a session was running, and
 * seeds tags when none exist. Edits to blocking rules are refused while a strict session is
 * active.
 */
package com.evverix.ui

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evverix.data.Settings
import com.evverix.data.SettingsStore
import com.evverix.domain.AppUsage
import com.evverix.domain.BlockConfig
import com.evverix.domain.BlockEvent
import com.evverix.domain.BlockSchedule
import com.evverix.domain.FocusMode
import com.evverix.domain.FocusSession
import com.evverix.domain.Phase
import com.evverix.domain.StreakDay
import com.evverix.domain.StudyRepository
import com.evverix.domain.SubjectTag
import com.evverix.domain.TimerState
import com.evverix.domain.UsageLog
import com.evverix.system.FocusService
import com.evverix.system.TimerEngine
import com.evverix.system.UsageReader
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.LocalDate
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class RegainViewModel @Inject constructor(
    private val repository: StudyRepository,
    internal val store: SettingsStore,
    val timerEngine: TimerEngine,
    private val usageReader: UsageReader,
    @ApplicationContext private val context: Context
) : ViewModel() {
    /**
     * Upstream collection stops five seconds after the last subscriber leaves, so a brief gap such
     * as a configuration change keeps these flows running.
     */
    private val sharing = SharingStarted.WhileSubscribed(5_000)
    /**
     * Stays null until the store emits, which lets the UI tell "not loaded yet" apart from real
     * settings.
     */
    val settings: StateFlow<Settings?> = store.settings.stateIn(viewModelScope, sharing, null)
    val timer: StateFlow<TimerState> = timerEngine.state
    val tags: StateFlow<List<SubjectTag>> = repository.tags.stateIn(viewModelScope, sharing, emptyList())
    val blocks: StateFlow<List<BlockConfig>> = repository.blocks.stateIn(viewModelScope, sharing, emptyList())
    val sessions: StateFlow<List<FocusSession>> = repository.sessions.stateIn(viewModelScope, sharing, emptyList())
    val streaks: StateFlow<List<StreakDay>> = repository.streaks.stateIn(viewModelScope, sharing, emptyList())
    val logs: StateFlow<List<UsageLog>> = repository.logs.stateIn(viewModelScope, sharing, emptyList())
    val events: StateFlow<List<BlockEvent>> = repository.events.stateIn(viewModelScope, sharing, emptyList())
    val schedule: StateFlow<BlockSchedule?> = repository.schedule.stateIn(viewModelScope, sharing, null)
    private val _apps = MutableStateFlow<List<AppUsage>>(emptyList())
    val apps = _apps.asStateFlow()
    internal val _error = MutableStateFlow<String?>(null)
    val error = _error.asStateFlow()
    private val _loading = MutableStateFlow(false)
    val loading = _loading.asStateFlow()
    private var refreshJob: Job? = null

    init {
        // restore() must finish before phase is read; if a non-idle session came back, RESTORE
        // restarts the foreground service for it.
        work { timerEngine.restore(); if (timer.value.phase != Phase.IDLE) send("RESTORE") }
        // Seed default subject tags on first run.
        work { if (repository.tags.first().isEmpty()) listOf("General", "Coding", "Physics", "Reading").forEach { repository.addTag(it) } }
    }

    /**
     * Runs the action in viewModelScope, so any pending work is cancelled when the ViewModel is
     * cleared.
     */
    private fun work(action: suspend () -> Unit) {
        viewModelScope.launch {
            // Cancellation is rethrown so coroutine cancellation still propagates; any other
            // exception becomes a user-visible message, with a fallback when it has none.
            try { action() } catch (error: CancellationException) { throw error } catch (error: Exception) {
                _error.value = error.message ?: "Could not save changes. Please try again."
            }
        }
    }

    fun clearError() { _error.value = null }

    fun refresh() {
        // A second call while a refresh is still running is ignored rather than starting a
        // parallel read.
        if (refreshJob?.isActive == true) return
        refreshJob = viewModelScope.launch {
            _loading.value = true
            try {
                _apps.value = usageReader.apps()
                if (usageReader.granted()) {
                    // Save usage for today and the six days before it.
                    (0L..6L).forEach { offset ->
                        val date = LocalDate.now().minusDays(offset)
                        // Offset 0 reuses the list already fetched above; offsets 1 to 6 query
                        // each earlier day, so offset 3 reads the day three days before today.
                        val usage = if (offset == 0L) _apps.value else usageReader.apps(date)
                        // The date key is LocalDate.toString(), which gives ISO yyyy-MM-dd text.
                        repository.saveUsage(usage.map { app -> UsageLog(date.toString(), app.packageName, app.seconds) })
                    }
                }
            } catch (error: CancellationException) { throw error } catch (error: Exception) {
                _error.value = "Usage data is unavailable: ${error.message}"
            } finally { _loading.value = false }
        }
    }

    fun addTag(name: String) = work { repository.addTag(name) }

    /**
     * Only the "strict" key is blocked, and only while a session is active; every other key is
     * written unconditionally.
     */
    fun flag(key: String, value: Boolean) = work { if (key != "strict" || !timer.value.active) store.flag(key, value) }

    fun minutes(key: String, value: Int) = work { store.minutes(key, value) }

    fun sound(value: String) = work {
        store.sound(value)
        // The engine is updated only after the store write succeeds, since a throw from
        // store.sound skips this line.
        timerEngine.sound(value)
    }

    fun block(config: BlockConfig) = work { if (!locked()) repository.setBlock(config) }

    fun removeBlock(pkg: String) = work { if (!locked()) repository.removeBlock(pkg) }

    fun schedule(value: BlockSchedule) = work { if (!locked()) repository.setSchedule(value) }

    /**
     * Shows the lock message as a side effect and returns true only when the session is both
     * active and strict.
     */
    private fun locked(): Boolean {
        val active = timer.value.active && timer.value.strict
        if (active) _error.value = "Blocking rules are locked during this strict session. Use Emergency end on Focus if needed."
        return active
    }

    fun start(mode: FocusMode, tag: String) = work { send("START", mode, tag) }

    fun stop(complete: Boolean, emergency: Boolean = false) = work { send("STOP", complete = complete, emergency = emergency) }

    /**
     * STOP and RESTORE calls rely on these defaults, so the service always receives every extra.
     */
    private fun send(action: String, mode: FocusMode = FocusMode.POMODORO, tag: String = "General", complete: Boolean = false, emergency: Boolean = false) {
        // On Android 8.0 and later, a service started this way must call startForeground soon
        // after it starts.
        ContextCompat.startForegroundService(context, Intent(context, FocusService::class.java).setAction(action).putExtra("mode", mode.name).putExtra("tag", tag).putExtra("complete", complete).putExtra("emergency", emergency))
    }
}
