/*
 * Reports whether this app holds usage access and, for one calendar day, how many seconds each
 * launchable app spent in front. apps() replays usage events through a single foreground slot: a
 * resume opens it, and a pause or screen-off closes it. It then joins the per-package totals onto
 * the launcher labels. Without access, every app is still listed, with zero seconds.
 */
package com.evverix.system

import android.app.AppOpsManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Process
import com.evverix.domain.AppUsage
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.LocalDate
import java.time.ZoneId
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class UsageReader @Inject constructor(@ApplicationContext private val context: Context) {
    fun granted(): Boolean {
        val ops = context.getSystemService(AppOpsManager::class.java)
        // Only MODE_ALLOWED counts; MODE_DEFAULT or any other mode gives false.
        val mode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ops.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName) else ops.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
        return mode == AppOpsManager.MODE_ALLOWED
    }

    suspend fun apps(day: LocalDate = LocalDate.now()): List<AppUsage> = withContext(Dispatchers.IO) {
        val pm = context.packageManager
        val labels = pm.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)
            .associate { it.activityInfo.packageName to it.loadLabel(pm).toString() }
        val zone = ZoneId.systemDefault()
        val start = day.atStartOfDay(zone).toInstant().toEpochMilli()
        // For today the window ends now. For a future day start is not below end, so no events are
        // read and every total stays zero.
        val end = minOf(System.currentTimeMillis(), day.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli())
        val totals = mutableMapOf<String, Long>()
        if (granted() && start < end) {
            // Reading from a day earlier catches an app already in front at midnight, and
            // maxOf(since, start) clips its earlier time: resumed 23:50 and paused 00:10 counts as
            // 600 seconds.
            val events = context.getSystemService(UsageStatsManager::class.java).queryEvents(start - 86_400_000, end)
            var current: String? = null
            var since = start
            val event = UsageEvents.Event()
            while (events.hasNextEvent()) {
                events.getNextEvent(event)
                if (event.eventType == UsageEvents.Event.ACTIVITY_RESUMED) {
                    current?.let { totals[it] = (totals[it] ?: 0) + (event.timeStamp - maxOf(since, start)).coerceAtLeast(0) }
                    current = event.packageName
                    since = event.timeStamp
                } else if (event.eventType == UsageEvents.Event.ACTIVITY_PAUSED && current == event.packageName || event.eventType == UsageEvents.Event.SCREEN_NON_INTERACTIVE) {
                    current?.let { totals[it] = (totals[it] ?: 0) + (event.timeStamp - maxOf(since, start)).coerceAtLeast(0) }
                    current = null
                }
            }
            // An app still in front when the events run out is credited up to end.
            current?.let { totals[it] = (totals[it] ?: 0) + (end - maxOf(since, start)).coerceAtLeast(0) }
        }
        // Used packages without a launcher activity are dropped, and millisecond totals are
        // truncated to whole seconds.
        labels.filterKeys { it != context.packageName }
            .map { AppUsage(it.key, it.value, (totals[it.key] ?: 0) / 1000) }
            .sortedByDescending { it.seconds }
    }
}
