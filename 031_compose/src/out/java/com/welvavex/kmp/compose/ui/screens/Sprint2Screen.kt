/*
 * Sprint 2 screen: SprintFeatureListView gets three feature labels, and its callback maps the
 * received label to a route for onNavigate.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.SprintFeatureListView

object Sprint2Screen {
    const val title = "Sprint 2"

    @Composable
    fun Content(onNavigate: (String) -> Unit) {
        SprintFeatureListView(
            items = listOf("Signature Capture", "App Chooser", "App Chooser From List")
        ) { feature ->
            when (feature) {
                "Signature Capture" -> onNavigate("/signature-capture")
                "App Chooser" -> onNavigate("/app-chooser")
                "App Chooser From List" -> onNavigate("/app-chooser-from-list")
            }
        }
    }
}
