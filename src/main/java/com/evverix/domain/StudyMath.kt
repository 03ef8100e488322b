/*
 * Computes study streaks, turns epoch milliseconds into local date strings and decides when an app
 * should be blocked.
 */
package com.evverix.domain

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

object StudyMath {
    fun streak(days: Set<LocalDate>, today: LocalDate = LocalDate.now()): Streak {
        var longest = 0
        var run = 0
        var last: LocalDate? = null
        // After sorting, a day extends the run only if it falls exactly one day after the previous
        // one, so days 3, 4 and 6 give runs 1, 2, 1.
        days.sorted().forEach { day ->
            run = if (last?.plusDays(1) == day) run + 1 else 1
            longest = maxOf(longest, run)
            last = day
        }
        // The current streak still counts back from yesterday when today has no study yet.
        var probe = if (today in days) today else today.minusDays(1)
        var current = 0
        while (probe in days) {
            current++
            probe = probe.minusDays(1)
        }
        return Streak(current, longest)
    }

    fun date(epoch: Long): String = Instant.ofEpochMilli(epoch).atZone(ZoneId.systemDefault()).toLocalDate().toString()

    fun shouldBlock(focus: Boolean, duringFocus: Boolean, usedSeconds: Long, dailyLimitMinutes: Int): Boolean =
        (focus && duringFocus) || (dailyLimitMinutes > 0 && usedSeconds >= dailyLimitMinutes * 60L)
}
