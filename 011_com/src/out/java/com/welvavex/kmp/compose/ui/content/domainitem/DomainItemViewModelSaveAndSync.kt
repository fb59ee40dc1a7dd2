/*
 * Validates the open domain item, saves any pending changes, then syncs. The sync is a full manual
 * sync, or, when the organisation is an eBuilder backend, a reload of this item's details from the
 * server. An item with a parent must already exist in the repository; otherwise a warning snackbar
 * is shown and nothing else runs. Only the server-reload path shows progress, through
 * _syncProgessViewState.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.ui.commands.isEbuilderBackend
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.flow.update

internal suspend fun DomainItemViewModel.saveAndSync() {
    // The existence check applies only to child items; items without a parent go straight to
    // validation.
    if (parentDomainItemId != null) {
        val domainItemWithCompleteStatus =
            domainItemRepository.findDomainItemWithCompleteStatus(
                domainItemId,
            )
        if (domainItemWithCompleteStatus == null) {
            _domainItemUiState.update {
                it.copy(
                    snackbarState =
                    SnackbarState(
                        text = SharedRes.strings.block_action_before_save,
                        type = SnackbarType.WARNING,
                    ),
                )
            }
            return
        }
    }

    val attributesMap =
        _domainItemUiState.value.attributes.domainItemAttributes
    val displayGroupList = _domainItemUiState.value.attributes.displayGroupList
    val customFieldPages = _domainItemUiState.value.attributes.customFieldPages
    // A true result means validation failed, and the save and sync are then skipped.
    if (validateAttributesAndShowError(
            attributes = attributesMap,
            groups = displayGroupList,
            pages = customFieldPages,
        )
    ) {
        info("Validation Failed")
        return
    }

    info("Domain Item $parentDomainItemId being saved")
    // A save happens only when the save button is enabled and there are unsaved changes. Otherwise
    // the sync still runs on the data already stored.
    if (enableSaveButtonState.value
    // saving/syncing is enabled
        && _domainItemUiState.value.unsavedChanges // there have been changes
    ) {
        onSaveEvent(isMobileSignatureRequired = false)
    }

    // Check if this is an eBuilder backend
    val organisation = globalDataRepository.queryOrganisation()
    // A missing organisation counts as not eBuilder, so it falls back to a manual sync.
    val isEBuilderDevice = organisation?.let { isEbuilderBackend(it) } ?: false

    // On the eBuilder path, an item without an external id returns before any loading state is
    // shown.
    if (!isEBuilderDevice) {
        // Not an eBuilder backend, manually sync
        syncManager.manualSync()
    } else {
        // eBuilder backend: reload the details from the server
        val externalId = domainItemData?.externalid ?: return

        // The loading text and flag are set before the server call and cleared once it returns.
        _syncProgessViewState.update {
            it.copy(
                text = text(SharedRes.strings.loading_start_details),
                isLoading = true,
                null,
                false,
            )
        }
        domainItemRepository.loadDomainItemDetailsFromServer(externalId)
        _syncProgessViewState.update { it.copy(text = "", isLoading = false, null, false) }
    }
}
