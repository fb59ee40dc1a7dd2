package com.welvavex.presenter.map

import com.welvavex.data.repository.map.MapHelperInterface
import com.welvavex.presenter.domainitem.DialogListContentItem
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.DialogTag
import com.welvavex.presenter.domainitem.DialogType
import com.welvavex.presenter.domainitem.ExtraArgKey
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * The "new GIS feature" dialogs: first the feature layers features can be added to
 * ([DialogTag.HIERARCHY_CATEGORY]), then, for a layer with subtypes, its subtypes
 * ([DialogTag.HIERARCHY_SUB_CATEGORY]). [selectionState] holds the choice made at each level.
 */
class CreateFeatureHelper(private val mapHelperInterface: MapHelperInterface) {
    val selectionState: MutableMap<DialogTag, Any?> = mutableMapOf()
    private var layers: List<MapHelperInterface.CreatableFeatureLayer> = emptyList()

    /** The list of the layers to add a feature to; a new choice starts here. */
    suspend fun getInitialDialogState(): DialogState {
        selectionState.clear()
        layers = mapHelperInterface.getCreatableFeatureLayers()
        return DialogState(
            tag = DialogTag.HIERARCHY_CATEGORY,
            dialogType = DialogType.LIST_CONTENT,
            dialogTitle = text(SharedRes.strings.select_asset_group),
            listContent = layers.map { layer ->
                DialogListContentItem(
                    itemId = layer.layer.id,
                    itemName = layer.layer.layerName,
                    childCounts = layer.subtypes.size,
                    showDrillDownArrow = layer.subtypes.isNotEmpty(),
                )
            },
        )
    }

    /**
     * Records [itemId] as the choice in [dialogState] and returns the dialog that follows: the
     * subtypes of the chosen layer, or null when the choice is complete.
     */
    fun getNextDialogStateForState(
        dialogState: DialogState,
        itemId: String?,
        extraArgs: Map<ExtraArgKey, Any?>? = null,
    ): DialogState? {
        selectionState[dialogState.tag] = itemId
        if (dialogState.tag != DialogTag.HIERARCHY_CATEGORY) return null
        val subtypes = layers.firstOrNull { it.layer.id == itemId }?.subtypes.orEmpty()
        if (subtypes.isEmpty()) return null
        return DialogState(
            tag = DialogTag.HIERARCHY_SUB_CATEGORY,
            dialogType = DialogType.LIST_CONTENT,
            dialogTitle = text(SharedRes.strings.select_asset_type),
            listContent = subtypes.map { DialogListContentItem(itemId = it, itemName = it) },
            extraArgs = extraArgs?.toMutableMap() ?: mutableMapOf(),
        )
    }

    /** The layer and subtype chosen so far; null before a layer is chosen. */
    fun getSelectedTemplate(): FeatureLayerInfo? {
        val layer = layers.firstOrNull { it.layer.id == selectionState[DialogTag.HIERARCHY_CATEGORY] }?.layer ?: return null
        val subtype = selectionState[DialogTag.HIERARCHY_SUB_CATEGORY] as? String
        return layer.copy(selectedAssetType = subtype ?: layer.selectedAssetType, selectedAssetTemplate = subtype ?: layer.selectedAssetTemplate)
    }
}
