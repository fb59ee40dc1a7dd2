/*
 * Holds the screen state for one domain item, from attributes and available actions to snackbar,
 * dialog and close flags. It fulfils the action command's ViewState contract, so command code can
 * produce a new state through update without touching the other fields.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.workflow.ActionDisplayItem
import com.welvavex.kmp.compose.ui.commands.ExecuteDomainItemActionCommandInterface

data class DomainItemUiState(
    val attributes: AttributesUiState,
    val domainItemTypeId: String? = null,
    val statusId: String? = null,
    val actions: List<ActionDisplayItem>? = null,
    val originalTimestamp: Long = 0,
    val lastUpdatedTimestamp: Long? = null,
    val snackbarState: SnackbarState? = null,
    val detailsHeader: DetailsHeader? = null,
    val isDomainItemSaved: Boolean? = false,
    val openInWebAppUrl: String? = null,
    val shouldShowActions: Boolean = true,
    override val unsavedChanges: Boolean = false,
    override val closeScreen: Boolean = false,
    override val statusChanged: Boolean = false,
    val alertDialogUiState: AlertDialogUiState? = null,
    val open: Boolean? = null,
    val isAssignedToUser: Boolean = false,
) : ExecuteDomainItemActionCommandInterface.ViewState<DomainItemUiState> {

    /**
     * Returns a copy with the three command-driven fields replaced; unsavedChanges is passed its
     * own current value, so it stays as it was, and every other field carries over unchanged.
     */
    override fun update(
        snackbarState: SnackbarState?,
        closeScreen: Boolean,
        statusChanged: Boolean
    ): DomainItemUiState {
        return this.copy(
            snackbarState = snackbarState,
            unsavedChanges = unsavedChanges,
            closeScreen = closeScreen,
            statusChanged = statusChanged,
        )
    }
}
