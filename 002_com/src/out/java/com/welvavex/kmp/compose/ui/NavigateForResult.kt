/*
 * Adapts a Navigator into a suspending lambda that returns the result of navigating to a route.
 */
package com.welvavex.kmp.compose.ui

import moe.tlaster.precompose.navigation.Navigator

internal fun onNavigateForResult(
    navigator: Navigator
): suspend (String) -> Any? = { route ->
    navigator.navigateForResult(route)
}
