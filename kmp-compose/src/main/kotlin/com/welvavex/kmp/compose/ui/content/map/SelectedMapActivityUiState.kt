package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.repository.workflow.ActionDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.DetailsHeader
import com.welvavex.presenter.domainitem.GisAssetModel
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Data holder class for a standalone activity with map, inheriting from [MapActivityUiState].
 *
 * This class contains any details that are shown in the SelectedMapActivity, which are the header
 * data and the selected ActionItems.
 *
 * @property header Contains the data that is used to fill the MapActivity's header.
 * @property actions List that contains the selected Actions.
 */
data class SelectedMapActivityUiState(
    override var defaultHighlightDomainItem: Pair<Long, Boolean>? = null,
    override var header: MutableStateFlow<DetailsHeader?> = MutableStateFlow(null),
    override var actions: List<ActionDisplayItem>? = null,
    override var gisAssetModel: GisAssetModel? = null,
    override var parentDomainItemId: Long? = null
) : MapActivityUiState(defaultHighlightDomainItem, header, actions, gisAssetModel, parentDomainItemId)
