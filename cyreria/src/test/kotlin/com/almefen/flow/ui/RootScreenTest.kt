package com.almefen.flow.ui

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import com.almefen.flow.core.data.di.PlatformDataModule
import com.almefen.flow.core.presentation.di.initKoin
import com.almefen.flow.ui.features.di.featuresModule
import com.almefen.flow.ui.features.root.RootScreen
import com.almefen.flow.ui.foundation.theme.AppTheme
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.koin.core.context.stopKoin
import org.koin.ksp.generated.module
import kotlin.test.assertTrue
import kotlin.test.fail

/** The root screen composed from the Koin graph that `main` starts, with its data in a temporary folder. */
class RootScreenTest {
    @get:Rule val compose = createComposeRule()
    @get:Rule val appDir = TemporaryFolder()

    @Before
    fun startKoin() {
        System.setProperty("cyreria.APP_DIR", appDir.root.path)
        initKoin(listOf(PlatformDataModule().module, featuresModule))
    }

    @After
    fun stop() = stopKoin()

    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun `the root screen opens on the splash, then moves on from it`() {
        // The splash spins forever, so the clock is advanced by hand.
        compose.mainClock.autoAdvance = false
        compose.setContent { WithWindowOwners { AppTheme(darkTheme = false) { RootScreen() } } }
        compose.mainClock.advanceTimeByFrame()
        assertTrue(shows("oravo"), "splash")
        // Signed out it goes to login (a session kept from an earlier run leads to onboarding or main instead).
        repeat(100) {
            if (shows("Sign in to your account") || shows("Get Started") || shows("Welcome back")) return
            compose.mainClock.advanceTimeBy(100)
            Thread.sleep(20)
        }
        fail("the root stayed on the splash")
    }
}
