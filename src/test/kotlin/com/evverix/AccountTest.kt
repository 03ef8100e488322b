package com.evverix

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.evverix.ui.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class GoogleSignInTest {
    @get:Rule(order = 0) val fresh = FreshInstall("introSeen")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test fun signingInDuringOnboardingMovesOnAndTheAccountTabShowsTheAccountUntilSignOut() {
        compose.waitForText("Continue with Google")
        compose.onNodeWithText("Continue with Google").performScrollTo().performClick()
        compose.waitForText("What blocking needs.")
        assertTrue(settings().accountChoiceMade)
        compose.onNodeWithText("Continue").performScrollTo().performClick()
        compose.waitForText("Start focus")
        compose.onNodeWithText("Account").performClick()
        compose.waitForText("Local Student")
        compose.onNodeWithText("student@localhost").assertExists()
        compose.onNodeWithText("Sign out").performScrollTo().performClick()
        compose.waitForText("Continue with Google")
    }
}

@RunWith(RobolectricTestRunner::class)
class PhoneSignInTest {
    @get:Rule(order = 0) val fresh = FreshInstall(*ONBOARDED)
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label, substring = true))
    private fun tap(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()
    private fun sentCode() = ShadowLog.getLogsForTag("FirebaseAuthStandIn").last().msg.takeLast(6)

    @Test fun aCodeSignsInOnlyWhenRightAndResendWaitsForTheCountdown() {
        compose.waitForText("Start focus")
        compose.onNodeWithText("Account").performClick()
        compose.waitForText("Send code")
        field("Phone number").performTextReplacement("98765 43210")
        tap("Send code")
        compose.waitForText("Include your country code", substring = true)
        field("Phone number").performTextReplacement("+91 98765 43210")
        tap("Send code")
        compose.waitForText("Code sent to +919876543210")
        advance(1)
        compose.waitForText("Resend in 59 s")
        compose.onNodeWithText("Resend in 59 s").assertIsNotEnabled()
        field("Six-digit code").performTextReplacement("12345")
        tap("Verify")
        compose.waitForText("Enter the six-digit code from your SMS.")
        field("Six-digit code").performTextReplacement(if (sentCode() == "000000") "111111" else "000000")
        tap("Verify")
        compose.waitForText("That code is incorrect. Check the SMS and try again.")
        tap("Dismiss")
        advance(60)
        compose.waitForText("Resend code")
        compose.onNodeWithText("Resend code").assertIsEnabled().performClick()
        compose.waitUntil(5_000) { ShadowLog.getLogsForTag("FirebaseAuthStandIn").size == 2 }
        field("Six-digit code").performTextReplacement(sentCode())
        tap("Verify")
        compose.waitForText("+919876543210")
        tap("Delete account")
        compose.onNodeWithText("Delete").performClick()
        compose.waitForText("Continue with Google")
    }
}
