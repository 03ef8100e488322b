package com.evverix.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Spa
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Full-screen pause that lets the user return to focus or dismiss it.
@Composable
fun MindfulPause(onReturn: () -> Unit, onDismiss: () -> Unit) {
    Surface(Modifier.fillMaxSize(), color = slate) {
        Column(
            Modifier.fillMaxSize().padding(32.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A null content description marks the icon as decorative, so screen readers skip it
            // and the heading carries the meaning.
            Icon(Icons.Outlined.Spa, null, tint = amber, modifier = Modifier.size(64.dp))
            Spacer(Modifier.height(32.dp))
            Eyebrow("MINDFUL PAUSE")
            Spacer(Modifier.height(16.dp))
            // The explicit break fixes where the heading wraps rather than leaving it to the
            // width.
            Text("Choose your next\nmoment.", style = MaterialTheme.typography.headlineLarge)
            Spacer(Modifier.height(16.dp))
            Text(
                "One breath. Remember what you wanted to make progress on. Your attention is worth protecting.",
                color = muted
            )
            Spacer(Modifier.height(32.dp))

            // Returning is the filled, full-width action so it reads as the default; dismissing
            // stays a lower-emphasis text button.
            Button(onClick = onReturn, modifier = Modifier.fillMaxWidth()) {
                Text("Return to breath")
            }
            TextButton(onClick = onDismiss) {
                Text("I still want this")
            }
        }
    }
}
