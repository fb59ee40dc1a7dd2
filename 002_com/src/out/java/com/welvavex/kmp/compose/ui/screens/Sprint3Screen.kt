/*
 * Supplies the Sprint 3 feature menu, turning a clicked label into a route for onNavigate.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.SprintFeatureListView

object Sprint3Screen {
    const val title = "Sprint 3"

    @Composable
    fun Content(
        onNavigate: (String) -> Unit
    ) {
        // Branch order need not follow list order, because each label matches exactly one literal
        // branch.
        SprintFeatureListView(
            prompts = listOf("Bottom Navigation Bar", "Login", "TypeView String"), onItemClick = { prompt ->
                when (prompt) {
                    "TypeView String" -> onNavigate("/type-view-string")
                    "Bottom Navigation Bar" -> onNavigate("/bottom-navigation-bar")
                    "Login" -> onNavigate("/login")
                }
            }
        )
    }
}
