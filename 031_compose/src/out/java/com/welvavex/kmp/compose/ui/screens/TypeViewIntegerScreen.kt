/*
 * Shows a demo screen for the integer TypeView. The object holds a route string and a title.
 * Content passes the title, the caller's modifier and the back callback to ScreenWrapper, whose
 * content lambda lays out a padded column with a group header and two integer rows. The rows use
 * fixed literals and nothing is held in state, so every recomposition draws the same output.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object TypeViewIntegerScreen {

    const val route = "/type-view-integer"

    const val title = "TypeView Integer"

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
            // The caller's modifier already goes to ScreenWrapper, so this column starts from a
            // fresh Modifier. spacedBy puts the regular gap only between children, not before the
            // first or after the last.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(Sizes.SPACE_MEDIUM.dp),
                verticalArrangement = Arrangement.spacedBy(Sizes.SPACE_REGULAR.dp)
            ) {
                TypeViewComponent.elementGroup("TypeView Integer")

                // Default
                TypeViewComponent.typeViewInteger(
                    label = "Default",
                    value = 0
                )

                // With value
                TypeViewComponent.typeViewInteger(
                    label = "Revolutions Per Minute",
                    value = 1100
                )
            }
        }
    }
}
