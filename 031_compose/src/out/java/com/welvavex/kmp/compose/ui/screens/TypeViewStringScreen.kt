/*
 * Builds the demo screen for string views. Content wraps a padded column in ScreenWrapper along
 * with the screen title and back callback. The column holds a group header, a row with an empty
 * value as the default case, and a row filled with a sample identifier. All text is literal, so
 * the screen keeps no state and renders the same on each recomposition.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object TypeViewStringScreen {

    const val route = "/type-view-string"

    const val title = "TypeView String"

    @Composable
    fun Content(
        modifier: Modifier = Modifier,
        onBack: () -> Unit = {}
    ) {

        ScreenWrapper(
            title = title,
            modifier = modifier,
            onBackClick = onBack
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(Sizes.SPACE_MEDIUM.dp),
                verticalArrangement = Arrangement.spacedBy(Sizes.SPACE_REGULAR.dp)
            ) {
                // The header repeats the title constant's text as its own literal, so renaming one
                // does not rename the other.
                TypeViewComponent.elementGroup("TypeView String")

                // Default
                TypeViewComponent.typeViewString(
                    label = "Default",
                    value = ""
                )

                // With value
                TypeViewComponent.typeViewString(
                    label = "Vehicle VIN",
                    value = "1FUJGJBORKLKT6414"
                )
            }
        }
    }
}
