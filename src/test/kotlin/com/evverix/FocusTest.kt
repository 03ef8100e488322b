/*
 * Drives the focus screen end to end under Robolectric. Each test taps the Compose UI of
 * MainActivity and hands the service starts those taps record to a Phone, so FocusService really
 * runs. It then moves the clock with advance and checks the stored sessions, settings,
 * notification or sound player. FreshInstall runs before the activity rule, so the store is
 * cleared and onboarding is marked done before the activity first reads it. RestoreTest instead
 * persists a running session first and only then launches the activity.
 */
package com.evverix

import android.app.Notification
import android.app.NotificationManager
import android.media.MediaPlayer
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.evverix.domain.FocusMode
import com.evverix.domain.FocusSession
import com.evverix.domain.Phase
import com.evverix.system.FocusService
import com.evverix.system.TimerEngine
import com.evverix.ui.MainActivity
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class FocusTest {
    @get:Rule(order = 0) val fresh = FreshInstall(*ONBOARDED)
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()
    private val phone = Phone()
    /**
     * Lazy, so graph() is built inside the test body after FreshInstall has cleared the store, not
     * when JUnit constructs the test instance.
     */
    private val repository by lazy { graph().repository }

    private fun sessions(): List<FocusSession> = runBlocking { repository.sessions.first() }

    /**
     * Besides tapping, this asserts that the tap queued exactly one START intent and delivers it,
     * since Robolectric only records service starts.
     */
    private fun start() {
        compose.onNodeWithText("Start focus").performScrollTo().performClick()
        assertEquals(listOf("START"), phone.deliver())
        compose.waitForText("ONE THING AT A TIME")
    }

    private fun stop(button: String) {
        compose.onNodeWithText(button).performScrollTo().performClick()
        assertEquals(listOf("STOP"), phone.deliver())
        compose.waitForText("TIME TO BEGIN")
    }

    /**
     * Both 0 and 181 keep Save disabled, so the field accepts 1 to 180. With 1 minute set, 20 s
     * leave 0:40, and 41 s more (61 in all) end focus and begin the break.
     */
    @Test fun pomodoroUsesTheSavedLengthCountsDownSavesItAndTakesABreak() {
        compose.waitForText("Start focus")
        compose.onNodeWithContentDescription("Timer settings").performClick()
        val focusField = compose.onNodeWithText("专注时长（分钟）")
        listOf("0", "181").forEach {
            focusField.performTextReplacement(it)
            compose.onNodeWithText("保存").assertIsNotEnabled()
        }
        focusField.performTextReplacement("1")
        compose.onNodeWithText("保存").assertIsEnabled().performClick()
        // Settings are written asynchronously, so this waits until the store reads back 1 before
        // starting.
        compose.waitUntil(5_000) { settings().focusMinutes == 1 }
        compose.waitForText("1:00")
        start()
        advance(20)
        compose.waitForText("0:40")
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1)
        assertEquals("Focus · General", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("0:40 left", notification.extras.getString(Notification.EXTRA_TEXT))
        advance(41)
        compose.waitForText("BREATHE & RESET")
        // The session records the set 60 s, not the 61 s the clock moved, and counts as completed.
        assertEquals(listOf(60L to true), sessions().map { it.durationSeconds to it.completed })
        // Five more minutes take the break to its end and the screen back to idle.
        advance(5 * 60)
        compose.waitForText("TIME TO BEGIN")
        // Nothing here idles the main thread, where the service finishes.
        compose.waitUntil(5_000) { compose.waitForIdle(); shadowOf(phone.service).isStoppedBySelf }
    }

    /**
     * Open focus counts up, so 90 s show as 1:30, and Finish & save stores the session as
     * completed with the time actually spent.
     */
    @Test fun openFocusCountsUpAndFinishAndSaveStoresIt() {
        compose.waitForText("Start focus")
        compose.onNodeWithText("Open focus").performClick()
        start()
        advance(90)
        compose.waitForText("1:30")
        stop("Finish & save")
        assertEquals(listOf(90L to true), sessions().map { it.durationSeconds to it.completed })
    }

    /**
     * Ending a countdown early keeps the 120 s spent but marks the session not completed.
     */
    @Test fun endEarlyStoresAnInterruptedSession() {
        compose.waitForText("Start focus")
        start()
        advance(120)
        stop("End early")
        assertEquals(listOf(120L to false), sessions().map { it.durationSeconds to it.completed })
    }

    @Test fun strictSessionHidesStopLocksRulesAndEmergencyExitEndsIt() {
        compose.waitForText("Start focus")
        // onNode needs exactly one match, so the strict switch is the single toggleable node here;
        // the test waits for the store to read strict before starting.
        compose.onNode(isToggleable()).performScrollTo().performClick()
        compose.waitUntil(5_000) { settings().strict }
        start()
        // In strict mode End early does not exist; the session ends further down through Emergency
        // exit and its confirmation instead.
        compose.onNodeWithText("End early").assertDoesNotExist()
        // Blocking rules are locked too, and the view model's error shows in the snackbar.
        compose.onNodeWithText("Block").performClick()
        compose.waitForText("Daily focus schedule")
        compose.onNode(isToggleable()).performClick()
        compose.waitForText("Blocking rules are locked", substring = true)
        assertNull(runBlocking { repository.schedule.first() })
        compose.onNodeWithText("Focus").performClick()
        advance(30)
        compose.onNodeWithText("Emergency exit").performScrollTo().performClick()
        compose.onNodeWithText("End session").performClick()
        // The stop is delivered here rather than through stop(), because ending takes a second tap
        // on End session.
        assertEquals(listOf("STOP"), phone.deliver())
        compose.waitForText("TIME TO BEGIN")
        assertEquals(listOf(false), sessions().map { it.completed })
    }

    /**
     * A whitespace-only name keeps Add disabled. A padded one is stored trimmed, becomes the
     * selected subject and tags the next session.
     */
    @Test fun aNewSubjectIsTrimmedAndCarriedByTheSession() {
        compose.waitForText("Reading")
        listOf("General", "Coding", "Physics", "Reading").forEach { compose.onNodeWithText(it).assertExists() }
        compose.onNodeWithText("Start focus").performScrollTo()
        compose.onNodeWithText("+ Add").performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement("   ")
        compose.onNodeWithText("Add").assertIsNotEnabled()
        compose.onNode(hasSetTextAction()).performTextReplacement("  Algebra  ")
        compose.onNodeWithText("Add").performClick()
        compose.waitForText("Algebra")
        compose.onNodeWithText("Algebra").assertIsSelected()
        assertTrue(runBlocking { repository.tags.first() }.any { it.name == "Algebra" })
        start()
        advance(60)
        stop("End early")
        assertEquals(listOf("Algebra"), sessions().map { it.tag })
    }

    @Test fun chosenSoundIsSavedCarriedAndPlayedWhileFocusing() {
        // ShadowMediaPlayer must know a source's media info before it can prepare it; this gives
        // every source 60 000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        compose.waitForText("Start focus")
        compose.onNodeWithText("Strict mode").performScrollTo()
        compose.onNodeWithText("Rain").performClick()
        compose.waitUntil(5_000) { settings().sound == "Rain" }
        start()
        assertEquals("Rain", graph().timer.state.value.sound)
        // The service's private player field is read by reflection. It holds a looping player
        // while focusing, is still playing after the sound changes, and is null once the session
        // stops.
        val player = FocusService::class.java.getDeclaredField("player").apply { isAccessible = true }
        val rain = player.get(phone.service) as MediaPlayer
        assertTrue(rain.isPlaying && rain.isLooping)
        compose.onNodeWithText("Strict mode").performScrollTo()
        compose.onNodeWithText("White noise").performClick()
        // Changing the sound mid-session updates the engine state, which this wait polls.
        compose.waitUntil(5_000) { graph().timer.state.value.sound == "White noise" }
        assertTrue((player.get(phone.service) as MediaPlayer).isPlaying)
        stop("End early")
        assertNull(player.get(phone.service))
    }
}

@RunWith(RobolectricTestRunner::class)
class RestoreTest {
    @get:Rule(order = 0) val fresh = FreshInstall(*ONBOARDED)
    /**
     * An empty compose rule, because the activity must launch only after the session below is
     * persisted.
     */
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    @Test fun aRunningSessionSurvivesTheAppStartingAgain() {
        // The engine of the process that ran before this one started a session and persisted it.
        val graph = graph()
        // Starts a pomodoro tagged Physics on its own engine, so only the persisted state links it
        // to the activity launched next.
        runBlocking { TimerEngine(graph.repository, graph.settings, app).start(FocusMode.POMODORO, "Physics") }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("ONE THING AT A TIME")
            // A fresh Phone sees exactly one RESTORE start from the launch, and the shared timer
            // state then reads focus on Physics.
            assertEquals(listOf("RESTORE"), Phone().deliver())
            assertEquals(Phase.FOCUS to "Physics", graph.timer.state.value.let { it.phase to it.tag })
            compose.onNodeWithText("End early").assertExists()
            assertFalse(shadowOf(app).nextStartedService != null)
        }
    }
}
