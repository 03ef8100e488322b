/*
 * Defines the dark Material 3 palette and RegainTheme, which always applies it through
 * MaterialTheme. Amber, Slate, Panel and Muted are public, while the scheme itself is private and
 * reachable only through RegainTheme.
 */
package com.evverix.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val Amber = Color(0xFFF7B267)
val Slate = Color(0xFF101720)
val Panel = Color(0xFF1B2532)
val Muted = Color(0xFF9AAABC)
private val Colors = darkColorScheme(primary = Amber, onPrimary = Slate, primaryContainer = Color(0xFF483320), onPrimaryContainer = Amber, secondary = Color(0xFFA9C7B3), secondaryContainer = Color(0xFF34302A), onSecondaryContainer = Amber, background = Slate, surface = Slate, onSurface = Color(0xFFF2F1EC), surfaceVariant = Panel, onSurfaceVariant = Muted, outline = Color(0xFF384656))
@Composable fun RegainTheme(content: @Composable () -> Unit) = MaterialTheme(colorScheme = Colors, content = content)
