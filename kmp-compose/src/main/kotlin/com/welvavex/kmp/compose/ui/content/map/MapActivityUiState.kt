/*
 * Shared base for map-screen UI state: five mutable, overridable constructor fields plus three
 * flags set outside the constructor.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.repository.workflow.ActionDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.DetailsHeader
import com.welvavex.presenter.domainitem.GisAssetModel
import kotlinx.coroutines.flow.MutableStateFlow

sealed class MapActivityUiState(
    open var defaultHighlightDomainItem: Pair<Long, Boolean>?,
    open var header: MutableStateFlow<DetailsHeader?>,
    open var actions: List<ActionDisplayItem>?,
    open var gisAssetModel: GisAssetModel?,
    open var parentDomainItemId: Long?
) {
    // Written when a map activity starts, from the route's options.
    var isBottomSheetClosable: Boolean = false
    /**
     * These default to true, so child domain items and the domain item card show unless something
     * sets them false.
     */
    var showChildDomainItems: Boolean = true
    var showDomainItemCard: Boolean = true
}
