/*
 * Seeds sessions, usage logs and block events through the repository, opens the Insights tab and
 * checks the figures shown. A second test, with nothing stored, checks each empty-state message.
 */
package com.evverix

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.evverix.domain.FocusSession
import com.evverix.ui.MainActivity
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InsightsTest {
    @get:Rule(order = 0) val fresh = FreshInstall(*ONBOARDED)
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private fun insights() {
        compose.waitForText("Start focus")
        compose.onNodeWithText("Insights").performClick()
        compose.waitForText("Look how far", substring = true)
    }

    @Test fun showsWhatStorageHolds() {
        // The zone is set before LocalDate.now runs, so today and the 10:00 session stamps use the
        // same midday zone.
        middayZone()
        usageAccess()
        val today = LocalDate.now()
        fun session(daysAgo: Long, tag: String, minutes: Long, completed: Boolean = true) = today.minusDays(daysAgo).let {
            FocusSession("$daysAgo-$tag", it.atTime(10, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), minutes * 60, it.toString(), tag, completed)
        }
        runBlocking {
            val repository = graph().repository
            // Today holds 25 + 10 = 35 min. With the two days before, that is 85 min, shown as 1.4
            // h and split Physics 55, Coding 10, Reading 20. The four 5-minute days 10 to 13 back
            // stay out of those figures but make the best streak of 4 days, while days 0 to 2 make
            // the current 3.
            listOf(session(0, "Physics", 25), session(0, "Coding", 10, completed = false), session(1, "Physics", 30), session(2, "Reading", 20))
                .plus((10L..13L).map { session(it, "Physics", 5) })
                .forEach { repository.saveSession(it) }
            // 3000 s yesterday against 4200 s the day before is 50 against 70 min, so 20 fewer
            // screen minutes; the two blocks below give 2 pauses today.
            repository.saveUsage(listOf(com.evverix.domain.UsageLog(today.minusDays(1).toString(), "com.instagram.android", 3000)))
            repository.saveUsage(listOf(com.evverix.domain.UsageLog(today.minusDays(2).toString(), "com.instagram.android", 4200)))
            repeat(2) { repository.recordBlock("com.instagram.android") }
        }
        insights()
        compose.waitForText("35 min")
        listOf(
            "1.4 h", "● Coding · 10 min", "● Physics · 55 min", "● Reading · 20 min", "3 days", "4 days",
            "20 fewer screen minutes yesterday than the day before.", "2 mindful pauses today", "$today · Interrupted",
        ).forEach { compose.onNodeWithText(it).assertExists() }
    }

    @Test fun showsItsEmptyStateWithNoData() {
        insights()
        listOf(
            "0 min", "0.0 h", "Your first focus session will appear here.", "Enable usage access to view real screen-time trends.",
            "0 mindful pauses today", "Start a session to build your history.",
        ).forEach { compose.onNodeWithText(it).assertExists() }
    }
}
