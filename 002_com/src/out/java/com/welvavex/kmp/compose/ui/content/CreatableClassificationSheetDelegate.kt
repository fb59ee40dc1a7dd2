/*
 * Shows classifications from a CreateDomainItemHelperInterface as rows in a modal bottom sheet.
 * CRAClassificationSheet owns the sheet state, opens the sheet once on entry, and sends both a
 * selection and a dismissal through one close lambda. That lambda hides the sheet before it
 * notifies the caller. CreatableClassificationsSheet wraps ModalBottomSheet, and its content
 * builds the rows from either the related list or the full list, chosen by onlyRelated.
 */
package com.welvavex.kmp.compose.ui.content

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.LazyColumn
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
import com.welvavex.kmp.compose.ui.content.module.ui.ActivityTypeDisplayItem
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CreatableClassificationSheetDelegate {

    /** Creatable Classification Sheet to be used from CRA */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun CRAClassificationSheet(
        createDomainItemHelper: CreateDomainItemHelperInterface,
        scope: CoroutineScope,
        onClick: (String) -> Unit,
        onSheetClose: () -> Unit
    ) {
        // With skipPartiallyExpanded set to true, show() goes straight to full expansion and never
        // stops at a half-height state.
        val creatableClassificationSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        // remember with no keys keeps one lambda across recompositions, so it holds the scope and
        // onSheetClose from the first composition.
        val onClose: () -> Unit = remember {
            {
                // hide() suspends until the animation ends, so onSheetClose runs only after the
                // sheet is fully hidden.
                scope.launch {
                    creatableClassificationSheetState.hide()
                    onSheetClose()
                }
            }
        }
        // On selection, onClose only launches a coroutine, so onClick runs at once with the id as
        // a String, before the hide finishes.
        CreatableClassificationsSheet(
            createDomainItemHelper = createDomainItemHelper,
            sheetState = creatableClassificationSheetState,
            onOptionSelected = { item ->
                onClose()
                onClick(item.classificationId.toString())
            },
            onClose = onClose,
            onlyRelated = true
        )

        // Keyed on Unit, this runs once when the sheet enters composition. The sheet starts hidden
        // and animates in; recomposition does not re-run it.
        LaunchedEffect(Unit) {
            creatableClassificationSheetState.show()
        }
    }

    /** Creatable Classification Sheet modal */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun CreatableClassificationsSheet(
        createDomainItemHelper: CreateDomainItemHelperInterface,
        sheetState: SheetState,
        onOptionSelected: (ActivityTypeDisplayItem) -> Unit,
        onClose: () -> Unit,
        onlyRelated: Boolean = false
    ) {
        // A tap outside, back, and the drag handle all call the same onClose. The zero insets
        // leave the content unpadded for system bars.
        ModalBottomSheet(
            onDismissRequest = { onClose() },
            sheetState = sheetState,
            dragHandle = { CreatableClassificationsSheetDragHandle(onClose) },
            contentWindowInsets = { WindowInsets(0, 0, 0, 0) }
        ) {
            CreatableClassificationSheetContent(
                createDomainItemHelper = createDomainItemHelper,
                onOptionSelected = onOptionSelected,
                onClose = onClose,
                onlyRelated = onlyRelated
            )
        }
    }

    /**
     * Content layout for Creatable Classification Sheet
     * @param createDomainItemHelper - Creatable Classification Data
     * @param onOptionSelected
     */

    @Composable
    fun CreatableClassificationSheetContent(
        createDomainItemHelper: CreateDomainItemHelperInterface,
        onOptionSelected: (ActivityTypeDisplayItem) -> Unit,
        onClose: () -> Unit,
        onlyRelated: Boolean = false
    ) {
        // The list is rebuilt on every recomposition, because nothing caches it.
        val activityTypeList =
            getCreatableClassificationDisplayItems(createDomainItemHelper, onlyRelated)

        LazyColumn(
            modifier = Modifier.background(ModusTheme.colors.surface),
            contentPadding = PaddingValues(bottom = 20.dp)
        ) {
            // Each entry becomes its own lazy item with no key, so rows are identified by
            // position.
            activityTypeList.forEach { activityType ->
                item {
                    CreatableClassificationItem(activityType, onOptionSelected)
                }
            }
        }
    }

    private fun getCreatableClassificationDisplayItems(
        createDomainItemHelper: CreateDomainItemHelperInterface,
        onlyRelated: Boolean
    ): List<ActivityTypeDisplayItem> {
        // When onlyRelated is true, as from CRA, only the related classifications are used; the
        // default false lists every creatable one.
        val activityTypeList =
            if (onlyRelated) createDomainItemHelper.creatableRelatedClassifications else createDomainItemHelper.creatableClassifications

        // alias becomes the title, shortCode becomes the code and displayCode becomes the
        // workType, with no attributes. An empty source gives an empty column that shows only its
        // bottom padding.
        return activityTypeList.map { classification ->
            ActivityTypeDisplayItem(
                classificationId = classification.id,
                title = classification.alias,
                code = classification.shortCode,
                workType = classification.displayCode,
                attributes = emptyList(),
            )
        }
    }
}
