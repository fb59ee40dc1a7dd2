/*
 * Immutable state for the Domain item details screen that implements the view-state contract of
 * the action command interface. Each change produces a new instance through copy, so whoever holds
 * the state must swap in the returned object rather than edit the old one.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.workflow.ActionDisplayItem
import com.welvavex.kmp.compose.ui.commands.ExecuteDomainItemActionCommandInterface

/**
 * Data class that holds state for the Domain item details screen.
 */
data class DomainItemUiState(
    val attributes: AttributesUiState,
    val domainItemTypeId: String? = null,
    val statusId: String? = null,
    val actions: List<ActionDisplayItem>? = null,
    val originalTimestamp: Long = 0L,
    val lastUpdatedTimestamp: Long? = null,
    val snackbarState: SnackbarState? = null,
    val detailsHeader: DetailsHeader? = null,
    val isDomainItemSaved: Boolean? = false,
    val openInWebAppUrl: String? = null,
    /*
    * Whether the actions and the Save/Delete button are shown.
    */
    val shouldShowActions: Boolean = true,
    override val unsavedChanges: Boolean = false,
    override val closeScreen: Boolean = false,
    override val statusChanged: Boolean = false,
    override val incompleteAction: Boolean = false,
    val alertDialogUiState: AlertDialogUiState? = null,
) : ExecuteDomainItemActionCommandInterface.ViewState<DomainItemUiState> {

    /**
     * Sets the snackbar and the three flags given to the values passed in. Every other field,
     * including attributes, actions and timestamps, carries over unchanged from this instance.
     */
    override fun update(
        snackbarState: SnackbarState?,
        closeScreen: Boolean,
        statusChanged: Boolean,
        incompleteAction: Boolean,
    ): DomainItemUiState {
        // unsavedChanges is passed its own current value, so update leaves it as it was. For
        // example, a state whose unsavedChanges is true still has it true afterwards.
        return copy(
            snackbarState = snackbarState,
            unsavedChanges = unsavedChanges,
            closeScreen = closeScreen,
            statusChanged = statusChanged,
            incompleteAction = incompleteAction,
        )
    }
}
