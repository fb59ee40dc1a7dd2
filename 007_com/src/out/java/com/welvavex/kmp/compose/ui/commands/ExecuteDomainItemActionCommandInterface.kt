/*
 * Declares how a screen runs an action, chosen by a string id, on a domain item picked by its
 * numeric internal id, and gets back a flow of new view states. The state type refers to itself,
 * so update returns the caller's own concrete type and an implementation can emit states with no
 * casts.
 */
package com.welvavex.kmp.compose.ui.commands

import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.domainitem.ActionsDrillDownHelper
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemResult

import kotlinx.coroutines.flow.Flow

interface ExecuteDomainItemActionCommandInterface {
    suspend fun <T : ViewState<T>> execute(
        state: ViewState<T>?,
        actionId: String,
        domainItemInternalId: Long,
        actionsDrillDownHelper: ActionsDrillDownHelper,
        dialogDelegate: DomainItemDialogDelegate,
        onNavigateForResult: suspend (String) -> DomainItemResult?
    ): Flow<T>?

    interface ViewState<T : ViewState<T>> {
        val unsavedChanges: Boolean
        val closeScreen: Boolean
        val statusChanged: Boolean
        val incompleteAction: Boolean
        
        // Any flag the caller leaves out is passed as false and the snackbar as null, so callers
        // name only the fields they set.
        fun update(
            snackbarState: SnackbarState? = null,
            closeScreen: Boolean = false,
            statusChanged: Boolean = false,
            incompleteAction: Boolean = false
        ): T
    }
}
