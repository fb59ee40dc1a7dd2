/*
 * Defines a navigation request: a route, plus a completion callback that defaults to empty.
 */
package com.welvavex.kmp.compose.ui.content.login

sealed class NavigationEvent {
    class NavigateEvent (val route: String, val completion: () -> Unit = {}) : NavigationEvent()
}
