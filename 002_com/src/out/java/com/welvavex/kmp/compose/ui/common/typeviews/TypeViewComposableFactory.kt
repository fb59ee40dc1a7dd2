/*
 * Picks the composable that draws and edits one attribute, chosen by the attribute's field type.
 * CreateTypeView is the only entry point. It passes the attribute state, the value-change callback
 * and the general UI event callback to the chosen composable, and passes the background colour to
 * most of them. Some field types share one composable and differ only in an extra argument. Any
 * field type without a branch draws nothing.
 */
package com.welvavex.kmp.compose.ui.common.typeviews

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.common.typeviews.asset.TypeViewAssetsComposable
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentsComposable
import com.welvavex.kmp.compose.ui.common.typeviews.boolean_.TypeViewBooleanComposable
import com.welvavex.kmp.compose.ui.common.typeviews.codedvalues.TypeViewCodedValueComposable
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

/**
 * An abstraction of a factory pattern to create the View models UI defined underneath the typeviews class
 */
object TypeViewComposableFactory {

    /**
     * Because the choice is made inside a composable, it runs again on each recomposition, so a
     * new fieldType in attributeUiState swaps the composable that is drawn. Both callbacks are
     * passed through untouched: onValueChanged only carries ValueChangedEvent, while onUiEvent
     * carries any AttributeEditorUiEvent. This function takes onValueChanged before onUiEvent, but
     * the composables below take onUiEvent first, so keep that order when adding a branch.
     */
    @Composable
    fun CreateTypeView(
        attributeUiState: AttributeUiState,
        onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
        onUiEvent: (AttributeEditorUiEvent) -> Unit,
        backgroundColor: Color
    ) {
        // The else branch matches every field type not named below and draws nothing, so a new
        // FieldType needs its own branch here before it can be shown or edited.
        when (attributeUiState.fieldType) {

            FieldType.CODED_VALUE -> {
                TypeViewCodedValueComposable(attributeUiState, onUiEvent, onValueChanged, backgroundColor)
            }

            FieldType.FieldTypeString -> {
                TypeViewStringComposable(attributeUiState, onUiEvent, onValueChanged, backgroundColor)
            }
            FieldType.FieldTypePhotos -> {
                // Photo fields use the attachments composable rather than a photo-specific one.
                TypeViewAttachmentsComposable(attributeUiState, onUiEvent,onValueChanged, backgroundColor)
            }
            FieldType.FieldTypeDate -> {
                // Passes backgroundColor by name so the date composable's fourth parameter keeps
                // its default; the date-only branch below sets that parameter to true.
                TypeViewDateComposable(attributeUiState, onUiEvent,onValueChanged, backgroundColor = backgroundColor)
            }
            FieldType.FieldTypeDateOnly -> {
                // Same composable as plain dates, with true passed positionally as the fourth
                // argument ahead of the colour.
                TypeViewDateComposable(attributeUiState, onUiEvent,onValueChanged, true,backgroundColor)
            }
            FieldType.FieldTypeDouble -> {
                TypeViewDoubleComposable(attributeUiState, onUiEvent,onValueChanged, backgroundColor)
            }
            FieldType.FieldTypeInteger -> {
                TypeViewIntegerComposable(attributeUiState, onUiEvent,onValueChanged, backgroundColor)
            }
            FieldType.FieldTypeRelatedItemAttributes -> {
                TypeViewRelatedItemAttributes(attributeUiState, onUiEvent,onValueChanged, backgroundColor)
            }
            FieldType.FieldTypeBoolean -> {
                TypeViewBooleanComposable(attributeUiState, onUiEvent,onValueChanged, backgroundColor)
            }
            FieldType.FieldTypeDomainItems -> {
                // Like Assets, Json, Tasks, RichText, StockItemList and 3DModel, this call gets no
                // backgroundColor, so whatever colour the composable uses is its own choice.
                TypeViewDomainItemsComposable(attributeUiState,onUiEvent,onValueChanged)
            }
            FieldType.FieldTypeGeometry -> {
                TypeViewGeometryComposable(attributeUiState, onUiEvent,onValueChanged, backgroundColor)
            }
            FieldType.FieldTypePositionMetaData -> {
                TypeViewPositionMetaDataComposable(attributeUiState, onUiEvent,onValueChanged, backgroundColor)
            }
            FieldType.FieldTypeAssets -> {
                TypeViewAssetsComposable(attributeUiState, onUiEvent, onValueChanged)
            }
            // Three signature field types share one composable, and no extra argument tells them
            // apart; only attributeUiState, which still holds fieldType, can separate them.
            FieldType.FieldTypeSignature,
            FieldType.FieldTypeSignatures,
            FieldType.FieldTypeTimestampSignature -> {
                TypeViewSignatureComposable(attributeUiState, onUiEvent,onValueChanged, backgroundColor)
            }
            FieldType.FieldTypeJson -> {
                TypeViewJsonComposable(attributeUiState, onUiEvent,onValueChanged)
            }
            FieldType.FieldTypeTasks -> {
                TypeViewTasksComposable(attributeUiState, onUiEvent,onValueChanged)
            }
            FieldType.FieldTypeExternalUrl -> {
                // Only this call gets no onValueChanged, so external URL fields can reach the
                // editor only through onUiEvent.
                TypeViewExternalUrlComposable(attributeUiState, onUiEvent)
            }
            FieldType.FieldTypeRichText -> {
                TypeViewRichTextComposable(attributeUiState,onUiEvent,onValueChanged)
            }
            FieldType.FieldTypeFile -> {
                // File fields leave the document tree mode at the composable's default; the folder
                // branch below reuses the same composable.
                TypeViewFileComposable(attributeUiState,onUiEvent,onValueChanged, backgroundColor)
            }
            FieldType.FieldTypeFolder -> {
                // Folder fields differ from file fields only by passing SELECT_FOLDER as the
                // document tree mode.
                TypeViewFileComposable(attributeUiState,onUiEvent,onValueChanged, backgroundColor, DocumentsView.DocumentTreeMode.SELECT_FOLDER)
            }
            FieldType.FieldTypeCountAndTotal -> {
                TypeViewCountTotalComposable(attributeUiState,onUiEvent,onValueChanged, backgroundColor)
            }
            // Stock item lists, like 3D models below, get both callbacks but no background colour.
            FieldType.FieldTypeStockItemList -> {
                TypeViewStockItemListComposable(attributeUiState,onUiEvent,onValueChanged)
            }
            FieldType.FieldType3DModel -> {
                TypeView3DModelsComposable(attributeUiState, onUiEvent, onValueChanged)
            }

            else -> {/* do nothing*/}
        }
    }
}
