/*
 * Reads a record-creation dialog's extra arguments and takes one of two paths. It either creates a
 * batch of draft records, one for each selected GIS asset, or builds a create-mode route to the
 * record screen that carries the navigation params.
 */
package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.ExtraArgKey
import com.welvavex.presenter.domainitem.GisAssetModel

/**
 * Returns null when the dialog has no type id. It also returns null after batch creation, because
 * the list tab is shown then instead of a new route.
 */
internal suspend fun ModuleViewModel.getCreateDomainItemRouteWithParams(dialogState: DialogState): String? {
    val childGisAssetModel =
        (dialogState.extraArgs?.get(ExtraArgKey.CHILD_GIS_ASSET_MODEL) as? List<*>)?.filterIsInstance<GisAssetModel>()
            ?: listOf()
    val domainItemTypeId =
        dialogState.extraArgs?.get(ExtraArgKey.COMPATIBLE_DOMAIN_ITEM_TYPE_ID) as? String
            ?: return null

    // A batch is made only when the type has a child limit and the assets exceed it. With a limit
    // of 1 and 3 assets, three drafts are created; with no limit, the code always routes.
    val isCreateMultipleSupported = createDomainItemHelper
        .getAnyMaxNumberOfSupportedChildDomainItems(domainItemTypeId = domainItemTypeId)
        ?.let { childGisAssetModel.size > it } ?: false
    if (isCreateMultipleSupported) {
        createDomainItemForEachAsset(
            domainItemTypeId = domainItemTypeId,
            gisAssetModel = childGisAssetModel
        )
        updateStateToNavigateListView()
    } else {
        val navParams = createDomainItemHelper
            .getCreateDomainItemParams(
                domainItemTypeId,
                null,
                pGisAssetModels = childGisAssetModel
            )
            .let {
                "/domain-item"
                    .addQueryParamToRoutePath("isCreate", "true")
                    .addQueryParamToRoutePath("navModel", it)
            }
        return navParams
    }
    return null
}

internal suspend fun ModuleViewModel.createDomainItemForEachAsset(
    domainItemTypeId: String,
    gisAssetModel: List<GisAssetModel>
) {
    domainItemRepository.createAndSaveDraftDomainItemsForEachAsset(domainItemTypeId, gisAssetModel)
}
