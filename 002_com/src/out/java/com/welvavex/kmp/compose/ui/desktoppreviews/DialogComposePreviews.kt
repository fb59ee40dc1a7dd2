/*
 * Builds one fixed DialogState per composable and renders it through DialogComposable, showing
 * each dialog tag and type combination with sample content. Every function passes no-op lambdas
 * for list-item and button clicks, so the rendered dialogs react to nothing. The functions share
 * no state and can be called in any order. Text comes either from SharedRes resources via
 * text(...) or from literal strings.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.common.dialogs.DialogComposable
import com.welvavex.presenter.domainitem.DialogListContentItem
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.DialogTag
import com.welvavex.presenter.domainitem.DialogType
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * Renders a selectable list with submit, holding two items built from the zero-based index plus
 * one: index 0 gives title "Asset Type 1" and id "1", index 1 gives "Asset Type 2" and id "2".
 */
@Composable
fun EachAssetAllAssetDialogPreview() {
    DialogComposable(
        state =
            DialogState(
                tag = DialogTag.CONFIRM_WITH_EACH_AND_ALL_ASSET_OPTION,
                type = DialogType.LIST_WITH_SELECT_AND_SUBMIT,
                title = text(SharedRes.strings.create_wo_prompt_type_confirmation),
                listContent =
                    List(2, { DialogListContentItem("Asset Type ${it + 1}", "${it + 1}") }),
                negativeButtonText = text(SharedRes.strings.cancel),
                positiveButtonText = text(SharedRes.strings.create),
            ),
        handleListContentItemClick = { _, _ -> },
        handleButtonClick = {},
    )
}

/**
 * Info dialog with only negative and neutral buttons and no positive one, so the neutral "Remove"
 * is the alternative to cancelling.
 */
@Composable
fun DialogRemoveInCompatibleAssetPreview() {
    DialogComposable(
        state =
            DialogState(
                tag = DialogTag.CONFIRM_WITH_REMOVE_INCOMPATIBLE_ASSETS,
                type = DialogType.TEXT_INFO_CONTENT,
                title = "Create Work Order For",
                message =
                    "Oh Primary does not support having Fuse, Pole. " +
                        "Continuing will remove these from the Oh Primary",
                negativeButtonText = "Cancel",
                neutralButtonText = "Remove",
                canCreateWithoutAsset = mutableMapOf(),
            ),
        handleListContentItemClick = { _, _ -> },
        handleButtonClick = {},
    )
}

/**
 * Sets no title, so the dialog shows only the message above the Yes/No buttons.
 */
@Composable
fun CreateRelatedDomainItemDialogPreview() {
    DialogComposable(
        state =
            DialogState(
                tag = DialogTag.CONFIRM_WITH_OR_WITHOUT_ASSET,
                type = DialogType.TEXT_INFO_CONTENT,
                message = "Do you want to Inspection on the same associated asset?",
                positiveButtonText = "Yes",
                negativeButtonText = "No",
                canCreateWithoutAsset = mutableMapOf(),
            ),
        handleListContentItemClick = { _, _ -> },
        handleButtonClick = {},
    )
}

/**
 * Drill-down list of six items whose fourth argument alternates between 4L and 0L, so both
 * variants appear side by side.
 */
@Composable
private fun AssetGroupDialogPreview() {
    DialogComposable(
        state =
            DialogState(
                tag = DialogTag.HIERARCHY_CATEGORY,
                type = DialogType.LIST_WITH_DRILL_DOWN,
                title = text(SharedRes.strings.select_asset_group),
                listContent =
                    (1..6).map {
                        // Id and title both come from the range value, so item 3 gets id "3" and
                        // title "Asset Group 3".
                        val id = it.toString()
                        val title = "Asset Group $it"
                        val isDrilldown = it % 2 == 0
                        // takeIf yields 4L only for even values and null otherwise, and the elvis
                        // turns that null into 0L: 2, 4 and 6 get 4L, while 1, 3 and 5 get 0L.
                        return@map DialogListContentItem(title, id, true, 4L.takeIf { isDrilldown } ?: 0L)
                    },
                negativeButtonText = text(SharedRes.strings.cancel),
                canCreateWithoutAsset = mutableMapOf(),
            ),
        handleListContentItemClick = { _, _ -> },
        handleButtonClick = {},
    )
}

/**
 * Identical item construction to the group preview, including the "Asset Group" titles, but uses
 * the sub-category tag and the asset-type title resource.
 */
@Composable
private fun AssetTypeDialogPreview() {
    DialogComposable(
        state =
            DialogState(
                tag = DialogTag.HIERARCHY_SUB_CATEGORY,
                type = DialogType.LIST_WITH_DRILL_DOWN,
                title = text(SharedRes.strings.select_asset_type),
                listContent =
                    (1..6).map {
                        val id = it.toString()
                        val title = "Asset Group $it"
                        val isDrilldown = it % 2 == 0
                        // Same even/odd rule as above: item 4 gets 4L and item 5 gets 0L.
                        return@map DialogListContentItem(title, id, true, 4L.takeIf { isDrilldown } ?: 0L)
                    },
                negativeButtonText = text(SharedRes.strings.cancel),
                canCreateWithoutAsset = mutableMapOf(),
            ),
        handleListContentItemClick = { _, _ -> },
        handleButtonClick = {},
    )
}

/**
 * Plain list of six items with literal title and button text instead of resources, and no
 * canCreateWithoutAsset map.
 */
@Composable
fun CreateDomainItemTypeDialogPreview() {
    DialogComposable(
        state =
            DialogState(
                tag = DialogTag.FILTERED_DOMAIN_ITEM_TYPES,
                type = DialogType.LIST_CONTENT,
                title = "Select WorkOrder Template",
                listContent = List(6, { DialogListContentItem("DomainItem Type ${it + 1}", "${it + 1}") }),
                negativeButtonText = "Cancel",
            ),
        handleListContentItemClick = { _, _ -> },
        handleButtonClick = {},
    )
}
