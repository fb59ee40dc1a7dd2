/*
 * Lists the first sprint's feature labels and turns a chosen label into a route string for the
 * caller's onNavigate callback. Content hands the label list and a label-to-route mapping to
 * SprintFeatureListView, and keeps no navigation state of its own.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.SprintFeatureListView

object Sprint1Screen {
    const val title: String = "Sprint 1"

    @Composable
    fun Content(onNavigate: (String) -> Unit) {
        val features = listOf(
            "Attachments",
            "Image Markup",
            "Modus Buttons",
            "Modus Badges",
            "TypeView Assets",
            "TypeView Geometry",
            "TypeView Position MetaData"
        )

        SprintFeatureListView(
            features = features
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
