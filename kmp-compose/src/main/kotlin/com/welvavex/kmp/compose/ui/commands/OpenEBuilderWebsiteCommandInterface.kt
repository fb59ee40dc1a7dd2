/*
 * Declares a command that returns a flow of an empty self-typed view state.
 */
package com.welvavex.kmp.compose.ui.commands

import kotlinx.coroutines.flow.Flow

interface OpenEBuilderWebsiteCommandInterface {
    interface ViewState<T: ViewState<T>>

    suspend fun <T : ViewState<T>> execute(state: ViewState<T>): Flow<T>
}
