/*
 * UI tests that drive the whole app through ProgramRule's compose test rule, reaching the `/home`
 * demo hub in two ways. One test sets a JVM system property before showing the program, checks the
 * login was skipped, then opens every listed feature screen and leaves it with Back. The other
 * keeps the login start and goes through the settings menus instead. The property is shared by the
 * whole process, so the @After method clears it whatever the test's result.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import com.welvavex.kmp.compose.ProgramRule
import kotlin.test.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test

/**
 * The design-system and type-view demo screens: with authentication disabled (the start option
 * `kmpcompose.disableAuthentication`) MainView starts at `/home` instead of the login, then each sprint's demo is
 * routed by MainView's route table from the home screen, and back.
 */
class DesignScreensJobTest {
    @get:Rule
    val program = ProgramRule()
    private val compose = program.compose

    /**
     * Polls for up to 10 s until at least one node carries exactly this text; waitUntil throws on
     * timeout, which fails the test.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @After
    fun enableAuthentication() {
        System.clearProperty("kmpcompose.disableAuthentication")
    }

    @Test
    fun withAuthenticationDisabledEachDemoScreenOpensFromHomeAndGoesBack() {
        // Set before show() so the option is already in place when MainView first composes.
        System.setProperty("kmpcompose.disableAuthentication", "true")
        program.show()
        compose.waitUntil(20_000) { compose.onAllNodesWithText("Sprint 1").fetchSemanticsNodes().isNotEmpty() }
        // orgField is the login's organisation field, so its absence shows the start went past the
        // login.
        assertTrue(compose.onAllNodesWithTag("orgField").fetchSemanticsNodes().isEmpty(), "the start skips the login")

        val demos = mapOf(
            "Sprint 1" to listOf("Modus Buttons", "Modus Badges", "TypeView Assets", "TypeView Geometry", "TypeView Position MetaData"),
            "Sprint 3" to listOf("TypeView String"),
            "Sprint 4" to listOf("TypeView Coded Value", "TypeView Date", "TypeView Double", "TypeView Integer"),
        )
        // mapOf keeps insertion order, so the sprints are opened as listed, Sprint 1 first.
        for ((sprint, features) in demos) {
            compose.onNodeWithText(sprint).performClick()
            for (feature in features) {
                waitForText(feature)
                compose.onNodeWithText(feature).performClick()
                compose.waitUntil(10_000) {
                    // The tag holds the feature's name, so this proves that feature's own screen
                    // opened, not just some screen.
                    compose.onAllNodesWithTag("screenWrapperTitle_$feature").fetchSemanticsNodes().isNotEmpty()
                }
                compose.onNodeWithContentDescription("Back").performClick()
                // Waiting for the title to vanish keeps the next waitForText from matching a node
                // on the screen that is still leaving.
                compose.waitUntil(10_000) {
                    compose.onAllNodesWithTag("screenWrapperTitle_$feature").fetchSemanticsNodes().isEmpty()
                }
            }
        }
    }

    /** The other way to `/home`: the settings' developer options (tap Version six times), "UI Components Demo". */
    @Test
    fun theDeveloperSettingsDemoOpensHome() {
        program.show()
        compose.waitUntil(20_000) { compose.onAllNodesWithTag("orgField").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Settings").performClick()
        waitForText("About")
        // Scrolls About into view first, since a click on a node outside the viewport may not land
        // on it.
        compose.onNodeWithText("About").performScrollTo().performClick()
        waitForText("Version")
        repeat(6) { compose.onNodeWithText("Version").performClick() }
        waitForText("Developer Settings")
        compose.onNodeWithText("Developer Settings").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasScrollToIndexAction()).fetchSemanticsNodes().isNotEmpty() }
        // The developer list is found as the node that can scroll to an index; a lazy list
        // composes only visible rows, so "Demo" must be scrolled to before it can be clicked.
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Demo"))
        compose.onNodeWithText("Demo").performClick()
        waitForText("Sprint 1")
    }
}
