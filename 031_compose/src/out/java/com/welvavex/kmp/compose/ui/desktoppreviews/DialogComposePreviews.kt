/*
 * Renders desktop previews of the shared dialog composable, with one preview function for each
 * pairing of dialog tag and dialog type. Each function builds a fixed DialogState and passes it
 * with false and two callbacks that do nothing, so clicks in a preview change no state. List
 * dialogs get rows generated from an integer range, while text dialogs carry only fixed strings.
 * Titles and button labels come either from shared string resources through text or from literal
 * strings, and each preview sets only the button slots it needs.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews

import androidx.compose.desktop.ui.tooling.preview.Preview
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.common.dialogs.DialogComposable
import com.welvavex.presenter.domainitem.DialogListContentItem
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.DialogTag
import com.welvavex.presenter.domainitem.DialogType
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

@Preview
@Composable
fun EachAssetAllAssetDialogPreview() {
    // Two rows are built from 1..2, each titled with its index and using that index as its
    // subtitle, so the select-and-submit list shows with a positive and a negative button.
    DialogComposable(
        DialogState(
            dialogTag = DialogTag.CONFIRM_WITH_EACH_AND_ALL_ASSET_OPTION,
            dialogType = DialogType.LIST_WITH_SELECT_AND_SUBMIT,
            titleContent = text(
                SharedRes.strings.create_wo_prompt_type_confirmation,
            ),
            listContent = (1..2).map { index ->
                DialogListContentItem(
                    title = "Asset Type $index",
                    subTitle = "$index",
                )
            },
            positiveButtonContent = text(
                SharedRes.strings.create,
            ),
            negativeButtonContent = text(
                SharedRes.strings.cancel,
            ),
        ),
        false,
        { _, _ -> },
        {},
    )
}

@Preview
@Composable
fun DialogRemoveInCompatibleAssetPreview() {
    // This state sets negative and neutral buttons but no positive one, plus an empty image map,
    // so the preview shows a text dialog with that button pair.
    DialogComposable(
        DialogState(
            dialogTag = DialogTag.CONFIRM_WITH_REMOVE_INCOMPATIBLE_ASSETS,
            dialogType = DialogType.TEXT_INFO_CONTENT,
            titleContent = "Create Work Order For",
            textContent = "Oh Primary does not support having Fuse, Pole. Continuing will remove these from the Oh Primary",
            negativeButtonContent = "Cancel",
            neutralButtonContent = "Remove",
            imageFileResource = mutableMapOf(),
        ),
        false,
        { _, _ -> },
        {},
    )
}

@Preview
@Composable
fun CreateRelatedDomainItemDialogPreview() {
    // No titleContent is given, so this preview shows the text dialog with only body text and the
    // Yes/No buttons.
    DialogComposable(
        DialogState(
            dialogTag = DialogTag.CONFIRM_WITH_OR_WITHOUT_ASSET,
            dialogType = DialogType.TEXT_INFO_CONTENT,
            textContent = "Do you want to Inspection on the same associated asset?",
            positiveButtonContent = "Yes",
            negativeButtonContent = "No",
            imageFileResource = mutableMapOf(),
        ),
        false,
        { _, _ -> },
        {},
    )
}

@Preview
@Composable
private fun AssetGroupDialogPreview() {
    // Six drill-down rows are all marked as parents; subAssetsListCount is 4 when index.mod(2) is
    // 0 and 0 otherwise, so rows 2, 4 and 6 get 4 and rows 1, 3 and 5 get 0.
    DialogComposable(
        DialogState(
            dialogTag = DialogTag.HIERARCHY_CATEGORY,
            dialogType = DialogType.LIST_WITH_DRILL_DOWN,
            titleContent = text(
                SharedRes.strings.select_asset_group,
            ),
            listContent = (1..6).map { index ->
                DialogListContentItem(
                    title = "Asset Group $index",
                    subTitle = "$index",
                    isParent = true,
                    subAssetsListCount = if (index.mod(2) == 0) 4 else 0
                )
            },
            negativeButtonContent = text(
                SharedRes.strings.cancel,
            ),
            imageFileResource = mutableMapOf(),
        ),
        false,
        { _, _ -> },
        {},
    )
}

@Preview
@Composable
private fun AssetTypeDialogPreview() {
    // Uses the same rows and counts as the group preview above, but is tagged as the sub-category
    // level and titled from the select_asset_type resource.
    DialogComposable(
        DialogState(
            dialogTag = DialogTag.HIERARCHY_SUB_CATEGORY,
            dialogType = DialogType.LIST_WITH_DRILL_DOWN,
            titleContent = text(
                SharedRes.strings.select_asset_type,
            ),
            listContent = (1..6).map { index ->
                DialogListContentItem(
                    title = "Asset Group $index",
                    subTitle = "$index",
                    isParent = true,
                    subAssetsListCount = if (index.mod(2) == 0) 4 else 0
                )
            },
            negativeButtonContent = text(
                SharedRes.strings.cancel,
            ),
            imageFileResource = mutableMapOf(),
        ),
        false,
        { _, _ -> },
        {},
    )
}

@Preview
@Composable
fun CreateDomainItemTypeDialogPreview() {
    // A plain list dialog of six generated rows with only a Cancel button and no positive button.
    DialogComposable(
        DialogState(
            dialogTag = DialogTag.FILTERED_DOMAIN_ITEM_TYPES,
            dialogType = DialogType.LIST_CONTENT,
            titleContent = "Select WorkOrder Template",
            listContent = (1..6).map { index ->
                DialogListContentItem(
                    title = "DomainItem Type $index",
                    subTitle = "$index",
                )
            },
            negativeButtonContent = "Cancel",
        ),
        false,
        { _, _ -> },
        {},
    )
}
