/*
 * Checks pure rules on the plain JVM runner. Each test feeds fixed inputs to a domain or UI helper
 * and asserts the result, with no shared state.
 */
package com.evverix

import com.evverix.domain.BlockWindow
import com.evverix.domain.PhoneInput
import com.evverix.domain.ShortFeedDetector
import com.evverix.domain.Streak
import com.evverix.domain.StudyMath
import com.evverix.ui.accountError
import com.evverix.ui.duration
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.auth.FirebaseAuthException
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The plain rules the jobs rest on. */
class RulesTest {
    /**
     * Times are minutes of the day. A 540 to 1020 window includes its start but not its end. A
     * 1320 to 360 window runs across midnight, so 100 is inside and 600 is not. Equal ends give an
     * empty window, and a disabled window is not active.
     */
    @Test fun theScheduleWindowWrapsOvernightAndAnEqualOneIsEmpty() {
        assertTrue(BlockWindow.active(true, 540, 1020, 540))
        assertFalse(BlockWindow.active(true, 540, 1020, 1020))
        assertTrue(BlockWindow.active(true, 1320, 360, 100))
        assertFalse(BlockWindow.active(true, 1320, 360, 600))
        assertFalse(BlockWindow.active(true, 600, 600, 600))
        assertFalse(BlockWindow.active(false, 540, 1020, 600))
    }

    @Test fun aStreakSurvivesAnUnloggedTodayAndBreaksOnAGap() {
        val today = LocalDate.of(2026, 3, 10)
        // The two days before today are logged, then a gap, then four days. An unlogged today
        // keeps the current streak at 2; two days later it is 0, and the best stays 4.
        val days = setOf(9L, 8L, 6L, 5L, 4L, 3L).map { LocalDate.of(2026, 3, it.toInt()) }.toSet()
        assertEquals(Streak(2, 4), StudyMath.streak(days, today))
        assertEquals(Streak(0, 4), StudyMath.streak(days, today.plusDays(2)))
    }

    /**
     * A 30-minute limit trips at 1 800 s but not at 1 799 s, and a zero limit does not trip even
     * at 10 000 s.
     */
    @Test fun aBlockIsDueDuringFocusOrPastAPositiveLimit() {
        assertTrue(StudyMath.shouldBlock(true, true, 0, 0))
        assertFalse(StudyMath.shouldBlock(true, false, 10_000, 0))
        assertFalse(StudyMath.shouldBlock(false, true, 1_799, 30))
        assertTrue(StudyMath.shouldBlock(false, false, 1_800, 30))
    }

    @Test fun phoneNumbersNeedACountryCodeAndCodesSixDigits() {
        // Spaces, brackets and dashes are dropped. Numbers without a leading + or starting with 0
        // are refused, and a code needs six digits, a leading zero allowed.
        assertEquals("+919876543210", PhoneInput.normalize("+91 (98765) 43-210"))
        assertNull(PhoneInput.normalize("9876543210"))
        assertNull(PhoneInput.normalize("+0123456789"))
        assertTrue(PhoneInput.validCode("012345"))
        assertFalse(PhoneInput.validCode("12345"))
    }

    @Test fun shortFeedsAreKnownOnlyInTheirOwnApp() {
        assertTrue(ShortFeedDetector.matches("com.google.android.youtube", "com.google.android.youtube:id/reel_recycler"))
        assertTrue(ShortFeedDetector.matches("com.instagram.android", "com.instagram.android:id/clips_viewer_root"))
        assertFalse(ShortFeedDetector.matches("com.instagram.android", "com.google.android.youtube:id/reel_recycler"))
        assertFalse(ShortFeedDetector.matches("com.google.android.youtube", null))
    }

    @Test fun signInErrorsReadAsWords() {
        assertEquals("That code is incorrect. Check the SMS and try again.", accountError(FirebaseAuthException("ERROR_INVALID_VERIFICATION_CODE", "")))
        assertEquals("We couldn't verify your account. Please try again or use another sign-in method.", accountError(FirebaseAuthException("ERROR_SOMETHING_NEW", "")))
        assertEquals("Check your internet connection and try again.", accountError(FirebaseNetworkException("")))
        assertEquals("Sign-in is unavailable.", accountError(IllegalStateException()))
    }

    /**
     * 3725 s is 62 min 5 s; minutes are not carried into hours.
     */
    @Test fun durationsKeepMinutesPastAnHour() = assertEquals("62:05", duration(3725))
}
