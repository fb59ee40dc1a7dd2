/*
 * Shows a bottom sheet that lists the classifications the user can create, with each row titled by
 * a localized prefix followed by the classification label. CRAClassificationSheet keeps the sheet
 * state and opens the sheet once when it first enters composition. When the user picks a row, it
 * closes the sheet in the caller's scope and passes the classification id to onClick as a string.
 * The full sheet and the content-only overload build their list through the same private helper
 * and render it the same way.
 */
package com.welvavex.kmp.compose.ui.content

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.CommonListItemView
import com.welvavex.kmp.compose.ui.content.module.ui.ActivityTypeDisplayItem
import com.welvavex.kmp.compose.ui.content.module.ui.LazyListScrollable
import com.welvavex.kmp.compose.ui.utils.ResponsiveBottomSheetDialog
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CreatableClassificationSheetDelegate {

    @Composable
    fun CRAClassificationSheet(
        createDomainItemHelper: CreateDomainItemHelperInterface,
        scope: CoroutineScope,
        onClick: (String) -> Unit,
        onSheetClose: () -> Unit,

        ) {
        // Passing true skips the partially expanded state, so the sheet is either fully shown or
        // hidden.
        val sheetState = rememberModalBottomSheetState(true)
        // remember has no keys, so this lambda keeps the scope and onSheetClose from the first
        // composition even if later recompositions pass new ones.
        val onSheetInvoked: () -> Unit = remember {
            {
                scope.launch { closeCreatableSheet(sheetState) { onSheetClose() } }
            }
        }
        // The close is only launched, not awaited, so onClick runs right away while the sheet may
        // still be closing.
        val onOptionSelected = {
            activityType: ActivityTypeDisplayItem ->
            onSheetInvoked()
            onClick(
                activityType.classificationId.toString()
            )
        }
        // onlyRelated is true here, so the helper shows related classifications and the GIS flag
        // has no effect.
        CreatableClassificationsSheet(
            createDomainItemHelper,
            sheetState,
            onOptionSelected,
            onSheetInvoked,
            onlyRelated = true
        )
        // Keyed on Unit, this effect runs once when the composable enters composition and does not
        // run again on recomposition.
        LaunchedEffect(Unit) {
            showCreatableSheet(sheetState)
        }
    }

    @Composable
    fun CreatableClassificationsSheet(
        createDomainItemHelper: CreateDomainItemHelperInterface,
        sheetState: SheetState,
        onOptionSelected: (ActivityTypeDisplayItem) -> Unit,
        onClose: () -> Unit,
        onlyRelated: Boolean = false,
        filterClassificationsForGISAsset: Boolean = false,
    ) {
        // The list is not remembered, so it is fetched and mapped again on every recomposition.
        val activityTypeList =
            getCreatableClassificationDisplayItems(
                createDomainItemHelper,
                onlyRelated,
                filterClassificationsForGISAsset
            )

        // Any dismiss request from the dialog goes to onClose, the same path a selection takes
        // through onSheetInvoked.
        ResponsiveBottomSheetDialog(
            true,
            sheetState,
            text(SharedRes.strings.create),
            onDismissRequest = { onClose() }
        ) {
            CreatableClassificationSheetContent(activityTypeList, onOptionSelected)
        }
    }

    /**
     * Builds the same rows without the dialog wrapper, so a caller can embed them in another
     * container.
     */
    @Composable
    fun CreatableClassificationSheetContent(
        createDomainItemHelper: CreateDomainItemHelperInterface,
        onOptionSelected: (ActivityTypeDisplayItem) -> Unit,
        onlyRelated: Boolean = false,
        filterClassificationsForGISAsset: Boolean = false,
    ) {
        val activityTypeList =
            getCreatableClassificationDisplayItems(
                createDomainItemHelper,
                onlyRelated,
                filterClassificationsForGISAsset
            )

        CreatableClassificationSheetContent(activityTypeList, onOptionSelected)
    }

    @Composable
    fun CreatableClassificationSheetContent(
        activityTypeList: List<ActivityTypeDisplayItem>,
        onOptionSelected: (ActivityTypeDisplayItem) -> Unit,
        ) {
        // The list state is remembered, so the scroll position survives recomposition.
        val state = rememberLazyListState()
        LazyListScrollable(
            modifier = Modifier.background(color = ModusTheme.colors.surface),
            state = state,
            contentPadding = PaddingValues(bottom = 20.dp)
        ) {
            // Adds one item per entry in helper order, with no item keys; an empty list renders
            // nothing.
            activityTypeList.forEach { activityType ->
                item {
                    CommonListItemView(
                        title = text(SharedRes.strings.document_new) +
                                " " +
                                activityType.classificationLabel,
                        onClick = { onOptionSelected(activityType) })
                }
            }
        }
    }

    /**
     * onlyRelated takes precedence over the GIS flag. For example, if both flags are true, the
     * helper returns the related classifications; if both are false, it returns all creatable
     * classifications. Every display item gets false and an empty list as its last two arguments.
     */
    private fun getCreatableClassificationDisplayItems(
        createDomainItemHelper: CreateDomainItemHelperInterface,
        onlyRelated: Boolean,
        filterClassificationsForGISAsset: Boolean
    ): List<ActivityTypeDisplayItem> {
        // Pick the classification source by the flags and map each entry to a display item.
        val activityTypeList =
            if (onlyRelated) {
                createDomainItemHelper.getCreatableRelatedClassifications()
            } else if (filterClassificationsForGISAsset) {
                createDomainItemHelper.getCreatableClassificationsFromGISAssetContext()
            } else {
                createDomainItemHelper.getCreatableClassifications()
            }.map { classification ->
                ActivityTypeDisplayItem(
                    classification.id,
                    classification.alias,
                    classification.shortCode,
                    classification.displayCode,
                    false,
                    emptyList()
                )
            }
        return activityTypeList
    }
}
