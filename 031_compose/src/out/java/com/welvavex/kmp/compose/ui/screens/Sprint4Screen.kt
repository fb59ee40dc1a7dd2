/*
 * Sprint 4 screen: SprintFeatureListView receives six feature labels, and the label passed to its
 * callback is mapped to a kebab-case route handed to onNavigate.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.SprintFeatureListView

object Sprint4Screen {
    const val title = "Sprint 4"

    @Composable
    fun Content(onNavigate: (String) -> Unit) {
        SprintFeatureListView(
            items = listOf("Domain Item", "Settings", "TypeView Coded Value", "TypeView Date", "TypeView Double", "TypeView Integer")
        ) { feature ->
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
