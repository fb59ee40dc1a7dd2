package com.welvavex.kmp.compose

import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import org.junit.Rule
import org.junit.Test

/**
 * The program's start: the Koin graph of `main` over a temp data folder and the stand-in servers, and
 * MainView shown off screen: the first step of the login, and the organisation looked up on the platform
 * stand-in.
 */
class MainViewStartTest {
    @get:Rule
    val program = ProgramRule()
    private val compose = program.compose

    @Test
    fun theProgramStartsOnTheLoginAndFindsTheOrganisation() {
        program.show()
        compose.waitUntil(20_000) { compose.onAllNodesWithTag("orgField").fetchSemanticsNodes().isNotEmpty() }

        // The organisation step asks the platform stand-in, and the sign-in step follows.
        compose.onNodeWithTag("orgField").performTextInput("metro-water")
        compose.onNodeWithText(text(SharedRes.strings.next)).performClick()
        compose.waitUntil(20_000) { compose.onAllNodesWithTag("username").fetchSemanticsNodes().isNotEmpty() }
    }
}
