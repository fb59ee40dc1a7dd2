/*
 * One global flow carries navigation events; with no replay, late collectors miss earlier events.
 */
package com.welvavex.kmp.compose.ui.content.login

import kotlinx.coroutines.flow.MutableSharedFlow

object NavigationListener {
    val navigationFlow = MutableSharedFlow<NavigationEvent>()
}
