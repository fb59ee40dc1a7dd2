/*
 * Renders a screen with one fixed double-valued entry in a summary card, passing the modifier,
 * title and back callback through to ScreenWrapper.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object TypeViewDoubleScreen {
    const val title = "TypeView Double"
    const val route = "/type-view-double"

    @Composable
    fun Content(modifier: Modifier = Modifier, onBack: () -> Unit = {}) =
        ScreenWrapper(modifier = modifier, title = title, onBack = onBack) {
        // The value stays a raw Double here, so this screen does no rounding or formatting of
        // 5235.0.
        val attributes = listOf(
            SummaryField(
                name = "what type of fertliser did you use",
                typeViewData = TypeViewDoubleData(
                    title = "Quantity", // title
                    value = 5235.0 //quantity
                )
            )
        )
        TypeViewFromSummaryCard(
            attributes = attributes
        )
    }
}
