/*
 * Concrete map-screen UI state whose fields all default to null or an empty flow, so a no-argument
 * instance is valid.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.repository.workflow.ActionDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.DetailsHeader
import com.welvavex.presenter.domainitem.GisAssetModel
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * As a data class, equals and copy see only these five fields; copy resets inherited flags like
 * showChildDomainItems to their defaults.
 */
data class InitialMapActivityUiState(
    override var defaultHighlightDomainItem: Pair<Long, Boolean>? = null,
    override var header: MutableStateFlow<DetailsHeader?> = MutableStateFlow(null),
    override var actions: List<ActionDisplayItem>? = null,
    override var gisAssetModel: GisAssetModel? = null,
    override var parentDomainItemId: Long? = null
) : MapActivityUiState(
    defaultHighlightDomainItem = defaultHighlightDomainItem,
    header = header,
    actions = actions,
    gisAssetModel = gisAssetModel,
    parentDomainItemId = parentDomainItemId
)
