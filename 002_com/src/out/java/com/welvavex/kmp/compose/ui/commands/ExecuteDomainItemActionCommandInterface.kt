/*
 * Defines the contract for running a named action on a domain item and emitting the resulting view
 * states.
 */
package com.welvavex.kmp.compose.ui.commands

import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.domainitem.ActionsDrillDownHelper
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemResult
import kotlinx.coroutines.flow.Flow

interface ExecuteDomainItemActionCommandInterface {

    interface ViewState<T : ViewState<T>> {
        val unsavedChanges: Boolean
        val closeScreen: Boolean
        val statusChanged: Boolean
        /**
         * Unlike the other view states, these defaults clear the fields: a call without arguments
         * sets no snackbar and both flags to false.
         */
        fun update(
            snackbarState: SnackbarState? = null,
            closeScreen: Boolean = false,
            statusChanged: Boolean = false
        ): T
    }

    /**
     * The state may be null, and onNavigateForResult suspends until the navigated screen returns a
     * result.
     */
    suspend fun <T : ViewState<T>> execute(
        state: ViewState<T>?,
        actionId: String,
        domainItemInternalId: Long,
        actionsDrillDownHelper: ActionsDrillDownHelper,
        dialogDelegate: DomainItemDialogDelegate,
        onNavigateForResult: suspend (String) -> DomainItemResult,
    ) : Flow<T>
}
