/*
 * Advances the create-feature dialog flow after a list item is picked. It ends in one of four
 * ways: it stores a sub-category and opens the create screen, shows the next dialog, opens the
 * create screen for a layer, or opens it once both hierarchy choices are stored. Choices persist
 * across calls in createFeatureHelper.selectionState.
 */
package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.presenter.domainitem.DialogListContentItem
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.DialogTag
import com.welvavex.presenter.domainitem.ExtraArgKey

private suspend fun ModuleViewModel.onCreateFeatureDialogListItemSelected(
    dialogState: DialogState,
    selectedItem: DialogListContentItem,
    onNavigate: (String) -> Unit,
    item: DialogListContentItem,
    extraArgs: Map<ExtraArgKey, Any>?,
) {
    // A sub-category pick closes the dialog and is stored before the selected template is read and
    // the screen is opened.
    if (dialogState.tag == DialogTag.HIERARCHY_SUB_CATEGORY) {
        createFeatureDialogDelegate.updateDialogState(
            null,
        )

        createFeatureHelper.selectionState.put(
            DialogTag.HIERARCHY_SUB_CATEGORY,
            selectedItem.itemId,
        )

        val selectedAssetRow = createFeatureHelper.getSelectedTemplate()
        navigateToGISFeatureCreateScreen(
            selectedItem.itemId,
            selectedAssetRow,
            onNavigate,
        )
        return
    }
    // The next step is looked up from item, not selectedItem. A non-null result replaces the
    // dialog and ends handling.
    val featureFlowNextDialogStates =
        createFeatureHelper.getNextDialogStateForState(
            dialogState,
            item.itemId,
            extraArgs,
        )

    if (featureFlowNextDialogStates != null) {
        createFeatureDialogDelegate.updateDialogState(
            featureFlowNextDialogStates,
        )
        return
    }
    // A layer value that isn't a String falls back to the selected item's id, and no template is
    // passed.
    val selectedGISLayer = extraArgs?.get(ExtraArgKey.SELECTED_GIS_LAYER)
    if (selectedGISLayer != null) {
        navigateToGISFeatureCreateScreen(
            selectedGISLayer as? String ?: selectedItem.itemId,
            null,
            onNavigate,
        )
        return
    }
    // Returns silently, leaving the dialog as it is, unless both a category and a sub-category
    // have been recorded.
    if (createFeatureHelper.selectionState.get(
            DialogTag.HIERARCHY_CATEGORY,
        ) == null || createFeatureHelper.selectionState.get(
            DialogTag.HIERARCHY_SUB_CATEGORY,
        ) == null
    ) {
        return
    }

    val selectedAssetRow = createFeatureHelper.getSelectedTemplate()
    // The stored sub-category must be a String, or the cast throws.
    navigateToGISFeatureCreateScreen(
        createFeatureHelper.selectionState.get(
            DialogTag.HIERARCHY_SUB_CATEGORY,
        ) as String,
        selectedAssetRow,
        onNavigate,
    )
}
