/*
 * Holds the state of one domain item screen: its attributes, type and status ids, actions,
 * timestamps, snackbar, header, dialog and screen flags. It implements the ViewState of
 * ExecuteDomainItemActionCommandInterface, whose update method copies in the result of an action
 * while every other field keeps its value.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.workflow.ActionDisplayItem
import com.welvavex.kmp.compose.ui.commands.ExecuteDomainItemActionCommandInterface

/**
 * The five override properties come from ViewState; update replaces all of them except
 * unsavedChanges. isDomainItemSaved can be null, but a state built without it starts as false.
 * Data-class equality compares every field, so any change to a field makes the state unequal.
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
    val shouldShowActions: Boolean = true,
    override val unsavedChanges: Boolean = false,
    override val closeScreen: Boolean = false,
    override val statusChanged: Boolean = false,
    override val incompleteAction: Boolean = false,
    override val updatedStatus: String? = null,
    val alertDialogUiState: AlertDialogUiState? = null,
) : ExecuteDomainItemActionCommandInterface.ViewState<DomainItemUiState> {
    /**
     * Returns a copy with the snackbar, the close, status-changed and incomplete-action flags and
     * the updated status replaced; attributes, actions, timestamps and unsavedChanges carry over unchanged from this
     * state.
     */
    override fun update(
        snackbarState: SnackbarState?,
        closeScreen: Boolean,
        statusChanged: Boolean,
        incompleteAction: Boolean,
        updatedStatus: String?,
    ): DomainItemUiState =
        copy(
            snackbarState = snackbarState,
            unsavedChanges = unsavedChanges,
            closeScreen = closeScreen,
            statusChanged = statusChanged,
            incompleteAction = incompleteAction,
            updatedStatus = updatedStatus
        )
}
