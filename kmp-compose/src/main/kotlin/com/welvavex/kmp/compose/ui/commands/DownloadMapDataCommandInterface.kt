/*
 * Contract for the map download command, where ViewState is a self-bounded marker type with no
 * members.
 */
package com.welvavex.kmp.compose.ui.commands

interface DownloadMapDataCommandInterface {
    suspend fun <T : ViewState<T>> execute(onNavigate: (route: String) -> Unit): Boolean

    interface ViewState<T : ViewState<T>>
}
