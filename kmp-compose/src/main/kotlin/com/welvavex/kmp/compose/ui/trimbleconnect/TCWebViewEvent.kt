/*
 * Closed set of web view events the view model reacts to.
 */
package com.welvavex.kmp.compose.ui.trimbleconnect

sealed class TCWebViewEvent {
    data object ObjectSelectionEvent : TCWebViewEvent()
}
