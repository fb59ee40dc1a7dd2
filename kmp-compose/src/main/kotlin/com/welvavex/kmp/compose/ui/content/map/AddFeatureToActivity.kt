package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.FeatureItem
import com.welvavex.data.GlobalState
import com.welvavex.data.sync.cityworkssync.cases.CaseConfigurations
import com.welvavex.data.sync.cityworkssync.servicerequests.ServiceRequestConfigurations
import com.welvavex.kmp.util.info
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.GisAssetModel

/**
 * Returns the converted assets only when a type id is given and no dialog is needed; otherwise it
 * returns an empty list, after posting any dialog to dialogDelegate.
 */
fun MapViewModel.onSelectedGisFeatures(
    domainItemTypeId: String?,
    selectedFeatures: List<FeatureItem>
): List<GisAssetModel> {

    //Selected features converted to assets; returned when they can be added to the DomainItem
    val validAssets = createDomainItemHelper.convertFeatureItemsToGisModels(selectedFeatures)

    //Without a DomainItemTypeId no assets are returned
    domainItemTypeId?.let {
        info("Add to DomainItem - Selected Map Features size - ${validAssets.size}")

        // If DomainItem is a Service request or Case, validation of domainItemTypes are not
        // required because assets does not need to maintain dependency relationship.
        // In case of WorkOrder the validation of domainItemType is required as Asset needs
        // to maintain dependency relationship.
        val requireDomainItemTypeValidation =
            !(GlobalState.currentClassificationId == ServiceRequestConfigurations.serviceRequestClassificationId
                    || GlobalState.currentClassificationId == CaseConfigurations.caseClassificationId)

        val domainItemTypeValidationDialogState: DialogState? =
            if (requireDomainItemTypeValidation) {
                //list of invalid assets to show user that these particular assets
                // are incompatible with domainItemType
                val invalidAssets = arrayListOf<GisAssetModel>()

                // invalidAssets is handed to the helper to collect rejects and is checked right
                // after this call.
                val compatibleAssets = createDomainItemHelper.filterFeaturesByDomainItemType(
                    domainItemTypeId,
                    convertedFeatures=validAssets,
                    incompatibleAssets=invalidAssets
                )

                //Check if the number of selected assets exceeds the supported number
                val maxNumberOfSupportedAssets =
                    createDomainItemHelper.getAnyMaxNumberOfSupportedChildDomainItems(domainItemTypeId)
                // A null maximum means no limit. The count covers all converted assets, not just
                // compatible ones, and this dialog takes precedence over the incompatible-assets
                // one.
                if((maxNumberOfSupportedAssets != null)&&
                    ((validAssets.size) > maxNumberOfSupportedAssets)){
                    createDomainItemHelper.createExceedMaxCountDialogState()
                }else if (invalidAssets.isNotEmpty()) {
                    createDomainItemHelper.createIncompatibleAssetsDialogState(
                        domainItemTypeId,
                        incompatibleAssets = invalidAssets,
                        validAssets=compatibleAssets
                    )
                } else {
                    null
                }
            } else {
                null
            }
        if (domainItemTypeValidationDialogState == null) {
            info("Add assets to DomainItem - Valid Assets ${validAssets.size} for the DomainItemType - $domainItemTypeId")
            // All converted assets are returned here, not compatibleAssets.
            return validAssets
        } else {
            dialogDelegate.updateDialogState(domainItemTypeValidationDialogState)
        }
    }
    // Reached when domainItemTypeId is null or a dialog was shown.
    return listOf()
}
