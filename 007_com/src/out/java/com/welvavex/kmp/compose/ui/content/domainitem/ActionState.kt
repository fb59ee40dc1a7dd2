/*
 * Immutable view state for an action run on a domain item; update returns a copy that replaces the
 * snackbar, close, status and incomplete-action values but keeps unsavedChanges.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.kmp.compose.ui.commands.ExecuteDomainItemActionCommandInterface

/**
 * Every flag defaults to false and snackbarState to null, so ActionState() has no pending effects;
 * passing null to update clears a stored snackbar.
 */
data class ActionState(
    override val unsavedChanges: Boolean = false,
    override val closeScreen: Boolean = false,
    val snackbarState: SnackbarState? = null,
    override val statusChanged: Boolean = false,
    override val incompleteAction: Boolean = false,
) : ExecuteDomainItemActionCommandInterface.ViewState<ActionState> {

    // unsavedChanges is kept as it is
    override fun update(
        snackbarState: SnackbarState?,
        closeScreen: Boolean,
        statusChanged: Boolean,
        incompleteAction: Boolean,
    ): ActionState = copy(
        closeScreen = closeScreen,
        snackbarState = snackbarState,
        statusChanged = statusChanged,
        incompleteAction = incompleteAction,
    )
}
