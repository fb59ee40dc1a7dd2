/*
 * Supplies the fourth sprint's six feature labels to SprintFeatureListView. When a label comes
 * back through the callback, its matching route string goes to onNavigate.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.SprintFeatureListView

object Sprint4Screen {
    const val title: String = "Sprint 4"

    @Composable
    fun Content(onNavigate: (String) -> Unit) {
        val features = listOf(
            "Domain Item",
            "Settings",
            "TypeView Coded Value",
            "TypeView Date",
            "TypeView Double",
            "TypeView Integer"
        )

        SprintFeatureListView(features = features) { feature ->
            when (feature) {
                "Domain Item" -> onNavigate("/domain-item")
                "Settings" -> onNavigate("/settings")
                "TypeView Coded Value" -> onNavigate("/type-view-coded-value")
                "TypeView Date" -> onNavigate("/type-view-date")
                "TypeView Double" -> onNavigate("/type-view-double")
                "TypeView Integer" -> onNavigate("/type-view-integer")
            }
        }
    }
}
