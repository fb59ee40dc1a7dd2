/*
 * Renders a screen of two fixed count-total entries inside one summary card. Content passes its
 * modifier, title and back callback to ScreenWrapper, and builds the entry list inside that call's
 * trailing lambda.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object TypeViewCountTotalScreen {
    const val title = "TypeView CountTotal"
    const val route = "/type-view-count-total"

    @Composable
    fun Content(modifier: Modifier = Modifier, onBack: () -> Unit = {}) =
        ScreenWrapper(modifier = modifier, title = title, onBack = onBack) {
        // Both entries share name and title. The second differs by count "5" and by setting an
        // alias, while the first takes the alias parameter's default.
        val attributes = listOf(
            SummaryField(
                name = "no",
                typeViewData = TypeViewCountTotalData(
                    title = "3 Aspen should go somewhere else",
                    count = "3"
                )
            ),
            SummaryField(
                name = "no",
                typeViewData = TypeViewCountTotalData(
                    title = "3 Aspen should go somewhere else",
                    count ="5",
                    alias = "Trees"
                )
            )
        )
        TypeViewFromSummaryCard(
            attributes = attributes
        )
    }
}
