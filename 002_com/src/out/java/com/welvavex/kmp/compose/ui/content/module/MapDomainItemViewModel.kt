/*
 * Decides how a create request from a dialog goes on: it either returns a route to the create
 * screen, or, when more assets are selected than the item type allows as children, saves one draft
 * per asset and switches to the list view instead.
 */
package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.ExtraArgKey
import com.welvavex.presenter.domainitem.GisAssetModel

suspend fun ModuleViewModel.getCreateDomainItemRouteWithParams(
    dialogState: DialogState
): String? {
    // Entries that are not GisAssetModel are dropped, and a missing or non-list argument gives no
    // assets.
    val gisAssetModel = (dialogState.extraArgs?.get(ExtraArgKey.CHILD_GIS_ASSET_MODEL) as? List<*>)
        ?.filterIsInstance<GisAssetModel>() ?: emptyList()

    val domainItemTypeId = dialogState
        .extraArgs?.get(ExtraArgKey.COMPATIBLE_DOMAIN_ITEM_TYPE_ID) as? String
        ?: return null

    val maximumSupportedChildrenDomainItems =
        createDomainItemHelper.getAnyMaxNumberOfSupportedChildDomainItems(domainItemTypeId)

    // A null maximum skips the batch path; for example, a maximum of 3 with 5 assets takes it, but
    // 3 assets do not.
    if (maximumSupportedChildrenDomainItems != null && gisAssetModel.size > maximumSupportedChildrenDomainItems){
        createDomainItemForEachAsset(domainItemTypeId, gisAssetModel)
        updateStateToNavigateListView()
        return null
    }

    val params = createDomainItemHelper.getCreateDomainItemParams(
        domainItemTypeId = domainItemTypeId,
        null,
        gisAssetModel = gisAssetModel
    )

    return "/domain-item"
        .addQueryParamToRoutePath("isCreate", "true")
        .addQueryParamToRoutePath("navModel", params)
}

suspend fun ModuleViewModel.createDomainItemForEachAsset(
    domainItemTypeId: String,
    gisAssetModel: List<GisAssetModel>
){
    domainItemRepository.createAndSaveDraftDomainItemsForEachAsset(
        domainItemTypeId = domainItemTypeId,
        gisAssetModels = gisAssetModel
    )
}
