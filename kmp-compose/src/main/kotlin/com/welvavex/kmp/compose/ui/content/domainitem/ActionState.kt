package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.kmp.compose.ui.commands.ExecuteDomainItemActionCommandInterface

/**
 * Represents the state of an action in the domain item.
 *
 * @property unsavedChanges indicates if there are any unsaved changes.
 * @property closeScreen indicates if the screen should be closed.
 * @property snackbarState represents the state of the Snackbar.
 * @property statusChanged indicates if the status of the action has changed.
 */
data class ActionState(
    override val unsavedChanges: Boolean = false,
    override val closeScreen: Boolean = false,
    val snackbarState: SnackbarState? = null,
    override val statusChanged: Boolean = false
): ExecuteDomainItemActionCommandInterface.ViewState<ActionState> {
    /**
     * Creates a new instance of ActionState with the updated properties.
     *
     * @param snackbarState A [SnackbarState] instance (?or null) to display.
     * @param closeScreen A Boolean value to indicate screen closing sate.
     * @return A new [ActionState] instance with the updated properties.
     */
    override fun update(
        snackbarState: SnackbarState?,
        closeScreen: Boolean,
        statusChanged: Boolean
    ): ActionState {
        // unsavedChanges is carried over unchanged, while the other three fields are always
        // overwritten. Passing a null snackbarState therefore clears any snackbar set earlier, and
        // false flags reset earlier true ones.
        return this.copy(
            closeScreen = closeScreen,
            snackbarState = snackbarState,
            statusChanged = statusChanged
        )
    }
}
