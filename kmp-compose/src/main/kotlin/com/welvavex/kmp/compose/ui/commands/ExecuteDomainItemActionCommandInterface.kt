/*
 * Describes a command that runs an action on a domain item and emits the resulting screen states
 * as a Flow of the caller's own state type. ViewState is self-bounded so that update can return
 * that concrete type.
 */
package com.welvavex.kmp.compose.ui.commands

import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.domainitem.ActionsDrillDownHelper
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemResult

import kotlinx.coroutines.flow.Flow

interface ExecuteDomainItemActionCommandInterface {

    interface ViewState<T : ViewState<T>> {
        val closeScreen: Boolean
        val unsavedChanges: Boolean
        val statusChanged: Boolean

        /**
         * Leaving out an argument passes null or false, never the state's current value.
         */
        fun update(
            snackbarState: SnackbarState? = null,
            closeScreen: Boolean = false,
            statusChanged: Boolean = false
        ): T
    }

    suspend fun <T : ViewState<T>> execute(
        state: ViewState<T>?,
        actionId: String,
        domainItemInternalId: Long,
        actionsDrillDownHelper: ActionsDrillDownHelper,
        dialogDelegate: DomainItemDialogDelegate,
        onNavigateForResult: suspend (route: String) -> DomainItemResult?
    ): Flow<T>
}
