/*
 * Offers the third sprint's feature labels through SprintFeatureListView and maps each chosen
 * label to its route for onNavigate.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.SprintFeatureListView

object Sprint3Screen {

    const val title: String = "Sprint 3"

    @Composable
    fun Content(onNavigate: (String) -> Unit) {
        val features = listOf(
            "Bottom Navigation Bar",
            "Login",
            "TypeView String"
        )

        SprintFeatureListView(features = features) { feature ->
            when (feature) {
                "Bottom Navigation Bar" -> onNavigate("/bottom-navigation-bar")
                "Login" -> onNavigate("/login")
                "TypeView String" -> onNavigate("/type-view-string")
            }
        }
    }
}
