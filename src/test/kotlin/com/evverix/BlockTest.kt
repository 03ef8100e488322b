package com.evverix

import android.accessibilityservice.AccessibilityService
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.evverix.domain.BlockConfig
import com.evverix.domain.BlockSchedule
import com.evverix.domain.FocusMode
import com.evverix.system.RegainAccessibilityService
import com.evverix.ui.MainActivity
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

// Tall enough that the whole tab is on screen, and text measured as drawn.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1400dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BlockTabTest {
    @get:Rule(order = 0) val fresh = FreshInstall(*ONBOARDED)
    // App icons load on the IO dispatcher. The default unconfined test dispatcher would resume the
    // composition on that thread; a standard one brings it back to the test's thread.
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())
    private val repository by lazy { graph().repository }

    @Before fun phone() {
        middayZone()
        installApp("com.instagram.android", "Instagram")
        installApp("com.google.android.youtube", "YouTube")
        installApp("org.wikipedia", "Wikipedia")
        usageAccess()
        usedToday("com.google.android.youtube" to 10L, "com.instagram.android" to 40L)
    }

    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label, substring = true))

    @Test fun listsAppsByTodaysUseAndSearchesByNameOrPackage() {
        compose.waitForText("Start focus")
        compose.onNodeWithText("Block").performClick()
        compose.waitForText("40 min today")
        val tops = listOf("Instagram", "YouTube", "Wikipedia").map { compose.onNodeWithText(it).fetchSemanticsNode().positionInRoot.y }
        assertEquals(tops.sorted(), tops)
        compose.onNodeWithText("10 min today").assertExists()
        // Every app's icon loaded, so no placeholder is left.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("◉").fetchSemanticsNodes().isEmpty() }
        field("Search apps").performTextReplacement("tube")
        compose.onNodeWithText("Instagram").assertDoesNotExist()
        compose.onNodeWithText("YouTube").assertExists()
        field("Search apps").performTextReplacement("org.wiki")
        compose.onNodeWithText("Wikipedia").assertExists()
        compose.onNodeWithText("YouTube").assertDoesNotExist()
        // Seven days of usage are stored, today's as read. The refresh resumes on the main thread
        // between days, so the wait lets the main looper run.
        compose.waitUntil(10_000) { compose.waitForIdle(); runBlocking { repository.logs.first() }.size == 21 }
        val logs = runBlocking { repository.logs.first() }
        assertEquals(7, logs.map { it.day }.distinct().size)
        assertEquals(2400L, logs.single { it.day == LocalDate.now().toString() && it.packageName == "com.instagram.android" }.seconds)
    }

    @Test fun blockDialogSavesAndRemovesRules() {
        compose.waitForText("Start focus")
        compose.onNodeWithText("Block").performClick()
        compose.waitForText("40 min today")
        compose.onNodeWithText("Wikipedia").performClick()
        compose.onNodeWithText("Block Reels / Shorts only").assertDoesNotExist()
        compose.onNodeWithText("Cancel").performClick()
        compose.onNodeWithText("Instagram").performClick()
        compose.onNodeWithText("Block Reels / Shorts only").assertExists()
        listOf("1441", "").forEach {
            field("Daily limit").performTextReplacement(it)
            compose.onNodeWithText("Save").assertIsNotEnabled()
        }
        compose.onAllNodes(isToggleable() and hasAnySibling(hasText("Block Reels / Shorts only")))[1].performClick()
        field("Daily limit").performTextReplacement("1440")
        compose.onNodeWithText("Save").performClick()
        compose.waitForText("Instagram · Focus & schedule · Reels/Shorts · 1440 min a day")
        assertEquals(listOf(BlockConfig("com.instagram.android", "Instagram", true, 1440, true)), runBlocking { repository.blocks.first() })
        // A long rule leaves the app's name and today's use readable on one line each.
        listOf("Instagram", "40 min today").forEach { compose.onNodeWithText(it, useUnmergedTree = true).fetchSemanticsNode().size.let { b -> assertTrue("$it $b", b.width > b.height * 2) } }
        compose.onNodeWithText("Focus & schedule · Reels/Shorts · 1440 min a day").performClick()
        compose.onNodeWithText("Remove this block").performClick()
        compose.waitForText("No apps blocked yet", substring = true)
        assertEquals(emptyList<BlockConfig>(), runBlocking { repository.blocks.first() })
    }

    @Test fun scheduleSwitchAndEditStoreTheWindow() {
        compose.waitForText("Start focus")
        compose.onNodeWithText("Block").performClick()
        compose.waitForText("Daily focus schedule")
        compose.onNode(isToggleable()).performClick()
        compose.waitUntil(5_000) { runBlocking { repository.schedule.first() }?.enabled == true }
        compose.onNodeWithText("Edit").performClick()
        field("Start").performTextReplacement("22:00")
        field("End").performTextReplacement("22:00")
        compose.onNodeWithText("Save").assertIsNotEnabled()
        // Overnight is allowed.
        field("End").performTextReplacement("6:30")
        compose.onNodeWithText("Save").performClick()
        compose.waitForText("22:00 – 06:30 · every day")
        assertEquals(BlockSchedule(1, true, 1320, 390), runBlocking { repository.schedule.first() })
    }
}

@RunWith(RobolectricTestRunner::class)
class BlockerServiceTest {
    @get:Rule(order = 0) val fresh = FreshInstall("consent")
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    private val instagram = "com.instagram.android"
    private val youtube = "com.google.android.youtube"
    private lateinit var service: RegainAccessibilityService

    /** Set up as the system binds it. */
    @Before fun bind() {
        middayZone()
        service = Robolectric.setupService(RegainAccessibilityService::class.java)
        AccessibilityService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(service)
        advance(0)
    }

    private fun given(vararg blocks: BlockConfig, focus: Boolean = false, schedule: BlockSchedule? = null) = runBlocking {
        blocks.forEach { service.repository.setBlock(it) }
        schedule?.let { service.repository.setSchedule(it) }
        if (focus) service.timer.start(FocusMode.POMODORO, "General")
    }

    /** The app comes to the front, showing [screen]; returns whether it was paused. */
    private fun open(pkg: String, screen: AccessibilityNodeInfo? = null): Boolean {
        // The service's own periodic look at the front window finds nothing to look at.
        shadowOf(service).setRootInActiveWindow(null)
        advance(2)
        shadowOf(service).setRootInActiveWindow(screen)
        val before = shadowOf(service).globalActionsPerformed.size
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply { packageName = pkg })
        advance(0)
        return shadowOf(service).globalActionsPerformed.size > before
    }

    private fun events() = runBlocking { service.repository.events.first() }

    @Test fun aBlockedAppDuringFocusGetsBackThePauseAndAnEvent() {
        given(BlockConfig(instagram, "Instagram"))
        assertTrue(!open(instagram))
        given(focus = true)
        assertTrue(open(instagram))
        assertEquals(listOf(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(service).globalActionsPerformed)
        compose.waitForText("MINDFUL PAUSE")
        compose.waitUntil(5_000) { events().map { it.packageName } == listOf(instagram) }
        compose.onNodeWithText("I still want this").performClick()
        compose.onNodeWithText("MINDFUL PAUSE").assertDoesNotExist()
        assertTrue(open(instagram))
        compose.onNodeWithText("Return to breath").performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        compose.onNodeWithText("MINDFUL PAUSE").assertDoesNotExist()
    }

    @Test fun theScheduleAndADailyLimitBlockOutsideFocus() {
        val now = LocalTime.now().let { it.hour * 60 + it.minute }
        given(BlockConfig(instagram, "Instagram"), schedule = BlockSchedule(enabled = true, startMinute = now - 60, endMinute = now + 60))
        assertTrue(open(instagram))
        service.onAccessibilityEvent(AccessibilityEvent.obtain().apply { packageName = "com.android.systemui" })
        usageAccess()
        installApp(youtube, "YouTube")
        usedToday(youtube to 40L)
        given(BlockConfig(youtube, "YouTube", duringFocus = false, dailyLimitMinutes = 30))
        // The first look starts reading today's use; the next decides with it.
        open(youtube)
        compose.waitUntil(5_000) { open(youtube) }
        assertEquals(listOf(instagram, youtube), events().map { it.packageName }.reversed())
    }

    @Test fun aReelsViewIsPausedWhenOnlyFeedsAreBlocked() {
        given(BlockConfig(youtube, "YouTube", duringFocus = false, shorts = true), focus = true)
        fun screen(id: String) = AccessibilityNodeInfo.obtain().apply {
            packageName = youtube
            shadowOf(this).addChild(AccessibilityNodeInfo.obtain().apply { packageName = youtube; viewIdResourceName = "$youtube:id/$id"; isVisibleToUser = true })
        }
        assertTrue(!open(youtube, screen("watch_player")))
        assertTrue(open(youtube, screen("reel_recycler")))
    }

    @Test fun nothingIsBlockedWithoutConsentOrInSettings() {
        given(BlockConfig("com.android.settings", "Settings"), BlockConfig(instagram, "Instagram"), focus = true)
        assertTrue(!open("com.android.settings"))
        runBlocking { service.settings.flag("consent", false) }
        assertTrue(!open(instagram))
        assertEquals(emptyList<Any>(), events())
    }
}
