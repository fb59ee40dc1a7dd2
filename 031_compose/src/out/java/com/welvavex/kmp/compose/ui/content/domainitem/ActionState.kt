/*
 * Immutable view state for an action on a domain item. It implements the command interface's
 * ViewState, so the command gets each new state by calling update on the current one.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.kmp.compose.ui.commands.ExecuteDomainItemActionCommandInterface

data class ActionState(
    override val unsavedChanges: Boolean = false,
    override val closeScreen: Boolean = false,
    val snackbarState: SnackbarState? = null,
    override val statusChanged: Boolean = false,
    override val incompleteAction: Boolean = false,
    override val updatedStatus: String? = null
) : ExecuteDomainItemActionCommandInterface.ViewState<ActionState> {
    override fun update(
        snackbarState: SnackbarState?,
        closeScreen: Boolean,
        statusChanged: Boolean,
        incompleteAction: Boolean,
        updatedStatus: String?
    ): ActionState {
        // copy leaves unsavedChanges as it was on the current state. Every other field is
        // replaced, so passing a null snackbarState clears any snackbar that was shown before.
        return copy(
            closeScreen = closeScreen,
            snackbarState = snackbarState,
            statusChanged = statusChanged,
            incompleteAction = incompleteAction,
            updatedStatus = updatedStatus
        )
    }
}
