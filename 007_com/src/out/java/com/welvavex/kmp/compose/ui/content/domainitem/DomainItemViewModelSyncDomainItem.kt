/*
 * Handles a manual sync of the domain item. It checks completeness for child items, validates
 * attributes and saves pending changes. It then either reloads the item's details by external id
 * when the organisation is an Ebuilder backend, or runs the general manual sync.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.ui.commands.isEbuilderBackend
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.flow.update
import tables.Organisation

internal suspend fun DomainItemViewModel.onSyncDomainItem() {
    // Only items with a parentDomainItemId need a complete record before syncing.
    if (parentDomainItemId != null) {
        val completeDomainItem =
            domainItemRepository.findDomainItemWithCompleteStatus(domainItemId)
        if (completeDomainItem == null) {
            _domainItemUiState.update {
                it.copy(
                    snackbarState = SnackbarState(
                        message = SharedRes.strings.block_action_before_save,
                        type = SnackbarType.WARNING
                    )
                )
            }
            return
        }
    }
    val b = validateAttributesAndShowError(
        _domainItemUiState.value.attributes.domainItemAttributes,
        _domainItemUiState.value.attributes.displayGroupList,
        _domainItemUiState.value.attributes.customFieldPages
    )
    // validateAttributesAndShowError returns true on failure, which ends the sync.
    if (b) {
        info("Validation Failed")
        return
    }

    info("Domain Item ${parentDomainItemId} being saved")

    // The save runs only when the save button is enabled and unsavedChanges is exactly true, so a
    // null flag skips it.
    if (enableSaveButtonState.value && _domainItemUiState.value.unsavedChanges == true)
        onSaveEvent(showSnackbar = false)

    val organisation: Organisation? = globalDataRepository.queryOrganisation()
    if (organisation != null && organisation.isEbuilderBackend) {
        // Without item data or an external id, the reload is skipped and the method returns
        // quietly.
        val domainItemData = domainItemData ?: return
        val externalId = domainItemData.externalid ?: return
        // A loading message with the flag on is shown during the reload and is cleared to an empty
        // message with the flag off afterwards.
        _syncProgessViewState.update {
            it.copy(
                SharedRes.strings.loading_start_details.text(),
                true,
                null,
                false
            ) //loading start details
        }
        domainItemRepository.loadDomainItemDetailsFromServer(externalId)
        _syncProgessViewState.update {
            it.copy(
                "",
                false,
                null,
                false
            )
        }
    } else {
        syncManager.manualSync()
    }
}
