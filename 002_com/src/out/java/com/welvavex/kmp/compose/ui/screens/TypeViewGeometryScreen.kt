/*
 * Pairs a route and title with a Content composable that passes the title, modifier and onBack to
 * ScreenWrapper, wrapping TypeViewGeometrySamplesContent.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object TypeViewGeometryScreen {

    const val route: String = "/type-view-geometry"
    const val title: String = "TypeView Geometry"

    /**
     * Both parameters have defaults, so callers may pass neither: the plain Modifier and an onBack
     * that does nothing.
     */
    @Composable
    fun Content(modifier: Modifier = Modifier, onBack: () -> Unit = {}) {
        ScreenWrapper(
            modifier = modifier,
            title = title,
            onBack = onBack,
        ) {
            TypeViewGeometrySamplesContent()
        }
    }
}
