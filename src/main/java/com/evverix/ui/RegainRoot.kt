/*
 * Picks the app's top-level screen from the settings state. While settings are still null it shows
 * a centred brand view. After that it steps through the welcome, account-choice and permission
 * screens, and each step ends by setting a flag through the view model. Once every flag is set, it
 * shows a scaffold with a five-tab bottom bar above a navigation host. View-model errors appear as
 * snackbars and are then cleared, and the same two view models are passed to every screen.
 */
package com.evverix.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.BarChart
import androidx.compose.material.icons.outlined.PersonOutline
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.material.icons.outlined.Timer
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController

@Composable
fun RegainRoot(vm: RegainViewModel = hiltViewModel(), account: AccountViewModel = hiltViewModel()) {
    // Both flows are collected with lifecycle awareness, so each emission recomposes this root and
    // can change which branch below is shown.
    val s by vm.settings.collectAsStateWithLifecycle()
    val error by vm.error.collectAsStateWithLifecycle()
    val snack = remember { SnackbarHostState() }
    val nav = rememberNavController()
    // Observed as state so that tab highlighting recomposes whenever the back stack changes.
    val entry by nav.currentBackStackEntryAsState()
    // Each route string is used both as the navigation route and, capitalised, as the label. For
    // example, "insights" becomes "Insights". The routes must match the routes registered in the
    // NavHost below.
    val tabs = listOf(
        "focus" to Icons.Outlined.Timer,
        "block" to Icons.Outlined.Shield,
        "insights" to Icons.Outlined.BarChart,
        "access" to Icons.Outlined.Tune,
        "account" to Icons.Outlined.PersonOutline,
    )
    // Keyed on the message, so each new non-null error restarts the effect. showSnackbar suspends
    // until the snackbar is dismissed, and only then does clearError run.
    LaunchedEffect(error) {
        error?.let {
            snack.showSnackbar(it)
            vm.clearError()
        }
    }
    Surface(Modifier.fillMaxSize()) {
        // Branch order matters because the first unmet step wins. For example, if introSeen is
        // true and accountChoiceMade is null, the account screen is shown.
        when {
            s == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                EkagrioBrand()
            }

            // Comparing with `!= true` treats both a null flag and false as not yet done.
            s?.introSeen != true -> WelcomeScreen(onFinish = { vm.flag("introSeen", true) })
            s?.accountChoiceMade != true -> AccountScreen(
                viewModel = account,
                onboarding = true,
                onDone = { vm.flag("accountChoiceMade", true) }
            )

            // Passing true marks onboarding use; the access tab reuses this screen with false.
            s?.onboarded != true -> PermissionScreen(vm, true)
            else -> Scaffold(
                bottomBar = {
                    NavigationBar {
                        tabs.forEach { (r, icon) ->
                            val selected =
                                entry?.destination?.hierarchy?.any { it.route == r } == true
                            NavigationBarItem(
                                selected = selected,
                                onClick = {
                                    nav.navigate(r) {
                                        // Popping to the start destination with saveState,
                                        // together with restoreState, keeps each tab's stack
                                        // separate. launchSingleTop stops a reselected tab from
                                        // stacking a duplicate entry.
                                        popUpTo(nav.graph.findStartDestination().id) {
                                            saveState = true
                                        }; launchSingleTop = true; restoreState = true
                                    }
                                },
                                label = {
                                    Text(
                                        r.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
                                        maxLines = 1
                                    )
                                },
                                icon = { Icon(icon, "nav") })
                        }
                    }
                }, snackbarHost = { SnackbarHost(snack) }
            ) { pad ->
                Box(Modifier.padding(pad)) {
                    // The start route "focus" must be one of the routes registered below.
                    NavHost(nav, startDestination = "focus") {
                        composable("focus") { FocusScreen(vm) }
                        composable("block") { BlockerScreen(vm) }
                        composable("insights") { AnalyticsScreen(vm) }
                        composable("access") { PermissionScreen(vm, false) }
                        composable("account") { AccountScreen(viewModel = account) }
                    }
                }
            }
        }
    }
}
