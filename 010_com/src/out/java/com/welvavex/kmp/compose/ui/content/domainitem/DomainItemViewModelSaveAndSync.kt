package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.util.info
import com.welvavex.presenter.login.isEbuilderBackend
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.flow.update

/**
 * A child item (parentDomainItemId set) must already exist with a complete status; otherwise a
 * warning snackbar is shown and nothing is saved or synced.
 */
internal suspend fun DomainItemViewModel.handleSaveAndSync() {
    if (parentDomainItemId != null) {
        val domainItem = domainItemRepository.findDomainItemWithCompleteStatus(domainItemId)
        if (domainItem == null) {
            _domainItemUiState.update {
                it.copy(
                    snackbarState = SnackbarState(
                        message = SharedRes.strings.block_action_before_save,
                        type = SnackbarType.WARNING,
                    )
                )
            }
            return
        }
    }
    val attributes = _domainItemUiState.value.attributes.domainItemAttributes
    val displayGroups = _domainItemUiState.value.attributes.displayGroupList
    val customFieldPages = _domainItemUiState.value.attributes.customFieldPages
    // A true result means validation failed, so nothing is saved or synced.
    if (validateAttributesAndShowError(
            attributes,
            displayGroups,
            customFieldPages,
        )
    ) {
        info("Validation Failed")
        return
    }
    info("Domain Item $parentDomainItemId being saved")
    // Saves only when saving is enabled and there are unsaved changes; closeScreen = false keeps
    // the screen open for the sync below.
    if (enableSaveButtonState.value && _domainItemUiState.value.unsavedChanges) {
        onSaveEvent(closeScreen = false)
    }
    val org = globalDataRepository.queryOrganisation()
    // Without an eBuilder backend a full manual sync is run instead of reloading this item
    if (org?.isEbuilderBackend() != true) {
        syncManager.manualSync()
        return
    }
    // Without an external id, returns without loading and without showing progress.
    val activityId = domainItemData?.externalid ?: return
    _syncProgessViewState.update {
        it.copy(
            text(SharedRes.strings.loading_start_details),
            true,
            null,
            false,
        )
    }
    domainItemRepository.loadDomainItemDetailsFromServer(activityId)
    _syncProgessViewState.update {
        it.copy("", false, null, false)
    }
}
