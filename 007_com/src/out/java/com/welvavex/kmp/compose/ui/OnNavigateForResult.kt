/*
 * Logs the requested route, then suspends in navigateForResult and returns whatever result that
 * screen hands back, possibly null.
 */
package com.welvavex.kmp.compose.ui

import com.welvavex.kmp.util.info

import moe.tlaster.precompose.navigation.Navigator

class OnNavigateForResult(private val navigator: Navigator) {
    suspend operator fun invoke(route: String): Any? {
        info("MainView: onNavigateForResult: $route")
        return navigator.navigateForResult(route = route)
    }
}
