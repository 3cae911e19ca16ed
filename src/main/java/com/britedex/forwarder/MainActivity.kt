/*
 * Hosts the app's single Activity and decides what it shows from the stored onboarding flag: a
 * blank brand-coloured screen while the flag is loading, the onboarding flow while it is false,
 * and the tabbed main shell once it is true. The shell pairs a bottom navigation bar with a
 * NavHost holding three tab routes plus detail routes for rules, plans, phones and help. The bar
 * appears only on tab routes. Every time the Activity resumes, it refreshes billing, integrations
 * and the account, and requests a sync when an account role is stored.
 */
package com.britedex.forwarder

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBarItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.britedex.forwarder.account.SyncManager
import com.britedex.forwarder.analytics.Analytics
import com.britedex.forwarder.data.setOnboardingDone
import com.britedex.forwarder.ui.account.AccountScreen
import com.britedex.forwarder.ui.account.PhonesScreen
import com.britedex.forwarder.ui.help.HelpScreen
import com.britedex.forwarder.ui.home.HomeScreen
import com.britedex.forwarder.ui.onboarding.OnboardingScreen
import com.britedex.forwarder.ui.premium.PremiumScreen
import com.britedex.forwarder.ui.rule.RuleScreen
import com.britedex.forwarder.ui.theme.BrandBlack
import com.britedex.forwarder.ui.theme.BrandOrange
import com.britedex.forwarder.ui.theme.BriteDexTheme
import com.britedex.forwarder.ui.theme.brandBlack
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    enableEdgeToEdge()
    setContent {
      BriteDexTheme {
        val settings = container.settings
        val scope = rememberCoroutineScope()
        // An initial value of null separates "not loaded yet" from false, so an onboarded user
        // never briefly sees the onboarding screen while settings load.
        val onboarded = settings.onboardingDone.collectAsState(initial = null)
        when (onboarded.value) {
          null -> Box(modifier = Modifier.fillMaxSize().background(brandBlack))
          false -> {
            // Keyed on Unit, so the screen event is logged once each time this branch enters
            // composition, not on every recomposition.
            LaunchedEffect(Unit) { Analytics.screen("onboarding") }
            // The callback only writes the flag; the switch to MainShell happens when
            // onboardingDone later emits true and the when above recomposes.
            OnboardingScreen(onFinish = {
              Analytics.onboardingComplete()
              scope.launch { settings.setOnboardingDone() }
            })
          }
          true -> MainShell()
        }
      }
    }
  }

  override fun onResume() {
    super.onResume()
    // Billing is refreshed directly, while integrations get their own coroutine, so a slow
    // integration refresh does not hold up the account work below.
    container.billing.refreshQuietly()
    lifecycleScope.launch { container.integrations.refresh() }

    // The account refresh runs first so that the role read afterwards reflects it; first() takes a
    // single current value instead of collecting. With no role, no sync is requested.
    lifecycleScope.launch {
      container.account.refresh()
      val role = container.settings.accountRole.first()
      if (role != null) SyncManager.request(this@MainActivity)
    }
  }
}


@Composable
fun MainShell() {
    val navController = rememberNavController()
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = navBackStackEntry?.destination?.route
    // The bar shows only when the current route is exactly one of the tab routes, so detail routes
    // such as "rule/{id}" or "plans" hide it.
    val showBottomBar = Tab.entries.any { it.route == currentRoute }

    // Re-runs whenever the route changes and logs the text after the last slash: "rule/{id}" is
    // logged as "{id}", while "help?slug={slug}" has no slash and is logged whole.
    LaunchedEffect(currentRoute) {
        currentRoute?.let { Analytics.screen(it.substringAfterLast('/')) }
    }

    androidx.compose.material3.Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        bottomBar = {
                if (showBottomBar) {
                    androidx.compose.material3.NavigationBar(
                        containerColor = MaterialTheme.colorScheme.surface,
                        tonalElevation = 0.dp,
                    ) {
                        Tab.entries.forEach { tab ->
                            val selected = currentRoute == tab.route
                            // Remembering per controller and tab gives each item a stable click
                            // lambda across recompositions instead of a new one each time.
                            val onClick = remember(navController, tab) {
                                { navigateTab(navController, tab) }
                            }
                            NavigationBarItem(
                                selected = selected,
                                onClick = onClick,
                                icon = {
                                    androidx.compose.material3.Icon(tab.icon, contentDescription = null)
                                },
                                label = { androidx.compose.material3.Text(stringResource(tab.label)) },
                                colors = androidx.compose.material3.NavigationBarItemDefaults.colors(
                                    selectedIconColor = BrandBlack,
                                    indicatorColor = BrandOrange,
                                    selectedTextColor = MaterialTheme.colorScheme.onSurface,
                                    unselectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                                    unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant,
                                ),
                            )
                        }
                    }
            }
        },
    ) { inner ->
        NavHost(
            navController = navController,
            startDestination = Tab.Forwards.route,
            // Only reserve space for the bottom bar when it is shown.
            modifier = Modifier.padding(bottom = if (showBottomBar) inner.calculateBottomPadding() else 0.dp),
        ) {
            // Forwards is also the start destination, which navigateTab pops back to when
            // switching tabs.
            composable(Tab.Forwards.route) {
                HomeScreen(
                    onAddRule = remember(navController) { { navController.navigate("rule/-1") } },
                    onEditRule = remember(navController) { { id -> navController.navigate("rule/$id") } },
                    onPremium = remember(navController) { { navController.navigate("plans") } },
                    onHelp = remember(navController) { { navController.navigate("help") } },
                )
            }
            // Uses the shared lambda from ComposableSingletons instead of an inline block.
            composable(Tab.Activity.route, content = ComposableSingletons.historyDestination)
            composable(Tab.Account.route) {
                AccountScreen(
                    onPremium = remember(navController) { { navController.navigate("plans") } },
                    onPhones = remember(navController) { { navController.navigate("phones") } },
                    onHelp = remember(navController) { { navController.navigate("help") } },
                )
            }
            composable("phones") { PhonesScreen(onBack = remember(navController) { { navController.popBackStack() } }) }
            // The id is declared as a Long, so the path segment is parsed as a number before
            // RuleScreen receives it.
            composable(
                "rule/{id}",
                arguments = listOf(
                    navArgument("id") { type = NavType.LongType },
                ),
            ) { backStackEntry ->
                val id = backStackEntry.arguments?.getLong("id") ?: -1L
                RuleScreen(
                    forwardId = id,
                    onBack = remember(navController) { { navController.popBackStack() } },
                    onGoPremium = remember(navController) { { navController.navigate("plans") } },
                    onHelp = remember(navController) { { slug -> navController.navigate("help?slug=$slug") } },
                )
            }
            composable("plans") { PremiumScreen(onBack = remember(navController) { { navController.popBackStack() } }) }
            // The query argument is optional with a null default: "help" matches with slug null,
            // and "help?slug=x" passes "x".
            composable(
                route = "help?slug={slug}",
                arguments = listOf(
                    navArgument("slug") {
                        type = NavType.StringType
                        nullable = true
                        defaultValue = null
                    },
                ),
            ) { backStackEntry ->
                val slug = backStackEntry.arguments?.getString("slug")
                HelpScreen(
                    slug = slug,
                    onBack = remember(navController) { { navController.popBackStack() } },
                )
            }
        }
    }
}

/**
 * Switches tabs without piling up copies: everything above the start destination is popped and its
 * state saved, singleTop skips re-adding a tab that is already on top, and restoreState brings
 * back a tab's saved stack. For example, opening Phones from Account, going to Forwards, then back
 * to Account shows Phones again.
 */
private fun navigateTab(navController: NavHostController, tab: Tab) {
    navController.navigate(tab.route) {
        popUpTo(navController.graph.findStartDestination().id) { saveState = true }
        launchSingleTop = true
        restoreState = true
    }
}
