/*
 * Chooses the Compose editor for one attribute from the attribute's field type and draws it in
 * place. The caller passes four things: the attribute's UI state, a callback for value changes, a
 * callback for general editor events, and a background color. The single dispatch method forwards
 * these to the chosen editor and drops any the editor does not take. Several field types share one
 * editor and differ only by an extra argument. Two branches fetch a view model through Koin before
 * drawing, and field types with no branch draw nothing.
 */
package com.welvavex.kmp.compose.ui.common.typeviews

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.common.typeviews.asset.TypeViewAssetsComposable
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentsComposable
import com.welvavex.kmp.compose.ui.common.typeviews.boolean_.TypeViewBooleanComposable
import com.welvavex.kmp.compose.ui.common.typeviews.casetaskchecklist.TypeViewCaseTaskChecklistComposable
import com.welvavex.kmp.compose.ui.common.typeviews.casetaskchecklist.TypeViewCaseTaskChecklistViewModel
import com.welvavex.kmp.compose.ui.common.typeviews.codedvalues.TypeViewCodedValueComposable
import com.welvavex.kmp.compose.ui.common.typeviews.comments.TypeViewCommentsComposable
import com.welvavex.kmp.compose.ui.common.typeviews.comments.TypeViewCommentsViewModel
import com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList.TypeViewCostLineItemsList
import com.welvavex.kmp.compose.ui.common.typeviews.countTotal.TypeViewCountTotalComposable
import com.welvavex.kmp.compose.ui.common.typeviews.date.TypeViewDateComposable
import com.welvavex.kmp.compose.ui.common.typeviews.domainitems.TypeViewDomainItemsComposable
import com.welvavex.kmp.compose.ui.common.typeviews.geometry.TypeViewGeometryComposable
import com.welvavex.kmp.compose.ui.common.typeviews.javascript.TypeViewJavascriptComposable
import com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist.TypeViewExternalUrlComposable
import com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist.TypeViewJsonComposable
import com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist.TypeViewStoreroomMaterialsComposable
import com.welvavex.kmp.compose.ui.common.typeviews.multichoicewithinput.TypeViewChoiceListWithInputComposable
import com.welvavex.kmp.compose.ui.common.typeviews.positionmetadata.TypeViewPositionMetaDataComposable
import com.welvavex.kmp.compose.ui.common.typeviews.relatedItem.TypeViewRelatedItemAttributes
import com.welvavex.kmp.compose.ui.common.typeviews.signature.TypeViewSignatureComposable
import com.welvavex.kmp.compose.ui.common.typeviews.stockitems.TypeViewStockItemListComposable
import com.welvavex.kmp.compose.ui.common.typeviews.tasks.TypeViewTasksComposable
import com.welvavex.kmp.compose.ui.common.typeviews.textinput.barcode.TypeViewBarcodeComposable
import com.welvavex.kmp.compose.ui.common.typeviews.textinput.double_.TypeViewDoubleComposable
import com.welvavex.kmp.compose.ui.common.typeviews.textinput.file.TypeViewFileComposable
import com.welvavex.kmp.compose.ui.common.typeviews.textinput.integer.TypeViewIntegerComposable
import com.welvavex.kmp.compose.ui.common.typeviews.textinput.richtext.TypeViewRichTextComposable
import com.welvavex.kmp.compose.ui.common.typeviews.textinput.string.TypeViewDescriptionComposable
import com.welvavex.kmp.compose.ui.common.typeviews.textinput.string.TypeViewStringComposable
import com.welvavex.kmp.compose.ui.common.typeviews.threedmodels.TypeView3DModelsComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.module.ui.DocumentsView
import com.welvavex.kmp.compose.ui.screens.parentItemId
import moe.tlaster.precompose.koin.koinViewModel

/**
 * Stateless holder for the dispatch function. It has no fields, so all state comes from the
 * attribute UI state, the two callbacks and any view model a branch fetches.
 */
object TypeViewComposableFactory {

    /**
     * Must be called from a composable scope. Nothing is remembered here. Each recomposition reads
     * fieldType again and calls the matching editor. If an attribute's field type changes between
     * compositions, a different branch runs and the old branch's editor leaves the composition.
     */
    @Composable
    fun CreateTypeView(
        attributeUiState: AttributeUiState,
        onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
        onUiEvent: (AttributeEditorUiEvent) -> Unit,
        backgroundColor: Color,
    ) {
        // The comments branch keys its view model by column name and parent item, joined by an
        // underscore. For example, column "notes" under parent item 42 gives the key "notes_42".
        // Two comment attributes on one item, or one attribute on two items, therefore get
        // different keys. Drawing the same column under the same parent again produces the same
        // key.
        when (attributeUiState.fieldType) {
            // Coded values get only the state and both callbacks. The caller's background color is
            // not passed, as in several branches below.
            FieldType.CODED_VALUE -> TypeViewCodedValueComposable(
                uiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged
            )

            // Plain strings receive all four inputs, the full set this method can forward.
            FieldType.FieldTypeString -> TypeViewStringComposable(
                uiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged,
                backgroundColor = backgroundColor,
            )

            // The file editor runs here with its default document tree mode.
            FieldType.FieldTypeFile -> TypeViewFileComposable(
                uiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged,
                backgroundColor = backgroundColor,
            )

            // Folders reuse the file editor. The only difference is that the document tree is
            // asked to select a folder instead of using the editor's default mode.
            FieldType.FieldTypeFolder -> TypeViewFileComposable(
                uiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged,
                backgroundColor = backgroundColor,
                documentTreeMode = DocumentsView.DocumentTreeMode.SELECT_FOLDER,
            )

            // Rich text is drawn without the background color.
            FieldType.FieldTypeRichText -> TypeViewRichTextComposable(
                uiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged
            )

            FieldType.FieldTypePhotos -> TypeViewAttachmentsComposable(
                uiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged,
                backgroundColor = backgroundColor,
            )

            // The date editor is used with its default for dateOnly.
            FieldType.FieldTypeDate -> TypeViewDateComposable(
                uiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged,
                backgroundColor = backgroundColor,
            )

            // Same editor as the date branch above, with dateOnly set to true. These two branches
            // differ only in that flag.
            FieldType.FieldTypeDateOnly -> TypeViewDateComposable(
                uiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged,
                dateOnly = true,
                backgroundColor = backgroundColor,
            )

            FieldType.FieldTypeDouble -> TypeViewDoubleComposable(
                uiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged,
                backgroundColor = backgroundColor,
            )

            // User fields are edited with the integer editor, so both field types share its input
            // handling and the same callbacks.
            FieldType.FieldTypeInteger, FieldType.FieldTypeUser -> TypeViewIntegerComposable(
                uiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged,
                backgroundColor = backgroundColor,
            )

            // Related item attributes get all four inputs, the same as plain strings.
            FieldType.FieldTypeRelatedItemAttributes -> TypeViewRelatedItemAttributes(
                uiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged,
                backgroundColor = backgroundColor,
            )

            FieldType.FieldTypeBoolean -> TypeViewBooleanComposable(
                uiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged,
                backgroundColor = backgroundColor,
            )

            // Domain item lists get the state and both callbacks but no background color.
            FieldType.FieldTypeDomainItems -> TypeViewDomainItemsComposable(
                uiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged
            )

            // Geometry and position metadata below both receive the background color along with
            // the callbacks.
            FieldType.FieldTypeGeometry -> TypeViewGeometryComposable(
                uiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged,
                backgroundColor = backgroundColor,
            )

            FieldType.FieldTypePositionMetaData -> TypeViewPositionMetaDataComposable(
                uiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged,
                backgroundColor = backgroundColor,
            )

            // Assets get the state and both callbacks but no background color.
            FieldType.FieldTypeAssets -> TypeViewAssetsComposable(
                uiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged,
            )

            // Three signature types share one editor, which gets no value-change callback. Any
            // change it reports has to go through onUiEvent, and none of the three types adds an
            // extra argument to tell them apart.
            FieldType.FieldTypeSignature, FieldType.FieldTypeSignatures, FieldType.FieldTypeTimestampSignature -> TypeViewSignatureComposable(
                uiState = attributeUiState,
                onUiEvent = onUiEvent,
            )

            // JSON gets both callbacks but no background color.
            FieldType.FieldTypeJson -> TypeViewJsonComposable(
                uiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged,
            )

            // One view model per column and parent item
            FieldType.FieldTypeComments -> TypeViewCommentsComposable.Content(
                viewModel = koinViewModel<TypeViewCommentsViewModel>(key = "${attributeUiState.columnName}_${parentItemId.current}"),
                uiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged,
            )

            // Storeroom materials, choice lists with input, tasks, stock items, 3D models and cost
            // line items all take the state and both callbacks without a background color.
            FieldType.FieldTypeStoreroomMaterials -> TypeViewStoreroomMaterialsComposable(
                uiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged
            )

            FieldType.FieldTypeChoiceWithInput -> TypeViewChoiceListWithInputComposable(
                uiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged,
            )

            FieldType.FieldTypeTasks -> TypeViewTasksComposable(
                uiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged
            )

            // The checklist view model is requested with no key, unlike the comments branch. Its
            // instances are therefore not told apart by column name or parent item here.
            FieldType.FieldTypeCaseTaskChecklist -> TypeViewCaseTaskChecklistComposable.Content(
                viewModel = koinViewModel<TypeViewCaseTaskChecklistViewModel>(),
                uiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged,
            )

            // External URLs receive only the state and the general event callback, with no
            // value-change callback, like the signature branch.
            FieldType.FieldTypeExternalUrl -> TypeViewExternalUrlComposable(
                uiState = attributeUiState,
                onUiEvent = onUiEvent,
            )

            // Count and total gets all four inputs, as does the barcode branch below.
            FieldType.FieldTypeCountAndTotal -> TypeViewCountTotalComposable(
                uiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged,
                backgroundColor = backgroundColor
            )

            FieldType.FieldTypeStockItemList -> TypeViewStockItemListComposable(
                uiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged
            )

            FieldType.FieldType3DModel -> TypeView3DModelsComposable(
                uiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged
            )

            FieldType.FieldTypeCostLineItemsList -> TypeViewCostLineItemsList(
                uiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged
            )

            FieldType.FieldTypeBarcode -> TypeViewBarcodeComposable(
                uiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged,
                backgroundColor = backgroundColor
            )

            // Descriptions get neither callback. Nothing this editor does can reach onValueChanged
            // or onUiEvent from here, and it only shows the state on the given background color.
            FieldType.FieldTypeDescription -> TypeViewDescriptionComposable(
                uiState = attributeUiState,
                backgroundColor = backgroundColor
            )

            // JavaScript is the last handled type. Any field type not listed above falls to the
            // empty else branch, so the attribute renders nothing and neither callback is called.
            FieldType.FieldTypeJavaScript -> TypeViewJavascriptComposable(
                uiState = attributeUiState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged,
                backgroundColor = backgroundColor
            )

            else -> {}
        }
    }
}
