/*
 * Renders a screen of two fixed external-link entries inside one summary card. Each entry is built
 * from a URL plus display strings for format and resource type.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object TypeViewExternalUrlScreen {
    const val title = "TypeView External Url"
    const val route = "/type-view-external-url"

    @Composable
    fun Content(modifier: Modifier = Modifier, onBack: () -> Unit = {}) =
        ScreenWrapper(modifier = modifier, title = title, onBack = onBack) {
        // The first entry uses a whatsapp: scheme URL with a percent-encoded query, and the second
        // uses an https search URL. Both share the same title and differ only in their link
        // fields.
        val attributes = listOf(
            SummaryField(
                name = "no",
                typeViewData = TypeViewExternalUrlData(
                    title = "External Document",
                    resourceUrl = "whatsapp://wa.me/15550100000?text=Hi%20there%20this%20is%20my%20example.",
                    format = "Whatsapp",
                    resourceType = "Whatsapp"
                )
            ),
            SummaryField(
                name = "no",
                typeViewData = TypeViewExternalUrlData(
                    title = "External Document",
                    resourceUrl = "https://www.google.com?q=example",
                    format = "Google Search",
                    resourceType = "Google"
                )
            )
        )
        TypeViewFromSummaryCard(
           attributes = attributes
        )
    }
}
