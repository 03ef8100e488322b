package com.evverix.ui

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle

/**
 * Optional sign-in with Google or a phone number. In onboarding, continuing without an account or
 * signing in calls onDone.
 */
@Composable
fun AccountScreen(viewModel: AccountViewModel, onboarding: Boolean = false, onDone: () -> Unit = {}) {
    val activity = requireNotNull(LocalActivity.current)
    val user by viewModel.user.collectAsStateWithLifecycle()
    val state by viewModel.state.collectAsStateWithLifecycle()
    var phone by rememberSaveable { mutableStateOf(state.phone) }
    var code by rememberSaveable { mutableStateOf("") }
    var confirmDelete by remember { mutableStateOf(false) }
    val owner = LocalLifecycleOwner.current
    // A code request in flight when the app left the screen is picked up again on return.
    DisposableEffect(owner) {
        val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_RESUME) viewModel.resumePhone(activity) }
        owner.lifecycle.addObserver(observer)
        onDispose { owner.lifecycle.removeObserver(observer) }
    }
    LaunchedEffect(user) { if (onboarding && user != null) onDone() }
    Column(
        Modifier.fillMaxSize().then(if (onboarding) Modifier.safeDrawingPadding() else Modifier).verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Eyebrow("YOUR ACCOUNT")
        val current = user
        if (current != null) {
            Text("You're signed in.", style = MaterialTheme.typography.headlineSmall)
            // Any of these may be missing, depending on how the account signed in.
            listOfNotNull(current.name, current.email, current.phone).forEach { Text(it) }
            OutlinedButton(onClick = { viewModel.signOut(activity) }, enabled = !state.busy, modifier = Modifier.fillMaxWidth()) { Text("Sign out") }
            TextButton(onClick = { confirmDelete = true }, enabled = !state.busy) { Text("Delete account") }
        } else {
            Text("Sign in, if you like.", style = MaterialTheme.typography.headlineSmall)
            Text("An account is optional. Your study history stays on this device either way.", color = Muted)
            if (!viewModel.available) Text("Sign-in is unavailable in this build. You can continue without an account.", color = Amber)
            Button(onClick = { viewModel.google(activity) }, enabled = !state.busy, modifier = Modifier.fillMaxWidth().height(52.dp)) { Text("Continue with Google") }
            if (state.verificationId == null) {
                OutlinedTextField(phone, { phone = it }, Modifier.fillMaxWidth(), label = { Text("Phone number with country code") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone), singleLine = true)
                OutlinedButton(onClick = { viewModel.requestCode(activity, phone) }, enabled = !state.busy && phone.isNotBlank(), modifier = Modifier.fillMaxWidth()) { Text("Send code") }
            } else {
                Text("Code sent to ${state.phone}", color = Muted)
                OutlinedTextField(code, { code = it.filter(Char::isDigit).take(6) }, Modifier.fillMaxWidth(), label = { Text("Six-digit code") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword), singleLine = true)
                Button(onClick = { viewModel.verify(code) }, enabled = !state.busy, modifier = Modifier.fillMaxWidth()) { Text("Verify") }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    TextButton(onClick = { viewModel.requestCode(activity, state.phone, resend = true) }, enabled = !state.busy && state.resendSeconds == 0) {
                        Text(if (state.resendSeconds > 0) "Resend in ${state.resendSeconds} s" else "Resend code")
                    }
                    TextButton(onClick = { code = ""; viewModel.changePhone() }, enabled = !state.busy) { Text("Change number") }
                }
            }
            if (onboarding) TextButton(onClick = onDone) { Text("Continue without an account") }
        }
        if (state.busy) Text("Please wait…", color = Muted)
        state.error?.let { error ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(error, color = MaterialTheme.colorScheme.error, modifier = Modifier.weight(1f))
                TextButton(onClick = viewModel::clearError) { Text("Dismiss") }
            }
        }
    }
    if (confirmDelete) AlertDialog(
        onDismissRequest = { confirmDelete = false },
        confirmButton = { TextButton(onClick = { viewModel.deleteAccount(activity); confirmDelete = false }) { Text("Delete") } },
        dismissButton = { TextButton({ confirmDelete = false }) { Text("Keep account") } },
        title = { Text("Delete account?") },
        text = { Text("Your account is removed for good. Your study history on this device stays.") },
    )
}
