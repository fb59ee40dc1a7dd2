/*
 * Holds the display and editing state for one attribute of a domain item in a Compose screen. It
 * carries the field type, names, current value, validation messages, attachments, dropdown
 * options, related items and flags that switch individual buttons and views on or off. Read-only
 * status and list-shaped values are derived from these fields rather than stored.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.runtime.Immutable

import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.data.repository.attachments.AttachmentSyncStatus
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionConfig
import com.welvavex.kmp.compose.ui.common.typeviews.relatedItem.TypeViewRelatedItemAttributesDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.signature.SignatureAttachmentDisplayItem
import com.welvavex.kmp.compose.ui.content.module.RelatedDomainItemDisplayItem

import kotlinx.collections.immutable.ImmutableCollection
import kotlinx.collections.immutable.ImmutableList

/**
 * originalFieldType defaults to fieldType.name when the object is built. A data-class copy passes
 * every current value, so copy(fieldType = X) keeps the earlier originalFieldType unless it is
 * also supplied.
 */
@Immutable
data class AttributeUiState(
    val fieldType: FieldType,
    val columnName: String,
    val aliasName: String,
    val editable: Boolean = true,
    val editableInEditMode: Boolean = true,
    val standout: Boolean = false,
    var collapsible: Boolean = false,
    val mandatory: Boolean = false,
    val multiSelect: Boolean = false,
    val multiSelectUiState: MultiSelectUiState = MultiSelectUiState(),
    val categoryColor: String? = null,
    val showFillButton: Boolean = false,
    val fieldAttachmentCount: Int = 0,
    val description: String? = null,
    val instructions: String? = null,
    val value: Any? = null,
    val visible: Boolean = true,
    val indent: Boolean = false,
    val scriptRunning: Boolean = false,
    val visibleOverride: Boolean = false,
    val canAddAttachments: Boolean = true,
    var dropDownItems: ImmutableList<AttributeUiStateDropDownOption>? = null,
    val showDropDownItemsInline: Boolean = false,
    val relatedDomainItems: ImmutableList<RelatedDomainItemDisplayItem>? = null,
    val relatedItemAttributesDisplayItem: TypeViewRelatedItemAttributesDisplayItem? = null,
    val attachments: ImmutableCollection<AttachmentListDisplayItem>? = null,
    val signatureAttachments: ImmutableCollection<SignatureAttachmentDisplayItem>? = null,
    val fieldSpecificAttachments: List<AttachmentListDisplayItem>? = null,
    val attributeDefinitionId: String? = null,
    val showCaptureGpsButton: Boolean = false,
    val showStreamLineButton: Boolean = false,
    val showStreamPolygonButton: Boolean = false,
    val showOnlySummaryView: Boolean = false,
    val showViewOnMapButton: Boolean = true,
    val showAddButton: Boolean = false,
    val showOverflowButton: Boolean = false,
    val showLabelInCard: Boolean = false,
    val length: Long? = null,
    val errorText: String? = null,
    val warningText: String? = null,
    val saveEvent: Boolean = false,
    val parseValueRegex: String? = null,
    val config: AttributeDefinitionData.Config? = null,
    val newValueTemplate: Any? = null,
    val isCreate:Boolean = false,
    var attachmentSyncStatus: AttachmentSyncStatus? = null,
    var supportsDocuments: Boolean = false,
    var quickActionConfig: QuickActionConfig? = null,
    val originalFieldType: String = fieldType.name,
    val infoMessage: String? = null,
    val isStructuredData: Boolean = false,
    val showClearButton: Boolean = true,
    val showProgress: Boolean = false,
    val sortOrder: Long = 0L,
    val dateRangeConstraints: Map<String, DateConstraintInfo>? = null,
) {
    // This is true only when editableInEditMode is false and the attribute is either not being
    // created or not editable. For example, isCreate=true, editable=true and
    // editableInEditMode=false gives (false||false)&&true = false, so the field stays writable
    // during creation. With isCreate=false it becomes read-only. When editableInEditMode is true,
    // the result is always false.
    val isReadOnly: Boolean
        get() = (!isCreate || !editable) && !editableInEditMode

    // A null or non-List value gives an empty list. Because of erasure, only the List type is
    // checked at runtime. An element that is not such a map passes this cast and fails only when
    // it is later read as one.
    fun getValueAsListMap(): List<Map<String, AttributeUiState>> {
        return value as? List<Map<String, AttributeUiState>> ?: emptyList()
    }
}
