/*
 * Suspend command contract that takes a project id, returns a nullable Boolean and has its own
 * self-bounded ViewState.
 */
package com.welvavex.kmp.compose.ui.commands

interface AuthenticateAndDownloadMapCommandInterface {
    suspend fun <T : ViewState<T>> execute(projectId: String): Boolean?
    interface ViewState<T : ViewState<T>>
}
