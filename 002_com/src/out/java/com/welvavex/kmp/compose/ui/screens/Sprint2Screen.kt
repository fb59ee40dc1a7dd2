/*
 * Supplies the Sprint 2 feature menu. Each of its three clicked labels is mapped to a route and
 * passed to onNavigate.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.SprintFeatureListView

object Sprint2Screen {
    const val title = "Sprint 2"

    @Composable
    fun Content(
        onNavigate: (String) -> Unit
    ) {
        // A prompt that matches no branch falls through the when without navigating.
        SprintFeatureListView(
            prompts = listOf("Signature Capture" , "App Chooser", "App Chooser From List"), onItemClick = { prompt ->
                when (prompt) {
                    "Signature Capture" -> onNavigate("/signature-capture")
                    "App Chooser" -> onNavigate("/app-chooser")
                    "App Chooser From List" -> onNavigate("/app-chooser-from-list")
                }
            }
        )
    }
}
