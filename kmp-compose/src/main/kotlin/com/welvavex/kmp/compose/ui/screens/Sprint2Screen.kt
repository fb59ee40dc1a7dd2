/*
 * Gives the second sprint's three feature labels to SprintFeatureListView and forwards the route
 * for a chosen label to onNavigate.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.SprintFeatureListView

object Sprint2Screen {
    const val title: String = "Sprint 2"

    @Composable
    fun Content(onNavigate: (String) -> Unit) {
        val features = listOf("Signature Capture", "App Chooser", "App Chooser From List")

        SprintFeatureListView(features = features) { feature ->
            when (feature) {
                "App Chooser" -> onNavigate("/app-chooser")
                "App Chooser From List" -> onNavigate("/app-chooser-from-list")
                "Signature Capture" -> onNavigate("/signature-capture")
            }
        }
    }
}
