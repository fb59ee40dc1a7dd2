/*
 * Holds the display and editing state of one attribute field in a domain item form: its type,
 * labels, value, flags for which buttons and behaviours apply, dropdown options, attachments,
 * related and child items, and validation messages. The read-only check combines three of the
 * flags, and the list view of the value exposes rows of nested attribute states keyed by name.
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
import com.welvavex.data.repository.domainitem.DomainItemDisplayItem
import kotlinx.serialization.json.JsonObject

/**
 * The Compose stability annotation lets the UI treat equal instances as unchanged, so new state is
 * usually made with copy(). The default for originalFieldType is taken from fieldType only when
 * the object is first built. A later copy(fieldType = X) keeps the earlier originalFieldType,
 * because copy defaults every omitted parameter to the current property value. The value is typed
 * Any?, so its meaning depends on fieldType; for example, a list of maps holds nested rows.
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
    val isCreate: Boolean = false,
    var attachmentSyncStatus: AttachmentSyncStatus? = null,
    var supportsDocuments: Boolean = false,
    var quickActionConfig: QuickActionConfig? = null,
    val originalFieldType: String = fieldType.name,
    val infoMessage: String? = null,
    val isStructuredData: Boolean = false,
    val canAddChildDomainItem: Boolean = false,
    val associatedModels: JsonObject? = null,
    val childItems: Map<String, List<DomainItemDisplayItem>>? = null,
    val updated: Boolean = false,
    val valueEntryAllowed: Boolean = false,
    val displayValue: String? = null
) {
    // A field is read-only only when editableInEditMode is false and, in addition, the item is not
    // being created or the field is not editable. With isCreate = true, editable = true and
    // editableInEditMode = false, the check is (false || false) && true, which is false, so the
    // field stays editable. With isCreate = false and editableInEditMode = false, the result is
    // true whatever editable is. If editableInEditMode is true, the result is always false.
    fun isReadOnly() : Boolean = ( !isCreate || !editable ) && !editableInEditMode

    // Empty list when the value is not a list
    val valueAsListMap: List<Map<String, AttributeUiState>>
        get() = this.value as? List<Map<String, AttributeUiState>> ?: listOf()
}
