/*
 * Picks and renders the editor view for one attribute based on the attribute's field type. A
 * caller passes an AttributeUiState, two event callbacks and a background color. The when below
 * reads only fieldType to choose a composable, then forwards the state and callbacks to it
 * unchanged. Views report edits as ValueChangedEvent through onValueChanged, and other
 * interactions through onUiEvent. The only dependency obtained here is the checklist view model
 * from Koin, and field types without a branch render nothing.
 */
package com.welvavex.kmp.compose.ui.common.typeviews

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.welvavex.data.repository.domainitem.FieldType.*
import com.welvavex.kmp.compose.ui.common.typeviews.asset.TypeViewAssetsComposable
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentsComposable
import com.welvavex.kmp.compose.ui.common.typeviews.boolean_.TypeViewBooleanComposable
import com.welvavex.kmp.compose.ui.common.typeviews.casetaskchecklist.TypeViewCaseTaskChecklistComposable
import com.welvavex.kmp.compose.ui.common.typeviews.casetaskchecklist.TypeViewCaseTaskChecklistViewModel
import com.welvavex.kmp.compose.ui.common.typeviews.codedvalues.TypeViewCodedValueComposable
import com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList.TypeViewCostLineItemsList
import com.welvavex.kmp.compose.ui.common.typeviews.countTotal.TypeViewCountTotalComposable
import com.welvavex.kmp.compose.ui.common.typeviews.date.TypeViewDateComposable
import com.welvavex.kmp.compose.ui.common.typeviews.domainitems.TypeViewDomainItemsComposable
import com.welvavex.kmp.compose.ui.common.typeviews.geometry.TypeViewGeometryComposable
import com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist.TypeViewExternalUrlComposable
import com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist.TypeViewJsonComposable
import com.welvavex.kmp.compose.ui.common.typeviews.positionmetadata.TypeViewPositionMetaDataComposable
import com.welvavex.kmp.compose.ui.common.typeviews.relatedItem.TypeViewRelatedItemAttributes
import com.welvavex.kmp.compose.ui.common.typeviews.signature.TypeViewSignatureComposable
import com.welvavex.kmp.compose.ui.common.typeviews.stockitems.TypeViewStockItemListComposable
import com.welvavex.kmp.compose.ui.common.typeviews.tasks.TypeViewTasksComposable
import com.welvavex.kmp.compose.ui.common.typeviews.textinput.double_.TypeViewDoubleComposable
import com.welvavex.kmp.compose.ui.common.typeviews.textinput.file.TypeViewFileComposable
import com.welvavex.kmp.compose.ui.common.typeviews.textinput.integer.TypeViewIntegerComposable
import com.welvavex.kmp.compose.ui.common.typeviews.textinput.richtext.TypeViewRichTextComposable
import com.welvavex.kmp.compose.ui.common.typeviews.textinput.string.TypeViewStringComposable
import com.welvavex.kmp.compose.ui.common.typeviews.threedmodels.TypeView3DModelsComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.module.ui.DocumentsView
import moe.tlaster.precompose.koin.koinViewModel

/**
 * Holds no state. It only groups the dispatcher, so callers invoke
 * TypeViewComposableFactory.CreateTypeView from any composable scope.
 */
object TypeViewComposableFactory {

    /**
     * Must run in a composable context, because every branch emits UI and one branch resolves a
     * view model. onValueChanged carries only ValueChangedEvent, while onUiEvent takes the whole
     * AttributeEditorUiEvent family, so one view may emit both kinds. Neither callback is wrapped
     * or filtered here.
     */
    @Composable
    fun CreateTypeView(
        attributeUiState: AttributeUiState,
        onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
        onUiEvent: (AttributeEditorUiEvent) -> Unit,
        backgroundColor: Color
    ) {
        // The branch is chosen again on each recomposition. If fieldType in the state changes,
        // Compose runs a different call site and the previous view's composition is dropped rather
        // than reused.
        when (attributeUiState.fieldType) {

            FieldTypeString -> TypeViewStringComposable(
                attributeUiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged,
                backgroundColor = backgroundColor
            )

            // TypeViewDateComposable serves both date types. The next branch differs only by
            // isDateOnly = true, so any difference between the two modes lives inside that
            // composable, not here.
            FieldTypeDate -> TypeViewDateComposable(
                attributeUiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged,
                backgroundColor = backgroundColor
            )

            // Same arguments as the date branch above, plus the date-only flag.
            FieldTypeDateOnly -> TypeViewDateComposable(
                attributeUiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged,
                isDateOnly = true,
                backgroundColor = backgroundColor
            )

            FieldTypeDouble -> TypeViewDoubleComposable(
                attributeUiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged,
                backgroundColor = backgroundColor
            )

            FieldTypeInteger -> TypeViewIntegerComposable(
                attributeUiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged,
                backgroundColor = backgroundColor
            )

            FieldTypeBoolean -> TypeViewBooleanComposable(
                attributeUiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged,
                backgroundColor = backgroundColor
            )

            // Photos go to the general attachments view rather than to a photo-specific
            // composable.
            FieldTypePhotos -> TypeViewAttachmentsComposable(
                attributeUiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged,
                backgroundColor = backgroundColor
            )

            // Starting here, several branches pass no backgroundColor: domain items, coded values,
            // JSON, checklist, tasks, external URL, rich text, assets, stock items, 3D models and
            // cost line items. The caller's color never reaches those views.
            FieldTypeDomainItems -> TypeViewDomainItemsComposable(
                attributeUiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged,
            )

            // CODED_VALUE is a FieldType entry like the others, imported through the wildcard, and
            // dispatches the same way.
            CODED_VALUE -> TypeViewCodedValueComposable(
                attributeUiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged,
            )

            FieldTypeRelatedItemAttributes -> TypeViewRelatedItemAttributes(
                attributeUiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged,
                backgroundColor = backgroundColor
            )

            FieldTypeGeometry -> TypeViewGeometryComposable(
                attributeUiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged,
                backgroundColor = backgroundColor
            )

            FieldTypePositionMetaData -> TypeViewPositionMetaDataComposable(
                attributeUiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged,
                backgroundColor = backgroundColor
            )

            // Three signature types share one view and get an identical attributeUiState. If they
            // should look or behave differently, that view has to tell them apart through the
            // state's fieldType. The trailing comma in the condition list is valid Kotlin syntax.
            FieldTypeSignature,
            FieldTypeSignatures,
            FieldTypeTimestampSignature,
            -> TypeViewSignatureComposable(
                attributeUiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged,
                backgroundColor = backgroundColor
            )

            // JSON gets only the state and both callbacks, with no background color.
            FieldTypeJson -> TypeViewJsonComposable(
                attributeUiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged
            )

            // The only branch that gets a dependency for itself. koinViewModel resolves
            // TypeViewCaseTaskChecklistViewModel through Koin during composition and passes it to
            // the Content entry point of the object-style composable. Because the call sits inside
            // this branch, the view model is requested only while the field type is the checklist
            // type.
            FieldTypeCaseTaskChecklist -> TypeViewCaseTaskChecklistComposable.Content(
                viewModel = koinViewModel<TypeViewCaseTaskChecklistViewModel>(),
                attributeUiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged,
            )

            // Tasks get state and both callbacks, with no background color.
            FieldTypeTasks -> TypeViewTasksComposable(
                attributeUiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged,
            )

            // External URLs get only state and onUiEvent. Through this factory, no
            // ValueChangedEvent can come from this view.
            FieldTypeExternalUrl -> TypeViewExternalUrlComposable(
                attributeUiState = attributeUiState,
                onUiEvent = onUiEvent
            )

            FieldTypeRichText -> TypeViewRichTextComposable(
                attributeUiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged,
            )

            // Assets, like tasks and rich text above, are wired with state and both callbacks
            // only.
            FieldTypeAssets -> TypeViewAssetsComposable(
                attributeUiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged,
            )

            // File and folder share TypeViewFileComposable. This branch leaves documentTreeMode at
            // whatever that composable defaults to.
            FieldTypeFile -> TypeViewFileComposable(
                attributeUiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged,
                backgroundColor = backgroundColor
            )

            // The folder branch differs from the file branch only by requesting
            // DocumentsView.DocumentTreeMode.SELECT_FOLDER.
            FieldTypeFolder -> TypeViewFileComposable(
                attributeUiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged,
                backgroundColor = backgroundColor,
                documentTreeMode = DocumentsView.DocumentTreeMode.SELECT_FOLDER
            )

            // Count-and-total is one of the views that does receive the background color.
            FieldTypeCountAndTotal -> TypeViewCountTotalComposable(
                attributeUiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged,
                backgroundColor = backgroundColor
            )

            FieldTypeStockItemList -> TypeViewStockItemListComposable(
                attributeUiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged,
            )

            // 3D models get state and both callbacks, with no background color.
            FieldType3DModel -> TypeView3DModelsComposable(
                attributeUiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged,
            )

            // This is the last mapped type. Any FieldType value not listed above falls to the else
            // branch.
            FieldTypeCostLineItemsList -> TypeViewCostLineItemsList(
                attributeUiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged,
            )

            // Field types without a dedicated view render nothing
            else -> {}
        }
    }
}
