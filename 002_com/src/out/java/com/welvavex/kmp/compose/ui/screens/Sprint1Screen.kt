/*
 * Supplies the Sprint 1 feature menu. Content hands a fixed list of labels to
 * SprintFeatureListView and turns each clicked label into a route string for the caller's
 * onNavigate callback.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.SprintFeatureListView

object Sprint1Screen {
    const val title = "Sprint 1"

    @Composable
    fun Content(
        onNavigate: (String) -> Unit
    ) {
        // Labels are matched by exact string. The when has no else, so a label renamed in the list
        // but not in its branch does nothing when clicked.
        SprintFeatureListView(
            prompts = listOf("Attachments" , "Image Markup","Modus Buttons", "Modus Badges", "TypeView Assets","TypeView Geometry", "TypeView Position MetaData"), onItemClick = { prompt ->
                when (prompt) {
                    "Attachments" -> onNavigate("/attachments")
                    "Image Markup" -> onNavigate("/image-markup")
                    "TypeView Geometry" -> onNavigate("/type-view-geometry")
                    "Modus Buttons" -> onNavigate("/modus-button")
                    "Modus Badges" -> onNavigate("/modus-badges")
                    "TypeView Assets" -> onNavigate("/type-view-assets")
                    "TypeView Position MetaData" -> onNavigate("/type-view-position-meta-data")


                }
            }
        )
    }
}
