/*
 * Contract for a suspend command returning a nullable Boolean, generic over a self-bounded
 * ViewState type.
 */
package com.welvavex.kmp.compose.ui.commands

interface DownloadMapDataCommandInterface {

    suspend fun <T : ViewState<T>> execute(): Boolean?

    interface ViewState<T : ViewState<T>>

}
