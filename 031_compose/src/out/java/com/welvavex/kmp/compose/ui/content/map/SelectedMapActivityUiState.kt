/*
 * Selected-activity variant of MapActivityUiState that exposes the five shared fields as
 * data-class parameters and passes null for the base's last two arguments.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.repository.workflow.ActionDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.DetailsHeader
import com.welvavex.presenter.domainitem.GisAssetModel
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * A copy() reuses the same header MutableStateFlow unless a new one is passed, so a copy and its
 * source share one flow.
 */
data class SelectedMapActivityUiState(
    override var defaultHighlightDomainItem: Pair<Long, Boolean>? = null,
    override var header: MutableStateFlow<DetailsHeader?> = MutableStateFlow(null),
    override var actions: List<ActionDisplayItem>? = null,
    override var gisAssetModel: GisAssetModel? = null,
    override var parentDomainItemId: Long? = null,
) : MapActivityUiState(
    defaultHighlightDomainItem,
    header,
    actions,
    gisAssetModel,
    parentDomainItemId,
    null,
    null
)
