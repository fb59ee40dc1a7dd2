/*
 * Turns the selected map features into GIS asset models and decides whether they can be attached
 * to the given domain item type. Accepted models are returned to the caller. Otherwise an error
 * dialog is sent through dialogDelegate and an empty list comes back. The classification is read
 * from GlobalState, and the "ALL_ACTIVITY_TYPES" value is resolved per type before any limit or
 * compatibility check runs.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.FeatureItem
import com.welvavex.data.GlobalState
import com.welvavex.data.sync.cityworkssync.cases.CaseConfigurations
import com.welvavex.data.sync.cityworkssync.servicerequests.ServiceRequestConfigurations
import com.welvavex.kmp.util.info
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.GisAssetModel

/**
 * Conversion runs even when domainItemTypeId is null, but in that case the result is discarded and
 * an empty list is returned.
 */
fun MapViewModel.onSelectedGisFeatures(domainItemTypeId: String?, selectedFeatures: List<FeatureItem>): List<GisAssetModel> {

    val selectedGisAssetModels =
        createDomainItemHelper.convertFeatureItemsToGisModels(selectedFeatures)

    domainItemTypeId?.let { domainItemTypeId ->
        info("Add to DomainItem - Selected Map Features size - ${selectedGisAssetModels.size}")

        val classificationId =
            if (GlobalState.currentClassificationId == "ALL_ACTIVITY_TYPES") {
                createDomainItemHelper.getClassificationIdForDomainItemType(domainItemTypeId)
                    ?: GlobalState.currentClassificationId
            } else {
                GlobalState.currentClassificationId
            }

        // Service request and case classifications are not validated
        val errorDialog: DialogState? =
            if (classificationId == null ||
                classificationId == ServiceRequestConfigurations.serviceRequestClassificationId ||
                classificationId == CaseConfigurations.caseClassificationId
            ) {
                null
            } else {
                // Check against domain item type level limit
                val invalidAssets = mutableListOf<GisAssetModel>()
                // The helper is handed invalidAssets to collect rejected models, and that list is
                // read only after the count check below.
                val validAssets =
                    createDomainItemHelper.filterFeaturesByDomainItemType(
                        domainItemTypeId,
                        selectedGisAssetModels,
                        invalidAssets
                    )

                // Check if any count limit is exceeded
                val maxNumberOfChildItems = createDomainItemHelper.getAnyMaxNumberOfSupportedChildDomainItems(domainItemTypeId)
                // The count limit wins over incompatibility and counts every selected model, not
                // just valid ones. For example, with a limit of 3 and 5 selections, the exceed
                // dialog shows even if all 5 are compatible.
                if (maxNumberOfChildItems != null && selectedGisAssetModels.size > maxNumberOfChildItems) {
                    createDomainItemHelper.createExceedMaxCountDialogState()
                } else if (invalidAssets.isNotEmpty()) {
                    createDomainItemHelper.createIncompatibleAssetsDialogState(
                        domainItemTypeId,
                        invalidAssets,
                        validAssets
                    )
                } else {
                    null
                }
            }

        // A null dialog also covers unvalidated classifications, and then every converted model is
        // returned, not just validAssets.
        if (errorDialog == null) {
            info("Add assets to DomainItem - Valid Assets ${selectedGisAssetModels.size} for the DomainItemType - $domainItemTypeId")
            return selectedGisAssetModels
        } else {
            // Show error dialog
            dialogDelegate.updateDialogState(errorDialog)
        }
    }

    // Reached when the type id is null or after an error dialog was shown.
    return emptyList()
}
