/*
 * Chooses which composable renders or edits one attribute, based on the attribute's field type,
 * and passes the attribute's UI state and callbacks through to it. The single composable entry
 * point switches on attributeUiState.fieldType, and each branch calls exactly one type-specific
 * composable. Every branch receives the same attributeUiState; onUiEvent, onValueChanged and
 * backgroundColor are passed only to the composables whose signatures take them. Nothing is kept
 * between calls; the only dependency resolved here is a Koin view model for the case task
 * checklist branch.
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
import com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList.TypeViewCostLineItemsList
import com.welvavex.kmp.compose.ui.common.typeviews.countTotal.TypeViewCountTotalComposable
import com.welvavex.kmp.compose.ui.common.typeviews.date.TypeViewDateComposable
import com.welvavex.kmp.compose.ui.common.typeviews.domainitems.TypeViewDomainItemsComposable
import com.welvavex.kmp.compose.ui.common.typeviews.geometry.TypeViewGeometryComposable
import com.welvavex.kmp.compose.ui.common.typeviews.javascript.TypeViewJavascriptComposable
import com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist.TypeViewExternalUrlComposable
import com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist.TypeViewJsonComposable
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
import moe.tlaster.precompose.koin.koinViewModel

/**
 * Stateless holder, so callers reach the factory function without creating an instance.
 */
object TypeViewComposableFactory {
    /**
     * Must be called from composition. The branch follows fieldType, so if fieldType changes
     * between recompositions, the old branch's composable leaves the composition and any state it
     * remembered is dropped.
     */
    @Composable
    fun CreateTypeView(
        attributeUiState: AttributeUiState,
        onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
        onUiEvent: (AttributeEditorUiEvent) -> Unit,
        backgroundColor: Color
    ) {
        // Most callees take the two callbacks in the order onUiEvent then onValueChanged, which is
        // the reverse of this function's parameters, so positional arguments must keep that swap.
        // A fieldType with no branch reaches the empty else branch, which draws nothing and raises
        // no error.
        when (attributeUiState.fieldType) {
            // No backgroundColor is passed here, so this editor does not follow the caller's
            // background.
            FieldType.CODED_VALUE -> {
                TypeViewCodedValueComposable(
                    attributeUiState,
                    onUiEvent,
                    onValueChanged
                )
            }

            FieldType.FieldTypeString -> {
                TypeViewStringComposable(
                    attributeUiState,
                    onUiEvent,
                    onValueChanged,
                    backgroundColor
                )
            }

            // Photo fields are shown through the attachments composable.
            FieldType.FieldTypePhotos -> {
                TypeViewAttachmentsComposable(
                    attributeUiState,
                    onUiEvent,
                    onValueChanged,
                    backgroundColor
                )
            }

            // backgroundColor is passed by name because the date-only flag, which sits before it,
            // is left to its default here.
            FieldType.FieldTypeDate -> {
                TypeViewDateComposable(
                    attributeUiState,
                    onUiEvent,
                    onValueChanged,
                    backgroundColor = backgroundColor
                )
            }
            // This branch differs from the one above only in the fourth positional argument. If
            // the callee's parameter order changes, this literal could bind to a different
            // parameter.
            FieldType.FieldTypeDateOnly -> {
                TypeViewDateComposable(
                    attributeUiState,
                    onUiEvent,
                    onValueChanged,
                    true, // Forcing it to select only date
                    backgroundColor
                )
            }
            FieldType.FieldTypeDouble -> {
                TypeViewDoubleComposable(
                    attributeUiState,
                    onUiEvent,
                    onValueChanged,
                    backgroundColor
                )
            }

            // User fields share the integer editor, so any change to TypeViewIntegerComposable
            // also changes how user fields behave.
            FieldType.FieldTypeUser,
            FieldType.FieldTypeInteger -> {
                TypeViewIntegerComposable(
                    attributeUiState,
                    onUiEvent,
                    onValueChanged,
                    backgroundColor
                )
            }
            FieldType.FieldTypeRelatedItemAttributes -> {
                TypeViewRelatedItemAttributes(
                    attributeUiState,
                    onUiEvent,
                    onValueChanged,
                    backgroundColor
                )
            }
            FieldType.FieldTypeBoolean -> {
                TypeViewBooleanComposable(
                    attributeUiState,
                    onUiEvent,
                    onValueChanged,
                    backgroundColor
                )
            }

            // Only the state and the two callbacks are passed; the caller's background is not
            // forwarded.
            FieldType.FieldTypeDomainItems -> {
                TypeViewDomainItemsComposable(attributeUiState, onUiEvent, onValueChanged)
            }

            FieldType.FieldTypeGeometry -> {
                TypeViewGeometryComposable(
                    attributeUiState,
                    onUiEvent,
                    onValueChanged, backgroundColor
                )
            }
            FieldType.FieldTypePositionMetaData -> {
                TypeViewPositionMetaDataComposable(
                    attributeUiState, onUiEvent, onValueChanged, backgroundColor
                )
            }
            // Like coded values and domain items, assets get no backgroundColor.
            FieldType.FieldTypeAssets -> {
                TypeViewAssetsComposable(
                    attributeUiState, onUiEvent,
                    onValueChanged ,
                )
            }

            // All three signature types share one composable, which gets onUiEvent but not
            // onValueChanged, so anything it reports reaches the caller only as a UI event.
            FieldType.FieldTypeSignature,
            FieldType.FieldTypeSignatures,
            FieldType.FieldTypeTimestampSignature -> {
                TypeViewSignatureComposable(
                    attributeUiState, onUiEvent,
                )
            }
            FieldType.FieldTypeJson -> {
                TypeViewJsonComposable(
                    attributeUiState, onUiEvent, onValueChanged
                )
            }
            FieldType.FieldTypeTasks -> {
                TypeViewTasksComposable(attributeUiState, onUiEvent, onValueChanged)
            }
            FieldType.FieldTypeCaseTaskChecklist -> {
                // The view model is resolved during composition through Koin rather than taken as
                // a parameter. It is looked up only when a checklist attribute is actually
                // composed.
                val viewModel:TypeViewCaseTaskChecklistViewModel = koinViewModel()

                // Unlike the other branches, this one calls a member of an object and passes named
                // arguments, including the resolved view model.
                TypeViewCaseTaskChecklistComposable.Content(
                    viewModel = viewModel,
                    attributeUiState = attributeUiState,
                    onUiEvent = onUiEvent,
                    onValueChanged = onValueChanged
                )
            }
            // External URLs receive no onValueChanged, so any action taken in this view is
            // reported only through onUiEvent.
            FieldType.FieldTypeExternalUrl -> {
                TypeViewExternalUrlComposable(attributeUiState, onUiEvent)
            }

            FieldType.FieldTypeRichText -> {
                TypeViewRichTextComposable(
                    attributeUiState,
                    onUiEvent,
                    onValueChanged
                )
            }

            // File uses the composable's default document tree mode; the folder branch below calls
            // the same composable.
            FieldType.FieldTypeFile -> {
                TypeViewFileComposable(
                    attributeUiState,
                    onUiEvent,
                    onValueChanged,
                    backgroundColor
                )
            }

            // SELECT_FOLDER is the only difference from the file branch, so both field types share
            // the same rendering and callbacks apart from the tree mode.
            FieldType.FieldTypeFolder -> {
                TypeViewFileComposable(
                    attributeUiState,
                    onUiEvent,
                    onValueChanged,
                    backgroundColor,
                    DocumentsView.DocumentTreeMode.SELECT_FOLDER
                )
            }
            // Count-and-total fields get the full set of arguments, including the background
            // color.
            FieldType.FieldTypeCountAndTotal -> {
                TypeViewCountTotalComposable(
                    attributeUiState,
                    onUiEvent,
                    onValueChanged,
                    backgroundColor
                )
            }
            // The 3D model, stock item and cost line item lists take no backgroundColor.
            FieldType.FieldType3DModel -> {
                TypeView3DModelsComposable(
                    attributeUiState,
                    onUiEvent,
                    onValueChanged
                )
            }

            FieldType.FieldTypeStockItemList -> {
                TypeViewStockItemListComposable(
                    attributeUiState,
                    onUiEvent,
                    onValueChanged
                )
            }
            FieldType.FieldTypeCostLineItemsList -> {
                TypeViewCostLineItemsList(
                    attributeUiState,
                    onUiEvent,
                    onValueChanged
                )
            }

            // Barcode input takes the same four arguments as the other text-input composables.
            FieldType.FieldTypeBarcode -> {
                TypeViewBarcodeComposable(
                    attributeUiState,
                    onUiEvent,
                    onValueChanged,
                    backgroundColor
                )
            }

            // Description gets neither callback, so from this factory it cannot emit value changes
            // or UI events; it only shows the state against the given background.
            FieldType.FieldTypeDescription -> {
                TypeViewDescriptionComposable(
                    attributeUiState,
                    backgroundColor
                )
            }

            // JavaScript fields take the full four-argument set and are the last explicit branch
            // before the empty fallback.
            FieldType.FieldTypeJavaScript -> {
                TypeViewJavascriptComposable(
                    attributeUiState,
                    onUiEvent,
                    onValueChanged,
                    backgroundColor
                )
            }

            else -> {}
        }
    }
}
