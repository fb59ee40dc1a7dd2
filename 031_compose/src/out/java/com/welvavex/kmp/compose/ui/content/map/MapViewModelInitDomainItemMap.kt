/*
 * Opens the domain item card on the map, either for a parent with one child highlighted or for the
 * domain item itself. Each branch fetches a details header and actions, records the selected id
 * and stores them in the passed ui state. The bottom sheet variant then follows the type of the
 * returned header, and a null header leaves the sheet content unchanged.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.FeatureType
import com.welvavex.data.repository.util.json
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.util.errorLog
import com.welvavex.presenter.domainitem.GisAssetModel

internal suspend fun MapViewModel.initDomainItemMap(
    domainItemId: Long?,
    showDomainItemCard: Boolean,
    highlightChildDomainItemIds: List<Long>?,
    gisAssetModelString: String?,
    uiState: MapActivityUiState,
    bottomSheetIsClosable: Boolean
) {
    // Nothing in the ui state is touched when there is no id or the card should not be shown.
    if (domainItemId == null || !showDomainItemCard) return
    // open DomainItemCardParent
    if (highlightChildDomainItemIds != null && highlightChildDomainItemIds.isNotEmpty()) {
        // opening DomainItemCardParent with child Domain Item highlighted
        // and showing Child Domain Item header card
        val childDomainItemId = highlightChildDomainItemIds.first()
        // A malformed model string is logged and treated as absent, so the child card still opens
        // with a null gisAssetModel.
        val gisAssetModel = try {
            gisAssetModelString?.let {
                json.decodeFromString(GisAssetModel.serializer(), it)
            }
        } catch (e: Exception) {
            errorLog(
                "Error parsing GisAssetModel json in initDomainItemMap: ${e.message}",
                e
            )
            null
        }
        // Only the first highlighted id is used; for [7, 9] the header, actions and selection all
        // refer to 7.
        getDetailsHeader(
            featureId = childDomainItemId,
            featureType = FeatureType.CHILDDOMAINITEM
        ).let {
            uiState.header.value = it
            uiState.actions = getActions(childDomainItemId)
            setSelectedDomainItemId(childDomainItemId)
            uiState.gisAssetModel = gisAssetModel
            if (it != null) {
                _bottomSheetContent.value =
                    if (it.type == FeatureType.CHILDDOMAINITEM) {
                        BottomSheetContent.ChildDomainItemHeaderContent(bottomSheetIsClosable)
                    } else {
                        BottomSheetContent.DomainItemHeaderContent(bottomSheetIsClosable)
                    }
            }
        }
    } else {
        getDetailsHeader(
            featureId = domainItemId,
            featureType = FeatureType.DOMAINITEM
        ).let {
            uiState.header.value = it
            uiState.actions = getActions(domainItemId)
            // Selection is skipped here when initialDomainItemId is already set.
            if (initialDomainItemId == null) {
                setSelectedDomainItemId(domainItemId)
            }
            if (it != null) {
                // The sheet follows the header's own type, so a DOMAINITEM request answered with a
                // CHILDDOMAINITEM header shows the child sheet.
                _bottomSheetContent.value =
                    if (it.type == FeatureType.CHILDDOMAINITEM) {
                        BottomSheetContent.ChildDomainItemHeaderContent(bottomSheetIsClosable)
                    } else {
                        BottomSheetContent.DomainItemHeaderContent(bottomSheetIsClosable)
                    }
            }
        }
    }
}
