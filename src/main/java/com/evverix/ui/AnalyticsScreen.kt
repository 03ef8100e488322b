/*
 * Builds a scrolling progress dashboard from the view model's flows of sessions, streak days,
 * usage logs, events, app totals and blocks. On each composition it collects those flows as
 * lifecycle-aware state and derives a seven-day window (oldest first, ending today) along with
 * totals over it. Those values feed the stat tiles and the cards. Stat and AnalyticsCard give
 * every tile and card the same Panel container and padding. The three Canvas charts scale against
 * floored maxima so small totals don't fill the plot, and the screen-time chart only appears when
 * usage permission is granted.
 */
package com.evverix.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.evverix.domain.StudyMath
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale

@Composable
fun AnalyticsScreen(vm: RegainViewModel) {
    RefreshUsage(vm)
    val sessions by vm.sessions.collectAsStateWithLifecycle()
    val streakDays by vm.streaks.collectAsStateWithLifecycle()
    val logs by vm.logs.collectAsStateWithLifecycle()
    val events by vm.events.collectAsStateWithLifecycle()
    val apps by vm.apps.collectAsStateWithLifecycle()
    val blocks by vm.blocks.collectAsStateWithLifecycle()
    val permission = rememberPermissions()

    val today = LocalDate.now()
    // Counting down from 6 to 0 puts the oldest day first and today at index 6; todaySeconds and
    // the left-to-right chart order both rely on that.
    val weekDays = (6L downTo 0L).map(today::minusDays)
    // Streak rows whose day string fails to parse are dropped instead of throwing, and the set
    // collapses duplicate days before the streak is computed.
    val uniqueDays = streakDays.mapNotNull { runCatching { LocalDate.parse(it.day) }.getOrNull() }.toSet()
    val streak = StudyMath.streak(uniqueDays, today)
    // Days are matched as strings, so session days must use the same ISO form that
    // LocalDate.toString produces or they silently drop out.
    val weekSessions = sessions.filter { it.day in weekDays.map(LocalDate::toString) }
    // Sorting fixes each tag's index, which decides both its TagColors entry and its stacking
    // position in the bars and legend.
    val tags = weekSessions.map { it.tag }.distinct().sorted()
    // Produces one total per weekDays entry, with zero for empty days, so the list always has
    // seven values aligned by index with weekDays.
    val weekSeconds = weekDays.map { day -> weekSessions.filter { it.day == day.toString() }.sumOf { it.durationSeconds } }
    val weekTotal = weekSeconds.sum()
    // Today is the last weekDays entry, so its total is the last element.
    val todaySeconds = weekSeconds.last()
    // The set union with blocked packages removes duplicates, so no log row is counted twice when
    // filtering below.
    val socialApps = setOf(
        "com.instagram.android", "com.google.android.youtube", "com.twitter.android",
        "com.zhiliaoapp.musically", "com.facebook.katana", "com.snapchat.android"
    ) + blocks.map { it.packageName }
    val socialDaily = weekDays.map { day ->
        logs.filter { it.day == day.toString() && it.packageName in socialApps }.sumOf { it.seconds }
    }
    // These two totals cover every package in the logs, not just the social set, and feed only the
    // day-over-day insight text.
    val yesterdaySeconds = logs.filter { it.day == today.minusDays(1).toString() }.sumOf { it.seconds }
    val previousSeconds = logs.filter { it.day == today.minusDays(2).toString() }.sumOf { it.seconds }
    // Both days need at least one log row; otherwise a day with no rows would compare as zero.
    val hasTrendData = logs.any { it.day == today.minusDays(1).toString() } &&
        logs.any { it.day == today.minusDays(2).toString() }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp)
    ) {
        Eyebrow("PROGRESS, NOT PERFECTION")
        Text("Look how far\nyou’ve come.", style = MaterialTheme.typography.headlineLarge)

        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            // Integer division floors, so 119 seconds shows as 1 min.
            Stat("Today’s focus", "${todaySeconds / 60} min", Modifier.weight(1f))
            // Example: 5,400 seconds / 3,600 gives "1.5 h"; the default locale picks the decimal
            // separator.
            Stat("This week", "%.1f h".format(Locale.getDefault(), weekTotal / 3_600f), Modifier.weight(1f))
        }

        AnalyticsCard("Your study rhythm", "Last 7 days · actual focus time, including interrupted work") {
            // With a one-hour floor, a best day of 30 minutes fills half the height instead of the
            // whole bar.
            val maxSeconds = (weekSeconds.maxOrNull() ?: 0L).coerceAtLeast(3_600L)
            Canvas(
                Modifier
                    .fillMaxWidth()
                    .height(150.dp)
                    .semantics {
                        // Gives screen readers one phrase per day, since the drawn bars carry no
                        // text.
                        contentDescription = weekDays.zip(weekSeconds).joinToString { (day, seconds) ->
                            "$day: ${seconds / 60} focus minutes"
                        }
                    }
            ) {
                val columnWidth = size.width / 7f
                val barWidth = columnWidth * 0.55f
                weekDays.forEachIndexed { index, day ->
                    val left = index * columnWidth + columnWidth * 0.225f
                    // A full-height translucent track sits behind the stacked segments.
                    drawRect(Panel.copy(alpha = .8f), Offset(left, 0f), Size(barWidth, size.height))
                    var bottom = size.height
                    // Stack one segment per tag from the bottom up
                    tags.forEachIndexed { tagIndex, tag ->
                        val seconds = weekSessions.filter { it.day == day.toString() && it.tag == tag }.sumOf { it.durationSeconds }
                        // A day's tag segments add up to that day's total, and maxSeconds is at
                        // least the largest total, so a stack never rises past the canvas top.
                        val height = seconds / maxSeconds.toFloat() * size.height
                        drawRect(TagColors[tagIndex % TagColors.size], Offset(left, bottom - height), Size(barWidth, height))
                        bottom -= height
                    }
                }
            }
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceAround) {
                // Labels follow the same oldest-first order and are spread with SpaceAround to sit
                // roughly under the seven equal columns.
                weekDays.forEach { Text(it.dayOfWeek.getDisplayName(TextStyle.NARROW, Locale.getDefault()), color = Muted, style = MaterialTheme.typography.labelSmall) }
            }
            if (tags.isEmpty()) Text("Your first focus session will appear here.", color = Muted)
            tags.forEachIndexed { index, tag ->
                val seconds = weekSessions.filter { it.tag == tag }.sumOf { it.durationSeconds }
                // Uses the same index-to-color rule as the bar segments, so the legend matches the
                // chart.
                Text("● $tag · ${seconds / 60} min", color = TagColors[index % TagColors.size], style = MaterialTheme.typography.bodySmall)
            }
        }

        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            Stat("Current streak", "${streak.current} days", Modifier.weight(1f))
            Stat("Personal best", "${streak.longest} days", Modifier.weight(1f))
        }

        AnalyticsCard("Show up for yourself", "12 weeks · completed sessions of at least one minute") {
            // The 84 days run oldest first. index / 7 picks the column and index % 7 the row, so
            // index 83 (today) lands in column 11, row 6.
            val days = (83L downTo 0L).map(today::minusDays)
            Canvas(
                Modifier
                    .fillMaxWidth()
                    .height(110.dp)
                    .semantics {
                        // The description counts streak days, while the cells are shaded by
                        // qualifying sessions.
                        val active = days.count { it in uniqueDays }
                        contentDescription = "Activity in the past 84 days: $active study days"
                    }
            ) {
                val gap = 4.dp.toPx()
                // Takes the smaller of the widths that fit 12 columns across and 7 rows down with
                // 4 dp gaps, keeping the cells square.
                val cellSize = ((size.width - gap * 11) / 12f).coerceAtMost((size.height - gap * 6) / 7f)
                // 12 columns of 7 days each
                days.forEachIndexed { index, day ->
                    val active = sessions.count { it.day == day.toString() && it.completed && it.durationSeconds >= 60 }
                    // Example: one qualifying session gives alpha 0.48 and two give 0.66; four or
                    // more reach the 1.0 cap.
                    val color = if (active == 0) Color(0xFF2C3745) else Amber.copy(alpha = (0.30f + active * 0.18f).coerceAtMost(1f))
                    drawRoundRect(
                        color = color,
                        topLeft = Offset((index / 7) * (cellSize + gap), (index % 7) * (cellSize + gap)),
                        size = Size(cellSize, cellSize),
                        cornerRadius = CornerRadius(3.dp.toPx())
                    )
                }
            }
            Text("A streak counts on the day a session starts. Interrupted sessions do not extend it.", color = Muted, style = MaterialTheme.typography.bodySmall)
        }

        AnalyticsCard("Make space beyond the scroll", "Social apps + your configured distractions · minutes / day") {
            if (!permission.usage) {
                Text("Enable usage access to view real screen-time trends.", color = Muted)
            } else {
                // The floor of 60 keeps a week of near-zero values from stretching to the chart's
                // full height.
                val maxMinutes = (socialDaily.maxOrNull() ?: 0L).coerceAtLeast(60L)
                Canvas(
                    Modifier
                        .fillMaxWidth()
                        .height(100.dp)
                        .semantics {
                            contentDescription = weekDays.zip(socialDaily).joinToString { (day, seconds) ->
                                "$day: ${seconds / 60} distraction minutes"
                            }
                        }
                ) {
                    // x spreads the seven points from 0 to the full width. The 0.9 factor keeps
                    // the highest point a tenth of the height below the top edge.
                    val points = socialDaily.mapIndexed { index, seconds ->
                        Offset(
                            x = index * size.width / 6f,
                            y = size.height - (seconds.toFloat() / maxMinutes * size.height * 0.9f)
                        )
                    }
                    // Seven points give six connecting segments.
                    points.zipWithNext().forEach { (a, b) ->
                        drawLine(Color(0xFFA9C7B3), a, b, strokeWidth = 3.dp.toPx())
                    }
                    points.forEach { drawCircle(Amber, radius = 4.dp.toPx(), center = it) }
                }
                // Sums seconds over every entry in apps, then floors the total to whole minutes.
                Text("Today’s total screen time: ${apps.sumOf { it.seconds } / 60} min", color = Muted)
                // Example: 4,200 s two days ago and 3,000 s yesterday gives "20 fewer screen
                // minutes". Equal totals take the first branch and report 0 fewer.
                val insight = if (!hasTrendData) "Time saved: collecting two complete days for comparison."
                else if (yesterdaySeconds <= previousSeconds) "${(previousSeconds - yesterdaySeconds) / 60} fewer screen minutes yesterday than the day before."
                else "${(yesterdaySeconds - previousSeconds) / 60} more screen minutes yesterday than the day before."
                Text(insight, color = Amber)
                Text(
                    "Day-to-day change is a comparison, not proof of time saved by blocking. Android usage history may be incomplete.",
                    color = Muted,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // Sits outside the permission check, so the pause count shows even without usage
            // access.
            Text("${events.count { it.day == today.toString() }} mindful pauses today", style = MaterialTheme.typography.titleMedium)
        }

        AnalyticsCard("Recent sessions", "Your effort, recorded locally") {
            if (sessions.isEmpty()) Text("Start a session to build your history.", color = Muted)
            // Shows the first ten sessions in the order the view model supplies them.
            sessions.take(10).forEach { session ->
                Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
                    Column(Modifier.weight(1f), Arrangement.Top, Alignment.Start) {
                        Text(session.tag)
                        Text(
                            "${session.day} · ${if (session.completed) "Completed" else "Interrupted"}",
                            color = Muted,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    Text("${session.durationSeconds / 60} min", color = Amber)
                }
            }
        }
    }
}

/**
 * Label-over-value tile; callers pass weight modifiers so paired tiles split a row evenly.
 */
@Composable
private fun Stat(label: String, value: String, modifier: Modifier) {
    Card(modifier = modifier, colors = CardDefaults.cardColors(containerColor = Panel)) {
        Column(Modifier.padding(18.dp), Arrangement.spacedBy(8.dp), Alignment.Start) {
            Text(label, color = Muted, style = MaterialTheme.typography.bodySmall)
            Text(value, color = Amber, style = MaterialTheme.typography.headlineSmall)
        }
    }
}

/**
 * The content lambda runs with a ColumnScope receiver, so callers can use column-only modifiers,
 * and it is placed below the title and subtitle with 14 dp spacing.
 */
@Composable
private fun AnalyticsCard(title: String, subtitle: String, content: @Composable ColumnScope.() -> Unit) {
    Card(colors = CardDefaults.cardColors(containerColor = Panel)) {
        Column(Modifier.padding(18.dp), Arrangement.spacedBy(14.dp), Alignment.Start) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            Text(subtitle, color = Muted, style = MaterialTheme.typography.bodySmall)
            content()
        }
    }
}

/**
 * The colors are used by tag index modulo the list size, so a sixth tag reuses the first color.
 */
private val TagColors = listOf(Amber, Color(0xFFA9C7B3), Color(0xFF9AADE0), Color(0xFFDB9CBA), Color(0xFF88C9CB))
