/*
 * Turns a dialog's extra arguments into either a create-domain-item route or a direct batch
 * creation. When there are more assets than the helper's child limit, one draft is saved per asset
 * and the state moves to the list view, with null returned. Otherwise the helper's parameters are
 * encoded into the route.
 */
package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.encodeQueryParamAndAddToRoutePath
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.ExtraArgKey
import com.welvavex.presenter.domainitem.GisAssetModel

/**
 * Fetches and Encapsulates create Domain-item route with more actions
 */
suspend fun ModuleViewModel.getCreateDomainItemRouteWithParams(dialogState: DialogState): String? {
    // A missing or non-list entry gives an empty list, and elements that are not GisAssetModel are
    // dropped.
    val gisAssetList =
        (dialogState.extraArgs?.get(ExtraArgKey.CHILD_GIS_ASSET_MODEL) as? List<*>)
            ?.filterIsInstance<GisAssetModel>() ?: emptyList()
    val domainItemTypeId =
        dialogState.extraArgs?.get(ExtraArgKey.COMPATIBLE_DOMAIN_ITEM_TYPE_ID) as? String ?: return null

    val allowedNumOfChildItem =
        createDomainItemHelper.getAnyMaxNumberOfSupportedChildDomainItems(domainItemTypeId)
    // With a limit of 1 and 3 assets, per-asset creation runs. A null limit always leads to the
    // route.
    if (allowedNumOfChildItem != null && gisAssetList.size > allowedNumOfChildItem) {
        createDomainItemForEachAsset(domainItemTypeId, gisAssetList)//create one item for each asset
        updateStateToNavigateListView()
        return null
    }
    val navParams = createDomainItemHelper.getCreateDomainItemParams(
        domainItemTypeId, null,
        gisAssetModel = gisAssetList
    )
    // The route is built as "/domain-item" with isCreate=true, and then the encoded navModel is
    // appended.
    var path = addQueryParamToRoutePath(
        "/domain-item", "isCreate", "true"
    )
    path = encodeQueryParamAndAddToRoutePath(path, "navModel", navParams)
    return path
}

suspend fun ModuleViewModel.createDomainItemForEachAsset(
    domainItemTypeId: String,
    gisAssetModel: List<GisAssetModel>,
) {
    domainItemRepository.createAndSaveDraftDomainItemsForEachAsset(domainItemTypeId, gisAssetModel)
}
