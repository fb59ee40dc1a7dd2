/*
 * Declares a Compose screen with route and title whose Content passes the caller's modifier and
 * back callback to ScreenWrapper with an empty body.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object TypeViewGeometryScreen {

    const val route = "/type-view-geometry"
    const val title = "TypeView Geometry"

    @Composable
    fun Content(
        modifier: Modifier = Modifier,
        onBack: () -> Unit = {},
    ) {
        ScreenWrapper(
            modifier = modifier,
            title = "TypeView Geometry",
            onBack = onBack,
        ) {
        }
    }
}
