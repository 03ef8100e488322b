package com.evverix

import android.app.AppOpsManager
import android.app.Application
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.Process
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.evverix.data.regainStore
import com.evverix.system.FocusService
import com.evverix.system.RegainAccessibilityService
import java.time.Duration
import java.time.LocalTime
import java.time.ZoneOffset
import java.util.TimeZone
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowSystemClock

val app: Application get() = ApplicationProvider.getApplicationContext()

val ONBOARDED = arrayOf("introSeen", "accountChoiceMade", "onboarded")

/**
 * A fresh install with the given flags set. DataStore keeps one store per process, so the settings
 * the last test wrote are cleared first.
 */
class FreshInstall(private vararg val flags: String) : ExternalResource() {
    override fun before() = runBlocking<Unit> {
        app.regainStore.edit { prefs -> prefs.clear(); flags.forEach { prefs[booleanPreferencesKey(it)] = true } }
        usageAccess(AppOpsManager.MODE_IGNORED)
        // No platform credential service, so androidx.credentials asks the provider the manifest names.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
    }
}

/** The app's own singletons, as Hilt injects them into the blocker service. */
fun graph(): RegainAccessibilityService = Robolectric.buildService(RegainAccessibilityService::class.java).create().get()

/** Acts as the phone: hands each recorded startForegroundService intent to the one FocusService. */
class Phone {
    private var focus: ServiceController<FocusService>? = null
    private var startId = 0
    val service: FocusService? get() = focus?.get()

    fun deliver(): List<String?> {
        val actions = mutableListOf<String?>()
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            actions += intent.action
            if (focus?.let { shadowOf(it.get()).isStoppedBySelf } == true) focus?.destroy().also { focus = null }
            val controller = focus ?: Robolectric.buildService(FocusService::class.java, intent).create().also { focus = it }
            controller.withIntent(intent).startCommand(0, ++startId)
        }
        return actions
    }
}

/**
 * Lets the work that other threads (Room, DataStore) hand back to the main thread run first, as it
 * would on a phone while time passes, then moves the clock on.
 */
fun advance(seconds: Long) {
    repeat(20) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() }
    ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds))
    shadowOf(Looper.getMainLooper()).idle()
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

fun usageAccess(mode: Int = AppOpsManager.MODE_ALLOWED) = shadowOf(app.getSystemService(AppOpsManager::class.java))
    .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, mode)

/** A launcher app on the phone. */
fun installApp(pkg: String, label: String) {
    val appInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
    val info = ResolveInfo().apply { nonLocalizedLabel = label; activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main"; applicationInfo = appInfo } }
    shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info)
    shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = appInfo })
    shadowOf(app.packageManager).setApplicationIcon(pkg, ColorDrawable(Color.MAGENTA))
}

fun settings() = runBlocking { graph().settings.settings.first() }

/** A zone where it is midday now, so the usage a test sets for the last hours falls on today. */
fun middayZone() = TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - LocalTime.now(ZoneOffset.UTC).hour)))

/** Today's use on the phone: each app in front for the given minutes, one after another, ending now. */
fun usedToday(vararg minutes: Pair<String, Long>) {
    val usage = shadowOf(app.getSystemService(UsageStatsManager::class.java))
    var at = System.currentTimeMillis() - minutes.sumOf { it.second } * 60_000 - 60_000
    minutes.forEach { (pkg, min) ->
        usage.addEvent(pkg, at, UsageEvents.Event.ACTIVITY_RESUMED)
        at += min * 60_000
        usage.addEvent(pkg, at, UsageEvents.Event.ACTIVITY_PAUSED)
    }
}
