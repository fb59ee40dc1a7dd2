/*
 * Builds the "more actions" bottom sheet for a GIS feature item and holds helper functions that
 * pass UI callbacks on to a GISFeatureItemViewModel, a raiseEvent function or the navigation
 * callbacks. The callbacks cover sheet value changes, quick actions, document results, attribute
 * editor events, display group selection and back presses. Several helpers launch coroutines on a
 * CoroutineScope supplied by the caller, so the work runs after the callback returns. Shared
 * Compose state, such as the sheet peek height, the attachment target, the attachment sheet flag
 * and the view model's halfExpand flag, is written directly through MutableState objects passed
 * in.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.material3.SheetValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.data.repository.util.DocumentResult
import com.welvavex.data.repository.util.GallerySelectionMode
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemScreenEvents
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel
import com.welvavex.kmp.compose.ui.utils.MoreActionItem
import com.welvavex.kmp.compose.ui.utils.MoreActionsSheet
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The opt-in is needed because SheetState and SheetValue are experimental Material3 APIs.
 */
@OptIn(ExperimentalMaterial3Api::class)
class GISFeatureItemScreen() {

    @Composable
    fun MoreActionSheetMain(
        moreActionsSheetState: SheetState,
        isOpenInWebAppEnabled: Boolean,
        onSubCategoryZoomClicked: () -> Unit,
        onSubCategoryOpenInWebAppClicked: () -> Unit,
        onClose: () -> Unit,
    ) {
        // The list is rebuilt on every recomposition, and the zoom entry is always added first.
        val moreActionItems = mutableListOf<MoreActionItem>()
        moreActionItems.add(MoreActionItem(
            text = text(SharedRes.strings.zoom_to_location),
            contentDescription = text(SharedRes.strings.zoom_to_location),
            icon = SharedRes.images.location_on
        ))
        // The sheet shows one option, or two when opening in the web app is enabled.
        if (isOpenInWebAppEnabled) {
            moreActionItems.add(MoreActionItem(
                text = text(SharedRes.strings.open_in_web_app),
                contentDescription = text(SharedRes.strings.open_in_web_app),
                icon = SharedRes.images.open_in_new
            ))
        }

        // Each clicked item is passed to a handler together with both action callbacks, and that
        // handler picks which one to run.
        MoreActionsSheet(sheetState = moreActionsSheetState,
            options = moreActionItems,
            onClick = { item ->
                MoreActionSheetMainLambda00(
                    onSubCategoryZoomClicked,
                    onSubCategoryOpenInWebAppClicked,
                    item
                )
            },
            onClose = { onClose() })
    }

}

private fun ContentLambda00(
    it: AttributeEditorUiEvent,
) {
}

private fun ContentLambda10(
    it: AttributeEditorUiEvent.ValueChangedEvent,
) {
}

private fun ContentLambda40(
    it: String,
) {
}

private fun ContentLambda60(
    viewModel: GISFeatureItemViewModel,
    onNavigate: ((String) -> Unit)?,
    onNavigateForResult: ((String, (Any?) -> Unit) -> Unit)?,
    event: GISFeatureItemScreenEvents,
) {
    // Either navigation callback may be null; both are forwarded unchanged with the event.
    viewModel.raiseEvent(event, onNavigate, onNavigateForResult)
}

private fun ContentLambda160(
    attachmentTarget: MutableState<DocumentActionTarget>,
    showAttachmentsSheet: MutableState<Boolean>,
    documentActionTarget: DocumentActionTarget,
    showAttachment: Boolean,
) {
    // The attachment target is recorded first, and then the visibility flag is passed on.
    ContentLambda15(
        attachmentTarget,
        documentActionTarget
    )

    ContentLambda12(
        showAttachmentsSheet,
        showAttachment
    )
}

private fun ContentLambda330(
    viewModel: GISFeatureItemViewModel,
    documentState: DocumentsState?,
) {
    // A null state skips the update, so the view model keeps its previous documents state.
    documentState?.let {
        viewModel.updateDocumentsUiState(
            it
        )
    }
}

private fun ContentLambda340(
    scope: CoroutineScope,
    viewModel: GISFeatureItemViewModel,
    onNavigateForResult: ((String, (Any?) -> Unit) -> Unit)?,
    documentResult: DocumentResult,
) {
     // The same scope is passed into the launched call, so further work can be launched on it.
     scope.launch {
         Content7_1_1(
            documentResult,
            viewModel,
            onNavigateForResult,
            scope
        )

    }
}

private fun ContentLambda350(
    viewModel: GISFeatureItemViewModel,
    documentResult: DocumentResult,
) {
    // Only single-selection results add an attachment here; results in any other gallery mode are
    // ignored.
    if ((documentResult.gallerySelectionMode == GallerySelectionMode.SINGLE)) {
        // An empty document list returns without adding anything, and only the first document is
        // used.
        val documentInfo = documentResult.documentsInfo.firstOrNull() ?: return
        // The attachment name joins the file name and extension with a dot; for example "photo"
        // and "jpg" give "photo.jpg".
        viewModel.addGISFeatureAttachment(
            "${documentInfo.fileName}.${documentInfo.fileExtension}",
            documentInfo.fullPath
        )

    }
}

private fun ContentLambda360(
    coroutineScope: CoroutineScope,
    onNavigateForResult: ((String, (Any?) -> Unit) -> Unit)?,
    viewModel: GISFeatureItemViewModel,
    onNavigate: ((String) -> Unit)?,
    e: AttributeEditorUiEvent,
) {
    // Map capture events go to a handler that gets only the result-navigation callback. Every
    // other editor event gets both navigation callbacks. Both paths run in a new coroutine.
    if ((e is AttributeEditorUiEvent.OnMapCaptureEvent)) {
         coroutineScope.launch {
             ContentOnUiEvent2_1_1(
                onNavigateForResult,
                viewModel,
                e
            )

         }
    } else {
         coroutineScope.launch {
             ContentOnUiEvent2_1_2(
                viewModel,
                e,
                onNavigate,
                onNavigateForResult
            )

         }
    }
}

/**
 * Runs as the sheet's value-change check and logs each requested value.
 */
private fun ContentLambda470(
    viewModel: GISFeatureItemViewModel,
    peekHeight: MutableState<Dp>,
    it: SheetValue,
): Boolean {
    val sheetValue = it
    info("confirmValueChange - sheetValue = $sheetValue")

    // Reaching full expansion clears the view model's half-expand flag.
    if (sheetValue == SheetValue.Expanded) {
        viewModel.halfExpand.value = false
    }
    // A partial expansion resets the peek height to 350 dp, and a hidden sheet changes neither
    // value.
    if (sheetValue == SheetValue.PartiallyExpanded) {
        peekHeight.value =  (350).dp
    }
    // Returning true accepts every transition, so this function only observes changes and never
    // vetoes them.
    return true
}

private fun ContentLambda490(
    raiseEvent: (GISFeatureItemScreenEvents) -> Unit,
    localUriHandler: UriHandler,
    item: QuickActionItems,
) {
    // Each of the four handled quick actions maps to one screen event, and any other value is
    // ignored.
    when (item) {
        QuickActionItems.ZOOM -> {
            raiseEvent((GISFeatureItemScreenEvents.ZoomEvent))
        }
        QuickActionItems.LOCATE -> {
            raiseEvent((GISFeatureItemScreenEvents.LocateEvent))
        }
        QuickActionItems.DIRECTIONS -> {
            raiseEvent((GISFeatureItemScreenEvents.DirectionsEvent))
        }
        QuickActionItems.OPEN_IN_WEB_APP -> {
            // The UriHandler travels inside the event so the receiver can open the web address.
            raiseEvent((GISFeatureItemScreenEvents.OpenInWebAppEvent(localUriHandler)))
        }
        else -> {}
    }
}

private fun ContentLambda502(
    attachmentEnabled: State<Boolean>,
): Boolean {
    // The value is read from the State object, so a snapshot-aware caller picks up later changes
    // to the attachment flag.
    val value =
        attachmentEnabled.value
    return value
}

private fun ContentLambda510(
    viewModel: GISFeatureItemViewModel,
    onBack: () -> Unit,
    showAttributesEditorView: State<Boolean>,
) {
    // While the attribute editor is showing, back closes the edit screen instead of leaving it.
    if (ContentLambda24(
            showAttributesEditorView
        )
    ) {
        viewModel.closeEditScreen()
    } else {
        onBack()
    }
}

private fun ContentLambda53_0_0_1_0_0(
    viewModel: GISFeatureItemViewModel,
    displayGroup: DisplayGroupsDisplayItem,
) {
    // The chosen group is stored through the view model's read-only-mode update.
    viewModel.updateSelectedDisplayGroupInReadOnlyMode(
        displayGroup
    )
}

private fun ContentLambda53_0_0_2_0_0_0_2_0(
    raiseEvent: (GISFeatureItemScreenEvents) -> Unit,
    scope: CoroutineScope,
    pagerState: PagerState,
    attachmentsUiState: State<DocumentsState>,
    displayGroup: DisplayGroupsDisplayItem,
) {
    // The selection event is raised first, and then the pager work for that group is launched in a
    // coroutine.
    raiseEvent((GISFeatureItemScreenEvents.OnDisplayGroupSelectedEvent(
        displayGroup
    )))

    scope.launch {
        Content17_1_1_3_1_1_1_3_1_1(
            pagerState,
            displayGroup,
            attachmentsUiState
        )

    }
}

private fun ContentLambda53_0_0_2_0_0_0_3_0_0(
    it: AttributeEditorUiEvent.ValueChangedEvent,
) {
}

private fun ContentLambda53_0_0_2_0_0_0_3_1_0_0(
    it: AttributeEditorUiEvent.ValueChangedEvent,
) {
}

@Composable
private fun ContentLambda53_0_0_2_0_0_0_3(
    readOnlyUIState: State<AttributesUiState>,
    onUiEvent: MutableState<(AttributeEditorUiEvent) -> Unit>,
) {
    // Null and empty attribute collections are treated alike and lead to the placeholder branch.
    val domainItemAttributes = ContentLambda22(
        readOnlyUIState
    ).domainItemAttributes
    val isNullOrEmpty = domainItemAttributes == null || domainItemAttributes.isEmpty()
    if (
        (!isNullOrEmpty)
    ) {
        val attributes = ContentLambda22(
            readOnlyUIState
        ).domainItemAttributes
        // Keying each entry by its attribute key keeps each composed Attribute tied to the same
        // entry when the collection changes.
        attributes?.forEach { element ->
            key(element.key) {
                // Every attribute is drawn with the theme's onPrimary color, and its UI events go
                // through the handler derived from the onUiEvent state.
                Attribute(
                    element.value,
                    onChangeEvent = {
                        ContentLambda53_0_0_2_0_0_0_3_1_0_0(
                             it
                        )

                    },
                    onUiEvent = ContentLambda37(
                        onUiEvent
                    ),
                    onSurfaceColor = ModusTheme.colors.onPrimary,
                    isReadOnly = false,
                )

            }
        }
    } else {
        // Placeholder entry shown when there are no attributes to display
        val fieldType = FieldType.FieldTypeString
        // The placeholder entry shows the failed-to-load text as its value with the label "Empty
        // Text".
        val failedToLoad = text(SharedRes.strings.failed_to_load)
        Attribute(
            AttributeUiState(
            fieldType=  fieldType,
            labelNameForViews=  "Empty Text",
            itemAttrValue=  "",
            attrValue=  failedToLoad,
            )
            ,
            onChangeEvent = {
                ContentLambda53_0_0_2_0_0_0_3_0_0(
                     it
                )

            },
            onUiEvent = ContentLambda37(
                onUiEvent
            ),
            onSurfaceColor = ModusTheme.colors.onPrimary,
            isReadOnly = false,
        )
    }
}
