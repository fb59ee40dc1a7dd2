/*
 * Presents the fifth sprint's feature labels through SprintFeatureListView and sends the route for
 * a chosen label to onNavigate. Domain Item and Login reuse the same routes as the Sprint 4 and
 * Sprint 3 screens.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.SprintFeatureListView

object Sprint5Screen {
    const val title: String = "Sprint 5"

    @Composable
    fun Content(onNavigate: (String) -> Unit) {
        val features = listOf(
            "Domain Item",
            "ModuleScreen",
            "Sync Summary",
            "Login"
        )

        SprintFeatureListView(features = features) { feature ->
            when (feature) {
                "Domain Item" -> onNavigate("/domain-item")
                "ModuleScreen" -> onNavigate("/module_detail/{isSingleApp}")
                "Sync Summary" -> onNavigate("/sync_summary")
                "Login" -> onNavigate("/login")
            }
        }
    }
}
