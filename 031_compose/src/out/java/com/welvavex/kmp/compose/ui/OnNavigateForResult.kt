package com.welvavex.kmp.compose.ui

import com.welvavex.kmp.util.info
import moe.tlaster.precompose.navigation.Navigator

/**
 * Navigates to the given route and waits for its result.
 */
suspend fun onNavigateForResult(navigator: Navigator, route: String): Any? {
    info("MainView: onNavigateForResult: $route")
    // Suspends until the route produces a result, which may be null.
    return navigator.navigateForResult(route = route)
}
