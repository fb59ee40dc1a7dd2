/*
 * Sprint 3 screen, passing three feature labels to SprintFeatureListView and forwarding the route
 * for each received label to onNavigate.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.SprintFeatureListView

object Sprint3Screen {
    const val title = "Sprint 3"

    @Composable
    fun Content(onNavigate: (String) -> Unit) {
        SprintFeatureListView(
            items = listOf("Bottom Navigation Bar", "Login", "TypeView String")
        ) { feature ->
            when (feature) {
                "Bottom Navigation Bar" -> onNavigate("/bottom-navigation-bar")
                "Login" -> onNavigate("/login")
                "TypeView String" -> onNavigate("/type-view-string")
            }
        }
    }
}
