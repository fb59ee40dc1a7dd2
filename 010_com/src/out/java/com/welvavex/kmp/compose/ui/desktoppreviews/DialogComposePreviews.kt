/*
 * Renders desktop previews of the shared dialog composable, one function per dialog variant, each
 * built from a fixed DialogState filled with sample text and generated list items. Every preview
 * passes DialogComposable a two-argument lambda and a no-argument lambda that both do nothing, so
 * interacting with a preview changes no state. The variants cover the list, text-info, drill-down
 * and select-and-submit dialog types. Some use hard-coded strings and others resolve them from
 * SharedRes through text().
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

@Composable
fun CreateDomainItemTypeDialogPreview() {
    // The tag and type select the case; the list type here has only a dismiss button, with no
    // confirm text.
    DialogComposable(
        DialogState(
            dialogTag = DialogTag.FILTERED_DOMAIN_ITEM_TYPES,
            dialogType = DialogType.LIST_CONTENT,
            dialogTitle = "Select WorkOrder Template",
            listContent = (1..6).map {
                // The range 1..6 yields six items, for example "DomainItem Type 3" with
                // description "3".
                DialogListContentItem(
                    title = "DomainItem Type $it",
                    description = "$it"
                )
            },
            dismissButtonText = "Cancel"
        ),
        { _, _ -> },
        {}
    )
}

@Composable
fun CreateRelatedDomainItemDialogPreview() {
    // A text-info dialog with confirm and dismiss buttons, built with an empty mutable bundle map.
    DialogComposable(
        DialogState(
            dialogTag = DialogTag.CONFIRM_WITH_OR_WITHOUT_ASSET,
            dialogType = DialogType.TEXT_INFO_CONTENT,
            dialogText = "Do you want to Inspection on the same associated asset?",
            confirmButtonText = "Yes",
            dismissButtonText = "No",
            dataInBundle = mutableMapOf()
        ),
        { _, _ -> },
        {}
    )
}


/**
 * Private, so it can be called only from inside this file; it builds the same item list as
 * AssetGroupDialogPreview, differing only in tag and title.
 */
@Composable
private fun AssetTypeDialogPreview() {
    DialogComposable(
        DialogState(
            dialogTag = DialogTag.HIERARCHY_SUB_CATEGORY,
            dialogType = DialogType.LIST_WITH_DRILL_DOWN,
            dialogTitle = text(SharedRes.strings.select_asset_type),
            listContent = (1..6).map {
                DialogListContentItem(
                    title = "Asset Group $it",
                    description = "$it",
                    isSearchable = true,
                    itemFlag = if (it % 2 == 0) {
                        // Even indices 2, 4 and 6 get flag 4L, while odd indices 1, 3 and 5 get
                        // 0L, so the preview mixes both flag values.
                        4L
                    } else {
                        0L
                    }
                )
            },
            dataInBundle = mutableMapOf(),
            dismissButtonText = text(SharedRes.strings.cancel)
        ),
        { _, _ -> }, {}
    )
}

@Composable
private fun AssetGroupDialogPreview() {
    // Uses the HIERARCHY_CATEGORY tag with the drill-down type; the items carry the same
    // searchable, alternating flags.
    DialogComposable(
        DialogState(
            dialogTag = DialogTag.HIERARCHY_CATEGORY,
            dialogType = DialogType.LIST_WITH_DRILL_DOWN,
            dialogTitle = text(SharedRes.strings.select_asset_group),
            listContent = (1..6).map {
                DialogListContentItem(
                    title = "Asset Group $it",
                    description = "$it",
                    isSearchable = true,
                    itemFlag = if (it % 2 == 0) {
                        4L
                    } else {
                        0L
                    }
                )
            },
            dataInBundle = mutableMapOf(),
            dismissButtonText = text(SharedRes.strings.cancel)
        ),
        { _, _ -> }, {}
    )
}

@Composable
fun DialogRemoveInCompatibleAssetPreview() {
    // Supplies a neutral button and a dismiss button but no confirm button text.
    DialogComposable(
        DialogState(
            dialogTag = DialogTag.CONFIRM_WITH_REMOVE_INCOMPATIBLE_ASSETS,
            dialogType = DialogType.TEXT_INFO_CONTENT,
            dialogTitle = "Create Work Order For",
            dialogText = "Oh Primary does not support having Fuse, Pole. Continuing will remove these from the Oh Primary",
            neutralButtonText = "Remove",
            dismissButtonText = "Cancel",
            dataInBundle = mutableMapOf()
        ),
        { _, _ -> },
        {},
    )
}

@Composable
fun EachAssetAllAssetDialogPreview() {
    // The range 1..2 yields exactly two selectable items, "Asset Type 1" and "Asset Type 2".
    DialogComposable(
        DialogState(
            dialogTag = DialogTag.CONFIRM_WITH_EACH_AND_ALL_ASSET_OPTION,
            dialogType = DialogType.LIST_WITH_SELECT_AND_SUBMIT,
            dialogTitle = text(SharedRes.strings.create_wo_prompt_type_confirmation),
            listContent = (1..2).map {
                DialogListContentItem(
                    title = "Asset Type $it",
                    description = "$it"
                )
            },
            confirmButtonText = text(SharedRes.strings.create),
            dismissButtonText = text(SharedRes.strings.cancel),
        ),
        { _, _ -> },
        {},
    )
}
