/*
 * Sprint 1 screen: SprintFeatureListView receives seven feature labels, and the label passed to
 * its callback is mapped to a route string handed to onNavigate.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.SprintFeatureListView

object Sprint1Screen {
    const val title = "Sprint 1"

    @Composable
    fun Content(onNavigate: (String) -> Unit) {
        SprintFeatureListView(
            items = listOf("Attachments", "Image Markup", "Modus Buttons", "Modus Badges", "TypeView Assets", "TypeView Geometry", "TypeView Position MetaData")
        ) { feature ->
            when (feature) {
                "Attachments" -> onNavigate("/attachments")
                "Image Markup" -> onNavigate("/image-markup")
                "Modus Buttons" -> onNavigate("/modus-button")
                "Modus Badges" -> onNavigate("/modus-badges")
                "TypeView Assets" -> onNavigate("/type-view-assets")
                "TypeView Geometry" -> onNavigate("/type-view-geometry")
                "TypeView Position MetaData" -> onNavigate("/type-view-position-meta-data")
            }
        }
    }
}
