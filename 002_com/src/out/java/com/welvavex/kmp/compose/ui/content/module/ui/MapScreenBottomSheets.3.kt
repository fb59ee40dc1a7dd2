package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.content.CreatableClassificationSheetDelegate
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
private fun CreateDomainItemClassificationsSheet(
    scope: CoroutineScope,
    creatableClassificationSheetState: SheetState,
    showCreatableClassificationsSheet: Boolean,
    creatableClassificationSheetDelegate: CreatableClassificationSheetDelegate,
    createDomainItemHelper: CreateDomainItemHelperInterface,
    identifyFeaturesHelper: IdentifyFeaturesHelper,
    onClose: () -> Unit,
    onActivityTypeSelected: (ActivityTypeDisplayItem) -> Unit
) {
    // Keyed on both callbacks so the wrapper is rebuilt when either changes. The sheet is closed
    // before the selection is forwarded.
    val onItemSelected: (ActivityTypeDisplayItem) -> Unit = remember(onClose, onActivityTypeSelected) {
        {
            onClose()
            onActivityTypeSelected(it)
        }
    }

    creatableClassificationSheetDelegate.CreatableClassificationsSheet(
        createDomainItemHelper = createDomainItemHelper,
        creatableClassificationSheetState = creatableClassificationSheetState,
        onActivityTypeSelectionChanged = onItemSelected,
        onContainedEntitiesContentSelected = onClose
    )
}

@Composable
fun AttachmentsSheetMain(
    scope: CoroutineScope,
    attachmentsSheetState: SheetState,
    mapViewModel: MapViewModel,
    onNavigateForResult: suspend (route: String) -> Any?,
    onSelect: () -> Unit,
    onClose: () -> Unit
) {
    // Held in state but never reassigned, so the target is always the activity attachment
    // document.
    val attachmentTarget by remember {
        mutableStateOf<DocumentActionTarget>(DocumentActionTarget.ActivityAttachmentDocument)
    }
    // Remembered without keys, so the lambda keeps the scope, mapViewModel and onNavigateForResult
    // from the first composition; later arguments are not picked up.
    val onUiEvent by remember {
        mutableStateOf<(AttributeEditorUiEvent) -> Unit>(
           { e: AttributeEditorUiEvent ->
               scope.launch {
                   mapViewModel.onAttributeEditorUiEvent(e, onNavigateForResult)
               }
           }
        )
    }


    AttachmentsSheet(
        sheetState = attachmentsSheetState,
        showCreateMenu = mapViewModel.showProjectDocuments.value,
        target = attachmentTarget,
        onUiEvent = onUiEvent,
        onSelect = onSelect,
        onClose = remember(onClose) { { onClose() } }
    )
}
