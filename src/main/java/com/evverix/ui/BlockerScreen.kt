/*
 * Builds the app-blocking screen from a view model's state flows. It refreshes usage on first
 * composition and on each resume, then lists the permission prompt, the schedule card, a search
 * field, the configured blocks and the installed apps filtered by the search text. Tapping an app
 * opens BlockDialog, which saves or removes a BlockConfig through the view model. ScheduleDialog
 * edits the window as "HH:MM" text and converts it to minutes of the day with clock and
 * parseClock. App icons decode on the IO dispatcher and show a placeholder until they are ready.
 */
package com.evverix.ui

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.evverix.domain.AppUsage
import com.evverix.domain.BlockConfig
import com.evverix.domain.BlockSchedule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Refreshes usage data when first composed and again on every resume.
@Composable
fun RefreshUsage(vm: RegainViewModel) {
    val owner = LocalLifecycleOwner.current
    DisposableEffect(owner) {
        // Only ON_RESUME triggers a refresh; other lifecycle events are ignored.
        val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_RESUME) vm.refresh() }
        owner.lifecycle.addObserver(observer)
        vm.refresh()
        // Removing the observer on dispose stops a screen that has left composition from
        // refreshing on later resumes.
        onDispose { owner.lifecycle.removeObserver(observer) }
    }
}

@Composable
fun BlockerScreen(vm: RegainViewModel) {
    // This runs on every recomposition, but the DisposableEffect inside only restarts when the
    // lifecycle owner changes.
    RefreshUsage(vm)
    val apps by vm.apps.collectAsStateWithLifecycle()
    val blocks by vm.blocks.collectAsStateWithLifecycle()
    // The State holder is kept, not just its value, because BlockerScreenCardItem receives the
    // holder while the dialog below reads the value.
    val scheduleState = vm.schedule.collectAsStateWithLifecycle()
    val schedule by scheduleState
    val loading by vm.loading.collectAsStateWithLifecycle()
    val perms = rememberPermissions()
    // Search text survives configuration changes, but selected and editState use plain remember
    // and reset to closed when the activity is recreated.
    var search by rememberSaveable { mutableStateOf("") }
    var selected by remember { mutableStateOf<AppUsage?>(null) }
    // ScheduleDialog opens when this turns true; in this file only the holder passed to
    // BlockerScreenCardItem can set it.
    val editState = remember { mutableStateOf(false) }
    var editSchedule by editState

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item { Hero() }
        item { Manifesto() }
        // The permission card shows when either accessibility or usage access is missing.
        if (!perms.accessibility || !perms.usage) item { PermissionCard(perms) }
        item { BlockerScreenCardItem(vm, scheduleState, editState)(this) }
        item { SearchField(search) { search = it } }
        item { BlockList(vm, blocks, loading) }
        // Loading and an empty result get separate hints, so an empty list while loading is not
        // reported as "no apps".
        if (loading && apps.isEmpty()) item { BlockerHint("Loading your installed apps…") }
        if (!loading && apps.isEmpty()) item { BlockerHint("No launchable apps found yet. Try refreshing, and make sure Usage access is granted.") }
        // An empty search matches every app, because contains("") is true; otherwise the label or
        // package name must match, ignoring case, e.g. "tube" matches com.google.android.youtube.
        val filtered = apps.filter {
            it.label.contains(search, ignoreCase = true) || it.packageName.contains(search, ignoreCase = true)
        }
        // Package names serve as LazyColumn keys, so they must be unique; keys keep each row and
        // its remembered icon attached to the same app as the filter changes.
        items(filtered, key = { it.packageName }) { app ->
            BlockerScreenItem(app, blocks, perms) { selected = it }
        }
    }

    // The dialog is given the app's existing block, if any; saving or removing also clears
    // selected, which closes it.
    selected?.let { app ->
        BlockDialog(
            app = app,
            existing = blocks.find { it.packageName == app.packageName },
            onSave = { vm.block(it); selected = null },
            onRemove = { vm.removeBlock(app.packageName); selected = null },
            onDismiss = { selected = null },
        )
    }
    if (editSchedule) {
        // With no stored schedule, the dialog starts from BlockSchedule's defaults.
        ScheduleDialog(
            current = schedule ?: BlockSchedule(),
            onSave = { vm.schedule(it); editSchedule = false },
            onDismiss = { editSchedule = false },
        )
    }
}

@Composable private fun AppIcon(pkg: String) {
    val context = LocalContext.current
    // Keying remember on pkg resets the bitmap to null when the row shows a different package.
    var bmp by remember(pkg) { mutableStateOf<ImageBitmap?>(null) }
    // LaunchedEffect cancels any earlier load for this row and decodes the new icon off the main
    // thread.
    LaunchedEffect(pkg) { bmp = withContext(Dispatchers.IO) { loadAppIcon(context, pkg) } }
    val icon = bmp
    if (icon != null) {
        Image(icon, null, modifier = Modifier.size(40.dp))
    } else {
        // The placeholder also stays when loadAppIcon returns null.
        Box(Modifier.size(40.dp), contentAlignment = Alignment.Center) { Text("◉", color = Amber) }
    }
}

@Composable private fun BlockDialog(
    app: AppUsage,
    existing: BlockConfig?,
    onSave: (BlockConfig) -> Unit,
    onRemove: () -> Unit,
    onDismiss: () -> Unit,
) {
    // A new block starts with the whole-app block on, the feed block off and a limit of "0".
    var whole by remember { mutableStateOf(existing?.duringFocus ?: true) }
    var shorts by remember { mutableStateOf(existing?.shorts ?: false) }
    var limit by remember { mutableStateOf((existing?.dailyLimitMinutes ?: 0).toString()) }
    // The Reels/Shorts toggle is offered only for these two packages.
    val supported = app.packageName in setOf("com.instagram.android", "com.google.android.youtube")
    // An empty field parses to -1 here, so it fails the range check and disables Save.
    val limitValue = limit.toIntOrNull() ?: -1
    // The limit is capped at 1440, the minutes in a day; "1500" passes the four-digit input filter
    // but fails here.
    val limitValid = limitValue in 0..1440
    // A block must target something: the whole app, the feed, or a daily limit.
    val activeWithoutTarget = !whole && !shorts && (limit.toIntOrNull() ?: 0) <= 0

    // Save is enabled only when the limit parses, so limit.toInt() cannot throw. A stored shorts
    // flag is saved as false for an unsupported package.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    onSave(
                        BlockConfig(
                            app.packageName,
                            app.label,
                            duringFocus = whole,
                            dailyLimitMinutes = limit.toInt(),
                            shorts = shorts && supported,
                        ),
                    )
                },
                enabled = limitValid && !activeWithoutTarget,
            ) { Text("Save") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text(app.label) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Block during focus / schedule", modifier = Modifier.weight(1f))
                    Switch(checked = whole, onCheckedChange = { whole = it })
                }
                if (supported) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("Block Reels / Shorts only", modifier = Modifier.weight(1f))
                        Switch(checked = shorts, onCheckedChange = { shorts = it })
                    }
                    Text(
                        "For feed-only blocking, turn off the whole-app focus block. Detection is best effort and may change with app updates.",
                        color = Muted,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // Non-digits are stripped and the text is cut to four characters, e.g. "12a34 5"
                // becomes "1234".
                OutlinedTextField(
                    value = limit,
                    onValueChange = { limit = it.filter(Char::isDigit).take(4) },
                    label = { Text("Daily limit in minutes (0 disables)") },
                    singleLine = true,
                )
                Text(
                    "Daily limits apply all day. Feed blocks apply during focus or scheduled hours.",
                    color = Muted,
                    style = MaterialTheme.typography.bodySmall,
                )
                // Removal is offered only when editing an existing block.
                if (existing != null) TextButton(onClick = onRemove) { Text("Remove this block") }
            }
        },
    )
}

/**
 * Formats minutes since midnight as zero-padded hours and minutes, e.g. 75 gives "01:15" and 1350
 * gives "22:30".
 */
fun clock(minutes: Int): String =
    "${(minutes / 60).toString().padStart(2, '0')}:${(minutes % 60).toString().padStart(2, '0')}"

/**
 * Accepts exactly one colon and unpadded parts: "22:30" gives 1350, "7:5" gives 425, and "24:00"
 * or "12" gives null.
 */
private fun parseClock(value: String): Int? {
    val parts = value.split(":")
    if (parts.size != 2) return null
    val hour = parts[0].toIntOrNull() ?: return null
    val minute = parts[1].toIntOrNull() ?: return null
    return if (hour in 0..23 && minute in 0..59) hour * 60 + minute else null
}

@Composable private fun ScheduleDialog(
    current: BlockSchedule,
    onSave: (BlockSchedule) -> Unit,
    onDismiss: () -> Unit,
) {
    // The fields start from the stored minutes, formatted through clock.
    var start by remember { mutableStateOf(clock(current.startMinute)) }
    var end by remember { mutableStateOf(clock(current.endMinute)) }
    // Both fields are reparsed on every recomposition, and a null result disables Save.
    val startMinute = parseClock(start)
    val endMinute = parseClock(end)
    // The !! in onClick cannot fail, because Save is enabled only when both values parse. Equal
    // times are rejected. A start after the end, such as 22:00 to 06:00, is accepted, and copy
    // keeps the schedule's other fields.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = { onSave(current.copy(startMinute = startMinute!!, endMinute = endMinute!!)) },
                enabled = startMinute != null && endMinute != null && startMinute != endMinute,
            ) { Text("Save") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text("Schedule") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Input is capped at five characters, the length of "HH:MM".
                OutlinedTextField(start, { start = it.take(5) }, label = { Text("Start") }, singleLine = true)
                OutlinedTextField(end, { end = it.take(5) }, label = { Text("End") }, singleLine = true)
                Text("24-hour local time. Overnight windows are supported. Start and end must differ.", color = Muted)
            }
        },
    )
}

@Composable private fun Hero() = Column {
    Eyebrow("LESS SCROLL, MORE STUDY")
    Text("Guard your attention.", style = MaterialTheme.typography.headlineSmall)
}

@Composable private fun Manifesto() = Text(
    "Pick the apps that pull you away. During focus or your schedule, opening one sends you back with a mindful pause; a daily limit applies all day.",
    color = Muted,
)

/**
 * The text is hoisted, so BlockerScreen's saveable search value owns it.
 */
@Composable private fun SearchField(value: String, onChange: (String) -> Unit) = OutlinedTextField(
    value = value,
    onValueChange = onChange,
    modifier = Modifier.fillMaxWidth(),
    label = { Text("Search apps") },
    leadingIcon = { Icon(Icons.Outlined.Search, null) },
    singleLine = true,
)

@Composable private fun BlockerHint(text: String) = Text(text, color = Muted, style = MaterialTheme.typography.bodySmall)

/**
 * The configured blocks with their rules, and a refresh of the installed apps and their usage.
 */
@Composable private fun BlockList(vm: RegainViewModel, blocks: List<BlockConfig>, loading: Boolean) {
    // The Refresh button is disabled and relabelled while loading, so it cannot start overlapping
    // refreshes.
    Card(colors = CardDefaults.cardColors(containerColor = Panel)) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Your blocks", style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                TextButton(onClick = vm::refresh, enabled = !loading) { Text(if (loading) "Refreshing…" else "Refresh") }
            }
            if (blocks.isEmpty()) Text("No apps blocked yet. Tap an app below to set its rules.", color = Muted)
            // Each block is listed as its label followed by its rules; a block with no rules shows
            // an empty tail after the separator.
            blocks.forEach { Text("${it.label} · ${rules(it)}") }
        }
    }
}

/**
 * For example "Focus & schedule · 30 min a day".
 */
private fun rules(config: BlockConfig) = listOfNotNull(
    "Focus & schedule".takeIf { config.duringFocus },
    "Reels/Shorts".takeIf { config.shorts },
    "${config.dailyLimitMinutes} min a day".takeIf { config.dailyLimitMinutes > 0 },
).joinToString(" · ")

/**
 * One installed app; today's use shows only with usage access, since without it every app reads 0.
 */
@Composable private fun BlockerScreenItem(app: AppUsage, blocks: List<BlockConfig>, perms: PermissionState, onClick: (AppUsage) -> Unit) {
    // The block config is found by a linear scan of the blocks for each row.
    val config = blocks.find { it.packageName == app.packageName }
    Row(
        Modifier.fillMaxWidth().clickable { onClick(app) },
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIcon(app.packageName)
        Column(Modifier.weight(1f)) {
            Text(app.label)
            // Seconds become whole minutes by integer division, so 119 seconds shows as "1 min
            // today".
            Text(if (perms.usage) "${app.seconds / 60} min today" else app.packageName, color = Muted, style = MaterialTheme.typography.bodySmall)
            // The amber rules line appears only for apps that already have a block.
            if (config != null) Text(rules(config), color = Amber, style = MaterialTheme.typography.labelSmall)
        }
    }
}

/**
 * Null when the package is gone or its icon can't be drawn.
 */
fun loadAppIcon(context: Context, pkg: String): ImageBitmap? =
    runCatching { context.packageManager.getApplicationIcon(pkg).toBitmap(96, 96).asImageBitmap() }.getOrNull()
