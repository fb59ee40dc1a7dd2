/*
 * Supplies the Sprint 4 feature menu of six labels. Content maps the clicked label to a route and
 * passes it to onNavigate.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.SprintFeatureListView

object Sprint4Screen {
    const val title = "Sprint 4"

    @Composable
    fun Content(
        onNavigate: (String) -> Unit
    ) {
        // The trailing comma after the last label is valid Kotlin and adds no item. Each of the
        // six labels has a matching branch.
        SprintFeatureListView(
            prompts = listOf("Domain Item", "Settings", "TypeView Coded Value",  "TypeView Date" , "TypeView Double" ,"TypeView Integer", ), onItemClick = { prompt ->
                when (prompt) {
                    "TypeView Date" -> onNavigate("/type-view-date")
                    "TypeView Double" -> onNavigate("/type-view-double")
                    "TypeView Integer" -> onNavigate("/type-view-integer")
                    "TypeView Coded Value" -> onNavigate("/type-view-coded-value")
                    "Settings" -> onNavigate("/settings")
                    "Domain Item" -> onNavigate("/domain-item")
                }
            }

        )
    }
}
