/*
 * Renders a screen of two fixed date entries inside one summary card, going through ScreenWrapper
 * and then TypeViewFromSummaryCard in the same way as the other type-view screens here.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object TypeViewDateScreen {
    const val title = "TypeView Date"
    const val route = "/type-view-date"

    @Composable
    fun Content(modifier: Modifier = Modifier, onBack: () -> Unit = {}) =
        ScreenWrapper(modifier = modifier, title = title, onBack = onBack) {
        // Dates are passed as year-month-day strings and are not parsed here. The first entry also
        // sets a message, and the second leaves it at the parameter's default.
        val attributes = listOf(
            SummaryField(
                name = "no",
                typeViewData = TypeViewDateData(
                    title = "Orchard Planting Date",
                    date = "2027-05-15",
                    message = "the message"
                )
            ),
            SummaryField(
                name = "no",
                typeViewData = TypeViewDateData(
                    title = "Orchard Planting Date", // title
                    date = "2007-05-15"
                )
            )           
        )
        TypeViewFromSummaryCard(
            attributes = attributes
        )
    }
}
