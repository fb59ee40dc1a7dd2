/*
 * Sets the map's detail header, actions and selected item for a domain item, or for a highlighted
 * child domain item when one is given. Nothing happens unless an item id is present and the card
 * is to be shown. The type of the resulting header decides which bottom sheet content is shown.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.FeatureType
import com.welvavex.data.repository.util.json
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.domainitem.DetailsHeader
import com.welvavex.kmp.util.errorLog
import com.welvavex.presenter.domainitem.GisAssetModel

@Suppress("ComplexMethod")
internal suspend fun MapViewModel.loadDomainItemMap(
    domainItemId: Long?,
    showDomainItemCard: Boolean,
    highlightChildDomainItemId: Long?,
    gisAssetModelString: String?,
    uiState: MapActivityUiState,
    bottomSheetIsClosable: Boolean
) {
    if (domainItemId != null && showDomainItemCard) {
        val detailsHeader = if (highlightChildDomainItemId != null) {
            // view ChildDomainItem details
            var gisAssetModel: GisAssetModel? = null
            // A failed parse is logged and leaves gisAssetModel null, and processing continues
            // rather than returning.
            try {
                gisAssetModelString?.let {
                    gisAssetModel = json.decodeFromString<GisAssetModel>(it)
                }
            } catch (e: Exception) {
                errorLog("Error parsing GisAssetModel json in initDomainItemMap: ${e.message}", e)
            }
            val detailsHeader = getDetailsHeader(highlightChildDomainItemId, FeatureType.CHILDDOMAINITEM)
            uiState.header.value = detailsHeader
            uiState.actions = getActions(highlightChildDomainItemId)
            // The highlighted child always becomes the selected item. The parent is selected only
            // when initialDomainItemId is null.
            selectedDomainItemId = highlightChildDomainItemId
            uiState.gisAssetModel = gisAssetModel

            detailsHeader
        } else {
            // view DomainItem details
            val detailsHeader = getDetailsHeader(domainItemId, FeatureType.DOMAINITEM)
            uiState.header.value = detailsHeader
            uiState.actions = getActions(domainItemId)
            // Only select the parent domain item when no initial domain item id is set
            if (initialDomainItemId == null) {
                selectedDomainItemId = domainItemId
            }

            detailsHeader
        }

        // A null header leaves the bottom sheet content unchanged. A header of type
        // CHILDDOMAINITEM gives ChildDomainItemHeaderContent, and any other type gives
        // DomainItemHeaderContent.
        detailsHeader?.let {
            _bottomSheetContent.value = when (it.type) {
                FeatureType.CHILDDOMAINITEM -> BottomSheetContent.ChildDomainItemHeaderContent(bottomSheetIsClosable)
                else -> BottomSheetContent.DomainItemHeaderContent(bottomSheetIsClosable)
            }
        }
    }
}
