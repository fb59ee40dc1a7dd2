/*
 * Defines the mutable map screen state that each variant, such as the initial state, shares.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.repository.workflow.ActionDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.DetailsHeader
import com.welvavex.presenter.domainitem.GisAssetModel
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Sealed, so every subclass sits in this package and module; header is a flow that observers can
 * collect.
 */
sealed class MapActivityUiState(
    open var defaultHighlightDomainItem: Pair<Long, Boolean>?,
    open var header: MutableStateFlow<DetailsHeader?>,
    open var actions: List<ActionDisplayItem>?,
    open var gisAssetModel: GisAssetModel?,
    open var parentDomainItemId: Long?,
    open var highlightApplicationItem: String?,
)
