/*
 * Holds the immutable state of a domain item screen. Because it implements the action command's
 * ViewState, that command can get changed states back through update rather than by building new
 * instances.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.workflow.ActionDisplayItem
import com.welvavex.kmp.compose.ui.commands.ExecuteDomainItemActionCommandInterface

/**
 * Only attributes must be given; every other property has a default. isDomainItemSaved is a
 * nullable Boolean, so null stays distinct from its default false.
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
) : ExecuteDomainItemActionCommandInterface.ViewState<DomainItemUiState> {

    /**
     * Returns a copy with the given snackbar state and close/status flags, keeping all other properties.
     */
    override fun update(
        snackbarState: SnackbarState?,
        closeScreen: Boolean,
        statusChanged: Boolean,
    ): DomainItemUiState {
        // unsavedChanges is passed its own current value, so update never changes it. For example,
        // a state with unsavedChanges true that is updated with closeScreen true still reports
        // unsaved changes.
        return copy(
            snackbarState = snackbarState,
            unsavedChanges = unsavedChanges,
            closeScreen = closeScreen,
            statusChanged = statusChanged,
        )
    }
}
