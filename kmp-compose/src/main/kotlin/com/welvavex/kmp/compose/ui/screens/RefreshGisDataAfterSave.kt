/*
 * After a save, a failed result goes straight to the view model. A successful one refreshes GIS
 * data with FeatureEditScreen's edited fields, closes the editor and resets the result.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.core.UnitResult

internal suspend fun refreshGisDataAfterSave(
    result: UnitResult,
    viewModel: DomainItemViewModel,
    updatedState: AttributesUiState?,
) {
    if (result.ok) {
        // A null updatedState passes null attributes.
        viewModel.refreshGISData(updatedState?.domainItemAttributes, FeatureEditScreen.updatedFields)
    } else {
        viewModel.handleSaveGisDataResult(result)
        // Returning here keeps updatedFields, so the edits are still there to retry.
        return
    }
    viewModel.showOrHideEditScreen(false)
    viewModel.handleSaveGisDataResult(UnitResult())
    // Cleared last, after the refresh has read them.
    FeatureEditScreen.updatedFields.clear()
}
