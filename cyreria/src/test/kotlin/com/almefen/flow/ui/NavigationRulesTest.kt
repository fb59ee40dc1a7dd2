/*
 * Checks the navigation rules of the two effect collectors against minimal NavHosts with empty
 * screens. Each test composes a host inside WithWindowOwners and keeps its controller in nav. It
 * then emits effects on the UI thread once composition is idle and reads the back stack. isOn
 * compares the current entry's route with a destination type.
 */
package com.almefen.flow.ui

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import com.almefen.flow.core.presentation.features.main.MainEffect
import com.almefen.flow.core.presentation.features.root.RootEffect
import com.almefen.flow.core.presentation.navigation.Destination
import com.almefen.flow.core.presentation.navigation.SubscriptionEntryReason
import com.almefen.flow.ui.features.main.mainEffectCollector
import com.almefen.flow.ui.features.root.RootEffectCollector
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

class NavigationRulesTest {
    @get:Rule val compose = createComposeRule()
    /**
     * Set during composition; the collectors and isOn read it only after setContent.
     */
    private lateinit var nav: NavHostController

    /**
     * False when the stack has no entry, so a missing destination fails the assertion instead of
     * throwing.
     */
    private inline fun <reified T : Any> isOn(): Boolean = nav.currentBackStackEntry?.destination?.hasRoute<T>() == true

    @Test
    fun `a root destination replaces the whole stack, so Back never returns to splash or login`() {
        compose.setContent {
            WithWindowOwners {
                nav = rememberNavController()
                NavHost(nav, startDestination = Destination.Root.Splash) {
                    composable<Destination.Root.Splash> {}
                    composable<Destination.Root.Login> {}
                    composable<Destination.Root.Main> {}
                }
            }
        }
        val collector = RootEffectCollector(nav)
        // emit suspends, so runBlocking runs it inside runOnIdle, which first waits for the host
        // to settle.
        compose.runOnIdle { runBlocking { collector.emit(RootEffect.NavigateTo(Destination.Root.Login())) } }
        compose.runOnIdle { runBlocking { collector.emit(RootEffect.NavigateTo(Destination.Root.Main)) } }
        compose.runOnIdle {
            assertTrue(isOn<Destination.Root.Main>())
            // No previous entry means Main replaced Splash and Login rather than being pushed on
            // top of them.
            assertNull(nav.previousBackStackEntry)
        }
    }

    @Test
    fun `main effects open pages of the main area only`() {
        compose.setContent {
            WithWindowOwners {
                nav = rememberNavController()
                NavHost(nav, startDestination = Destination.Main.Home) {
                    composable<Destination.Main.Home> {}
                    composable<Destination.Main.Settings> {}
                    composable<Destination.Main.Subscription> {}
                }
            }
        }
        val collector = mainEffectCollector(nav)
        // A root destination arriving as a deep link is not the main area's to open.
        compose.runOnIdle { runBlocking { collector.emit(MainEffect.NavigateToDeeplink(Destination.Root.Login())) } }
        // Still on Home: the root destination was dropped.
        compose.runOnIdle { assertTrue(isOn<Destination.Main.Home>()) }

        compose.runOnIdle { runBlocking { collector.emit(MainEffect.NavigateToDeeplink(Destination.Main.Settings)) } }
        compose.runOnIdle { assertTrue(isOn<Destination.Main.Settings>()) }

        // An exceeded quota opens the subscription page, and the route's entry reason records why.
        compose.runOnIdle { runBlocking { collector.emit(MainEffect.MonthlyQuotaExceeded) } }
        compose.runOnIdle {
            val subscription = nav.currentBackStackEntry!!.toRoute<Destination.Main.Subscription>()
            assertEquals(SubscriptionEntryReason.QuotaExceeded, subscription.entryReasonType())
        }
    }
}
