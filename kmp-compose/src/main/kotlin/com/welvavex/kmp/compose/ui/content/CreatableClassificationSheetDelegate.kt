/*
 * Shows a modal bottom sheet that lists the classifications the user can create and reports which
 * one was picked. CRAClassificationSheet holds a sheet state with no half-open step, opens it once
 * when it first enters composition, and closes it in a coroutine that hides the sheet before
 * calling onSheetClose. CreatableClassificationsSheet adds the title bar and close button, then
 * hands the rows to CreatableClassificationSheetContent. That function asks the helper for a list
 * chosen by two flags and turns each entry into an ActivityTypeDisplayItem.
 */
package com.welvavex.kmp.compose.ui.content

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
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
import com.welvavex.kmp.compose.ui.modalBottomSheetWindowInsetsHack
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CreatableClassificationSheetDelegate {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun CRAClassificationSheet(
        createDomainItemHelper: CreateDomainItemHelperInterface,
        scope: CoroutineScope,
        onClick: (String) -> Unit,
        onSheetClose: () -> Unit
    ) {
        // With skipPartiallyExpanded set to true, the sheet moves only between hidden and fully
        // expanded.
        val creatableClassificationSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

        // remember keeps a single lambda across recompositions, so it holds on to the scope, sheet
        // state and onSheetClose from the first composition.
        val onClose: () -> Unit = remember {
            {
                // hide is a suspend call, so it runs in the caller's scope and onClose returns at
                // once.
                scope.launch {
                    closeSheet(creatableClassificationSheetState, onSheetClose)
                }
            }
        }

        // onClose only starts the close coroutine, so onClick gets the id string right away, while
        // the hide animation is still running.
        CreatableClassificationsSheet(
            createDomainItemHelper = createDomainItemHelper,
            sheetState = creatableClassificationSheetState,
            onOptionSelected = { item ->
                // Close the sheet first
                onClose()
                onClick(item.classificationId.toString())
            },
            onClose = onClose,
            onlyRelated = true
        )

        // The Unit key runs this effect once, when the sheet enters composition; the state starts
        // hidden and show animates it open.
        LaunchedEffect(Unit) {
            showSheet(sheetState = creatableClassificationSheetState)
        }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun CreatableClassificationsSheet(
        createDomainItemHelper: CreateDomainItemHelperInterface,
        sheetState: SheetState,
        onOptionSelected: (ActivityTypeDisplayItem) -> Unit,
        onClose: () -> Unit,
        onlyRelated: Boolean = false,
        filterClassificationsForGISAsset: Boolean = false,
    ) {
        // A swipe down or a tap outside the sheet ends up in the same onClose as the close button,
        // so every way of dismissing it follows one path.
        ModalBottomSheet(
            onDismissRequest = { onClose() },
            sheetState = sheetState,
            dragHandle = {
                DragHandleWithTitleAndClose(
                    title = text(SharedRes.strings.create),
                    showClose = true,
                    onClose = onClose
                )
            },
            contentWindowInsets = { modalBottomSheetWindowInsetsHack.current },
            content = {
                CreatableClassificationSheetContent(
                    createDomainItemHelper,
                    onOptionSelected,
                    onlyRelated,
                    filterClassificationsForGISAsset
                )
            }
        )
    }

    @Composable
    fun CreatableClassificationSheetContent(
        createDomainItemHelper: CreateDomainItemHelperInterface,
        onOptionSelected: (ActivityTypeDisplayItem) -> Unit,
        onlyRelated: Boolean = false,
        filterClassificationsForGISAsset: Boolean = false
    ) {
        // The list is not remembered, so the helper is asked again on every recomposition.
        val activityTypeList = getCreatableClassificationDisplayItems(
            createDomainItemHelper,
            onlyRelated,
            filterClassificationsForGISAsset
        )

        LazyListScrollable(
            modifier = Modifier.background(ModusTheme.colors.surface),
            state = rememberLazyListState(),
            contentPadding = PaddingValues(bottom = 20.dp),
            content = {
                activityTypeList.forEach { activityType ->
                    item {
                        // Each row shows the shared "new" text, a space, then the classification
                        // label.
                        CommonListItemView(
                            text = "${text(SharedRes.strings.document_new)} ${activityType.classificationLabel}",
                            onClick = { onOptionSelected(activityType) },
                        )
                    }
                }
            }
        )
    }

    private fun getCreatableClassificationDisplayItems(
        createDomainItemHelper: CreateDomainItemHelperInterface,
        onlyRelated: Boolean,
        filterClassificationsForGISAsset: Boolean
    ): List<ActivityTypeDisplayItem> {
        // The flags are checked in order, so onlyRelated wins when both are true; with both false,
        // every creatable classification is listed.
        val activityTypeList = when {
            onlyRelated -> createDomainItemHelper.getCreatableRelatedClassifications()
            filterClassificationsForGISAsset -> createDomainItemHelper.getCreatableClassificationsFromGISAssetContext()
            else -> createDomainItemHelper.getCreatableClassifications()
        }

        return activityTypeList.map {
            // Only id, alias, shortCode and displayCode are copied over from each helper entry.
            ActivityTypeDisplayItem(it.id, it.alias, it.shortCode, classificationDisplayCode = it.displayCode)
        }
    }
}

// Hides the sheet with its animation, then tells the caller it is closed.
@OptIn(ExperimentalMaterial3Api::class)
private suspend fun closeSheet(sheetState: SheetState, onSheetClose: () -> Unit) {
    // hide suspends until the animation ends, so the caller is told only after the sheet is gone;
    // if the coroutine is cancelled during hide, onSheetClose does not run.
    sheetState.hide()
    onSheetClose()
}

@OptIn(ExperimentalMaterial3Api::class)
private suspend fun showSheet(sheetState: SheetState) {
    sheetState.show()
}
