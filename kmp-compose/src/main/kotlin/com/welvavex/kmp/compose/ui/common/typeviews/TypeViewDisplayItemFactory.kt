/*
 * Routes each AttributeUiState to the display-item builder chosen by its fieldType and returns the
 * resulting BaseTypeDisplayItem, or null when that field type has no display item. Each branch
 * delegates to an extension function from a type-specific package, so adding a field type means
 * importing its builder and adding a branch here. The object holds no fields, so calls can be made
 * in any order.
 */
package com.welvavex.kmp.compose.ui.common.typeviews

import com.welvavex.data.repository.domainitem.FieldType.*
import com.welvavex.kmp.compose.ui.common.typeviews.asset.createTypeViewAssetsDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.createAttachmentDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.boolean_.createTypeBooleanDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.date.createDateDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.geometry.createTypeViewGeometryDisplayItem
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
     * isUseMetric is only read by the position metadata branch and defaults to false. Callers must
     * handle a null result: it comes back for domain items, related item attributes and every
     * field type not listed.
     */
    fun CreateDisplayItem( attributeUiState: AttributeUiState,
                  isUseMetric: Boolean = false): BaseTypeDisplayItem? {
        return when (attributeUiState.fieldType) {
           // Coded values use a converter from the domainitem content package rather than a
           // typeviews builder.
           CODED_VALUE -> attributeUiState.toCodedValueDisplayItem()
           FieldTypeStockItemList -> attributeUiState.createTypeViewStockItemDisplayItem()
           FieldTypeAssets -> attributeUiState.createTypeViewAssetsDisplayItem()
           FieldTypeBoolean -> attributeUiState.createTypeBooleanDisplayItem()
           FieldTypeJson -> attributeUiState.createJsonDisplayItem()
           // Domain items get no display item here, the same result as an unlisted type.
           FieldTypeDomainItems -> null
           // All three signature variants share one builder.
           FieldTypeSignature,
           FieldTypeSignatures,
           FieldTypeTimestampSignature -> attributeUiState.createTypeViewSignatureDisplayItem()
           // This is the only branch that forwards isUseMetric.
           FieldTypePositionMetaData -> attributeUiState.createTypeViewPositionMetaDataDisplayItem(isUseMetric)
           FieldTypeRelatedItemAttributes -> null
           FieldTypeGeometry -> attributeUiState.createTypeViewGeometryDisplayItem()
           // Date-only passes true, whereas FieldTypeDate on the next line relies on the builder's
           // default argument.
           FieldTypeDateOnly -> attributeUiState.createDateDisplayItem(true)
           FieldTypeDate -> attributeUiState.createDateDisplayItem()
           FieldTypeDouble -> attributeUiState.createTypeDoubleDisplayItem()
           FieldTypeInteger -> attributeUiState.createTypeIntegerDisplayItem()

           FieldTypeString -> attributeUiState.createDisplayItem()
           FieldTypeRichText -> attributeUiState.createRichTextDisplayItem()

           FieldTypePhotos -> attributeUiState.createAttachmentDisplayItem()

           // other field types have no display item
           else -> null
        }
    }
}
