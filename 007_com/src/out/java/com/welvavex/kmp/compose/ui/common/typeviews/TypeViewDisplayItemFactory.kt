/*
 * Maps an attribute's field type to the display item that a type view renders, by handing the
 * AttributeUiState to one builder extension per type. A single when expression picks the builder,
 * and its result is either a BaseTypeDisplayItem subtype or null. No state is kept between calls,
 * so calls may come in any order.
 */
package com.welvavex.kmp.compose.ui.common.typeviews

import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.common.typeviews.asset.createTypeViewAssetsDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.createAttachmentDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.boolean_.createTypeBooleanDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.date.createDateDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.geometry.createTypeViewGeometryDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.javascript.createTypeViewJavaScriptDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist.createJsonDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.positionmetadata.createTypeViewPositionMetaDataDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.signature.createTypeViewSignatureDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.stockitems.createTypeViewStockItemDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.textinput.double_.createTypeDoubleDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.textinput.integer.createTypeIntegerDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.textinput.richtext.createRichTextDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.textinput.string.createDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.toCodedValueDisplayItem

object TypeViewDisplayItemFactory {
    /**
     * Creates a display item from the given [attributeUiState], or null if its field type is not supported
     */
    fun CreateDisplayItem(attributeUiState: AttributeUiState, isUseMetric: Boolean = false): BaseTypeDisplayItem? {
        // Any field type without its own branch reaches the else arm and yields null. Callers must
        // therefore handle null. A newly added FieldType also returns null until it gets a branch
        // here.
        return when (attributeUiState.fieldType) {

            // Coded values use a builder from the domainitem package rather than from a typeviews
            // subpackage.
            FieldType.CODED_VALUE -> attributeUiState.toCodedValueDisplayItem()
            FieldType.FieldTypeString -> attributeUiState.createDisplayItem()
            FieldType.FieldTypeRichText -> attributeUiState.createRichTextDisplayItem()
            FieldType.FieldTypePhotos -> attributeUiState.createAttachmentDisplayItem()
            FieldType.FieldTypeDate -> attributeUiState.createDateDisplayItem()
            // Date-only fields share the date builder with FieldTypeDate, but pass true instead of
            // relying on the default argument.
            FieldType.FieldTypeDateOnly -> attributeUiState.createDateDisplayItem(true)


            FieldType.FieldTypeDouble -> attributeUiState.createTypeDoubleDisplayItem()
            FieldType.FieldTypeInteger -> attributeUiState.createTypeIntegerDisplayItem()

            // This type returns null explicitly rather than falling through to else, which keeps
            // its unsupported status visible in the branch list.
            FieldType.FieldTypeRelatedItemAttributes -> null // Not supported

            FieldType.FieldTypeBoolean -> attributeUiState.createTypeBooleanDisplayItem()
            // Like FieldTypeRelatedItemAttributes, this type returns null explicitly, so it
            // produces no display item.
            FieldType.FieldTypeDomainItems -> null // Not supported
            FieldType.FieldTypeGeometry -> attributeUiState.createTypeViewGeometryDisplayItem()
            // Only this branch uses isUseMetric. For every other type the flag has no effect,
            // whether it is true or left at its default of false.
            FieldType.FieldTypePositionMetaData -> attributeUiState.createTypeViewPositionMetaDataDisplayItem(isUseMetric)
            FieldType.FieldTypeAssets -> attributeUiState.createTypeViewAssetsDisplayItem()
            // All three signature variants go to the same builder, so they all produce the same
            // display item type.
            FieldType.FieldTypeSignature, FieldType.FieldTypeSignatures, FieldType.FieldTypeTimestampSignature -> attributeUiState.createTypeViewSignatureDisplayItem()
            FieldType.FieldTypeJson -> attributeUiState.createJsonDisplayItem()
            FieldType.FieldTypeStockItemList -> attributeUiState.createTypeViewStockItemDisplayItem()

            FieldType.FieldTypeJavaScript -> attributeUiState.createTypeViewJavaScriptDisplayItem()
            else -> null
        }
    }
}
