/*
 * An accessibility service that watches the foreground app and, when a configured app should be
 * blocked, presses Back and draws a full-screen pause overlay. onServiceConnected starts
 * collectors that keep the block list, schedule and consent flag current, plus a two-second loop
 * that ticks the timer and replays the active window as a synthetic event. onAccessibilityEvent
 * combines those cached values with background usage totals, the timer state and the schedule
 * window, and may walk the node tree for a short-feed view. showPause and dismiss manage the
 * single overlay, and the service acts as lifecycle and saved-state owner so Compose can run
 * inside it.
 */
package com.evverix.system

import android.accessibilityservice.AccessibilityService
import android.content.Intent
import android.graphics.PixelFormat
import android.os.SystemClock
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import com.evverix.data.SettingsStore
import com.evverix.domain.BlockConfig
import com.evverix.domain.BlockSchedule
import com.evverix.domain.BlockWindow
import com.evverix.domain.ShortFeedDetector
import com.evverix.domain.StudyMath
import com.evverix.domain.StudyRepository
import com.evverix.ui.MainActivity
import com.evverix.ui.MindfulPause
import com.evverix.ui.RegainTheme
import dagger.hilt.android.AndroidEntryPoint
import java.time.LocalTime
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@AndroidEntryPoint(AccessibilityService::class)
class RegainAccessibilityService : Hilt_RegainAccessibilityService(), LifecycleOwner, SavedStateRegistryOwner {
    private val job = SupervisorJob()
    /**
     * Every coroutine runs on the main thread, so the cached fields below are read and written
     * from one thread, and the supervisor keeps one failed child from cancelling the others.
     */
    private val scope = CoroutineScope(job + Dispatchers.Main.immediate)
    private val lifecycleRegistry = LifecycleRegistry(this)
    private val saved = SavedStateRegistryController.create(this)
    override val lifecycle: Lifecycle get() = lifecycleRegistry
    override val savedStateRegistry: SavedStateRegistry get() = saved.savedStateRegistry
    private var overlay: ComposeView? = null
    private var blocks = emptyList<BlockConfig>()
    private var schedule: BlockSchedule? = null
    private var consent = false
    /**
     * These three hold SystemClock.elapsedRealtime millis and are compared against throttle
     * windows in onAccessibilityEvent.
     */
    private var lastUsage = 0L
    private var lastBlock = 0L
    private var inspection = 0L
    private var usageJob: Job? = null
    @Inject lateinit var repository: StudyRepository
    @Inject lateinit var timer: TimerEngine
    @Inject lateinit var usage: UsageReader
    @Inject lateinit var settings: SettingsStore
    /**
     * Maps package name to seconds from the last successful usage read, and a package absent here
     * counts as zero.
     */
    private var totals = emptyMap<String, Long>()
    override fun onCreate() {
        super.onCreate()
        // The saved-state controller is attached and restored while the lifecycle is still
        // INITIALIZED, before moving to CREATED, and null means there is no prior state.
        saved.performAttach()
        saved.performRestore(null)
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
    }
    override fun onServiceConnected() {
        // RESUMED lets the overlay's Compose content run once it is attached.
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        scope.launch { timer.restore() }
        scope.launch { repository.blocks.collect { blocks = it } }
        scope.launch { settings.settings.collect { consent = it.consent } }
        scope.launch { repository.schedule.collect { schedule = it } }
        scope.launch {
            // Periodically re-check the foreground app even when no events arrive
            while (isActive) {
                // The delay comes first, so the first re-check happens two seconds after
                // connecting.
                delay(2_000)
                timer.tick()
                rootInActiveWindow?.let { root ->
                    val pkg = root.packageName
                    // The package name is read before the node is recycled, since the node must
                    // not be used afterwards.
                    root.recycle()
                    if (pkg != null) {
                        // The synthetic event passes through the same consent, package and
                        // throttle checks as a real one.
                        val e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED)
                        e.packageName = pkg
                        onAccessibilityEvent(e)
                        e.recycle()
                    }
                }
            }
        }
    }
    private fun scheduled(): Boolean {
        val s = schedule ?: return false
        if (!s.enabled) return false
        // Minutes since midnight, for example 21:30 gives 21 * 60 + 30 = 1290.
        val now = LocalTime.now().let { it.hour * 60 + it.minute }
        return BlockWindow.active(s.enabled, s.startMinute, s.endMinute, now)
    }
    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        if (!consent) return
        val pkg = event?.packageName?.toString() ?: return
        // Switching to Settings or the system UI removes any overlay and never triggers a block.
        if (pkg == "com.android.settings" || pkg == "com.android.systemui") { dismiss(); return }
        if (pkg == packageName) return
        // While an overlay is showing, no further block is evaluated.
        if (overlay != null) return
        val config = blocks.firstOrNull { it.packageName == pkg } ?: return
        val now = SystemClock.elapsedRealtime()
        if (now - lastUsage > 5_000 && usageJob?.isActive != true) usageJob = scope.launch {
            // lastUsage only moves on success, so after a failed read the next event retries
            // immediately.
            runCatching { usage.apps() }.onSuccess { totals = it.associate { app -> app.packageName to app.seconds }; lastUsage = SystemClock.elapsedRealtime() }
        }
        // Inspection runs at most every 250 ms, and after a block at t = 10,000 every event up to
        // t = 11,800 is ignored.
        if (now - inspection < 250 || now - lastBlock < 1_800) return
        inspection = now
        // Blocking conditions apply while the focus timer runs or the scheduled window is open.
        val active = timer.state.value.active || scheduled()
        val block = StudyMath.shouldBlock(active, config.duringFocus, totals[pkg] ?: 0, config.dailyLimitMinutes)
        if (!block && active && config.shorts) {
            val root = rootInActiveWindow
            var found = false
            // The tree is only walked when the active window belongs to the event's package, since
            // the event may be stale.
            if (root != null && root.packageName?.toString() == pkg) {
                // The one-element array is a node counter shared across the whole recursive walk.
                found = inspect(root, pkg, intArrayOf(0))
            }
            root?.recycle()
            if (found) {
                lastBlock = now
                // Back is pressed before the overlay is drawn, so the blocked screen is left
                // behind it.
                performGlobalAction(GLOBAL_ACTION_BACK)
                showPause()
                scope.launch { repository.recordBlock(pkg) }
                return
            }
        }
        if (block) { lastBlock = now; performGlobalAction(GLOBAL_ACTION_BACK); showPause(); scope.launch { repository.recordBlock(pkg) } }
    }
    // Walks the node tree looking for a short-feed view, bounded by a node budget and depth
    private fun inspect(node: AccessibilityNodeInfo, pkg: String, budget: IntArray, depth: Int = 0): Boolean {
        // The 500-node budget counts nodes across all branches, while depth limits only the
        // current path.
        if (++budget[0] > 500 || depth > 35) return false
        if (node.isVisibleToUser && ShortFeedDetector.matches(pkg, node.viewIdResourceName)) return true
        // Each child is recycled after its subtree is searched, including when a match ends the
        // walk early.
        for (i in 0 until node.childCount) { val c = node.getChild(i) ?: continue; val found = inspect(c, pkg, budget, depth + 1); c.recycle(); if (found) return true }
        return false
    }
    private fun showPause() {
        val wm = getSystemService(WindowManager::class.java)
        val root = ComposeView(this)
        root.setViewTreeLifecycleOwner(this)
        root.setViewTreeSavedStateRegistryOwner(this)
        root.setContent { RegainTheme { MindfulPause({ dismiss(); startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)) }, { dismiss() }) } }
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT
        )
        // overlay is set only after addView succeeds, and on failure the unattached composition is
        // disposed.
        runCatching { wm.addView(root, params); overlay = root }.onFailure { root.disposeComposition() }
    }
    /**
     * A failing removeView is ignored, but the composition is still disposed and overlay cleared
     * so a new pause can be shown.
     */
    private fun dismiss() { overlay?.let { runCatching { getSystemService(WindowManager::class.java).removeView(it) }; it.disposeComposition() }; overlay = null }
    override fun onInterrupt() = dismiss()
    /**
     * The overlay is removed and the lifecycle destroyed before coroutines are cancelled and the
     * superclass tears down.
     */
    override fun onDestroy() { dismiss(); lifecycleRegistry.currentState = Lifecycle.State.DESTROYED; job.cancel(); super.onDestroy() }
}
