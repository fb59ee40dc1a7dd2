/*
 * Supplies the Sprint 5 feature menu, whose clicked labels become route strings for onNavigate.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.SprintFeatureListView

object Sprint5Screen {
    const val title = "Sprint 5"

    @Composable
    fun Content(
        onNavigate: (String) -> Unit
    ) {
        // Domain Item and Login send the same route strings as in Sprint 4 and Sprint 3.
        SprintFeatureListView(
            prompts = listOf("Domain Item", "ModuleScreen", "Sync Summary", "Login"), onItemClick = { prompt ->
                when (prompt) {
                    "Login" -> onNavigate("/login")
                    "Sync Summary" -> onNavigate("/sync_summary")
                    "ModuleScreen" -> onNavigate("/module_detail/{isSingleApp}")
                    "Domain Item" -> onNavigate("/domain-item")
                }
            }

        )
    }
}
