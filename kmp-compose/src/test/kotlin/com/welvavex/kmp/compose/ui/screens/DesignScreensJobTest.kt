package com.welvavex.kmp.compose.ui.screens

import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.welvavex.kmp.compose.ProgramRule
import com.welvavex.kmp.compose.ui.MainView
import com.welvavex.kmp.compose.ui.content.login.NavigationEvent
import com.welvavex.kmp.compose.ui.content.login.NavigationListener
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test

/**
 * The design-system and type-view demo screens: `/home` opened in MainView through its navigation events (as the
 * login opens routes), then each sprint's demo routed by MainView's route table from the home screen, and back.
 */
class DesignScreensJobTest {
    @get:Rule
    val program = ProgramRule()
    private val compose = program.compose

    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun eachDemoScreenOpensFromHomeAndGoesBack() {
        program.show()
        compose.waitUntil(20_000) { compose.onAllNodesWithTag("orgField").fetchSemanticsNodes().isNotEmpty() }
        runBlocking { NavigationListener.navigationFlow.emit(NavigationEvent.NavigateEvent("/home")) }
        waitForText("Sprint 1")

        val demos = mapOf(
            "Sprint 1" to listOf("Modus Buttons", "Modus Badges", "TypeView Assets", "TypeView Geometry", "TypeView Position MetaData"),
            "Sprint 3" to listOf("TypeView String"),
            "Sprint 4" to listOf("TypeView Coded Value", "TypeView Date", "TypeView Double", "TypeView Integer"),
        )
        for ((sprint, features) in demos) {
            compose.onNodeWithText(sprint).performClick()
            for (feature in features) {
                waitForText(feature)
                compose.onNodeWithText(feature).performClick()
                compose.waitUntil(10_000) {
                    compose.onAllNodesWithTag("screenWrapperTitle_$feature").fetchSemanticsNodes().isNotEmpty()
                }
                compose.onNodeWithContentDescription("Back").performClick()
                compose.waitUntil(10_000) {
                    compose.onAllNodesWithTag("screenWrapperTitle_$feature").fetchSemanticsNodes().isEmpty()
                }
            }
        }
    }
}
