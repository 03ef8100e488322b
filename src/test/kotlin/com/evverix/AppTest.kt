package com.evverix

import android.content.ComponentName
import android.provider.Settings
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.Lifecycle
import com.evverix.system.RegainAccessibilityService
import com.evverix.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FirstLaunchTest {
    @get:Rule(order = 0) val fresh = FreshInstall()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test fun welcomeAccountChoiceAndPermissionsLeadToTheTabs() {
        compose.waitForText("Continue")
        compose.onNodeWithText("ekagrio").assertExists()
        compose.onNodeWithText("One thing.", substring = true).assertExists()
        compose.onNodeWithText("Continue").performScrollTo().performClick()
        compose.onNodeWithText("A little distance.", substring = true).assertExists()
        // Back steps back a page instead of leaving.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithText("One thing.", substring = true).assertExists()
        compose.onNodeWithText("Continue").performScrollTo().performClick()
        compose.onNodeWithText("Continue").performScrollTo().performClick()
        compose.onNodeWithText("Get started").performScrollTo().performClick()
        compose.waitForText("Continue without an account")
        assertTrue(settings().introSeen)
        compose.onNodeWithText("Continue without an account").performScrollTo().performClick()
        compose.waitForText("What blocking needs.")
        assertTrue(settings().accountChoiceMade)
        compose.onNodeWithText("Usage access").assertExists()
        compose.onNodeWithText("Accessibility service").assertExists()
        // A new install has only notifications, and only accesses that can be granted are listed.
        assertEquals(3, compose.onAllNodesWithText("Not allowed").fetchSemanticsNodes().size)
        // The usage page opens from its Allow button.
        compose.onAllNodesWithText("Allow")[0].performClick()
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).nextStartedActivity.action)
        compose.onNode(isToggleable()).performScrollTo().assertIsOff().performClick()
        compose.waitUntil(5_000) { settings().consent }
        compose.onNodeWithText("Continue").performScrollTo().performClick()
        compose.waitForText("Start focus")
        assertTrue(settings().onboarded)
        listOf("Focus", "Block", "Insights", "Access", "Account").forEach { compose.onNodeWithText(it).assertExists() }
    }

    @Test fun skipFinishesTheWelcomeFromAnyPage() {
        compose.waitForText("Continue")
        compose.onNodeWithText("Continue").performScrollTo().performClick()
        compose.onNodeWithText("Skip").performClick()
        compose.waitForText("Continue without an account")
        assertTrue(settings().introSeen)
    }
}

@RunWith(RobolectricTestRunner::class)
class OnboardedLaunchTest {
    @get:Rule(order = 0) val fresh = FreshInstall(*ONBOARDED)
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test fun goesStraightToTheTabsAndEachTabKeepsItsState() {
        compose.waitForText("Start focus")
        compose.onNodeWithText("Open focus").performClick()
        compose.onNodeWithText("Insights").performClick()
        compose.waitForText("Look how far", substring = true)
        compose.onNodeWithText("Focus").performClick()
        compose.waitForText("Start focus")
        compose.onNodeWithText("Open focus").assertIsSelected()
        compose.onNodeWithText("00:00").assertExists()
    }

    @Test fun accessTabShowsWhatTheSystemReportsAfterResume() {
        compose.waitForText("Start focus")
        compose.onNodeWithText("Access").performClick()
        compose.waitForText("What blocking needs.")
        assertEquals(3, compose.onAllNodesWithText("Not allowed").fetchSemanticsNodes().size)
        // Granted in the system's pages while the app was away.
        usageAccess()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, ComponentName(app, RegainAccessibilityService::class.java).flattenToShortString())
        compose.activityRule.scenario.moveToState(Lifecycle.State.CREATED).moveToState(Lifecycle.State.RESUMED)
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Allowed").fetchSemanticsNodes().size == 3 }
        // Drawing over apps is left.
        assertEquals(1, compose.onAllNodesWithText("Not allowed").fetchSemanticsNodes().size)
        assertEquals(1, compose.onAllNodesWithText("Allow").fetchSemanticsNodes().size)
        compose.onNodeWithText("Continue").assertDoesNotExist()
    }
}
